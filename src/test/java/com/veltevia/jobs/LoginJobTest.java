/*
 * Drives the login screen. logIn fills in the user name, the password and the remember box, taps
 * login and waits for the result. A good login opens the customer list with extraParam true and
 * saves the user id, while a wrong password or an unreachable service shows Login failed. The user
 * name chang3WSurl instead opens a dialog whose input replaces the service address.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltevia.R;
import com.veltevia.activities.CustomerActivity;
import com.veltevia.activities.LoginActivity;
import com.veltevia.utils.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    /**
     * Returns the screen so that the caller can read the intent it started, or find none after a
     * failure.
     */
    private LoginActivity logIn(String user, String password, boolean remember) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
        ((Button) login.findViewById(R.id.login)).performClick();
        waitLoaded();
        return login;
    }

    @Test
    public void rightCredentialsOpenTheCustomersAndAreRemembered() throws Exception {
        LoginActivity login = logIn("grower", "secret", true);
        Intent next = started(login);
        assertEquals(CustomerActivity.class.getName(), next.getComponent().getClassName());
        // extraParam true matches what the customer list tests pass when they open that screen.
        assertTrue(next.getBooleanExtra("extraParam", false));
        assertEquals(USER, prefs().getInt("userId", 0));

        // A second login screen starts with the saved name and password filled in, because
        // remember was checked.
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertEquals("grower", ((EditText) again.findViewById(R.id.userName)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void leavingWhileLoggingInShowsNothingMore() throws Exception {
        // The action fills in only the user name before tapping login; starting the login is all
        // it has to do.
        leaveWhileLoading(LoginActivity.class, new Intent(), login -> {
            ((EditText) login.findViewById(R.id.userName)).setText("grower");
            login.findViewById(R.id.login).performClick();
        });
    }

    @Test
    public void aWrongPasswordSaysLoginFailed() throws Exception {
        LoginActivity login = logIn("grower", "wrong", false);
        // A failed login starts no screen, so started returns null.
        assertNull(started(login));
        assertEquals("Login failed", shadowTitle());
    }

    @Test
    public void theServiceDownSaysLoginFailed() throws Exception {
        // A local port the login cannot reach makes the request fail even with the right password.
        WebService.URL = "http://127.0.0.1:1/";
        logIn("grower", "secret", false);
        assertEquals("Login failed", shadowTitle());
    }

    /**
     * Reads the title of the latest AlertDialog the app showed.
     */
    private static String shadowTitle() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void theServerDialogChangesTheServiceAddress() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.userName)).setText("chang3WSurl");
        login.findViewById(R.id.login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = (EditText) dialog.findViewById(R.id.dialogInput);
        address.setText("http://127.0.0.1:9/service");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1:9/service/", WebService.URL);
        assertEquals("http://127.0.0.1:9/service", prefs().getString("serverDataKey", ""));

        // After this tap following the change, the user name field must be empty.
        login.findViewById(R.id.login).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void anEmptyServerAddressChangesNothing() throws Exception {
        String before = WebService.URL;
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.userName)).setText("chang3WSurl");
        login.findViewById(R.id.login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialogInput)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // An empty address leaves WebService.URL as it was and, unlike a valid change, leaves the
        // special user name in the field.
        assertEquals(before, WebService.URL);
        assertEquals("chang3WSurl", ((EditText) login.findViewById(R.id.userName)).getText().toString());
    }
}
