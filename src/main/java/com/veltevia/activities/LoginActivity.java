/*
 * Login screen that restores saved preferences, then either skips ahead or waits for a login. When
 * remember is on and no forced login is stored, a saved userId skips straight to the customer
 * picker. If a customerId is saved too, it skips to the map, or shows the cutover dialog when that
 * customer is cut over. Pressing login runs run() on a worker thread. run() stores
 * webService.login's result in the userId field and posts a message. The handler then acts on that
 * value on the UI thread. Whenever a screen started from here returns, the saved userId and
 * customerId are reset.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltevia.R;
import com.veltevia.model.Customer;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

/**
 * The activity is its own thread body. run() writes userId, and the handler reads it after the
 * message that run() sends.
 */
public class LoginActivity extends Activity implements Runnable {

	private EditText userName;
	private EditText password;
	private Button loginButton;
	private CheckBox rememberMe;
	private SharedPreferences prefs;
	private WebService webService;
	/**
	 * The login result. Above 0 means success and is saved. Exactly 0 means wrong credentials.
	 * Below 0 means a connection error.
	 */
	private int userId;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		webService = new WebService(this);
		// Stored in a static field of Tools for use elsewhere in the app.
		Tools.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		UserSession.initAll(prefs);
		// Cleared after initAll, so no customer list from an earlier session carries over.
		UserSession.customers = null;
		String usernameStr = prefs.getString("username", "");
		String passwordStr = prefs.getString("password", "");
		boolean forceLogin = prefs.getBoolean("forceLogin", false);
		boolean remember = prefs.getBoolean("remember", false);
		userName = (EditText) findViewById(R.id.userName);
		userName.setText(usernameStr);
		password = (EditText) findViewById(R.id.password);
		password.setText(passwordStr);
		loginButton = (Button) findViewById(R.id.login);
		rememberMe = (CheckBox) findViewById(R.id.remember);

		// The saved password is read either way, but it is shown only when remember was stored as
		// true.
		if (remember) {
			rememberMe.setChecked(true);
		} else {
			password.setText("");
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This special user name opens the dialog for changing the web service URL
				if (userName.getText().toString().equals("chang3WSurl")) {

					showServerDialog();

				} else {
					// The progress dialog is cancelable. Cancelling it does not stop the worker
					// thread, which still posts its result.
					pd = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true, true);

					Thread thread = new Thread(LoginActivity.this);
					thread.start();

				}
			}
		});

		// Auto-skip needs all of: forceLogin false, remember true and a nonzero saved userId.
		// Example: userId 12 with customerId 0 opens CustomerActivity. userId 12 with customerId 7
		// opens the map, or shows the cutover dialog if customer 7 is cut over.
		if (!forceLogin) {
			// This is a local value read from preferences, separate from the field that run()
			// sets.
			int userId = prefs.getInt("userId", 0);
			int customerId = prefs.getInt("customerId", 0);
			if (userId != 0 && customerId == 0 && remember) {
				Intent intent = new Intent(this, CustomerActivity.class);
				startActivityForResult(intent, Constants.LOGIN_OK);
			} else if (userId != 0 && customerId != 0 && remember) {
				Customer currentCustomer = Tools.findCustomerByID(customerId);
				if (currentCustomer.isCutover) {
					showCutoverDialog(this);
				} else {
					// CLEAR_TOP plus forceMapRefresh opens the map with its data refreshed.
					Intent intent = new Intent(this, PointsMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("mapType", "normal");
					intent.putExtra("forceMapRefresh", true);
					startActivityForResult(intent, Constants.CUSTOMER_OK);
				}
			}
		}
	}

	/**
	 * The dialog for a customer that has moved to the web application; CustomerActivity shows it too.
	 */
	static void showCutoverDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The OK button set here is replaced by the Cancel button set further down, because the
		// builder keeps only the last neutral button.
		builder.setTitle("Cutover Customer")
				.setMessage("This customer has converted to IM Web and cannot be accessed through this application. Would you like to go to our mobile site now?")
				.setNeutralButton("OK", null);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.irrigation-service.example/IrrigationManagement/"));
				activity.startActivity(i);
			}
		});

		// With cancelable off, the back key does not close the dialog, so the user must choose YES
		// or Cancel.
		builder.setCancelable(false);
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Create the alert dialog and show it

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The remember flag and userId are always written. Username and password are written only when
	 * the box is checked. Otherwise the earlier stored values are left in place, and the password
	 * is shown blank next time because remember is false.
	 */
	private void saveCredentials(int userId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("remember", rememberMe.isChecked());
		editor.putInt("userId", userId);

		if (rememberMe.isChecked()) {
			editor.putString("username", userName.getText().toString());
			editor.putString("password", password.getText().toString());

		}
		// commit writes synchronously, so the values are stored before the next screen starts.
		editor.commit();
	}

	private void showMessage(String subject, String body) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body).setNeutralButton("OK", null);
		// Create the alert dialog and show it
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showServerDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		View layout = View.inflate(this, R.layout.simple_input_dialog, null);
		final EditText dialogInput = (EditText) layout.findViewById(R.id.dialogInput);
		// Shows the stored server address, or the built-in default if none has been stored.
		dialogInput.setText(prefs.getString("serverDataKey", "http://www.irrigation-service.example/"));
		dialogBuilder.setView(layout);

		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle("Change Web Service URL");
		dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Empty input is ignored, and the dialog simply closes.
				if (!"".equals(dialogInput.getText().toString())) {

					SharedPreferences.Editor edit = prefs.edit();
					// The address is stored exactly as typed. Only the in-memory value gets a
					// trailing slash. For example, "host/api" is stored as is, while
					// WebService.URL becomes "host/api/".
					edit.putString("serverDataKey", dialogInput.getText().toString());
					edit.commit();

					String server = dialogInput.getText().toString();

					if (!String.valueOf(server.charAt(server.length() - 1)).equals("/")) {
						server = server + "/";
					}

					WebService.URL = server;

					// Clears the special user name, so the next tap performs a real login.
					userName.setText("");

				}

			}
		});
		dialogBuilder.setNegativeButton("Cancel", null);

		dialogBuilder.show();

	}

	@Override
	protected void onDestroy() {
		// A login may outlive the screen; its dialog goes with the screen.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code. Zeroing both ids stops a later start of this
		// screen from skipping ahead.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("userId", 0);
		editor.putInt("customerId", 0);
		editor.commit();
		UserSession.customers = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built on the UI thread, so handleMessage runs there. The message code is not checked; only
	 * userId decides the outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A screen that is gone neither goes on nor reports.
			if (isDestroyed()) {
				return;
			}
			// pd is shown in the click listener before the worker thread starts.
			pd.dismiss();
			if (userId > 0) {
				saveCredentials(userId);
				Intent intent = new Intent(LoginActivity.this, CustomerActivity.class);

				intent.putExtra("extraParam", true);
				startActivityForResult(intent, Constants.LOGIN_OK);
			} else if (userId == 0) {
				showMessage("Login failed", "Username or Password incorrect");
			} else if (userId < 0) {
				showMessage("Login failed", "Error in connection with server");
			}

		}
	};

	@Override
	public void run() {
		// The field is written before the message is sent, so the handler sees the result of this
		// call.
		userId = webService.login(userName.getText().toString(), password.getText().toString());
		handler.sendEmptyMessage(Constants.SUCCESS);

	}
}
