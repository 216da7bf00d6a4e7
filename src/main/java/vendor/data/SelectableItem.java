package vendor.data;

/**
 * value starts as "0" and selected as false. There are no setters, so both keep those values.
 */
public class SelectableItem {
    private String label;
    private String value = "0";
    private boolean  selected = false;
    private int position;

    public SelectableItem (String label,int position) {
        this.label = label;
        this.position = position;
    }

    public String getValue(){
        return value;
    }

    public boolean isSelected(){
        return selected;
    }

    public int getPosition(){
        return position;
    }
    public String getLabel(){
        return label;
    }
}
