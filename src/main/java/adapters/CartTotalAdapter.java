/*
 * Binds a cart summary list with a section header at position 0, one row per item at positions 1
 * to n, and a last row at n + 1. The last row shows the total price with grouping separators and
 * the total quantity. All three kinds of row are inflated anew on every call, so recycled views
 * are never reused. Item rows also add their price and quantity onto the shared totals and keep a
 * formatted running total. The last row does not use those running sums and resets them after
 * binding.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Same header, items and footer layout as the cart list. The footer's price and quantity totals are
 * summed over all items when the footer is bound.
 */
public class CartTotalAdapter extends ArrayAdapter {
    private final Activity activity;
    ArrayList names = new ArrayList<String>();
    ArrayList prices = new ArrayList<String>();
    ArrayList quantities = new ArrayList<String>();
    ArrayList amounts;
    ArrayList categories = new ArrayList();

    public float totalPrice = 0;
    public int totalQuantity = 0;
    /**
     * Holds the thousands-grouped running total of the item rows bound so far. It is updated in
     * each item row's getView, and nothing in this class reads it.
     */
    String formattedTotal;

    public CartTotalAdapter(Activity activity, ArrayList names, ArrayList prices, ArrayList quantities,
                            ArrayList amounts) {
        super(activity, R.layout.cart_section_footer_list_item, names);
        this.activity = activity;
        this.names = names;
        this.prices = prices;
        this.quantities = quantities;
        this.amounts = amounts;
    }

    /**
     * Starts from zero, so repeated calls return the same sum; for example, quantities "2" and "3"
     * always give 5. Each entry must parse as an int.
     */
    public int sumQuantities() {
        totalQuantity = 0;
        for (int index = 0; index < quantities.size(); index++) {
            totalQuantity += Integer.parseInt((String) quantities.get(index));
        }
        return totalQuantity;
    }

    public float sumPrices() {
        // Cleared first, so the footer total is always the full sum of prices, whichever item rows
        // were bound before it.
        totalPrice = 0;
        for (int index = 0; index < prices.size(); index++) {
            totalPrice += Float.parseFloat((String) prices.get(index));
        }
        return totalPrice;
    }

    /**
     * Adds two positions, for the header and the last row, so an empty cart still shows both.
     */
    public int getCount() {
        return names.size() + 2;
    }

    public View getView(int position, View rowview, ViewGroup parent) {

        LayoutInflater inflator = activity.getLayoutInflater();

        if (position == 0) {
            rowview = inflator.inflate(R.layout.cart_section_header_list_item, null);
        }

        if ((position > 0) && (position < getCount() - 1)) {

            // Item rows use the same layout that was passed to the super constructor.
            rowview = inflator.inflate(R.layout.cart_section_footer_list_item, null, false);

            TextView name = rowview.findViewById(R.id.items);
            TextView price = rowview.findViewById(R.id.itemsPrice);
            TextView quantity = rowview.findViewById(R.id.itemsQty);
            TextView amount = rowview.findViewById(R.id.itemsAmt);

            name.setText((CharSequence) names.get(position - 1));
            price.setText("\u20b9" + Float.parseFloat((String) prices.get(position - 1)));
            quantity.setText((CharSequence) quantities.get(position - 1));
            amount.setText((CharSequence) amounts.get(position - 1));

            DecimalFormat formatter = new DecimalFormat("#,###");
            // Adds this row's price to totalPrice and widens the new total to double for
            // formatting. With prices "1200" then "350" bound in that order, formattedTotal
            // becomes "1,200" and then "1,550".
            double dTnt = totalPrice += Float.parseFloat((String) prices.get(position - 1));
            formattedTotal = formatter.format(dTnt);
            // These running sums depend on which rows the list happens to bind and in what order.
            totalQuantity += Integer.parseInt((String) quantities.get(position - 1));

        }

        if (position == getCount() - 1) {

            rowview = inflator.inflate(R.layout.cart_section_lastrow, null);

            TextView cartTotal = rowview.findViewById(R.id.footerNett);
            TextView cartQuantity = rowview.findViewById(R.id.footerQty);

            // "#,###" formats the sum of all prices, for example "1200" and "350" as "1,550".
            cartTotal.setText(new DecimalFormat("#,###").format(sumPrices()));
            cartQuantity.setText(Integer.toString(sumQuantities()));

            // Cleared after the last row, so the running sums from the next round of item rows
            // start from zero.
            totalPrice = 0;
            totalQuantity = 0;
        }

        return rowview;
    }

}
