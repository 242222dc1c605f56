package com.veltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.standin.service.IrrigationService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The stand-in web service, run in-process, and what the screens before a job leave behind. */
public final class TestSupport {

    public static final int USER = 7;
    public static final int CUSTOMER = 101;

    private static IrrigationService service;

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("PREFS_PURE_SENSE", 0);
    }

    /** A fresh app pointed at the running stand-in: no preferences, no cache, no session. */
    public static void freshApp() throws Exception {
        if (service == null) {
            service = IrrigationService.start(0, new File(IrrigationService.DATA));
        }
        WebService.URL = service.url();
        prefs().edit().clear().commit();
        context().deleteDatabase("pure_sense");
        UserSession.points = null;
        UserSession.alerts = null;
        UserSession.customers = null;
        UserSession.chartViews = null;
        Tools.connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The state after logging in as USER and choosing CUSTOMER, with its sites and sets loaded. */
    public static void customerLoaded() throws Exception {
        freshApp();
        prefs().edit().putInt("userId", USER).putInt("customerId", CUSTOMER).commit();
        WebService ws = new WebService(context());
        ws.updateAllCustomers(USER);
        ws.updateAllCustomerSites(CUSTOMER, USER);
        ws.updateAllCustomerSets(CUSTOMER);
        UserSession.points = ws.getCombinedClassesManuallyFromDb(CUSTOMER, USER);
    }

    /** Opens the screen as the user sees it: created, resumed and laid out in its window. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup().visible().get();
    }

    /** Runs the main looper until the condition holds: worker threads post their results to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the loading dialog on screen now to be dismissed. */
    public static void waitLoaded() throws InterruptedException {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog progress = null;
        for (Dialog dialog : shown) {
            progress = dialog instanceof android.app.ProgressDialog ? dialog : progress;
        }
        Dialog loading = progress;
        waitFor(() -> !loading.isShowing());
    }

    /**
     * Opens the screen against a service that answers nothing, has it load, and leaves it while it
     * waits; then the load fails. Its loading dialog closes with the screen, and nothing is shown
     * for the screen after that.
     */
    public static <T extends Activity> void leaveWhileLoading(Class<T> screen, Intent intent, Consumer<T> load) throws Exception {
        int shown;
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            WebService.URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ActivityController<T> opened = Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup();
            load.accept(opened.get());
            Dialog loading = ShadowDialog.getLatestDialog();
            opened.pause().stop().destroy();
            assertFalse(loading.isShowing());
            shown = ShadowDialog.getShownDialogs().size();
        }
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** The text of a label on the screen. */
    public static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen that the activity started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
