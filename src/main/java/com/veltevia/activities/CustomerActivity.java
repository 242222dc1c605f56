/*
 * Loads the user's customers on a worker thread and shows them as a list filtered by the search
 * box. onCreate shows a progress dialog and starts run on a new thread. Unless workOffline is set,
 * run refreshes the local database from the web service, then reads the customers back, sorts
 * them, stores them in both the field and UserSession.customers, and posts SUCCESS or ERROR to the
 * handler. On the main thread, the handler dismisses the dialog and either reports the outcome or
 * fills the list. A tap reads its Customer from whichever adapter showCustomers set last.
 */
package com.veltevia.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.model.Customer;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the user's customers, sorted by name, with a search by name. A tap chooses the customer
 * and opens its maps; a cutover customer gets the dialog that the login screen shows for one.
 */
public class CustomerActivity extends ListActivity implements Runnable {

	/**
	 * Shown by onCreate and dismissed by the handler on either outcome.
	 */
	private ProgressDialog pd;
	private SharedPreferences prefs;
	private WebService ws;
	/**
	 * Set by run before it posts SUCCESS; the handler, the search button and the tap handler read
	 * it on the main thread.
	 */
	private ArrayList<Customer> customers;
	private EditText searchBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Customers");
		setContentView(R.layout.customers_list);
		ws = new WebService(this);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		searchBox = (EditText) findViewById(R.id.search_box);
		Button search = (Button) findViewById(R.id.searchCustomers);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCustomers(searchBox.getText().toString());
			}
		});
		// Not cancelable, so the user waits until the handler dismisses it.
		pd = ProgressDialog.show(this, "", "Loading Customers...", true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	public void run() {
		// With workOffline set, the download is skipped and the list comes only from what the
		// database already holds.
		boolean offline = prefs.getBoolean("workOffline", false);
		int userId = prefs.getInt("userId", 0);
		if (!offline) {
			try {
				ws.updateAllCustomers(userId);
			} catch (Exception e) {
				// A failed download ends the run here, so the database is not read and customers
				// is not set.
				handler.sendEmptyMessage(Constants.ERROR);
				return;
			}
		}
		// When online, this read follows the update, so it returns what the service has just sent.
		customers = ws.getCustomersFromDb(userId);
		// Sorts by Customer's own natural order; the same sorted list is then shared through
		// UserSession.
		Collections.sort(customers);
		UserSession.customers = customers;
		handler.sendEmptyMessage(Constants.SUCCESS);
	}

	/**
	 * Created on the main thread as a field of the activity, so handleMessage runs there even
	 * though run posts from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what != Constants.SUCCESS) {
				showMessage("Could not download customers", "Please check your internet connection and try again later.");
			} else if (customers.isEmpty()) {
				showMessage("No customers", "No customers found for this user.");
			} else {
				showCustomers("");
			}
		}
	};

	/**
	 * Shows the customers whose name holds the text, ignoring case.
	 */
	private void showCustomers(String text) {
		// Matching is a case-insensitive substring test on the trimmed text, so an empty or
		// all-space search keeps every customer, and "  north" matches "North Ranch".
		ArrayList<Customer> shown = new ArrayList<Customer>();
		for (Customer c : customers) {
			if (c.name.toLowerCase().contains(text.trim().toLowerCase())) {
				shown.add(c);
			}
		}
		// A new adapter is set on each search, so list positions in onListItemClick refer to the
		// filtered list.
		setListAdapter(new ArrayAdapter<Customer>(this, android.R.layout.simple_list_item_1, shown) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.customer_row, null);
				}
				// Every row gets the same background color, whether or not the view is recycled.
				v.setBackgroundColor(Constants.GREEN_BACKGROUND);
				TextView t = (TextView) v.findViewById(R.id.customerText);
				t.setText(getItem(position).name);
				return v;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item comes from the adapter, not from customers, because positions are those of the
		// filtered list.
		Customer customer = (Customer) l.getAdapter().getItem(position);
		if (customer.isCutover) {
			LoginActivity.showCutoverDialog(this);
		} else {
			// Forgets the previous customer's data, but keeps the list of customers.
			UserSession.initForCustomer(prefs);
			UserSession.customers = customers;
			// PointsMapActivity reads customerId from these same preferences to load the
			// customer's points; commit writes it before the next screen starts.
			prefs.edit().putInt("customerId", customer.id).commit();
			startActivity(new Intent(this, MapsTab.class));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item's id picks the screen, as PointsMapActivity.menuIntent maps it.
		startActivity(PointsMapActivity.menuIntent(this, item));
		return super.onOptionsItemSelected(item);
	}

	private void showMessage(String subject, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body).setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
