/*
 * Shows one account's payments for a single DDO and financial year as an expandable list, with one
 * group per payment month. onCreate reads the year, account and DDO code from the intent extras,
 * then calls loadMonthlyBills. That method queries monthly NetAmount totals from Paymentdetail
 * and, for each month, calls queryBills to gather that month's bills into a GroupData. The groups
 * collect in monthGroups, which must be filled before GroupedListAdapter is built from it; the
 * first group is then expanded.
 */
package nic.hp.vendorpayment;

import adapters.GroupData;
import adapters.GroupedListAdapter;

import app.core.BaseActivity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class DDOWisePopupActivity extends BaseActivity {
    private TextView backButton;
	
	/**
	 * Month groups keyed 0, 1, 2 and so on, in the order the month query returns them;
	 * loadMonthlyBills appends to it and GroupedListAdapter reads it.
	 */
	SparseArray<GroupData> monthGroups = new SparseArray<GroupData>();    
    public String finYear="";
    public String accNo="";
    public String ddoName="";
    public String ddoCode="";


    	/**
    	 * Groups rows by the two characters at positions 4–5 of paidon, taken as a month number:
    	 * for paidon "15/03/2023" the substring is "03", so the row goes under March. Sorting on
    	 * that two-digit string gives calendar order, so January comes before April. The month
    	 * name becomes the group label with SUM(NetAmount) as its total, e.g. "March [ ₹ 12500 ]".
    	 */
    	public void loadMonthlyBills(String accountNo, String financialYr, String ddo) {
    		 Cursor mycursor = readDb.rawQuery("SELECT case substr(paidon,4,2) "
             		+ "when '01' then 'January' "
             		+ "when '02' then 'Febuary' "
             		+ "when '03' then 'March' "
             		+ "when '04' then 'April' "
             		+ "when '05' then 'May' "
             		+ "when '06' then 'June' "
             		+ "when '07' then 'July' "
             		+ "when '08' then 'August' "
             		+ "when '09' then 'September' "
             		+ "when '10' then 'October' "
             		+ "when '11' then 'November' "
             		+ "when '12' then 'December' "
             		+ "else '' "
             		+ "end as Month "
             		+ ",substr(paidon,4,2) MonthInt,SUM(NetAmount) Amount FROM Paymentdetail "
             		+ "WHERE acc_no = ? and FinYear= ? and ddocode = ? "
             		+ "group by(case substr(paidon,4,2) "
             		+ "when '01' then 'January' "
             		+ "when '02' then 'Febuary' "
             		+ "when '03' then 'March' "
             		+ "when '04' then 'April' "
             		+ "when '05' then 'May' "
             		+ "when '06' then 'June' "
             		+ "when '07' then 'July' "
             		+ "when '08' then 'August' "
             		+ "when '09' then 'September' "
             		+ "when '10' then 'October' "
             		+ "when '11' then 'November' "
             		+ "when '12' then 'December' "
             		+ "else '' "
             		+ "end) order by "
             		+ " substr(paidon,4,2)",
             		new String[]{String.valueOf(accountNo), String.valueOf(finYear), String.valueOf(ddo)});
    	
    	Log.d("ddo", ddo);
    	int l=0;
    	
    		// With no matching rows the loop is skipped and monthGroups stays empty, so the list
    		// shows no groups.
    		if (mycursor != null && mycursor.moveToFirst()) {
    			
    			
    			do{
    				GroupData group = new GroupData(mycursor.getString(mycursor.getColumnIndex("Month"))+
    						" [ ₹ "+mycursor.getString(mycursor.getColumnIndex("Amount"))+" ]");
    			
        			// MonthInt is passed back so the bill query picks exactly the rows summed into
        			// this group's total.
        			Cursor mycursor2 = queryBills(accountNo, ddo, financialYr, mycursor.getString(mycursor.getColumnIndex("MonthInt")));			
    	        	
    	        	if (mycursor2 != null && mycursor2.moveToFirst()) { 
    	
    						do {
    													    					
    						// Each column is added only when it is non-empty, so the five lists
    						// can differ in length when a bill has a blank field.
    						if(mycursor2.getString(mycursor2.getColumnIndex("BillID")).length()>0){
    						group.names.add(mycursor2.getString(mycursor2.getColumnIndex("BillID")));
    						}
    						if(mycursor2.getString(mycursor2.getColumnIndex("BillType")).length()>0){		
    						group.units.add(mycursor2.getString(mycursor2.getColumnIndex("BillType")));
    						}
    						if(mycursor2.getString(mycursor2.getColumnIndex("NetAmount")).length()>0){
    						group.prices.add(mycursor2.getString(mycursor2.getColumnIndex("NetAmount")));
    						}
    						if(mycursor2.getString(mycursor2.getColumnIndex("GrossAmount")).length()>0){
    						group.quantities.add(mycursor2.getString(mycursor2.getColumnIndex("GrossAmount")));
    												
    						}
    						if(mycursor2.getString(mycursor2.getColumnIndex("PaidOn")).length()>0){	
    											group.notes.add(mycursor2.getString(mycursor2.getColumnIndex("PaidOn")));
    							}
    						
    						} while (mycursor2.moveToNext());
    	        		 		        	 
    		        }
    	        	
    	        	mycursor2.close();
    				// Keys follow the counter l, not the month number, so the adapter sees
    				// consecutive positions starting at 0.
    				monthGroups.append(l, group);
    				l++;

    			} while(mycursor.moveToNext());
    			
    			
    			}
    		
    		mycursor.close();
    }
    
    /**
     * Returns one month's bills, and the caller closes the cursor; the values are bound in the
     * order account, year, DDO, month, which differs from the parameter order.
     */
    public Cursor queryBills(String accountNo, String ddo, String financialYr, String monthInt){
    	
    		return readDb.rawQuery("SELECT BillID,BillType,GrossAmount,NetAmount,PaidOn FROM Paymentdetail "
    				+ "WHERE acc_no = ? and FinYear= ? and ddocode = ? "
    				+ "and substr(paidon,4,2) = ?",
    				new String[]{String.valueOf(accountNo), String.valueOf(financialYr), String.valueOf(ddo), String.valueOf(monthInt)});	
    }
	
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddo_wise_popup_layout);
		
		
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
		finYear= extras.getString("finyr");
        
        accNo=extras.getString("accno");

        ddoCode=extras.getString("ddo");
		}

		backButton = findViewById(R.id.PopupBackButton);
		// On click function
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Handle clicks for backButton
				finish();
			}
		});
		// The title shows the first nine characters of ddoCode, and the query below uses ddoCode
		// from index 6 on; both calls need ddoCode to be at least nine characters long, or
		// substring throws.
		setTitle("[ "+accNo+" ][ "+ddoCode.substring(0, 9)+" ]");

		loadMonthlyBills(accNo, finYear, ddoCode.substring(6, ddoCode.length()));
		ExpandableListView listView = findViewById(R.id.list);
		GroupedListAdapter adapter = new GroupedListAdapter(this, monthGroups,listView);

		// Set the adapter for the expandable list view
		listView.setAdapter(adapter);

		// Only the first month is opened, and only when one exists, because expandGroup(0) needs a
		// group at position 0.
		if(adapter.getGroupCount()>0){
			
			listView.expandGroup(0);
		}
	}
}
