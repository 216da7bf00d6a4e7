/*
 * Shows each vendor account stored in the local database with a one-line total of its payments,
 * and lets the user delete an account. loadVendors fills two parallel lists, holding one account
 * number and one summary per vendor, and hands both to a PairListAdapter. When the Vendors table
 * is empty it opens MainActivity instead. Tapping a row asks for confirmation, deletes the account
 * and its PaymentDetail rows in one transaction, then reloads the list.
 */
package app.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import adapters.PairListAdapter;
import vendor.data.NetworkChecker;
import vendor.data.VendorDbHelper;
import nic.hp.vendorpayment.MainActivity;
import nic.hp.vendorpayment.R;

public class VendorListFragment extends BaseFragment{
   protected View rootView;

    ListView listView;
    PairListAdapter adapter;

    /**
     * These are parallel lists: index i of accountNumbers and index i of summaries describe the
     * same account. loadVendors clears and refills both on each call.
     */
    List accountNumbers = new ArrayList();
    List summaries = new ArrayList();



    /**
     * Any exception is only logged. Rows added before it stay in the lists, and the list view
     * keeps its previous adapter.
     */
    private void loadVendors() {
        try {
            Cursor cursor;
            // Clear list before loading
            accountNumbers.clear();
            summaries.clear();

            // Query to fetch vendors
            cursor = readDb.rawQuery("SELECT acc_no FROM vendors order by ID", null);
            // "#,###" groups thousands and drops the fraction using half-even rounding, so
            // 1234567.5 becomes "1,234,568".
            NumberFormat df = new DecimalFormat("#,###");
            // Check if no vendors are found
            if (cursor.getCount() == 0) {
                cursor.close();
                startActivity(new Intent(getActivity(), MainActivity.class));
            } else {
                // Loop through vendors and fetch payment details
                if (cursor.moveToFirst()) {
                    do {
                        String accNo = cursor.getString(cursor.getColumnIndex("acc_no"));
                        accountNumbers.add(accNo);


                        // Query to get total amount and count of bills
                        String summaryQuery = "SELECT Sum(NetAmount) NetAmount, Count(BillID) Bills " +
                                "FROM PaymentDetail where Acc_no = ? group by Acc_no order by ID";
                        // GROUP BY Acc_no returns at most one row per account. An account with no
                        // payment rows gets a zero summary below, so each account adds exactly one
                        // and both lists stay in step.
                        Cursor cursor_summary = readDb.rawQuery(summaryQuery, new String[]{accNo});

                        if (cursor_summary != null && cursor_summary.moveToFirst()) {
                            do {

                                // The sum is read as text and then parsed; a string that is not a
                                // number is logged and counted as 0.
                                String amountStr = cursor_summary.getString(cursor_summary.getColumnIndex("NetAmount"));
                                double amount = 0.0;

                                try {
                                    amount = Double.parseDouble(amountStr);
                                } catch (NumberFormatException e) {
                                    Log.e("NetAmountParseError", "Invalid NetAmount: " + amountStr);
                                }

                                Log.e("NetAmount", amountStr);
                                Log.e("NetAmountFormatted", df.format(amount));

                                // For a sum of 1500 over 3 bills, this adds "[ Amount: ₹1,500,
                                // Bills: 3 ]".
                                summaries.add("[ Amount: ₹" + df.format(amount) +
                                        ", Bills: " + cursor_summary.getString(cursor_summary.getColumnIndex("Bills")) + " ]");
                            } while (cursor_summary.moveToNext());
                        } else {
                            // df.format(0) is "0", which gives "[ Amount: ₹0, Bills: 0 ]".
                            summaries.add("[ Amount: ₹" + df.format(0) + ", Bills: 0 ]");
                        }
                        cursor_summary.close();
                    } while (cursor.moveToNext());
                }

                cursor.close();
                // Set adapter and notify UI
                adapter = new PairListAdapter(getActivity(), accountNumbers, summaries);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.d("Error Message", String.valueOf(e.getMessage()));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        network = new NetworkChecker(getActivity());
        dbHelper = new VendorDbHelper(getActivity());
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();

        rootView = inflater.inflate(R.layout.layout_menu_vendorlist, container, false);

        listView = rootView.findViewById(R.id.vendor_list_view);

        // This runs after listView is found, because loadVendors sets its adapter.
        loadVendors();

        TextView lastUpdateDateTimeView = rootView.findViewById(R.id.last_update_value);
        String lastupdate = getLastUpdate();

        lastUpdateDateTimeView.setText(lastupdate);
        listView.setOnItemClickListener(new DeleteClickListener());

        return rootView;

    }

    public class DeleteClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // The account number comes from the row's accountno view rather than from
            // accountNumbers by position, so the row layout must contain that id.
            TextView accountNumberView = view.findViewById(R.id.accountno);
            final String accountNo = accountNumberView.getText().toString();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Delete " + accountNo);
            alertDialogBuilder.setMessage("Do you want to Remove ?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The toast appears before the deletes run.
                    Toast.makeText(getActivity(), "Account is Removed.", Toast.LENGTH_SHORT).show();
                    // Both deletes share one transaction, so an account and its payment rows are
                    // removed together. SQLite table names ignore case, so "Vendors" is the same
                    // table the query calls "vendors".
                    writeDb.beginTransaction();
                    String whereClause = "acc_no = ?";
                    String whereArgs[] ={accountNo};

                    writeDb.delete("Vendors", whereClause, whereArgs);
                    writeDb.delete("PaymentDetail", "Acc_no = ?", whereArgs); // Delete linked Payment details as well
                    writeDb.setTransactionSuccessful();
                    writeDb.endTransaction();

                    // Removing the last account sends loadVendors down its empty branch, which
                    // opens MainActivity.
                    loadVendors();
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
    }

}
