/*
 * Checks HomeActivity's navigation: the drawer's five items and icons, the home button opening and
 * closing the drawer, each drawer pick putting its fragment into content_frame, and the home tiles
 * starting a new HomeActivity on a named screen. The drawer slides over time, so settle() advances
 * the clock and draws frames until the slide ends. Only then are isDrawerOpen checks meaningful.
 * fragment() reads the platform FragmentManager to tell which screen is showing.
 */
package nic.hp.vendorpayment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.payment.AddVendorFragment;
import app.payment.DdoWiseFragment;
import app.payment.HomeMenuFragment;
import app.payment.MonthWiseFragment;
import app.payment.VendorListFragment;
import vendor.data.SelectableItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity's drawer and menu, adding an account, and the accounts list. */
public class NavigationTest extends AppTestBase {

    @Test
    public void drawerListsFiveLabelledItemsWithIcons() {
        HomeActivity home = home(0, ACCOUNT, "2024");
        // The drawer's adapter holds SelectableItem entries, each with a label and an icon
        // resource id.
        ListAdapter drawer = ((ListView) home.findViewById(R.id.left_drawer)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            SelectableItem item = (SelectableItem) drawer.getItem(i);
            labels.add(item.getLabel());
            // Each icon must resolve to a drawable with a nonzero width.
            assertNotEquals(0, home.getResources().getDrawable(item.getIconId()).getIntrinsicWidth());
        }
        assertEquals(Arrays.asList("Home", "Month Wise Detail", "DDO Wise Detail", "Add Vendor", "Vendor List"), labels);
        // Position 0 shows HomeMenuFragment.
        assertTrue(fragment(home) instanceof HomeMenuFragment);
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawer() {
        HomeActivity home = home(0, ACCOUNT, "2024");
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        View drawer = home.findViewById(R.id.left_drawer);
        // The home button toggles the drawer: the first press opens it, the second closes it, and
        // both return true. Any other item id returns false.
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // The drawer animates, so the state is checked only after settle().
        settle(home);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(home);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertFalse(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.edit)));
    }

    @Test
    public void pickingADrawerItemShowsItsScreenAndClosesTheDrawer() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(0, ACCOUNT, "2024");
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        ListView drawer = home.findViewById(R.id.left_drawer);
        Class<?>[] screens = {HomeMenuFragment.class, MonthWiseFragment.class, DdoWiseFragment.class,
                AddVendorFragment.class, VendorListFragment.class};
        // Picks from the last item to the first, so that no pick repeats HomeMenuFragment, the
        // screen shown at the start.
        for (int position = screens.length - 1; position >= 0; position--) {
            // Opened without animation, so the click lands on a drawer that is already open.
            drawerLayout.openDrawer(drawer, false);
            clickRow(drawer, position);
            // Lets the picked screen's sync finish before its fragment is checked.
            runTasks();
            settle(home);
            assertEquals(screens[position], fragment(home).getClass());
            assertFalse(drawerLayout.isDrawerOpen(drawer));
        }
    }

    @Test
    public void homeTilesReopenHomeOnTheScreenTheyName() {
        register(ACCOUNT, "2024");
        HomeActivity home = home(0, ACCOUNT, "2024");
        int[] tiles = {R.id.menu_thirdparty, R.id.menu_misc_payments, R.id.menu_ddo_wise, R.id.menu_month_wise};
        // The third-party and misc-payments tiles open the month-wise and DDO-wise screens, the
        // same as the two tiles named after those screens.
        Class<?>[] screens = {MonthWiseFragment.class, DdoWiseFragment.class, DdoWiseFragment.class, MonthWiseFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            TextView tile = home.findViewById(tiles[i]);
            tile.performClick();
            Intent next = lastStarted(home, HomeActivity.class);
            assertEquals(ACCOUNT, next.getStringExtra("username"));
            assertEquals("2024", next.getStringExtra("FY"));
            assertEquals("ABC", next.getStringExtra("name"));
            // Each tile starts a new HomeActivity instead of swapping fragments, so the started
            // intent is opened to see which screen it lands on. The tile's text prefixes the
            // failure message.
            assertEquals(tile.getText() + " opens", screens[i], fragment(start(HomeActivity.class, next)).getClass());
        }
    }

    private static Fragment fragment(HomeActivity home) {
        // Reads content_frame through the platform FragmentManager, which the app's fragments use.
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Draws the window while time passes, so that the drawer's slide runs to its end. */
    private static void settle(HomeActivity home) {
        View window = home.getWindow().getDecorView();
        // DrawerLayout moves its drawer in computeScroll, which runs during draw, so the window is
        // drawn onto a bitmap of its own size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms give one second for the slide to end.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(canvas);
        }
    }
}
