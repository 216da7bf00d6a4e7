/*
 * Drives HomeActivity's add-vendor form (drawer position 3) and its accounts list (position 4)
 * through AppTestBase's helpers. Each test checks both the screen and the rows left in the Vendors
 * and PaymentDetail tables. Every test first registers ACCOUNT for 2024 through MainActivity, so
 * the database holds one account with six payments before the screen under test opens. Removal
 * goes through answer(), which taps a row, checks the question, presses one button and then drains
 * the queued work.
 */
package nic.hp.vendorpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Adding a further account from the drawer, and the accounts list with its removal. */
public class AccountsTest extends AppTestBase {

    /**
     * Row text as rows() joins it: the account's TextView, then its summary. ₹60,050 over 6 bills
     * is the same total that the month-wise footer shows for ACCOUNT in 2024.
     */
    private static final String FIRST_SUMMARY = ACCOUNT + "|[ Amount: ₹60,050, Bills: 6 ]";

    @Test
    public void addingAnAccountStoresItBesideTheFirst() {
        register(ACCOUNT, "2024");
        // Screen 3's content_frame holds the same editText1, editText2 and yearSpinner fields as
        // MainActivity, so submitForm fills it the same way.
        HomeActivity home = home(3, ACCOUNT, "2024");
        submitForm(home.findViewById(R.id.content_frame), OTHER_ACCOUNT, "XYZ", "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        Intent next = lastStarted(home, HomeActivity.class);
        assertEquals(OTHER_ACCOUNT, next.getStringExtra("username"));
        assertEquals("2024", next.getStringExtra("FY"));
        // The new account is stored with its name, the first account keeps its six rows, and only
        // the new account's three 2024 payments are added.
        assertEquals("XYZ", dbValue("SELECT vendor_name FROM Vendors WHERE acc_no = ?", OTHER_ACCOUNT));
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ?", ACCOUNT));
        assertEquals("3", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ? AND FinYear = '2024'", OTHER_ACCOUNT));

        // Both the month-wise (1) and DDO-wise (2) screens list every stored account in their
        // account spinner, the first-registered one first.
        for (int screen : new int[]{1, 2}) {
            Spinner accounts = home(screen, ACCOUNT, "2024").findViewById(R.id.spAccount);
            assertEquals(Arrays.asList(ACCOUNT, OTHER_ACCOUNT), Arrays.asList(accounts.getItemAtPosition(0), accounts.getItemAtPosition(1)));
        }
        // The accounts list has one row per account, in the same order, each with its own total
        // and bill count.
        assertEquals(Arrays.asList(FIRST_SUMMARY, OTHER_ACCOUNT + "|[ Amount: ₹17,600, Bills: 3 ]"),
                rows(home(4, ACCOUNT, "2024").findViewById(R.id.vendor_list_view)));
    }

    @Test
    public void addVendorFormChecksItsInputAndStoresNothingUnlessSuccess() {
        register(ACCOUNT, "2024");
        View form = home(3, ACCOUNT, "2024").findViewById(R.id.content_frame);
        // Each bad entry is tried in turn on the same form. Only the last passes the field checks,
        // and the reply for 2016 ends in "No Record Found".
        submitForm(form, "12345", "XYZ", "2024");
        assertEquals("Invalid Account Number", ((EditText) form.findViewById(R.id.editText1)).getError().toString());
        submitForm(form, OTHER_ACCOUNT, "X#Z", "2024");
        assertEquals("Invalid Name", ((EditText) form.findViewById(R.id.editText2)).getError().toString());
        submitForm(form, OTHER_ACCOUNT, "", "2024");
        assertEquals("Please Enter First 3 Characters of Name", getTextOfLatestToast());
        submitForm(form, OTHER_ACCOUNT, "XYZ", "2016");
        assertEquals("No Record Found", getTextOfLatestToast());
        // The single row is the one from register(); none of the four tries added a vendor.
        assertEquals("1", dbValue("SELECT count(*) FROM Vendors"));
    }

    @Test
    public void vendorListShowsEachAccountAndRemovesOneOnYes() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(3, ACCOUNT, "2024");
        submitForm(home.findViewById(R.id.content_frame), OTHER_ACCOUNT, "XYZ", "2024");
        home = home(4, ACCOUNT, "2024");
        ListView list = home.findViewById(R.id.vendor_list_view);
        // The screen shows the time that the last sync stored in tbl_lastupdate.
        assertEquals(dbValue("SELECT last_update FROM tbl_lastupdate"),
                ((TextView) home.findViewById(R.id.last_update_value)).getText().toString());

        // Position 1 is OTHER_ACCOUNT's row. A negative answer keeps both rows.
        answer(list, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());

        // A positive answer drops the row, the vendor and all of its payments, but leaves the
        // first account's six payments.
        answer(list, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(FIRST_SUMMARY), rows(list));
        assertNull(dbValue("SELECT acc_no FROM Vendors WHERE acc_no = ?", OTHER_ACCOUNT));
        assertEquals("0", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ?", OTHER_ACCOUNT));
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ?", ACCOUNT));
    }

    @Test
    public void accountWithoutPaymentsIsListedWithZeroTotals() {
        register(ACCOUNT, "2024");
        // Inserted directly, so the account has a Vendors row but no PaymentDetail rows; the list
        // still shows it, with ₹0 and 0 bills.
        db().execSQL("INSERT INTO Vendors (acc_no, vendor_name) VALUES (?, 'XYZ')", new Object[]{OTHER_ACCOUNT});
        assertEquals(Arrays.asList(FIRST_SUMMARY, OTHER_ACCOUNT + "|[ Amount: ₹0, Bills: 0 ]"),
                rows(home(4, ACCOUNT, "2024").findViewById(R.id.vendor_list_view)));
    }

    @Test
    public void removingTheLastAccountOpensMainActivity() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(4, ACCOUNT, "2024");
        // Removing the only account leaves Vendors empty and sends the app back to MainActivity.
        answer(home.findViewById(R.id.vendor_list_view), 0, DialogInterface.BUTTON_POSITIVE);
        lastStarted(home, MainActivity.class);
        assertEquals("0", dbValue("SELECT count(*) FROM Vendors"));
    }

    /** Taps a row and answers the removal question. */
    private void answer(ListView list, int position, int button) {
        // runTasks() lets the work that the click started, such as the deletion and the list's
        // refresh, finish before the caller asserts.
        clickRow(list, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Remove ?", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        runTasks();
    }
}
