/*
 * Lets the user add one more bank account and load its paid bills for a chosen financial year.
 * onCreateView opens its own database handles, fills the year spinner and wires the button to
 * addVendor. addVendor checks the inputs with MainActivity's rules, then checks the network,
 * before starting AddVendorTask. The task fetches the bill list in the background. On a "Success"
 * message it replaces, in one transaction, the account's Vendors row, its PaymentDetail rows for
 * that year and the refresh label. onPostExecute shows the outcome; on success it opens
 * HomeActivity for the new account and finishes the current activity.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import nic.hp.vendorpayment.HomeActivity;
import nic.hp.vendorpayment.MainActivity;
import nic.hp.vendorpayment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import vendor.data.NetworkChecker;
import vendor.data.VendorDbHelper;

/**
 * Adds a further account: the same form and checks as MainActivity's, and on "Success" the
 * account joins the stored ones with its payments for the chosen year.
 */
public class AddVendorFragment extends BaseFragment {

    /**
     * Each key is copied as is from each payment object into the PaymentDetail column of the same
     * name. A payment missing any key makes getString throw, and the whole load fails.
     */
    private static final String[] PAYMENT_FIELDS = {"BillID", "BillType", "DDOCode", "GrossAmount",
            "NetAmount", "PaidOn", "PayeeCode", "Remarks", "Treasury"};

    protected View rootView;
    private EditText accountNoInput, nameInput;
    private Spinner financialYearSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are set on every view creation, so addVendor and the task find them in
        // place before the button can be pressed.
        network = new NetworkChecker(getActivity());
        dbHelper = new VendorDbHelper(getActivity());
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
        rootView = inflater.inflate(R.layout.fragment_addvendor, container, false);
        accountNoInput = rootView.findViewById(R.id.editText1);
        nameInput = rootView.findViewById(R.id.editText2);
        financialYearSpinner = rootView.findViewById(R.id.yearSpinner);

        // The current financial year, which starts in April, down to 2016.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        // Before April the financial year takes the previous calendar year's number: in March of
        // year Y the label is Y-1, and from April onwards it is Y.
        int year = calendar.get(Calendar.YEAR) - (calendar.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0);
        List<String> years = new ArrayList<String>();
        // Lists the years newest first, so the spinner starts on the current financial year.
        for (int i = year; i >= 2016; i--) {
            years.add(Integer.toString(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        financialYearSpinner.setAdapter(adapter);

        rootView.findViewById(R.id.addVendorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVendor();
            }
        });
        return rootView;
    }

    private void addVendor() {
        String accountNo = accountNoInput.getText().toString();
        String name = nameInput.getText().toString();
        // The checks run in order and stop at the first failure, so only one error shows at a
        // time.
        if (!MainActivity.isValidAccountNo(accountNo)) {
            accountNoInput.setError("Invalid Account Number");
        } else if (!MainActivity.isValidName(name)) {
            nameInput.setError("Invalid Name");
        } else if (name.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter First 3 Characters of Name", Toast.LENGTH_LONG).show();
        } else if (!network.isNetworkAvailable()) {
            Toast.makeText(getActivity(), "You don't have internet connection", Toast.LENGTH_SHORT).show();
        } else {
            // The spinner is read here on the UI thread and its value passed in, so the background
            // work never touches the views.
            new AddVendorTask(accountNo, name, financialYearSpinner.getSelectedItem().toString()).execute();
        }
    }

    protected class AddVendorTask extends AsyncTask<Void, Void, String> {
        /**
         * Built with the activity current when the task is created, which happens on the UI thread
         * inside addVendor.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private final String accountNo, name, finYear;

        AddVendorTask(String accountNo, String name, String finYear) {
            this.accountNo = accountNo;
            this.name = name;
            this.finYear = finYear;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle("eBhugtan");
            progressDialog.setMessage("Processing ...Please wait");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The base address comes from a string resource through decryptPayload. The year
                // and account are appended as query parameters, and paymentMonth is sent empty.
                String response = fetchUrl(decryptPayload(getActivity().getResources()
                        .getString(R.string.listPaidBillData))
                        + "&paymentMonth=&paymentYear=" + finYear + "&bankAccNo=" + accountNo);
                // Any status other than 200, including other 2xx codes, ends here with no database
                // change.
                if (httpStatus != 200) {
                    return "Could not get latest Data";
                }
                JSONObject responseJSON = new JSONObject(response);
                // The outcome text sits in message.message. Anything other than exactly "Success"
                // is returned and shown to the user.
                String message = responseJSON.getJSONObject("message").getString("message");
                if (!message.equals("Success")) {
                    return message;
                }
                // Read before the transaction opens, so a reply without otherPayments fails
                // without touching the database.
                JSONArray paymentList = responseJSON.getJSONArray("otherPayments");
                // The writes below commit together or not at all. endTransaction without
                // setTransactionSuccessful rolls them back, for example when a payment lacks a
                // field.
                writeDb.beginTransaction();
                try {
                    // The account joins those already stored; a repeated add replaces its row and
                    // its payments for this year.
                    writeDb.delete("Vendors", "acc_no = ?", new String[]{accountNo});
                    ContentValues vendor = new ContentValues();
                    vendor.put("acc_no", accountNo);
                    vendor.put("vendor_name", name);
                    writeDb.insert("Vendors", null, vendor);
                    // Only this year's payments for the account are replaced; those stored for
                    // other years stay.
                    writeDb.delete("PaymentDetail", "Acc_no = ? AND FinYear = ?", new String[]{accountNo, finYear});
                    for (int i = 0; i < paymentList.length(); i++) {
                        JSONObject payment = paymentList.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("Acc_no", accountNo);
                        for (String field : PAYMENT_FIELDS) {
                            values.put(field, payment.getString(field));
                        }
                        values.put("FinYear", finYear);
                        writeDb.insert("PaymentDetail", null, values);
                    }
                    // tbl_lastupdate keeps a single row, ID 1, which is rewritten on every
                    // successful load.
                    writeDb.delete("tbl_lastupdate", null, null);
                    ContentValues refresh = new ContentValues();
                    refresh.put("ID", "1");
                    refresh.put("last_update", buildRefreshLabel());
                    writeDb.insert("tbl_lastupdate", null, refresh);
                    writeDb.setTransactionSuccessful();
                } finally {
                    writeDb.endTransaction();
                }
                // "true" is the success marker that onPostExecute tests for; any other string is a
                // message to show.
                return "true";
            } catch (Exception e) {
                // Network, JSON and database failures all become a message. Any open transaction
                // has already been rolled back by the finally block.
                return "Error " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // On failure the user stays on the form and sees the message.
            if (!result.equals("true")) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getActivity(), "Data Successfully Loaded!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            Bundle bundle = new Bundle();
            // Passes the new account, name and year to HomeActivity as string extras, with
            // displayPosition "0".
            bundle.putString("displayPosition", "0");
            bundle.putString("username", accountNo);
            bundle.putString("name", name);
            bundle.putString("FY", finYear);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing the hosting activity removes it from the back stack, so Back does not
            // return to this form.
            getActivity().finish();
        }
    }
}
