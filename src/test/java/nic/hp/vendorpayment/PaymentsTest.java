/*
 * Covers the month-wise (drawer 1) and DDO-wise (drawer 2) screens, the popups that their rows
 * open, and the sync that fills PaymentDetail. The rows of each list are read through
 * AppTestBase.rows(). The popups' expandable lists are read with groups(), which gives each
 * group's title and its bills, and with bill(), which gives one bill's texts. Some tests add rows
 * straight into the database, or answer the sync through serving(). This checks which rows a sync
 * replaces, and that the rows are stored under the year that was asked for.
 */
package nic.hp.vendorpayment;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.GroupData;
import app.payment.DdoWiseFragment;
import app.payment.MonthWiseFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The month-wise and DDO-wise lists inside HomeActivity and the popups that their rows open. */
public class PaymentsTest extends AppTestBase {

    /** A June bill of DDO 0777 whose bill type is empty. */
    private static final String EMPTY_TYPE_BILL = "INSERT INTO PaymentDetail (Acc_no, FinYear, DDOCode, Treasury, BillID, BillType, GrossAmount, NetAmount, PaidOn)"
            + " VALUES (?, '2024', '0777', 'KLU00', 'B2498', '', '100', '90', '20/06/2024')";

    @Test
    public void monthWiseListsEachMonthOfTheYearWithTotals() {
        // Registered for 2025, so the 2024 rows can only come from the fragment's own sync.
        register(ACCOUNT, "2025");
        // Opening the 2024 month-wise screen syncs that year for the account and stores its
        // payments.
        HomeActivity home = home(1, ACCOUNT, "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        // The spinners start on the account and year passed in the intent.
        assertEquals(ACCOUNT, ((Spinner) home.findViewById(R.id.spAccount)).getSelectedItem());
        assertEquals("2024", ((Spinner) home.findViewById(R.id.spYear)).getSelectedItem());
        // January to March belong to the year after the one that the financial year is named by.
        assertEquals(Arrays.asList("Month    |    Amount    |    Bills",
                "Feb, 2025|₹7600.0|1|02", "April, 2024|₹16300.0|2|04", "June, 2024|₹21900.0|2|06",
                "Nov, 2024|₹14250.0|1|11", "Total|60,050|6"), rows(home.findViewById(R.id.lvCartTotal)));

        // A row bound again, as scrolling does, leaves the footer with the whole year's total.
        ListView list = home.findViewById(R.id.lvCartTotal);
        // Position 5 is the footer, after the header and the four month rows.
        list.getAdapter().getView(2, null, list);
        StringBuilder footer = new StringBuilder();
        texts(list.getAdapter().getView(5, null, list), footer);
        assertEquals("Total|60,050|6", footer.toString());
    }

    @Test
    public void tappingAMonthShowsItsBillsByDdo() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(1, ACCOUNT, "2024");
        // Added after the sync, so nothing replaces it. Position 3 is June, after the header,
        // February and April.
        db().execSQL(EMPTY_TYPE_BILL, new Object[]{ACCOUNT});
        clickRow(home.findViewById(R.id.lvCartTotal), 3);
        MonthWisePopupActivity popup = follow(home, MonthWisePopupActivity.class);
        // Groups are named Treasury-DDO, with the group's amount in the title. The added B2498
        // joins B2404 under KLU00-0777.
        assertEquals(Arrays.asList("SML00-0502 [ ₹19000 ]: B2403", "KLU00-0777 [ ₹2990 ]: B2404, B2498"),
                groups(popup.findViewById(R.id.expand_module_list)));
        // Group 1, child 1 is B2498. Bills are numbered from 1, and its empty BillType shows as "[
        // ]".
        assertEquals("2 ) |B2498 [ ]|₹90|₹100|20/06/2024", bill(popup.findViewById(R.id.expand_module_list), 1, 1));
    }

    @Test
    public void ddoWiseListsEachDdoWithTotals() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(2, ACCOUNT, "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        // Each row is Treasury-DDO, its amount and bills, then the DDO code. The total is
        // formatted unlike the month-wise footer.
        assertEquals(Arrays.asList("DDO    |    Amount    |    Bills",
                "SML00-0501|₹16300.0|2|0501", "SML00-0502|₹33250.0|2|0502", "KLU00-0777|₹10500.0|2|0777",
                "Total|₹60050.0|6"), rows(home.findViewById(R.id.rvRefreshableView)));
    }

