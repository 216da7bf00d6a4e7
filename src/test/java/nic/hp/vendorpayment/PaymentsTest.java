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

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The month-wise and DDO-wise lists inside HomeActivity and the popups that their rows open. */
public class PaymentsTest extends AppTestBase {

    @Test
    public void monthWiseListsEachMonthOfTheYearWithTotals() {
        // Registered for 2025, so the 2024 rows can only come from the fragment's own sync.
        register(ACCOUNT, "2025");
        HomeActivity home = home(1, ACCOUNT, "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        assertEquals(ACCOUNT, ((Spinner) home.findViewById(R.id.spAccount)).getSelectedItem());
        assertEquals("2024", ((Spinner) home.findViewById(R.id.spYear)).getSelectedItem());
        // January to March belong to the year after the one that the financial year is named by.
        assertEquals(Arrays.asList("Month    |    Amount    |    Bills",
                "Feb, 2025|₹7600.0|1|02", "April, 2024|₹16300.0|2|04", "June, 2024|₹21900.0|2|06",
                "Nov, 2024|₹14250.0|1|11", "Total|60,050|6"), rows(home.findViewById(R.id.lvCartTotal)));
    }

    @Test
    public void tappingAMonthShowsItsBillsByDdo() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(1, ACCOUNT, "2024");
        clickRow(home.findViewById(R.id.lvCartTotal), 3);
        MonthWisePopupActivity popup = follow(home, MonthWisePopupActivity.class);
        assertEquals(Arrays.asList("SML00-0502 [ ₹19000 ]: B2403", "KLU00-0777 [ ₹2900 ]: B2404"),
                groups(popup.findViewById(R.id.expand_module_list)));
    }

    @Test
    public void ddoWiseListsEachDdoWithTotals() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(2, ACCOUNT, "2024");
        assertEquals("Data Successfully Loaded!", getTextOfLatestToast());
        assertEquals(Arrays.asList("DDO    |    Amount    |    Bills",
                "SML00-0501|₹16300.0|2|0501", "SML00-0502|₹33250.0|2|0502", "KLU00-0777|₹10500.0|2|0777",
                "Total|₹60050.0|6"), rows(home.findViewById(R.id.rvRefreshableView)));
    }

    @Test
    public void tappingADdoShowsItsBillsByMonth() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(2, ACCOUNT, "2024");
        clickRow(home.findViewById(R.id.rvRefreshableView), 2);
        DDOWisePopupActivity popup = follow(home, DDOWisePopupActivity.class);
        assertEquals("[ " + ACCOUNT + " ][ SML00-050 ]", popup.getTitle().toString());
        assertEquals(Arrays.asList("June [ ₹ 19000 ]: B2403", "November [ ₹ 14250 ]: B2405"),
                groups(popup.findViewById(R.id.list)));
    }

    @Test
    public void popupShowsADdoCodesBillsByMonth() {
        register(ACCOUNT, "2024");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class)
                .putExtra("finyr", "2024").putExtra("accno", ACCOUNT).putExtra("ddo", "0777").putExtra("month", "");
        PopupActivity popup = start(PopupActivity.class, intent);
        assertEquals(Arrays.asList("Febuary: B2406", "June: B2404"), groups(popup.findViewById(R.id.expand_list)));
    }

    @Test
    public void repeatedSyncReplacesOnlyThatAccountsRowsForThatYear() {
        register(ACCOUNT, "2024");
        String insert = "INSERT INTO PaymentDetail (Acc_no, FinYear, BillID, NetAmount, PaidOn) VALUES (?, ?, 'OLD', '1', '01/05/2024')";
        db().execSQL(insert, new Object[]{ACCOUNT, "2024"});
        db().execSQL(insert, new Object[]{ACCOUNT, "2023"});
        db().execSQL(insert, new Object[]{OTHER_ACCOUNT, "2024"});
        home(2, ACCOUNT, "2024");
        assertEquals("6", dbValue("SELECT count(*) FROM PaymentDetail WHERE Acc_no = ? AND FinYear = '2024'", ACCOUNT));
        assertEquals("0", dbValue("SELECT count(*) FROM PaymentDetail WHERE BillID = 'OLD' AND Acc_no = ? AND FinYear = '2024'", ACCOUNT));
        assertEquals("2", dbValue("SELECT count(*) FROM PaymentDetail WHERE BillID = 'OLD'"));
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
            groups.add(((GroupData) adapter.getGroup(i)).title + ": " + String.join(", ", (List) bills));
        }
        return groups;
    }
}
