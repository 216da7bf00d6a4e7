/*
 * Builds the home menu screen and wires four menu tiles. It opens the database and network helpers
 * held by BaseFragment and copies the user name, display name and financial year from the hosting
 * HomeActivity into static fields. Each tile starts a new HomeActivity carrying those three values
 * plus a displayPosition string that picks what the new screen shows.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vendor.data.NetworkChecker;
import vendor.data.VendorDbHelper;
import nic.hp.vendorpayment.HomeActivity;
import nic.hp.vendorpayment.R;

public class HomeMenuFragment extends BaseFragment{
    /**
     * These are static, so every instance shares them. Each onCreateView overwrites them, and the
     * click listeners read them at click time, so a tile sends the values of the most recently
     * created menu.
     */
    public static String userName;
    public static String fullName;
    public static String financialYear;
    protected View rootView;
    protected TextView miscPaymentsView;
    protected TextView thirdPartyView;
    protected TextView ddoWiseView;
    protected TextView monthWiseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These fields are inherited from BaseFragment, and both database handles are opened on
        // every view creation.
        network = new NetworkChecker(getActivity());
        dbHelper = new VendorDbHelper(getActivity());
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();

        rootView = inflater.inflate(R.layout.layout_menu_home, container, false);

        // The fragment must be hosted in HomeActivity; any other host fails here with
        // ClassCastException.
        HomeActivity activity = (HomeActivity) getActivity();
        userName = activity.getUsername();
        financialYear = activity.getFy();
        fullName = activity.getName();

        miscPaymentsView =rootView.findViewById(R.id.menu_misc_payments);
        thirdPartyView =rootView.findViewById(R.id.menu_thirdparty);
        ddoWiseView =rootView.findViewById(R.id.menu_ddo_wise);
        monthWiseView =rootView.findViewById(R.id.menu_month_wise);


        TextView vendorDetailView = rootView.findViewById(R.id.vendor_detail);
        // The numbering here is the menu's own; each tile sends the drawer position of the list it opens.
        vendorDetailView.setText(Html.fromHtml("1. Third Party Payments <br> 2. Misc. Payments (other than eSalary/ePension)<br> 3. DDO Wise Detail <br> 4. Month Wise Detail"));

        // Sends displayPosition "2", the same value as the DDO Wise tile, so these two tiles open
        // the same position.
        miscPaymentsView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                Intent i = new Intent(v.getContext(), HomeActivity.class);
                Bundle b = new Bundle();
                // The position is stored as a String, so the receiver must read it with getString;
                // getInt on this key returns its default.
                b.putString("displayPosition", "2");
                b.putString("username",userName);
                b.putString("name",fullName);
                b.putString("FY",financialYear);
                i.putExtras(b);
                // No intent flags are set, so unless the manifest sets a launch mode, each tap
                // puts a new HomeActivity on top of the current one.
                getActivity().startActivity(i);

            }
        });

        // Sends "1", the same value as the Month Wise tile.
        thirdPartyView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i = new Intent(v.getContext(), HomeActivity.class);
                Bundle b = new Bundle();
                b.putString("displayPosition", "1");
                b.putString("username",userName);
                b.putString("name",fullName);
                b.putString("FY",financialYear);
                i.putExtras(b);
                getActivity().startActivity(i);

            }
        });


        // This sends displayPosition "2", the DDO-wise list, listed above as DDO Wise Detail.
        ddoWiseView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i = new Intent(v.getContext(), HomeActivity.class);
                Bundle b = new Bundle();
                b.putString("displayPosition", "2");
                b.putString("username",userName);
                b.putString("name",fullName);
                b.putString("FY",financialYear);
                i.putExtras(b);
                getActivity().startActivity(i);

            }
        });


        // This sends displayPosition "1", the month-wise list, listed above as Month Wise Detail.
        monthWiseView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i = new Intent(v.getContext(), HomeActivity.class);
                Bundle b = new Bundle();
                b.putString("displayPosition", "1");
                b.putString("username",userName);
                b.putString("name",fullName);
                b.putString("FY",financialYear);
                i.putExtras(b);
                getActivity().startActivity(i);

            }
        });

        return rootView;

    }

}
