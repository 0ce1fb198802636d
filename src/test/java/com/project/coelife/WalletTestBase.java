package com.project.coelife;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.project.coelife.util.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import walletstub.WalletServer;

/**
 * Starts the stub wallet server from stubs/wallet-data.txt for each test and points the app at it
 * through the wallet.server property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTestBase {
    protected WalletServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port. Each test reloads the data file, so one test's sends and
        // purchases never reach another.
        server = WalletServer.start(0, "stubs/wallet-data.txt");
        System.setProperty("wallet.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // Clear the property before stopping, so nothing later is pointed at a closed port.
        System.clearProperty("wallet.server");
        server.stop();
    }

    /** Logs in as the app does after login_ok.php, with an account of the data file. */
    protected static void loginAs(String id) {
        // Any id other than alice gets the second phone. The stub server answers 102 unless deId
        // matches the account's deId, so the data file must give each account "dev-" plus its id.
        String phone = id.equals("alice") ? "010-1111-2222" : "010-3333-4444";
        BaseApplication.getInstance().setLoginData(id, phone, "dev-" + id);
    }

    /** Runs the main looper until the condition holds, as AsyncTask replies arrive. */
    protected static void await(BooleanSupplier condition) {
        // Give up after 10 s. The assertion fails rather than hanging the run.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // This runs the callbacks queued on the paused main looper, such as AsyncTask results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                // The sleep lets the background request threads progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the progress dialog of every request to close. */
    protected static void settle() {
        // Stop only after 150 ms in a row without a spinner, which is 15 polls of 10 ms. A request
        // that opens a spinner right after another closes resets the count. After 10 s this gives
        // up without failing, unlike await().
        long quiet = 0;
        long deadline = System.currentTimeMillis() + 10000;
        while (quiet < 150 && System.currentTimeMillis() < deadline) {
            // This idles the main looper once.
            await(() -> true);
            quiet = spinnerShows() ? 0 : quiet + 10;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a progress dialog (a shown dialog without a message) still shows. */
    protected static boolean spinnerShows() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog with a message view counts as an alert here, not as a spinner.
            if (d.isShowing() && d.findViewById(android.R.id.message) == null) return true;
        }
        return false;
    }

    protected static <T extends AppCompatActivity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends AppCompatActivity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of line 1 to 4 of a list's first row; the list must show. */
    protected static String cell(Activity a, int list, int line) {
        ListView lv = a.findViewById(list);
        // The list must be shown and have at least one row. A line outside 1 to 4 throws on the
        // array index.
        assertTrue(lv.isShown());
        // This builds a fresh view for row 0 from the adapter.
        View item = lv.getAdapter().getView(0, null, lv);
        int[] ids = {R.id.li_tv_line1_data, R.id.li_tv_line2_data, R.id.li_tv_line3_data, R.id.li_tv_line4_data};
        return ((TextView) item.findViewById(ids[line - 1])).getText().toString();
    }

    protected static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        settle();
    }

    /**
     * Types the values into the fields in order, presses the button and returns the alert that
     * shows, pressing its OK.
     */
    protected static String submit(Activity a, int button, int[] fields, String... values) {
        // There must be at least as many values as fields. Extra values are ignored.
        for (int i = 0; i < fields.length; i++) type(a, fields[i], values[i]);
        click(a, button);
        // This is null when no alert shows, and pressOk then does nothing.
        String shown = alert();
        pressOk();
        return shown;
    }

    /** The newest alert that still shows, or null. */
    private static Dialog shownAlert() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scan from the end to find the newest alert. Alerts already dismissed fail isShowing and
        // are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(android.R.id.message) != null) return d;
        }
        return null;
    }

    /** The message of the newest alert that still shows, or null. */
    protected static String alert() {
        Dialog d = shownAlert();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK on the newest alert, so that the next one can be told apart. */
    protected static void pressOk() {
        Dialog d = shownAlert();
        // An alert must be an androidx AlertDialog, or this cast throws.
        if (d != null) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
