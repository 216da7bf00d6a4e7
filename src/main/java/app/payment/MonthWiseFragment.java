/*
 * Shows a vendor's paid bills for one bank account and financial year, totalled per month of
 * payment, using the same web service request and PaymentDetail table as the DDO view.
 * onCreateView sets up the databases, seeds the static account and year from HomeActivity and
 * fills the spinners. Each selection calls refreshList, which starts a MonthSyncTask and at once
 * lists the cached rows. The task replaces that account's rows for the year in one transaction,
 * and on success onPostExecute calls showList. loadPayments groups rows by the month characters of
 * PaidOn into the parallel lists read by CartTotalAdapter.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import adapters.CartTotalAdapter;
import nic.hp.vendorpayment.HomeActivity;
import nic.hp.vendorpayment.MonthWisePopupActivity;
import nic.hp.vendorpayment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import vendor.data.NetworkChecker;
import vendor.data.VendorDbHelper;

public class MonthWiseFragment  extends BaseFragment {
    protected View rootView;
    /**
     * Static, so shared across instances and with the nested task. The spinner listeners overwrite
     * it, and the click handler and onPostExecute read it at the time they run.
     */
    public static String accountNo;
    public static String vendorName;
    /**
     * Year string from the year spinner. loadPayments parses it as an integer, so it must be
     * numeric.
     */
    public static String finYear;
    protected String status;
    protected String message;
    private String query = "";
    Context context;
    /**
     * Both counters go up on every selection, but each listener calls refreshList in both
     * branches, so every selection refreshes.
     */
    int accountChangeCount=0;
    int finYearChangeCount=0;

    private final String successMessage = "Data Successfully Loaded!";
    protected final String errorMessage = "Could not get latest Data";
    /**
     * Parallel lists filled row by row in loadPayments. Index i of each list refers to the same
     * month, and monthNumbers keeps its two-character code.
     */
    ArrayList monthNames;
    ArrayList amounts;
    ArrayList billCounts;
    ArrayList monthNumbers;

    /**
     * The lists are created once. refreshList and showList clear and refill them rather than
     * replace them.
     */
    public MonthWiseFragment(){
        monthNames=new ArrayList();
        amounts=new ArrayList();
        billCounts=new ArrayList();
        monthNumbers=new ArrayList();
    }

    /**
     * Downloads the paid bills for one account and year and replaces the cached PaymentDetail
     * rows. It returns "true" on success or a message for the toast.
     */
    protected class MonthSyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Built at construction, so the task needs an attached activity when it is created.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * The static account and year as they are when the task is created, so the download and its
         * rows keep to that selection even if the spinners change during it.
         */
        private final String syncAccountNo = accountNo, syncFinYear = finYear;
        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                // Uses the year and account taken when the task was created; paymentMonth is sent
                // empty.
                query = "&paymentMonth=&paymentYear=" + syncFinYear + "&bankAccNo=" + syncAccountNo;
                try {
                    // The base URL comes from the listPaidBillData resource via decryptPayload,
                    // with the query parameters appended.
                    String WebserviceUrlFinal = decryptPayload(getActivity()
                            .getResources()
                            .getString(R.string.listPaidBillData)) + query;
                    String response = fetchUrl(WebserviceUrlFinal);
                    // HTTP_OK is 200. Any other status returns errorMessage without touching the
                    // database.
                    if (httpStatus == HttpURLConnection.HTTP_OK) {
                        JSONObject responseJSON = new JSONObject(response);
                        JSONObject msg = responseJSON.getJSONObject("message");
                        // The same two keys are read on each pass. An empty message object skips
                        // the loop, and message keeps its earlier value.
                        for (int i = 0; i < msg.length(); i++) {
                            message = msg.getString("message");
                            status = msg.getString("status");
                        }
                        // Only the exact text Success stores rows. Any other message text becomes
                        // the result.
                        if (message.equals("Success")) {
                            // The delete, the inserts and the refresh label run in one
                            // transaction. Rows for this account and year are swapped as a whole
                            // or not at all.
                            writeDb.beginTransaction();
                            try {
                                JSONArray paymentList = responseJSON.getJSONArray("otherPayments");
                                // Scoped to this account and year, so cached rows for other
                                // selections stay.
                                writeDb.delete("PaymentDetail", "Acc_no = ? AND FinYear = ?", new String[]{syncAccountNo, syncFinYear});
                                for (int i = 0; i < paymentList.length(); i++) {
                                    JSONObject payment = paymentList.getJSONObject(i);
                                    ContentValues values = new ContentValues();
                                    // Acc_no and FinYear come from the task's selection. The other
                                    // columns are copied as text from the payment object.
                                    values.put("Acc_no", syncAccountNo);
                                    values.put("BillID", payment.getString("BillID"));
                                    values.put("BillType", payment.getString("BillType"));
                                    values.put("DDOCode", payment.getString("DDOCode"));
                                    values.put("GrossAmount", payment.getString("GrossAmount"));
                                    values.put("NetAmount", payment.getString("NetAmount"));
                                    values.put("PaidOn", payment.getString("PaidOn"));
                                    values.put("PayeeCode", payment.getString("PayeeCode"));
                                    values.put("Remarks", payment.getString("Remarks"));
                                    values.put("Treasury", payment.getString("Treasury"));
                                    values.put("FinYear", syncFinYear);
                                    writeDb.insert("PaymentDetail", null, values);
                                    values.clear();
                                }
                                //Update Last Refresh Label
                                writeDb.delete("tbl_lastupdate", null,
                                        null);

                                // tbl_lastupdate has just been emptied and gets one row, ID 1,
                                // holding the label from buildRefreshLabel.
                                ContentValues values1 = new ContentValues();
                                values1.put("ID", "1");
                                values1.put("last_update",
                                        buildRefreshLabel());
                                writeDb.insert("tbl_lastupdate", null,
                                        values1);
                                values1.clear();
                                // Marking the transaction successful before endTransaction is what
                                // commits it. The catch blocks end it unmarked, which rolls it
                                // back.
                                writeDb.setTransactionSuccessful();
                                writeDb.endTransaction();

                                // onPostExecute treats only this literal as success.
                                result = "true";
                            } catch (SQLiteConstraintException e) {
                                writeDb.endTransaction();
                                // Constraint failures are reported with "Error: " and other
                                // failures with "Error ", each followed by the exception message.
                                result = "Error: " + e.getMessage();
                            } catch (Exception e) {
                                // Any other failure, such as a payment lacking a field, rolls back
                                // the same way, so the database is not left locked.
                                writeDb.endTransaction();
                                result = "Error " + e.getMessage();
                            }
                        }
                        else {
                            result = message;
                        }

                    } else {
                        result = errorMessage;
                    }
                } catch (Exception e) {
                    // Failures while building the URL, fetching or parsing JSON all produce the
                    // same "Error " text.
                    result = "Error " + e.getMessage();
                }
            } catch (Exception e) {
                result = "Error " + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts.
            progressDialog.setTitle("eBhugtan");
            progressDialog.setMessage("Processing ...Please wait");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the result is examined, so it closes on success and failure alike.
            progressDialog.dismiss();

            if (result.equals("true")) {
                Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
                // Uses the static selection at completion time, which may no longer be the one the
                // task downloaded.
                showList(accountNo,finYear);
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a download if the network is up, then immediately lists the rows already stored. The
     * refreshed rows replace them when onPostExecute calls showList. The arguments drive only this
     * local load.
     */
    public void refreshList(String accno,String finYear){
         NetworkChecker nt=new NetworkChecker(getActivity());

        if(nt.isNetworkAvailable()){

            // Creating the task on the UI thread fixes the account and year it downloads.
            new MonthSyncTask().execute();
        }
        else{
            Toast.makeText(getActivity(), "You don't have internet connection.check setting", Toast.LENGTH_SHORT).show();
        }

        // Cleared first because loadPayments appends.
        monthNames.clear();
        amounts.clear();
        billCounts.clear();
        monthNumbers.clear();
        loadPayments(accno,finYear);

        // A fresh CartTotalAdapter is set over the same four lists.
        ListView lv1= rootView.findViewById(R.id.lvCartTotal);
        lv1.setAdapter(new CartTotalAdapter(getActivity(),monthNames,amounts,billCounts,monthNumbers));
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 and getCount()-1 are ignored. With 14 items, only positions 1 to 12
                // open the popup.
                if (position > 0 && (position < parent.getCount() - 1)) {
                    TextView txtmonthname = view.findViewById(R.id.itemsAmt);

                    String month = txtmonthname.getText().toString();


                    Intent popupact = new Intent(view.getContext(),
                            MonthWisePopupActivity.class);

                    Bundle b = new Bundle();
                    // Year and account are the static values at click time.
                    b.putString("finyr", MonthWiseFragment.finYear);
                    b.putString("accno", accountNo);
                    // Passes the two-digit month that CartTotalAdapter puts on itemsAmt.
                    b.putString("month", month);

                    popupact.putExtras(b);
                    view.getContext().startActivity(popupact);

                }

            }
        });
    }

    /**
     * Rebuilds the list from stored rows without a download. It is used after a successful sync.
     */
    public void showList(String accno,String finYear){
        monthNames.clear();
        amounts.clear();
        billCounts.clear();
        monthNumbers.clear();
        loadPayments(accno,finYear);

        ListView lv1= rootView.findViewById(R.id.lvCartTotal);
        lv1.setAdapter(new CartTotalAdapter(getActivity(),monthNames,amounts,billCounts,monthNumbers));
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The same position rule as in refreshList applies here.
                if (position > 0 && (position < parent.getCount() - 1)) {
                    TextView txtmonthname = view.findViewById(R.id.itemsAmt);

                    String month = txtmonthname.getText().toString();


                    Intent popupact = new Intent(view.getContext(),
                            MonthWisePopupActivity.class);

                    Bundle b = new Bundle();
                    b.putString("finyr", MonthWiseFragment.finYear);
                    b.putString("accno", accountNo);
                    b.putString("month", month);

                    popupact.putExtras(b);
                    view.getContext().startActivity(popupact);

                }

            }
        });
    }


    /**
     * Appends one entry per month found among the matching rows. Callers clear the lists first.
     */
    public void loadPayments(String accno,String finYear){
        // Parses finYear and adds one; a non-numeric finYear throws NumberFormatException. With
        // finYear "2023", preFinYear is 2024.
        Integer preFinYear = Integer.parseInt(finYear)+1;
        // substr(paidon,4,2) takes the fourth and fifth characters of PaidOn as the month. Codes
        // '01' to '03' are labelled with preFinYear and '04' to '12' with finYear, so for finYear
        // "2023", '01' gives 'Jan, 2024' and '04' gives 'April, 2023'. Any other code gives an
        // empty label. Both years are built into the SQL text, while acc_no and FinYear are bound.
        String selectQuery="SELECT case substr(paidon,4,2) "+
        " when '01' then 'Jan, "+ preFinYear+"' when '02' then 'Feb, "+preFinYear+"' when '03' then 'Mar, "+preFinYear+"' when '04' then 'April, "+finYear+"' when '05' then 'May, "+finYear+"'"+
        " when '06' then 'June, "+finYear+"' when '07' then 'July, "+finYear+"' when '08' then 'Aug, "+finYear+"' when '09' then 'Sept, "+finYear+"'"+
        " when '10' then 'Oct, "+finYear+"' when '11' then 'Nov, "+finYear+"' when '12' then 'Dec, "+finYear+"'"+
        " else '' end as Month, Sum(NetAmount) Amount, count(billid"
        +") BillCount,substr(paidon,4,2) MonthInt FROM Paymentdetail WHERE acc_no = ?"
        + " and FinYear= ?" +" group by("+
                "case substr(paidon,4,2)  when '01' then 'January'"+
                " when '02' then 'Febuary' when '03' then 'March' when '04' then 'April'"+
                " when '05' then 'May' when '06' then 'June' when '07' then 'July'"+
                " when '08' then 'August' when '09' then 'September' when '10' then 'October'"+
                " when '11' then 'November' when '12' then 'December' else '' end) order by substr(paidon,4,2)";


       // Grouping uses a second case with full month names that maps each code to its own group.
       // Ordering compares the two characters as text, so '01' to '03' come before '04'.
       Cursor cursor=readDb.rawQuery(selectQuery,new String[]{String.valueOf(accno), finYear});
        if(cursor !=null && cursor.moveToFirst()) {
            do{
                String month= cursor.getString(cursor
                        .getColumnIndex("Month"));
                String amount= cursor.getString(cursor
                        .getColumnIndex("Amount"));
                String billCount= cursor.getString(cursor
                        .getColumnIndex("BillCount"));
                String monthint= cursor.getString(cursor
                        .getColumnIndex("MonthInt"));
                // The Month label, net total, bill count and two-character month code are appended
                // at the same index.
                monthNames.add(month);
                amounts.add(amount);
                billCounts.add(billCount);
                monthNumbers.add(monthint);
            }while (cursor.moveToNext());
        }
        // When no rows match, the lists stay empty and the adapter shows nothing.
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        network = new NetworkChecker(getActivity()); //Describes the network connectivity state
        dbHelper = new VendorDbHelper(getActivity());
        // These BaseFragment fields must be set before the listeners are attached, since
        // refreshList and the task read them.
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
        context = this.getContext();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_monthwise, container, false);
        HomeActivity act  = (HomeActivity)getActivity();
        // Seeds the static selection from HomeActivity, with the account taken from getUsername.
        this.accountNo = act.getUsername();
        this.finYear = act.getFy();
        this.vendorName =act.getName();

        Spinner spYear = rootView.findViewById(R.id.spYear);
        ArrayList<String> Years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int cyear = calendar.get(Calendar.YEAR), cmonth = calendar
                .get(Calendar.MONTH) + 1;

        // A month in java starts with zero as index, so jan = 0, feb =1 and so
        // on
        if (cmonth < 4) {
            // Before April, the list starts from the previous calendar year: month 2 in year Y
            // gives Y-1, month 5 gives Y.
            cyear = cyear - 1;
        }

        // Entries run from cyear down to 2016, newest first. For example, cyear 2020 gives five
        // entries.
        int fromRangeYear = 2016;
        for (int i = cyear; i >= fromRangeYear; i--) {
            Years.add(Integer.toString(i));
        }

        final ArrayAdapter<String> yearadapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, Years);

        yearadapter
                .setDropDownViewResource(R.layout.spinner_list_item);
        spYear.setAdapter(yearadapter);

        Spinner spAccount = rootView.findViewById(R.id.spAccount);
        ArrayList<String> accoutnos = new ArrayList<>();
        // Each acc_no in vendors becomes one entry, in query order.
        String selectQuery = "select acc_no from vendors";
        Cursor cursoracc=readDb.rawQuery(selectQuery,null);
        if(cursoracc !=null && cursoracc.moveToFirst()) {

            do{
                String accno = cursoracc.getString(cursoracc
                        .getColumnIndex("acc_no"));

                accoutnos.add(accno);
            }while (cursoracc.moveToNext());
        }
        cursoracc.close();
        final ArrayAdapter<String> accountAdapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, accoutnos);

        accountAdapter
                .setDropDownViewResource(R.layout.spinner_list_item);
        spAccount.setAdapter(accountAdapter);
        // Preselects the HomeActivity account. getPosition gives -1 if it is not listed.
        spAccount.setSelection(accountAdapter.getPosition(this.accountNo));

        // Selections are set before the listeners are attached.
        spYear.setSelection(yearadapter.getPosition(this.finYear));
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the other spinner too, so both static fields match the screen before
                // refreshing.
                accountNo= parent.getItemAtPosition(position).toString();
                finYear=spYear.getSelectedItem().toString();
                accountChangeCount++;
                // Both branches call refreshList, so each account selection starts a download and
                // reload.
                if(accountChangeCount>1)
                {
                    refreshList(accountNo,finYear);
                }
                else{
                    refreshList(accountNo,finYear);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                finYear= parent.getItemAtPosition(position).toString();
                accountNo=spAccount.getSelectedItem().toString();
                // Unlike the account counter's use elsewhere, both branches here refresh, so every
                // year selection, the first included, starts a download.
                finYearChangeCount++;
                if(finYearChangeCount>1)
                {
                    refreshList(accountNo,finYear);
                }
                else{
                    refreshList(accountNo,finYear);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return  rootView;
    }
}
