/*
 * Shared base for the Robolectric tests. It starts TreasuryService once per class and routes every
 * AsyncTask onto a paused executor, so background work runs only when a test calls runTasks().
 * Helpers start activities, fill and submit the account form, read the intent an activity started,
 * query the app's SQLite database, and flatten list rows into "|"-joined strings. A typical test
 * calls register() to store an account, then home() to open HomeActivity on a drawer position,
 * then reads views with rows() or tables with dbValue(). serving() puts a given handler on the
 * service's port for one step, so that error replies can be tested.
 */
package nic.hp.vendorpayment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import treasury.TreasuryService;
import vendor.data.VendorDbHelper;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the treasury service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Accounts and years that the stand-in's data holds. */
    static final String ACCOUNT = "1234567890", OTHER_ACCOUNT = "9876543210";

    /** A "Success" reply whose one payment lacks every field but BillID. */
    static final String LACKING_FIELDS = "{\"message\":{\"message\":\"Success\",\"status\":\"1\"},\"otherPayments\":[{\"BillID\":\"B1\"}]}";

    /**
     * Created anew for each test in pauseTasks(). AsyncTasks queue here until runTasks() runs
     * them, and stopTasks() drops whatever is left.
     */
    PausedExecutorService tasks;

    @BeforeClass
    public static void startService() throws Exception {
        // Started once per class; serving() stops it and starts it again around each override.
        TreasuryService.start();
    }

    @Before
    public void pauseTasks() {
        tasks = new PausedExecutorService();
        // Set before every test starts, so that tasks started by any activity in the test queue
        // here instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopTasks() {
        tasks.shutdownNow();
    }

    /** Runs the background work that the app started, then what it posts to the main thread. */
    void runTasks() {
        // Loops because work posted to the main thread can start further AsyncTasks, such as a
        // list reload after a sync. It stops only once a whole pass leaves the executor empty.
        do {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    /** Runs a step while the service's address answers with the given handler instead of the stand-in. */
    static void serving(HttpHandler handler, Runnable step) throws IOException {
        TreasuryService.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", TreasuryService.PORT), 0);
        server.createContext("/", handler);
        server.start();
        try {
            step.run();
        } finally {
            // The finally block starts TreasuryService again even when the step throws, so later
            // tests still reach it.
            server.stop(0);
            TreasuryService.start();
        }
    }

    /** A handler that answers with a status and, unless it is null, a body. */
    static HttpHandler reply(int status, String body) {
        return exchange -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows; otherwise the exact UTF-8 byte
            // count is sent, which can exceed the character count.
            exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
            // With no body, an empty array is written, which adds nothing.
            exchange.getResponseBody().write(bytes);
            exchange.close();
        };
    }

    /** The financial year, which starts in April, that a calendar's date falls in. */
    static String financialYear(Calendar calendar) {
        // Months before April belong to the previous year: March 2025 gives "2024", while April
        // 2025 gives "2025". Calendar.MONTH counts from zero, so the comparison uses the constant
        // rather than a number.
        return Integer.toString(calendar.get(Calendar.YEAR) - (calendar.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that the app asked for last (Robolectric gives the newest first), of which the class is checked. */
    static Intent lastStarted(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing.
        Intent last = shadowOf(from).getNextStartedActivity();
        // A null means that nothing was started, and the message then reads "got null".
        if (last == null || !last.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + last);
        }
        return last;
    }

    /** Starts the activity that the app asked for last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(type, lastStarted(from, type));
    }

    static void clickRow(AdapterView<?> list, int position) {
        // The row's view is built through the adapter, so the listener gets a bound view; the
        // position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Fills the form of an activity or fragment view and presses its button. */
    void submitForm(View form, String account, String name, String year) {
        ((EditText) form.findViewById(R.id.editText1)).setText(account);
        ((EditText) form.findViewById(R.id.editText2)).setText(name);
        Spinner years = form.findViewById(R.id.yearSpinner);
        // Selects the year by its text in the adapter, so callers pass the label, such as "2024".
        years.setSelection(((ArrayAdapter<String>) years.getAdapter()).getPosition(year));
        // The submit button is found as any Button beside the spinner, so the form needs no button
        // id; every Button there is clicked.
        ViewGroup fields = (ViewGroup) years.getParent();
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof Button) {
                fields.getChildAt(i).performClick();
            }
        }
        // Drains the submission's background work, so that toasts, field errors and database rows
        // are in place when this returns.
        runTasks();
    }

    /** Registers an account through MainActivity's form. */
    MainActivity register(String account, String year) {
        MainActivity activity = start(MainActivity.class, new Intent());
        // android.R.id.content is the activity's root view, so the form fields are found under it.
        // The name is always "ABC".
        submitForm(activity.findViewById(android.R.id.content), account, "ABC", year);
        return activity;
    }

    /** Opens HomeActivity on a drawer position for an account and year, and runs its sync. */
    HomeActivity home(int position, String account, String year) {
        // displayPosition is passed as a string and picks the drawer screen: 0 home, 1 month-wise,
        // 2 DDO-wise, 3 add vendor, 4 vendor list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("displayPosition", Integer.toString(position))
                .putExtra("username", account).putExtra("name", "ABC").putExtra("FY", year);
        HomeActivity activity = start(HomeActivity.class, intent);
        // Runs the screen's sync, so that its lists are filled before the test reads them.
        runTasks();
        return activity;
    }

    /** The app's database, as the app opens it. */
    static SQLiteDatabase db() {
        // Opens a new helper on every call. Tests write through it directly to set up states that
        // they check later.
        return new VendorDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static String dbValue(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            // Returns null when the query yields no row, which tests use to assert absence.
            // count(*) always yields one row, so counts come back as strings such as "0".
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Binds every row of a list in order and gives the texts of each row's TextViews, joined by "|". */
    static List<String> rows(AdapterView<? extends ListAdapter> list) {
        // Every position that the adapter reports is inflated and bound with a null convertView,
        // so header and footer rows are included.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            rows.add(row.toString());
        }
        return rows;
    }

    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Walks the views depth-first in child order, skipping the separator before the first
            // text, so a row reads "a|b|c". Buttons are TextViews, so their labels count too.
            // Views that are neither TextView nor ViewGroup add nothing.
            out.append(out.length() == 0 ? "" : "|").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
