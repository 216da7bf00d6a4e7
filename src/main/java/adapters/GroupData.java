/*
 * Holds one titled group of line items as parallel lists, where index i in names, units,
 * quantities, prices and notes describes one item.
 */
package adapters;

import java.util.ArrayList;
import java.util.List;

public class GroupData {
    public final List names = new ArrayList<>();
    public final List units = new ArrayList<>();
    public final List quantities = new ArrayList<>();
    public final List prices = new ArrayList<>();
    public final List notes = new ArrayList<>();

    public String title;

    public GroupData(String text) {
        this.title = text;
    }
}
