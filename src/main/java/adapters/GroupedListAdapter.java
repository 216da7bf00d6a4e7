/*
 * Backs an ExpandableListView with GroupData groups held in a SparseArray. Each group row shows
 * its title in a CheckedTextView that is checked while the group is expanded. Each child row reads
 * index childPosition from the group's parallel lists. onGroupExpanded collapses the group
 * recorded in selectedGroup before recording the new one.
 */
package adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

public class GroupedListAdapter extends BaseExpandableListAdapter {

   public Activity activity;
    /**
     * Groups are looked up by key, not by index, while getGroupCount returns size(). The keys must
     * therefore run from 0 to size() - 1 for every group position to resolve.
     */
    private final SparseArray groups;
    public LayoutInflater inflater;

    /**
     * Stays -1 until the first group is expanded.
     */
    public int selectedGroup = -1;
    public ExpandableListView listView;

    public GroupedListAdapter(Activity activity, SparseArray groups, ExpandableListView listView) {
        this.activity = activity;
        this.groups = groups;
        inflater = activity.getLayoutInflater();
        this.listView = listView;
    }

    /**
     * The child accessors all read the same index from a different parallel list of the group.
     * Each list must be at least as long as names, which sets the child count.
     */
    public Object getChildUnit(int groupPosition, int childPosition) {
        List units = ((GroupData) groups.get(groupPosition)).units;
        return units.get(childPosition);
    }

    public Object getChildTotal(int groupPosition, int childPosition) {
        List quantities = ((GroupData) groups.get(groupPosition)).quantities;
        return quantities.get(childPosition);
    }

    public Object getChildPrice(int groupPosition, int childPosition) {
        List prices = ((GroupData) groups.get(groupPosition)).prices;
        return prices.get(childPosition);
    }

    public Object getChildNote(int groupPosition, int childPosition) {
        List notes = ((GroupData) groups.get(groupPosition)).notes;
        return notes.get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List names = ((GroupData) groups.get(groupPosition)).names;
        return names.get(childPosition);
    }

    /**
     * All ids are 0 and hasStableIds is false, so rows cannot be told apart by id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        // These casts require every list entry to be a String or null.
        String names = (String) getChild(groupPosition, childPosition);
        String units = (String) getChildUnit(groupPosition, childPosition);
        String prices = (String) getChildPrice(groupPosition, childPosition);
        String quantities = (String) getChildTotal(groupPosition, childPosition);
        String notes = (String) getChildNote(groupPosition, childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_child_row, null);
        }
        TextView serialnumber = convertView.findViewById(R.id.serialnumber);
        // Java evaluates left to right, so the int addition happens first and child 0 shows "1 )
        // ".
        serialnumber.setText(childPosition + 1 + " ) ");

        TextView item = convertView.findViewById(R.id.item);
        // For example, name "Rice" and unit "kg" show as "Rice [kg ]".
        item.setText(names + " [" + units + " ]");

        // The view with id quantities receives the price. The quantities value goes to the
        // gross_amount view below.
        TextView quantity = convertView.findViewById(R.id.quantities);
        quantity.setText("\u20b9" + prices);

        TextView price = convertView.findViewById(R.id.gross_amount);
        price.setText("\u20b9" + quantities);

        TextView note = convertView.findViewById(R.id.note);
        note.setText(notes);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List children = ((GroupData) groups.get(groupPosition)).names;
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding a different group first collapses the one in selectedGroup; expanding the same
        // group again skips the collapse.
        if (groupPosition != this.selectedGroup) {
            this.listView.collapseGroup(this.selectedGroup);
        }

        super.onGroupExpanded(groupPosition);
        this.selectedGroup = groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_parent_row, null);
        }
        GroupData group = (GroupData) getGroup(groupPosition);
        // The root of the parent row layout must itself be a CheckedTextView, since convertView is
        // cast directly.
        CheckedTextView tv = (CheckedTextView) convertView;
        tv.setText(group.title);
        tv.setChecked(isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Child rows are never selectable.
     */
    @Override
    public boolean isChildSelectable(int childPosition, int groupPosition) {
        return false;
    }

}
