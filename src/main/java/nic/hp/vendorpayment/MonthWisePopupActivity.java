/*
 * Shows, in an expandable list, the bills paid from one account in one month of one financial
 * year, grouped by DDO code. onCreate reads the account, year and month from the intent extras and
 * puts them in the title. loadBillGroups then runs one bill query per DDO to fill the groups array
 * before that array is handed to GroupedListAdapter. The first group is expanded at the end.
 */
package nic.hp.vendorpayment;

import adapters.GroupedListAdapter;
import adapters.GroupData;

import app.core.BaseActivity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class MonthWisePopupActivity extends BaseActivity {
    private TextView closeButton;
    SparseArray<GroupData> groups = new SparseArray<GroupData>();
    public String finYear="",accNo="",month="",ddo="";

    public void loadBillGroups(String accNo,String finYear,String month) {
        // substr(paidon,4,2) takes the two characters starting at position 4 (SQLite counts from
        // 1) and compares them as text with the month argument, so the month must use the same
        // two-character form. String.valueOf on a null field binds the text "null".
        Cursor c = readDb.rawQuery("SELECT DDOCode , ID, substr(Treasury,0,6) as trea,sum(NetAmount) NetAmount FROM Paymentdetail WHERE acc_no = ? and FinYear= ? and substr(paidon,4,2) = ? group by  DDOCode", new String[]{String.valueOf(accNo), String.valueOf(finYear), String.valueOf(month)});
        if (c != null && c.moveToFirst()) {
            int i=0;
            do {
                // The group label joins the treasury prefix, the DDO code and the summed net
                // amount of that DDO's bills.
                GroupData g = new GroupData(c.getString(c.getColumnIndex("trea")) +"-"+ c.getString(c.getColumnIndex("DDOCode")) + " [ ₹" + c.getString(c.getColumnIndex("NetAmount"))+" ]");
                // One child query runs per DDO row, reusing the same account, year and month
                // filters.
                Cursor cc = queryBills(accNo,c.getString(c.getColumnIndex("DDOCode")),finYear, month);
                if (cc != null && cc.moveToFirst()) {
                    do {
                        // Every column is added, empty or not, so the five lists keep one entry
                        // per bill and line up by index.
                        g.names.add(cc.getString(cc.getColumnIndex("BillID")));
                        g.units.add(cc.getString(cc.getColumnIndex("BillType")));
                        g.prices.add(cc.getString(cc.getColumnIndex("NetAmount")));
                        g.quantities.add(cc.getString(cc.getColumnIndex("GrossAmount")));
                        g.notes.add(cc.getString(cc.getColumnIndex("PaidOn")));
                    } while (cc.moveToNext());
                }
                cc.close();
                // Keys run 0, 1, 2 in query order, matching the group positions the adapter shows.
                groups.append(i, g);
                i=i+1;
            } while (c.moveToNext());
        }
        c.close();
    }
    /**
     * Returns an open cursor, which the caller has to close.
     */
    public Cursor queryBills(String accNo,String ddo,String finYear,String month) {
        Cursor c = readDb.rawQuery("SELECT BillID,BillType,GrossAmount,NetAmount,PaidOn FROM Paymentdetail WHERE acc_no = ? and FinYear= ? and ddocode = ? and substr(paidon,4,2) = ?", new String[]{String.valueOf(accNo), String.valueOf(finYear), String.valueOf(ddo), String.valueOf(month)});
        return c;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_bill_list_popup_layout);

        Bundle b = getIntent().getExtras();
        // Without extras, the fields keep their empty-string defaults and the queries look for
        // rows with empty values.
        if(b != null)
        {
            finYear = b.getString("finyr");
            accNo = b.getString("accno");
            month = b.getString("month");
        }

        closeButton = findViewById(R.id.header_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle("[ "+accNo+" ][ "+month+"-"+finYear+" ]");
        // Groups are filled before the adapter is built, so getGroupCount sees them when deciding
        // whether to expand group 0.
        loadBillGroups(accNo,finYear,month);

        ExpandableListView listView = findViewById(R.id.expand_module_list);
        GroupedListAdapter adapter = new GroupedListAdapter(this, groups, listView);
        listView.setAdapter(adapter);

        int count = adapter.getGroupCount();
        if (count > 0) {
            listView.expandGroup(0);
        }
    }
}
