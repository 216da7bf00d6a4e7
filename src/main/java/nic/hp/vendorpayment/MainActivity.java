/*
 * Entry screen that either forwards straight to HomeActivity or downloads one account's payments
 * for a chosen financial year. onCreate checks for a stored database with vendors and, if it finds
 * one, starts HomeActivity with the current financial year. It then builds the form, fills the
 * year spinner and starts a version check. FetchdataFromService validates the account number and
 * name, checks connectivity and runs LoadDataTask. That task fetches JSON from a web service,
 * replaces the Vendors, PaymentDetail and tbl_lastupdate rows in one transaction, and on success
 * opens HomeActivity.
 */
package nic.hp.vendorpayment;

import app.core.BaseActivity;

import R.VersionChecker;

import vendor.data.NetworkChecker;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private String serviceMessage;
	private EditText accountNoInput, nameInput;
	private Spinner financialYearSpinner;
	public String bankAccountNo, personName;
	private String financialYear;
	protected String serviceStatus;
	private String requestParams = "";
	private final String successMessage = "Data Successfully Loaded!";

	/**
	 * Only checks for empty fields. It runs after the pattern checks, which reject an empty
	 * account number but accept an empty name, so in practice it catches a blank name.
	 */
	private boolean validateInputs() {
		if (accountNoInput.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please Enter Bank Account No.",
							Toast.LENGTH_LONG).show();
			return false;
		} else if (nameInput.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(),
							"Please Enter First 3 Characters of Name",
							Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static boolean isValidAccountNo(String accountNo) {
		// Six to twenty-five digits and nothing else: "123456" passes, while "12345" and "12345A"
		// fail.
		Pattern pattern = Pattern.compile("^([0-9]{6,25})$");
		Matcher matcher = pattern.matcher(accountNo);
		return matcher.matches();
	}

	// Name should be Alpha-Numeric, and Space allowed
	public static boolean isValidName(String Name) {
		// Letters, digits and spaces only; the * also lets the empty string match.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9  ]*$");
		Matcher matcher = pattern.matcher(Name);
		return matcher.matches();
	}

	/**
	 * A missing package leaves version null, and VersionChecker is still started with the package
	 * name, that null version and this activity.
	 */
	public void checkAppVersion() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager
					.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = null;
		if (info != null)
			version = info.versionName;
		new VersionChecker(this.getPackageName(), version,this).execute(new String[0]);
	}

	/**
	 * Checks run in order and stop at the first failure: account pattern, name pattern, empty
	 * fields, then network. LoadDataTask starts only when all of them pass.
	 */
	public void FetchdataFromService(View view) {
		accountNoInput = findViewById(R.id.editText1);
		nameInput = findViewById(R.id.editText2);
		bankAccountNo = accountNoInput.getText().toString();
		personName = nameInput.getText().toString();
		financialYearSpinner = findViewById(R.id.yearSpinner);
		financialYear = financialYearSpinner.getSelectedItem().toString();

		if (!isValidAccountNo(bankAccountNo)) {
			accountNoInput.setError("Invalid Account Number");
		} else if (!isValidName(personName)) {
			nameInput.setError("Invalid Name");
		}
		else{
		Boolean flag = false;
		NetworkChecker networkChecker = new NetworkChecker(
				getApplicationContext());
		if (!validateInputs())
			return;
		if (networkChecker.isNetworkAvailable()) {
			flag = true;
		}
		if (flag)
			new LoadDataTask().execute();
		else
			Toast.makeText(getApplicationContext(),
					"You don't have internet connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// If vendors are already stored, switch to the Home Page
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Boolean flag = false;
		flag = isDatabaseInstalled();
		if (flag) {
			// Both branches work out the financial year from the device calendar, where MONTH
			// counts from 0. In February 2024 month is 1, so FY is "2023"; in April 2024 month is
			// 3, giving "2024". The branch for more than one vendor also sends spinYrPosition "0".
			if (countVendors() == 1) {
				String accountNo = getFirstAccountNo();
				Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
				Calendar cal = Calendar.getInstance();
				int month = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);
				String finYear = "";
				if (month < 3)
					finYear = Integer.toString(year - 1);
				else
					finYear = Integer.toString(year);
				Bundle bundle = new Bundle();
				bundle.putString("FY", finYear);
				bundle.putString("username", accountNo);
				String name = getVendorName(accountNo);
				bundle.putString("name", name);
				bundle.putString("displayPosition", "0");
				bundle.putString("spinnerPosition", "0");
				intent.putExtras(bundle);
				startActivity(intent);
				// finish does not return from onCreate, so the layout, spinner and version check
				// below still run after the redirect.
				finish();
			} else if (countVendors() > 1) {
				Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
				Bundle bundle = new Bundle();
				String accountNo = getFirstAccountNo();
				Calendar cal = Calendar.getInstance();
				int month = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);
				String finYear = "";
				if (month < 3)
					finYear = Integer.toString(year - 1);
				else
					finYear = Integer.toString(year);
				bundle.putString("FY", finYear);
				bundle.putString("username", accountNo);
				String name = getVendorName(accountNo);
				bundle.putString("name", name);
				bundle.putString("displayPosition", "0");
				bundle.putString("spinnerPosition", "0");
				bundle.putString("spinYrPosition", "0");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
		
		setContentView(R.layout.activity_main);
		TextView Abouttext=findViewById(R.id.tvHomeMessage);
		Abouttext.setText(Html.fromHtml("1. Third Party Payments <br>"+
				" 2. Misc. Payments (other than eSalary/ePension)<br>" +
				" 3. DDO Wise Detail <br>" +
				" 4. Month Wise Detail"));
		
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		getActionBar().setTitle(Html.fromHtml(
				"<font color='#000' size='10px'> eभुगतान, HP</font>"));
		Drawable colorDrawable = getResources().getDrawable(R.drawable.actionbar_background);
		getActionBar().setBackgroundDrawable(colorDrawable);
		Spinner spinner = findViewById(R.id.yearSpinner);
		List<String> list = new ArrayList<String>();
		// The spinner uses the Asia/Kolkata time zone and a 1-based month, listing years newest
		// first. In March 2025 it lists 2024 down to 2016; in May 2025 it lists 2025 down to 2016.
		Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
		int month = cal1.get(Calendar.MONTH) + 1;
		int year = cal1.get(Calendar.YEAR);

		if (month < 4) {
			for (int i = year - 1; i >= 2016; i--) {
				list.add(Integer.toString(i));
			}
		} else {
			for (int i = year; i >= 2016; i--) {
				list.add(Integer.toString(i));
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(R.layout.spinner_list_item);
		spinner.setAdapter(adapter);
		// The version check runs every time this activity is created, including on the redirect
		// path.
		checkAppVersion();	
		
	}

	// LoadData Task
	protected class LoadDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * The dialog is shown in onPreExecute and dismissed in showResult. doInBackground runs
		 * fetchData off the main thread, and onPostExecute passes its string to showResult on the
		 * main thread. "true" means success, and anything else is a message to display.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				MainActivity.this);

		// Before calling service, show the progress dialog
		protected void onPreExecute() {
			// Init the progress dialog
			progressDialog.setTitle("eBhugtan");
			progressDialog.setMessage("Processing ...Please wait");
			progressDialog.show();
		}

		/**
		 * Builds the query string: year "2023" and account "123456789" give
		 * "&paymentMonth=&paymentYear=2023&bankAccNo=123456789". This is appended to the service
		 * address after the stored resource string has been passed through decryptPayload.
		 */
		protected String fetchData(Void... arg0) {
			try {
				requestParams = "&paymentMonth=&paymentYear="
						+ financialYear
						+ "&bankAccNo="
						+ bankAccountNo;

			} catch (Exception ex) {
				return "Error " + ex.getMessage();
			}
			try {
				String Webserviceurl = getApplicationContext().getResources().getString(R.string.listPaidBillData);
				Webserviceurl = decryptPayload(Webserviceurl);
				Webserviceurl = Webserviceurl + requestParams;
				String response = fetchUrl(Webserviceurl);
				// httpStatus is read right after fetchUrl, so this check relies on that call
				// having set it for this request; any other status returns a fixed message.
				if (httpStatus == 200) {
					JSONObject obj = new JSONObject(response);
					JSONObject msg = obj.getJSONObject("message");
					for (int i = 0; i < msg.length(); i++) {
						serviceMessage = msg.getString("message");
						serviceStatus = msg.getString("status");

					}

					// Only the message "Success" continues; any other message is returned as it is
					// and shown in a toast.
					if (serviceMessage.equals("Success")) {
						// All deletes and inserts below share one transaction, so the old data
						// stays unless every step succeeds.
						writeDb.beginTransaction();
						try {
							JSONArray array = obj
									.getJSONArray("otherPayments");

							writeDb.delete("Vendors", null, null);
							// getJSONObject(0) throws when otherPayments is empty, which rolls the
							// whole transaction back, so an empty download keeps the old data.
							JSONObject firstPayment = array.getJSONObject(0);
							ContentValues values = new ContentValues();

							// The Vendors table is left with one row: the entered account with the
							// fixed name "Sample Vendor".
							values.put("acc_no", bankAccountNo);				
							values.put("vendor_name", "Sample Vendor");
							writeDb.insert("Vendors", null, values);
							values.clear();

							JSONArray array2 = obj
									.getJSONArray("otherPayments");
							// PaymentDetail is cleared, so afterwards only the downloaded account
							// and year remain.
							writeDb.delete("PaymentDetail", null, null);
						
							for (int i = 0; i < array2.length(); i++) {
								JSONObject object = array2.getJSONObject(i);

								values = new ContentValues();
								values.put("Acc_no", bankAccountNo);
								values.put("BillID",
										object.getString("BillID"));
								values.put("BillType",
										object.getString("BillType"));
								values.put("DDOCode",
										object.getString("DDOCode"));
								values.put("GrossAmount",
										object.getString("GrossAmount"));
								values.put("NetAmount",
										object.getString("NetAmount"));
								values.put("PaidOn",
										object.getString("PaidOn"));
								values.put("PayeeCode",
										object.getString("PayeeCode"));
								values.put("Remarks",
										object.getString("Remarks"));
								values.put("Treasury",
										object.getString("Treasury"));
								// FinYear comes from the spinner, not the response, and
								// DDOWisePopupActivity filters on this column.
								values.put("FinYear", financialYear);
								writeDb.insert("PaymentDetail", null,
										values);										
								
								values.clear();
							}
							
							// tbl_lastupdate keeps a single row with ID 1, holding the text from
							// buildRefreshLabel.
							writeDb.delete("tbl_lastupdate", null, null);
							ContentValues refresh = new ContentValues();
							refresh.put("ID", "1");
				            refresh.put("last_update", buildRefreshLabel());
				            writeDb.insert("tbl_lastupdate", null, refresh);
							refresh.clear();
							
							
							
							// Marking the transaction successful before endTransaction commits it;
							// the catch blocks end it without that mark, which discards every
							// change.
							writeDb.setTransactionSuccessful();
							writeDb.endTransaction();
							return "true";

						} catch (SQLiteConstraintException exception) {
							writeDb.endTransaction();
							return "Error: " + exception.getMessage();
						} catch (Exception exception) {
							// Any other failure, such as a payment lacking a field, also ends the
							// transaction without success, so nothing is kept and nothing stays locked.
							writeDb.endTransaction();
							return "Error " + exception.getMessage();
						}
					} else {
						return serviceMessage;
					}
				} else {
					return "Could not get latest Data";
				}
			} catch (Exception e) {
				return "Error " + e.getMessage();
			}
		}
		
		/**
		 * On "true", opens HomeActivity at drawer position 0 with the account, the year and the
		 * name "SV", then closes this screen; any other result is shown as a toast.
		 */
		protected void showResult(String result) {
			// Dismiss the progress dialog
			progressDialog.dismiss();
			if (result.equals("true")) {
				// Successful, switch to Home Activity
				Toast.makeText(getApplicationContext(), successMessage,
						Toast.LENGTH_SHORT).show();
				Intent returnIntent = new Intent(getApplicationContext(),
						HomeActivity.class);
				Bundle bn = new Bundle();
				bn.putString("displayPosition", "0");
				bn.putString("username", bankAccountNo);
				bn.putString("name", "SV");
				bn.putString("FY", financialYear);
				returnIntent.putExtras(bn);
				startActivity(returnIntent);
				finish();
			} else
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
		}

		protected String doInBackground(Void... arg0) {
			return fetchData(arg0);
		}

		protected void onPostExecute(String result) {
			showResult(result);
		}
	}
}
