/*
 * Hosts a navigation drawer whose five rows each put a different fragment into the content frame.
 * onCreate copies the account, name, financial year and spinner positions from the intent extras
 * into public fields. It then builds the drawer rows from the label and icon arrays, sets up the
 * action bar and an ActionBarDrawerToggle, and on first creation shows the fragment at
 * displayPosition. selectItem handles both that first display and every later drawer click, while
 * the getters and setters expose the shared fields.
 */
package nic.hp.vendorpayment;

import app.core.BaseActivity;
import app.payment.AddVendorFragment;
import app.payment.DdoWiseFragment;
import app.payment.HomeMenuFragment;
import app.payment.MonthWiseFragment;
import app.payment.VendorListFragment;

import adapters.ImageTextAdapter;

import vendor.data.SelectableItem;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.legacy.app.ActionBarDrawerToggle;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    /**
     * Static, so every instance shares it; selectItem sets it to true whenever one of the five
     * fragments is chosen.
     */
    protected static boolean fragmentLoaded;
    /**
     * Defaults to 0, so without a displayPosition extra the first drawer entry is shown.
     */
    private int displayPosition = 0;
    private FragmentManager fragmentManager;
    public String username = "";
    public String spinnerSelection = "";
    public String spinYrPosition = "";
    public String name = "";
    public String fy = "";
    public String spinnerPosition = "";
    boolean drawerPending = false;

    public String getFy() {
        return fy;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getSpinnerSelection() {
        return spinnerSelection;
    }

    public String getSpinYrPosition() {
        return spinYrPosition;
    }

    public void setFy(String fy) {
        this.fy = fy;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration so the toggle redraws its drawer indicator to match.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Bundle bundle = getIntent().getExtras();
        fragmentManager = getFragmentManager();

        if (bundle != null) {
            // The other extras are read only when displayPosition is present, and a value that is
            // not a whole number makes parseInt throw. Keys missing from the bundle come back as
            // null. After a fresh download, for example, no spinnerPosition or spinYrPosition is
            // sent, so those fields become null.
            if (bundle.getString("displayPosition") != null) {
                displayPosition = Integer.parseInt(bundle.getString("displayPosition"));
                username = bundle.getString("username");
                fy = bundle.getString("FY");
                name = bundle.getString("name");
                spinnerPosition = bundle.getString("spinnerPosition");
                spinYrPosition = bundle.getString("spinYrPosition");

            }
        }

        // Load label array
        labels = getResources().getStringArray(R.array.drawer_labels);
        // Load resource array
        styledAttributes = getResources().obtainTypedArray(R.array.drawer_icons);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);

        // Populate the ArrayList
        items = new ArrayList<SelectableItem>();
        // Exactly five rows, at positions 0 to 4, match the five cases in selectItem. Both
        // resource arrays need at least five entries, and a missing icon yields -1.
        items.add(new SelectableItem(labels[0], styledAttributes.getResourceId(0, -1)));
        items.add(new SelectableItem(labels[1], styledAttributes.getResourceId(1, -1)));
        items.add(new SelectableItem(labels[2], styledAttributes.getResourceId(2, -1)));
        items.add(new SelectableItem(labels[3], styledAttributes.getResourceId(3, -1)));
        items.add(new SelectableItem(labels[4], styledAttributes.getResourceId(4, -1)));

        // Recycle the typed array
        styledAttributes.recycle();

        // Connect the items with OnItemClickListener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Set the adapter to Navigation List
        navigationHelper = new ImageTextAdapter(getApplicationContext(), items);
        drawerList.setAdapter(navigationHelper);

        // Later calls override earlier ones: the title ends up shown, and the transparent icon set
        // here is replaced by ic_app further down.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setIcon(android.R.color.transparent);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        getActionBar().setTitle(Html.fromHtml(
                "<font color='#000' size='10px'> eभुगतान, HP</font>"));

        Drawable colorDrawable = getResources().getDrawable(R.drawable.actionbar_background);
        getActionBar().setBackgroundDrawable(colorDrawable);

        getActionBar().setIcon(R.drawable.ic_app);
        // Create the drawer toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name,
                R.string.app_name) {
            // Both drawer callbacks invalidate the options menu, so it is rebuilt after each open
            // or close.
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        // Registering the toggle as the listener lets it follow drawer movement and update its
        // indicator.
        drawerLayout.setDrawerListener(drawerToggle);

        // Check we are calling this the first time
        if (savedInstanceState == null) {
            // Runs only on first creation; after a recreation the fragment manager restores the
            // shown fragment itself.
            selectItem(displayPosition);
        }

    }

    /**
     * The toggle handles home-button presses by opening or closing the drawer and returning true;
     * other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Check the toggle state
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Once the superclass has restored state, the toggle is synced so its indicator matches
        // whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Trigger the initial Sync
        drawerToggle.syncState();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpinnerSelection(String spinnerSelection) {
        this.spinnerSelection = spinnerSelection;
    }

    public void setSpinYrPosition(String spinYrPosition) {
        this.spinYrPosition = spinYrPosition;
    }

    /**
     * Only stores the title in the inherited field and does not call the superclass, so setTitle
     * calls here leave the displayed window title unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Sends a drawer row click to selectItem with that row's position.
     */
    protected class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Cases 0 to 2 reassign the shared fields to their current values, except that
     * spinnerSelection takes the spinnerPosition extra; cases 3 and 4 leave the fields as they
     * are. The drawer rows give positions 0 to 4, and MainActivity sends 0.
     */
    protected void selectItem(int position) {

        // Create a new fragment and set initial items
        Fragment fragment;
        Bundle args = new Bundle();

        // Handle navigation view item clicks here.
        switch (position) {
            case 0:
                fragment = new HomeMenuFragment();
                fragment.setArguments(new Bundle());
                fragmentLoaded = true;
                setUsername(username);
                setName(name);
                setFy(fy);
                setSpinnerSelection(spinnerPosition);
                setSpinYrPosition(spinYrPosition);
                break;
            case 1:
                fragment = new MonthWiseFragment();
                fragment.setArguments(new Bundle());
                fragmentLoaded = true;
                setUsername(username);
                setName(name);
                setSpinYrPosition(spinYrPosition);
                setFy(fy);
                setSpinnerSelection(spinnerPosition);
                break;
            case 2:
                fragment = new DdoWiseFragment();
                fragment.setArguments(new Bundle());
                fragmentLoaded = true;
                setUsername(username);
                setName(name);
                setSpinYrPosition(spinYrPosition);
                setFy(fy);
                setSpinnerSelection(spinnerPosition);
                break;
            case 3:
                fragment = new AddVendorFragment();
                fragmentLoaded = true;
                break;
            case 4:
                fragment = new VendorListFragment();
                fragmentLoaded = true;
                break;
            default:
                fragment = null;
        }

        // Re-attaching the adapter rebuilds the drawer rows before the chosen one is highlighted
        // below.
        drawerList.setAdapter(navigationHelper);

        // The args bundle set below is empty and replaces any arguments set in the switch, so
        // every fragment receives an empty bundle. replace swaps out whatever occupies
        // content_frame, and commit schedules the change rather than running it at once.
        FragmentManager fragmentManager = getFragmentManager();
        // Replace the frame by the new fragment arguments
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Highlight the selected item
        drawerList.setItemChecked(position, true);
        drawerList.setSelection(position);
        // The drawer closes after every selection, including the first one made from onCreate.
        drawerLayout.closeDrawer(drawerList);

    }
}
