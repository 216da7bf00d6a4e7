/*
 * Shows a cart as a header row, one row per item, and a footer row with the summed price and
 * quantity. Position 0 is the header, positions 1 to n map to list index position - 1, and
 * position n + 1 is the footer. The footer calls sumPrices and sumQuantities, which add onto the
 * public running totals, and getView then resets both totals to zero so the next footer bind
 * starts fresh.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CartAdapter extends ArrayAdapter {
    private final Activity activity;
    ArrayList names = new ArrayList<String>();
    ArrayList prices = new ArrayList<String>();
    ArrayList quantities = new ArrayList<String>();
    ArrayList amounts;
    ArrayList categories = new ArrayList();

    /**
     * These running totals are what sumPrices and sumQuantities add onto. A direct call outside
     * getView adds to whatever they currently hold.
     */
    public float totalPrice = 0;
    public int totalQuantity = 0;

    public CartAdapter(Activity activity, ArrayList names, ArrayList prices, ArrayList quantities,
                       ArrayList amounts) {
        super(activity, R.layout.cart_list_item, names);
        this.activity = activity;
        this.names = names;
        this.amounts = amounts;
        this.prices = prices;
        this.quantities = quantities;
    }

    /**
     * Adds every price string, parsed as a float, to totalPrice and returns the new total. Prices
     * are summed as given, not multiplied by quantities, and each entry must parse or parseFloat
     * throws.
     */
    public float sumPrices() {
        for (int index = 0; index < prices.size(); index++) {
            totalPrice += Float.parseFloat((String) prices.get(index));
        }
        return totalPrice;
    }

    public int sumQuantities() {
        for (int index = 0; index < quantities.size(); index++) {
            totalQuantity += Integer.parseInt((String) quantities.get(index));
        }
        return totalQuantity;
    }

    public int getCount() {
        return names.size() + 2;
    }

    /**
     * Each position is its own view type, and getViewTypeCount matches getCount. A recycled
     * rowView passed back in therefore came from the same position, so header, item and footer
     * layouts never get mixed.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return getCount();
    }

    public View getView(int position, View rowView, ViewGroup parent) {

        LayoutInflater inflator = activity.getLayoutInflater();

        if (position == 0) {
            if (rowView == null) {
                rowView = inflator.inflate(R.layout.cart_header_list_item, null);
            }
        }

        // For two items, positions 1 and 2 show items 0 and 1, and position 3 is the footer.
        if ((position > 0) && (position < getCount() - 1)) {

            if (rowView == null) {
                rowView = inflator.inflate(R.layout.cart_list_item, null, false);
            }

            TextView name = rowView.findViewById(R.id.name);
            TextView price = rowView.findViewById(R.id.price);
            TextView quantity = rowView.findViewById(R.id.quantity);
            TextView amount = rowView.findViewById(R.id.amount);

            name.setText((CharSequence) names.get(position - 1));
            // The price is reparsed as a float, so "50" shows as ₹50.0.
            price.setText("\u20b9" + Float.parseFloat((String) prices.get(position - 1)));
            quantity.setText((CharSequence) quantities.get(position - 1));
            amount.setText((CharSequence) amounts.get(position - 1));

        }

        if (position == getCount() - 1) {

            // The footer is inflated fresh on every call and the given rowView is ignored, so its
            // totals are always rebound.
            rowView = inflator.inflate(R.layout.cart_footer_list_item, null);

            TextView cartTotal = rowView.findViewById(R.id.cartTotal);
            TextView cartQuantity = rowView.findViewById(R.id.cartQuantity);

            cartTotal.setText("\u20b9" + Float.toString(sumPrices()));
            cartQuantity.setText(Integer.toString(sumQuantities()));
            // Reset after display; otherwise the next footer bind would add onto this total and
            // double it.
            totalPrice = 0;
            totalQuantity = 0;

        }

        return rowView;
    }

}
