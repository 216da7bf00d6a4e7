/*
 * Lists SelectableItem entries as rows with an icon, a label and a value, and shows the value only
 * for selected items. Rows are recycled through the view argument, so every displayed field is set
 * again on each bind. getItem and getView cast each entry to SelectableItem, so the list must hold
 * only those.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vendor.data.SelectableItem;

public class ImageTextAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;

    public ImageTextAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public SelectableItem getItem(int i) {
        return (SelectableItem) items.get(i);
    }

    /**
     * The position doubles as the id, so row 3 has id 3.
     */
    public long getItemId(int i) {
        return i;
    }

    public int getCount() {
        return items.size();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.image_text_list_row, null);
        }

        TextView value = view.findViewById(R.id.value);

        ImageView imageView = view.findViewById(R.id.image);

        TextView textView = view.findViewById(R.id.text);

        imageView.setImageResource(((SelectableItem) items.get(i)).getIconId());

        textView.setText(((SelectableItem) items.get(i)).getLabel());

        // Only selected rows get their value text set. An unselected recycled row keeps its old
        // text, but that text is hidden.
        if (((SelectableItem) items.get(i)).isSelected()) {
            value.setText(((SelectableItem) items.get(i)).getValue());
            // A recycled row may have hidden the value for an unselected item.
            value.setVisibility(View.VISIBLE);
        } else {
            // An unselected row takes no space for the value.
            value.setVisibility(View.GONE);
        }
        return view;
    }
}
