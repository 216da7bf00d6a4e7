/*
 * Shows a vendor's paid bills for one bank account and financial year, with totals for each DDO
 * code, and refreshes them from a web service. onCreateView opens the databases, copies the
 * account and year from HomeActivity into static fields and fills both spinners, whose selection
 * listeners call refreshList. refreshList starts a DdoSyncTask and, without waiting, lists the
 * rows already cached. The task replaces the PaymentDetail rows for its account and year in one
 * transaction, and on success onPostExecute calls showList to rebuild the list from the new rows.
 * loadPayments fills the four parallel lists that CartAdapter reads.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.ContentValues;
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

import java.util.ArrayList;
import java.util.Calendar;

import adapters.CartAdapter;
import nic.hp.vendorpayment.DDOWisePopupActivity;
import nic.hp.vendorpayment.HomeActivity;
import nic.hp.vendorpayment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import vendor.data.NetworkChecker;
import vendor.data.VendorDbHelper;

public class DdoWiseFragment extends BaseFragment {
    protected View rootView;
    /**
     * Static, so it is shared by every instance and by the nested task. onCreateView seeds it from
     * HomeActivity, and both spinner listeners overwrite it. The click handler and onPostExecute
     * read it as the current selection.
     */
    public static String accountNo;
    public static String vendorName;
    /**
     * Holds the year string chosen in the year spinner. It is sent as paymentYear and stored in
     * the FinYear column, so cached rows are keyed by it.
     */
    public static String finYear;
    public static String spinnerSelection;
    public static String spinYrPosition;

    protected String status;
    protected String message;
    private String query = "";

    /**
     * Each counter counts onItemSelected calls for one spinner. The year listener ignores its
     * first call, while the account listener refreshes on every call.
     */
    int accountChangeCount=0;
    int finYearChangeCount=0;

    private final String successMessage = "Data Successfully Loaded!";
    protected final String errorMessage = "Could not get latest Data";
    /**
     * Four parallel lists that loadPayments keeps the same length, so index i in each describes
     * the same DDO row. The same list objects are handed to every new CartAdapter, so they are
     * cleared and refilled rather than replaced.
     */
    ArrayList ddoNames;
    ArrayList amounts;
    ArrayList billCounts;
    ArrayList ddoCodes;

    public DdoWiseFragment(){
        ddoNames=new ArrayList();
        amounts=new ArrayList();
        billCounts=new ArrayList();
        ddoCodes=new ArrayList();
    }

    //Payment Detail Fetch Task
    protected class DdoSyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Built when the task object is constructed, so the task must be created while the
         * fragment is attached to an activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * The static account and year as they stand when the task is created, so the download and
         * its rows keep to that selection even if the spinners change during it.
         */
        private final String syncAccountNo = accountNo, syncFinYear = finYear;
        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                // paymentMonth is sent empty. Year and account are the selection taken when the task
                // was created, not refreshList's arguments.
                query = "&paymentMonth=&paymentYear=" + syncFinYear + "&bankAccNo=" + syncAccountNo;
                // The base URL comes from the listPaidBillData resource passed through
                // decryptPayload, and the query parameters are appended after it.
                String WebserviceUrlFinal = null;
                try {
                    WebserviceUrlFinal = decryptPayload(getActivity()
                            .getResources()
                            .getString(R.string.listPaidBillData)) + query;
                    try {
                        String response = fetchUrl(WebserviceUrlFinal);
                        // Only status 200 is parsed. Any other status returns errorMessage and
                        // leaves the stored rows untouched. httpStatus is read right after
                        // fetchUrl returns.
                        if (httpStatus == 200) {
                            JSONObject responseJSON = new JSONObject(response);
                            JSONObject msg = responseJSON.getJSONObject("message");
                            // Each pass reads the same two keys from the message object. If that
                            // object is empty, the loop does not run and message keeps whatever
                            // value it had before.
                            for (int i = 0; i < msg.length(); i++) {
                                message = msg.getString("message");
                                status = msg.getString("status");
                            }
                            // Only the exact text Success leads to storing data. Any other message
                            // text is returned as the result and shown in the toast.
                            if (message.equals("Success")) {
                                // The delete, every insert and the refresh label share one
                                // transaction. A failure before setTransactionSuccessful leaves
                                // the earlier rows for this account and year in place.
                                writeDb.beginTransaction();
                                try {
                                    JSONArray paymentList = responseJSON.getJSONArray("otherPayments");
                                    // Only rows for this account and year are removed, so cached
                                    // data for other selections stays.
                                    writeDb.delete("PaymentDetail", "Acc_no = ? AND FinYear = ?", new String[]{syncAccountNo, syncFinYear});
                                    for (int i = 0; i < paymentList.length(); i++) {
                                        JSONObject payment = paymentList.getJSONObject(i);
                                        ContentValues values = new ContentValues();
                                        // The payment fields are stored as text just as received.
                                        // Acc_no and FinYear come from the task's own selection,
                                        // not from the payload.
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

                                    // tbl_lastupdate was emptied just above and gets a single row
                                    // with ID 1, holding the label from buildRefreshLabel.
                                    ContentValues values1 = new ContentValues();
                                    values1.put("ID", "1");
                                    values1.put("last_update",
                                            buildRefreshLabel());
                                    writeDb.insert("tbl_lastupdate", null,
                                            values1);
                                    values1.clear();
                                    // endTransaction commits only because setTransactionSuccessful
                                    // ran first. The catch blocks call it without that, which
                                    // rolls back.
                                    writeDb.setTransactionSuccessful();
                                    writeDb.endTransaction();

                                    // The literal "true" is the signal onPostExecute tests for.
                                    // Every other path returns a message that is shown as a toast.
                                    result = "true";
                                } catch (SQLiteConstraintException e) {
                                    writeDb.endTransaction();
                                    // Constraint failures get the "sqlError: " prefix and other
                                    // failures "Error ". A null exception message is concatenated
                                    // as text, giving for example "Error null".
                                    result = "sqlError: " + e.getMessage();
                                } catch (Exception e) {
                                    // Any other failure, such as a payment lacking a field, rolls
                                    // back the same way, so the database is not left locked.
                                    writeDb.endTransaction();
                                    result = "Error " + e.getMessage();
                                }
                            } else {
                                result = message;
                            }
                        } else {
                            result = errorMessage;
                        }
                    } catch (Exception e) {
                        // All three outer catches build the same "Error " text, so a failure in
                        // building the URL, fetching or parsing looks the same to the user.
                        result = "Error " + e.getMessage();
                    }
                } catch (Exception e) {
                    result = "Error " + e.getMessage();
                }
            } catch (Exception e) {
                result = "Error " + e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is showing throughout the
            // download.
            progressDialog.setTitle("eBhugtan");
            progressDialog.setMessage("Processing ...Please wait");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the dialog closes whatever the result.
            progressDialog.dismiss();

            if (result.equals("true")) {
                Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
                // Reloads using the static accountNo and finYear as they stand now. These can
                // differ from syncAccountNo and syncFinYear if the spinners changed during the
                // download.
                showList(accountNo,finYear);
            } else {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a download when a network is available, then at once rebuilds the list from the rows
     * already stored. The user first sees cached or empty data, and the fresh rows appear when
     * onPostExecute calls showList. accno and finYear drive only this local load.
     */
    public void refreshList(String accno,String finYear){
        NetworkChecker nt=new NetworkChecker(getActivity());

        if(nt.isNetworkAvailable()){

            // The task is created here on the UI thread, which fixes the account and year it will
            // download. Without a network nothing is fetched, but the cached rows are still listed
            // below.
            new DdoSyncTask().execute();
        }
        else{
            Toast.makeText(getActivity(), "You don't have internet connection.check setting", Toast.LENGTH_SHORT).show();
        }

        // Cleared first because loadPayments only appends.
        ddoNames.clear();
        amounts.clear();
        billCounts.clear();
        ddoCodes.clear();
        loadPayments(accno,finYear);

        // A new CartAdapter is set each time over the same four lists.
        ListView lv1= rootView.findViewById(R.id.rvRefreshableView);
        lv1.setAdapter(new CartAdapter(getActivity(),ddoNames,amounts,billCounts,ddoCodes));
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only positions strictly between the first and the last open the popup. With 5
                // items, positions 1 to 3 react, and 0 and 4 do nothing.
                if (position > 0 && (position < parent.getCount() - 1)) {
                    TextView  txtddoname = view.findViewById(R.id.name);

                    // The popup receives the displayed text of the name view, not an entry of
                    // ddoCodes.
                    String ddoname = txtddoname.getText().toString();


                        Intent popupact = new Intent(view.getContext(),
                                DDOWisePopupActivity.class);

                        Bundle b = new Bundle();
                        // Year and account are read from the static fields at click time, not from
                        // the arguments of refreshList.
                        b.putString("finyr", DdoWiseFragment.finYear);
                        b.putString("accno", accountNo);
                        b.putString("ddo", ddoname);

                        popupact.putExtras(b);
                        view.getContext().startActivity(popupact);

                }

            }
        });
    }

    /**
     * Same rebuild as refreshList but without starting a download. onPostExecute calls it after a
     * successful sync.
     */
    public void showList(String accno,String finYear){
        ddoNames.clear();
        amounts.clear();
        billCounts.clear();
        ddoCodes.clear();
        loadPayments(accno,finYear);

        ListView lv1= rootView.findViewById(R.id.rvRefreshableView);
        lv1.setAdapter(new CartAdapter(getActivity(),ddoNames,amounts,billCounts,ddoCodes));
        // The click rules match those in refreshList: only rows between the first and last
        // positions open the popup.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0 && (position < parent.getCount() - 1))
                {
                    TextView  txtddoname = view.findViewById(R.id.name);
                    String ddoname = txtddoname.getText().toString();


                    Intent popupact = new Intent(view.getContext(),
                            DDOWisePopupActivity.class);

                    Bundle b = new Bundle();
                    b.putString("finyr", DdoWiseFragment.finYear);
                    b.putString("accno", accountNo);
                    b.putString("ddo", ddoname);

                    popupact.putExtras(b);
                    view.getContext().startActivity(popupact);

                }

            }
        });
    }

    /**
     * Adds one entry per DDO code to the four lists without clearing them, so callers clear them
     * first.
     */
    public void loadPayments(String accno,String finYear){
        // In SQLite, substr(Treasury,0,6) starts before the first character and so yields the
        // first five characters. SUM and count give the net total and number of bills for each DDO
        // code, sorted by code.
        String selectQuery="SELECT DDOCode, SUM(NetAmount) Amount, count(billid) BillCount,substr(Treasury,0,6) as trea FROM Paymentdetail WHERE acc_no = ?"
                        + " and FinYear= ?" +" group by DDOCode order by DDOCode";

        // String.valueOf turns a null argument into the text "null", which is then bound as the
        // parameter value.
        Cursor cursor=readDb.rawQuery(selectQuery,new String[]{String.valueOf(accno), String.valueOf(finYear)});
        if(cursor !=null && cursor.moveToFirst()) {
            do {
                // The label joins the treasury prefix and the code. For example, Treasury
                // "ABCDEFG" with DDOCode "D01" gives "ABCDE-D01".
                String ddoName = cursor.getString(cursor
                        .getColumnIndex("trea"))+"-"+ cursor.getString(cursor
                        .getColumnIndex("DDOCode"));
                String ddocode= cursor.getString(cursor.getColumnIndex("DDOCode"));
                String amount = cursor.getString(cursor
                        .getColumnIndex("Amount"));
                String billCount = cursor.getString(cursor
                        .getColumnIndex("BillCount"));
                ddoNames.add(ddoName);
                amounts.add(amount);
                billCounts.add(billCount);
                ddoCodes.add(ddocode);
            } while (cursor.moveToNext());
        }
        // With no matching rows, moveToFirst is false, the lists stay empty and the adapter shows
        // nothing.
        cursor.close();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // network, dbHelper, readDb and writeDb are BaseFragment fields. They are set here before
        // the listeners are attached, since refreshList and the task use them.
        network = new NetworkChecker(getActivity());
        dbHelper = new VendorDbHelper(getActivity());
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
        rootView = inflater.inflate(R.layout.fragment_ddowise, container, false);
        HomeActivity act = (HomeActivity) getActivity();

        // Seeds the static selection from HomeActivity, with the account taken from getUsername.
        accountNo = act.getUsername();
        finYear = act.getFy();
        vendorName =act.getName();
        spinnerSelection = act.getSpinnerSelection();
        spinYrPosition = act.getSpinYrPosition();


        Spinner spYear = rootView.findViewById(R.id.spYear);
        ArrayList<String> Years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int cyear = calendar.get(Calendar.YEAR), cmonth = calendar
                .get(Calendar.MONTH) + 1;

        // A month in java starts with zero as index, so jan = 0, feb =1 and so
        // on
        if (cmonth < 4) {
            // Before April, the year list starts from the previous calendar year: month 3 in year
            // Y gives Y-1, month 4 gives Y.
            cyear = cyear - 1;
        }

        // Entries run from cyear down to 2016, newest first. For example, cyear 2024 gives nine
        // entries, 2024 to 2016.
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
        // Each acc_no in vendors becomes one spinner entry, in query order.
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
        // Preselects the HomeActivity account. ArrayAdapter.getPosition returns -1 when that value
        // is not among the entries.
        spAccount.setSelection(accountAdapter.getPosition(this.accountNo));

        // Both selections are set before the listeners below are attached.
        spYear.setSelection(yearadapter.getPosition(this.finYear));
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Also reads the year spinner, so both static fields match the screen before
                // refreshing.
                accountNo= parent.getItemAtPosition(position).toString();
                finYear=spYear.getSelectedItem().toString();
                accountChangeCount++;
                // Both branches call refreshList, so every account selection, the first included,
                // starts a download and a reload.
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
                finYearChangeCount++;
                // The first year selection event is ignored. From the second one on, each year
                // selection refreshes.
                if(finYearChangeCount>1)
                {
                    refreshList(accountNo,finYear);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }
}
