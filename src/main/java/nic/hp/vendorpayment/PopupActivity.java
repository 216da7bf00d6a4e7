/*
 * Shows, in an expandable list, one DDO's bills from one account and financial year, grouped by
 * payment month. onCreate reads the account, year, month and DDO from the intent extras.
 * loadMonthGroups then queries the months that have bills and, for each one, loads that month's
 * bills through queryBills into a GroupData stored in the groups array. The filled array goes to
 * GroupedListAdapter, and the first group is expanded.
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

public class PopupActivity extends BaseActivity
{
    private TextView closeButton;
    SparseArray<GroupData> groups = new SparseArray<GroupData>();
    public String finYear="",accNo="",month="",ddo="";

    public void loadMonthGroups(String accNo,String ddo,String finYear,String montho) {
        // the month list filters on the activity's financial year field
        Cursor c = readDb.rawQuery("SELECT " +
                                       "case substr(paidon,4,2)  " +
                                       "when '01' then 'January' " +
                                       "when '02' then 'Febuary' " +
                                       "when '03' then 'March' " +
                                       "when '04' then 'April' " +
                                       "when '05' then 'May' " +
                                       "when '06' then 'June' " +
                                       "when '07' then 'July' " +
                                       "when '08' then 'August' " +
                                       "when '09' then 'September' " +
                                       "when '10' then 'October' " +
                                       "when '11' then 'November' " +
                                       "when '12' then 'December' " +
                                       "else '' end as Month ,substr(paidon,4,2) MonthInt " +
                                   "FROM Paymentdetail WHERE acc_no = ? and FinYear= ? and ddocode = ? group by(" +
                                       "case substr(paidon,4,2)  " +
                                       "when '01' then 'January' " +
                                       "when '02' then 'Febuary' " +
                                       "when '03' then 'March' " +
                                       "when '04' then 'April' " +
                                       "when '05' then 'May' " +
                                       "when '06' then 'June' " +
                                       "when '07' then 'July' " +
                                       "when '08' then 'August' " +
                                       "when '09' then 'September' " +
                                       "when '10' then 'October' " +
                                       "when '11' then 'November' " +
                                       "when '12' then 'December' " +
                                       "else '' end) order by  substr(paidon,4,2)", new String[]{String.valueOf(accNo), String.valueOf(this.finYear), String.valueOf(ddo)});
        if (c != null && c.moveToFirst()) {
            int i=0;
            do {
                // The group label is the month name, but the two-digit MonthInt, not the name,
                // drives the child query.
                GroupData g = new GroupData(c.getString(c.getColumnIndex("Month")));
                // Child bills are filtered by the finYear parameter, while the month list uses the
                // field; onCreate passes the field, so both carry the same extra.
                Cursor cc = queryBills(accNo,ddo,finYear, c.getString(c.getColumnIndex("MonthInt")));
                if (cc != null && cc.moveToFirst()) {
                    do {
                        // Every column is added, empty or not, so the child lists keep one entry
                        // per bill.
                        g.names.add(cc.getString(cc.getColumnIndex("BillID")));
                        g.units.add(cc.getString(cc.getColumnIndex("BillType")));
                        g.prices.add(cc.getString(cc.getColumnIndex("NetAmount")));
                        g.quantities.add(cc.getString(cc.getColumnIndex("GrossAmount")));
                        g.notes.add(cc.getString(cc.getColumnIndex("PaidOn")));
                    } while (cc.moveToNext());
                }
                // Each child cursor is closed before the next month is read, so at most two
                // cursors are open at once.
                cc.close();
                // Keys 0, 1, 2 follow the month order of the query, which is the order the adapter
                // shows.
                groups.append(i, g);
                i=i+1;
            } while (c.moveToNext());
        }
        c.close();
    }
    /**
     * Returns an open cursor filtered on account, year, DDO and two-digit month, which the caller
     * must close. A null argument is bound as the text "null" by String.valueOf.
     */
    public Cursor queryBills(String accNo,String ddo,String finYear,String month) {
        Cursor c = readDb.rawQuery("SELECT BillID,BillType,GrossAmount,NetAmount,PaidOn FROM Paymentdetail WHERE acc_no = ? and FinYear= ? and ddocode = ? and substr(paidon,4,2) = ?", new String[]{String.valueOf(accNo), String.valueOf(finYear), String.valueOf(ddo), String.valueOf(month)});
        return c;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_layout);

        Bundle b = getIntent().getExtras();
        // Without extras, the fields keep their empty-string defaults, and the queries then look
        // for rows with an empty account, year and DDO.
        if(b != null)
        {
            finYear = b.getString("finyr");
            accNo = b.getString("accno");
            month = b.getString("month");
            ddo = b.getString("ddo");
        }

        closeButton = findViewById(R.id.header_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadMonthGroups(accNo,ddo,finYear,month);

        ExpandableListView listView = findViewById(R.id.expand_list);
        GroupedListAdapter adapter = new GroupedListAdapter(this, groups, listView);
        listView.setAdapter(adapter);

        // Only the first group, the earliest month by number, starts expanded.
        int count = adapter.getGroupCount();
        if (count > 0) {
            listView.expandGroup(0);
        }
    }
}
