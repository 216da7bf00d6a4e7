/*
 * Checks how VersionChecker reacts to a store version, with MainActivity as host. AsyncTasks are
 * held on a PausedExecutorService, so nothing runs until a test asks. The check helper builds a
 * checker, sets storeVersion and calls onPostExecute directly, then idles the main looper so the
 * toast and dialog appear. Assertions read them through ShadowToast and ShadowAlertDialog.
 */
package R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import nic.hp.vendorpayment.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds a fresh MainActivity. The latest toast and dialog are read after every check,
 * so later checks in one test see the newest ones.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void pauseTasks() {
        // Installed before each test, so tasks started during activity setup queue instead of
        // running.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @Test
    public void startingOfflineReadsNoStoreVersionAndShowsNothing() {
        // Under Robolectric the store cannot be reached, so after all tasks run there must be no
        // dialog and no toast.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void newerNumericStoreVersionOffersTheUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // A numeric store version higher than the current one gives a toast and a two-button
        // dialog naming the new version.
        check(activity, "1.0", "2.0");
        assertEquals("Update is available.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("A new version of eBhugtan HP is available. Please update to version 2.0. Updating is recommended.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Parts are compared as whole numbers, whatever the number of dots.
        check(activity, "1.9", "1.10");
        assertEquals("A new version of eBhugtan HP is available. Please update to version 1.10. Updating is recommended.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A current version with more parts than the store's still counts as older when its first
        // part is lower.
        check(activity, "1.0.1", "2.0");
        assertEquals("A new version of eBhugtan HP is available. Please update to version 2.0. Updating is recommended.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sameVersionShowsNothingAndAnotherNonNumericOneAsksForTheLatest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Equal versions produce neither a dialog nor a toast.
        check(activity, "1.0", "1.0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A non-numeric store version that differs from the current one gets the "Latest" wording
        // instead of a numeric comparison.
        check(activity, "1.0", "1.1-beta");
        assertEquals("Update to Latest Version.", ShadowToast.getTextOfLatestToast());
        assertEquals("A new version of eBhugtan HP is available. Please update to Latest version 1.1-beta. Updating is recommended.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Hands the checker the version that the store page gave, as its background read does. */
    private static void check(MainActivity activity, String current, String store) {
        // Builds a new checker on every call, so no state from an earlier check carries over.
        VersionChecker checker = new VersionChecker(activity.getPackageName(), current, activity);
        // The version is given both as the field and as the argument, as after a real background
        // read.
        checker.storeVersion = store;
        checker.onPostExecute(store);
        // Idling runs the work posted to the main thread, so the assertions see what the checker
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
