/*
 * Holds a label and an icon resource id for one list entry; value and selected have no setters, so
 * they keep "0" and false.
 */
package vendor.data;

public class SelectableItem {
    private String label;
    private String value = "0";
    private boolean  selected = false;
    private int iconId;

    public SelectableItem (String label,int iconId) {
        this.label = label;
        this.iconId = iconId;
    }

    public String getValue(){
        return value;
    }

    public boolean isSelected(){
        return selected;
    }

    public int getIconId(){
        return iconId;
    }
    public String getLabel(){
        return label;
    }
}
