/*
 * Runs the app inside a Robolectric test so its first screen can be seen as text. launch starts
 * TreasuryService and holds AsyncTasks on a PausedExecutorService. It builds the launcher activity
 * and, if that activity started another one, builds the second one instead. Only then does it run
 * the queued tasks and idle the main looper, so their results reach the views. print then walks
 * the content view and writes each visible field, text and spinner to standard output.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import treasury.TreasuryService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: starts the treasury service stand-in, launches
 * the activity that the launcher intent names and prints what the screen shows, following a
 * redirect to HomeActivity when an account is stored. Run it with the README's start command;
 * the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TreasuryService.start();
        PausedExecutorService tasks = new PausedExecutorService();
        // Tasks from both activities queue here and wait until runAll below.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = launch(intent);
        // Only the first redirect is followed; a start requested by the second activity is
        // ignored.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = launch(next);
        }
        tasks.runAll();
        // Task results are delivered through the main looper, so idling it applies them before
        // anything is printed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getActionBar().getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        TreasuryService.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. The class is loaded by name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // Views that are hidden or gone are skipped, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so it is tested first. Input fields print their hint, not
        // their content, and empty TextViews print nothing.
        if (view instanceof EditText) {
            System.out.println("[ " + ((EditText) view).getHint() + " ]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder options = new StringBuilder("< ");
            for (int i = 0; i < spinner.getCount(); i++) {
                // Prints the options in order with the selected one starred, as in "< a* b c >".
                options.append(spinner.getItemAtPosition(i)).append(i == spinner.getSelectedItemPosition() ? "* " : " ");
            }
            System.out.println(options.append('>'));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