    @Test
    public void tappingADdoShowsItsBillsByMonth() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(2, ACCOUNT, "2024");
        // Position 2 is SML00-0502, after the header and SML00-0501.
        clickRow(home.findViewById(R.id.rvRefreshableView), 2);
        DDOWisePopupActivity popup = follow(home, DDOWisePopupActivity.class);
        assertEquals("[ " + ACCOUNT + " ][ SML00-050 ]", popup.getTitle().toString());
        // The DDO's bills are split by month: 19000 + 14250 = 33250, the amount on its row in the
        // DDO list.
        assertEquals(Arrays.asList("June [ ₹ 19000 ]: B2403", "November [ ₹ 14250 ]: B2405"),
                groups(popup.findViewById(R.id.list)));
    }

    @Test
    public void popupShowsADdoCodesBillsByMonth() {
        register(ACCOUNT, "2024");
        db().execSQL(EMPTY_TYPE_BILL, new Object[]{ACCOUNT});
        // With an empty month, the bills of DDO 0777 for every month of 2024 are grouped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class)
                .putExtra("finyr", "2024").putExtra("accno", ACCOUNT).putExtra("ddo", "0777").putExtra("month", "");
        PopupActivity popup = start(PopupActivity.class, intent);
        assertEquals(Arrays.asList("Febuary: B2406", "June: B2404, B2498"), groups(popup.findViewById(R.id.expand_list)));
        assertEquals("2 ) |B2498 [ ]|₹90|₹100|20/06/2024", bill(popup.findViewById(R.id.expand_list), 1, 1));
    }

    @Test
    public void repeatedSyncReplacesOnlyThatAccountsRowsForThatYear() {
        register(ACCOUNT, "2024");
        // Sparse rows marked OLD, one for each account and year pair, so it shows which pairs a
        // sync clears.
        String insert = "INSERT INTO PaymentDetail (Acc_no, FinYear, BillID, NetAmount, PaidOn) VALUES (?, ?, 'OLD', '1', '01/05/2024')";
        db().execSQL(insert, new Object[]{ACCOUNT, "2024"});
        db().execSQL(insert, new Object[]{ACCOUNT, "2023"});
        db().execSQL(insert, new Object[]{OTHER_ACCOUNT, "2024"});
        // The sync for ACCOUNT in 2024 clears only that pair's rows before storing six, so the
        // 2023 row and OTHER_ACCOUNT's row remain: 2 OLD rows are left.
        home(2, ACCOUNT, "2024");
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ? AND FinYear = '2024'", ACCOUNT));
        assertEquals("0", dbValue("SELECT count(*) FROM PaymentDetail WHERE BillID = 'OLD' AND Acc_no = ? AND FinYear = '2024'", ACCOUNT));
        assertEquals("2", dbValue("SELECT count(*) FROM PaymentDetail WHERE BillID = 'OLD'"));
    }

    @Test
    public void syncReplyLackingAFieldIsAnErrorAndTheOtherListStillSyncs() throws Exception {
        register(ACCOUNT, "2024");
        // In each order, the first screen gets the broken reply and the second then syncs 2025
        // normally, so a failed sync in either fragment is checked against the other.
        for (int[] screens : new int[][]{{1, 2}, {2, 1}}) {
            serving(reply(200, LACKING_FIELDS), () -> home(screens[0], ACCOUNT, "2024"));
            assertEquals("Error No value for BillType", getTextOfLatestToast());
            // The failed parse leaves the six 2024 rows from register() in place.
            assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail WHERE FinYear = '2024'"));
            home(screens[1], ACCOUNT, "2025");
            assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        }
    }

    @Test
    public void yearChangedDuringASyncLeavesItsRowsUnderTheYearAsked() throws Exception {
        register(ACCOUNT, "2025");
        // Builds a complete one-payment reply by adding the fields that LACKING_FIELDS lacks: B1,
        // paid 01/05/2024, under SML00-0501.
        String payment = LACKING_FIELDS.replace("\"B1\"}", "\"B1\",\"BillType\":\"\",\"DDOCode\":\"0501\",\"GrossAmount\":\"1\","
                + "\"NetAmount\":\"1\",\"PaidOn\":\"01/05/2024\",\"PayeeCode\":\"\",\"Remarks\":\"\",\"Treasury\":\"SML00\"}");
        for (int screen : new int[]{1, 2}) {
            // While the 2024 download runs, 2025 is picked, as the year spinner does.
            serving(exchange -> {
                // Both fragments' static finYear are set inside the handler, while the request is
                // under way, as a spinner change would.
                MonthWiseFragment.finYear = DdoWiseFragment.finYear = "2025";
                reply(200, payment).handle(exchange);
            }, () -> home(screen, ACCOUNT, "2024"));
            // B1 is stored under 2024, the year the request was made for, and the 2025 rows from
            // register() stay.
            assertEquals("B1", dbValue("SELECT group_concat(BillID) FROM PaymentDetail WHERE FinYear = '2024'"));
            assertEquals("B2501,B2502", dbValue("SELECT group_concat(BillID) FROM PaymentDetail WHERE FinYear = '2025'"));
        }
    }

    /** The texts of one bill's row in a popup. */
    private static String bill(ExpandableListView list, int group, int child) {
        StringBuilder texts = new StringBuilder();
        // The child view is built with a null convertView and isLastChild false, then flattened
        // like a list row.
        texts(list.getExpandableListAdapter().getChildView(group, child, false, null, list), texts);
        return texts.toString();
    }

    /** Each group's title and its bills. */
    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            List<Object> bills = new ArrayList<>();
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                bills.add(adapter.getChild(i, j));
            }
            // The raw cast lets String.join take the children. Each child must be a CharSequence
            // at run time, or the loop inside String.join throws ClassCastException.
            groups.add(((GroupData) adapter.getGroup(i)).title + ": " + String.join(", ", (List) bills));
        }
        return groups;
    }
}
