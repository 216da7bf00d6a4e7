/*
 * Exercises MainActivity, the registration screen. The tests cover its year list, storing an
 * account with its payments, going straight to HomeActivity once accounts exist, and the errors
 * for bad fields, no network and bad replies. Most tests go through register(), which fills the
 * form and drains the queued sync. They then read the latest toast, the Vendors and PaymentDetail
 * tables, and the intent that the activity started. The error replies come from serving(), which
 * answers one registration with a fixed reply.
 */
package nic.hp.vendorpayment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.showedToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsFormWithYearsFromCurrentFinancialYearDownTo2016() {
        MainActivity activity = start(MainActivity.class, new Intent());
        assertNotNull(activity.findViewById(R.id.editText1));
        assertNotNull(activity.findViewById(R.id.editText2));
        Spinner years = activity.findViewById(R.id.yearSpinner);
        // The current financial year is computed in Asia/Kolkata time. For 2025 that gives 2025 -
        // 2016 + 1 = 10 entries, with 2025 first and 2016 last.
        int current = Integer.parseInt(financialYear(Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"))));
        assertEquals(current - 2016 + 1, years.getCount());
        assertEquals(Integer.toString(current), years.getItemAtPosition(0));
        assertEquals("2016", years.getItemAtPosition(years.getCount() - 1));
    }

    @Test
    public void registeringStoresTheAccountAndItsPaymentsAndOpensHome() {
        MainActivity activity = register(ACCOUNT, "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        assertEquals(ACCOUNT, dbValue("SELECT acc_no FROM Vendors"));
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ? AND FinYear = '2024'", ACCOUNT));
        // Only the payments of the chosen year are stored.
        assertEquals("0", dbValue("SELECT count(*) FROM PaymentDetail WHERE FinYear <> '2024'"));
        // last_update holds the sync time as two digits, two digits and four digits separated by
        // slashes, then a time of day.
        assertTrue(dbValue("SELECT last_update FROM tbl_lastupdate").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        Intent home = lastStarted(activity, HomeActivity.class);
        assertEquals(ACCOUNT, home.getStringExtra("username"));
        assertEquals("2024", home.getStringExtra("FY"));
        // The activity is finishing after it starts HomeActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopeningWithStoredAccountsOpensHomeForTheFirstInTheCurrentYear() {
        register(ACCOUNT, "2024");
        // With an account stored, opening MainActivity starts HomeActivity at once, for the first
        // stored account and the current financial year rather than the year that was registered.
        MainActivity again = start(MainActivity.class, new Intent());
        Intent home = lastStarted(again, HomeActivity.class);
        assertEquals(ACCOUNT, home.getStringExtra("username"));
        assertEquals(financialYear(Calendar.getInstance()), home.getStringExtra("FY"));

        // A second account does not change the choice; the first stored one is still used.
        db().execSQL("INSERT INTO Vendors (acc_no, vendor_name) VALUES (?, 'XYZ')", new Object[]{OTHER_ACCOUNT});
        home = lastStarted(start(MainActivity.class, new Intent()), HomeActivity.class);
        assertEquals(ACCOUNT, home.getStringExtra("username"));

        // A database stored by another version of the app is brought to this one on opening.
        db().execSQL("PRAGMA user_version = 2");
        // Setting user_version to 2 makes the next open go through the helper's version handling.
        // The account and its six payments still come through it.
        home = lastStarted(start(MainActivity.class, new Intent()), HomeActivity.class);
        assertEquals(ACCOUNT, home.getStringExtra("username"));
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail"));
    }

    @Test
    public void formChecksAccountNumberNameAndNetwork() {
        MainActivity activity = start(MainActivity.class, new Intent());
        // Each case starts a fresh activity, so that an error left on one field does not carry
        // over to the next check.
        submitForm(activity.findViewById(android.R.id.content), "12345", "ABC", "2024");
        assertEquals("Invalid Account Number", ((EditText) activity.findViewById(R.id.editText1)).getError().toString());

        activity = start(MainActivity.class, new Intent());
        submitForm(activity.findViewById(android.R.id.content), ACCOUNT, "A$C", "2024");
        assertEquals("Invalid Name", ((EditText) activity.findViewById(R.id.editText2)).getError().toString());

        activity = start(MainActivity.class, new Intent());
        submitForm(activity.findViewById(android.R.id.content), ACCOUNT, "", "2024");
        assertEquals("Please Enter First 3 Characters of Name", getTextOfLatestToast());
        // An empty name is caught before the network check.
        assertFalse(showedToast("You don't have internet connection"));

        // With no active network, registration stops with a toast and stores nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        register(ACCOUNT, "2024");
        assertEquals("You don't have internet connection", getTextOfLatestToast());
        assertNull(dbValue("SELECT acc_no FROM Vendors"));
    }

    @Test
    public void replyOtherThanSuccessIsShownAndNothingIsStored() {
        // The reply for OTHER_ACCOUNT in 2016 is not Success: its message is shown, nothing is
        // stored and no activity starts.
        register(OTHER_ACCOUNT, "2016");
        assertEquals("No Record Found", getTextOfLatestToast());
        assertNull(dbValue("SELECT acc_no FROM Vendors"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void replyOtherThan200CouldNotGetLatestData() throws Exception {
        // A 503 with no body is reported as "Could not get latest Data", and no account is stored.
        serving(reply(503, null), () -> register(ACCOUNT, "2024"));
        assertEquals("Could not get latest Data", getTextOfLatestToast());
        assertNull(dbValue("SELECT acc_no FROM Vendors"));
    }

    @Test
    public void replyLackingAFieldIsAnErrorAndTheNextRegistrationStillStores() throws Exception {
        serving(reply(200, LACKING_FIELDS), () -> register(ACCOUNT, "2024"));
        // The toast carries the JSON error for the first missing field, BillType.
        assertEquals("Error No value for BillType", getTextOfLatestToast());
        // After the failed parse, a normal registration still stores all six payments.
        register(ACCOUNT, "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail"));
    }
}
