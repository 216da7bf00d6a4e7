/*
 * Shows two parallel lists as rows of a name and a value on alternating background colors.
 * ArrayAdapter takes its count from names, so values must be at least as long. Every getView call
 * inflates a new row and ignores the recycled view.
 */
package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PairListAdapter extends ArrayAdapter {

    private final Activity activity;
    List names;
    List values;

    public PairListAdapter(Activity activity, List names, List values) {
        super(activity, R.layout.pair_list_row, names);
        this.activity = activity;
        this.names = names;
        this.values = values;

    }

    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflator = activity.getLayoutInflater();
        View rowView = inflator.inflate(R.layout.pair_list_row, null, false);

        TextView name = rowView.findViewById(R.id.accountno);
        TextView value = rowView.findViewById(R.id.summary);

        name.setText((CharSequence) names.get(position));
        value.setText((CharSequence) values.get(position));

        // Even positions get the first color and odd positions the second, so rows 0, 2 and 4
        // share one shade.
        if (position % 2 == 0) {
            rowView.setBackgroundColor(Color.parseColor("#Fff5eb"));
        } else {
            rowView.setBackgroundColor(Color.parseColor("#FFEED8"));
        }

        return rowView;
    }
}
