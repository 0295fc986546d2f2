/*
 * Groups ad items under one Context in the order they are added, plus an index set separately.
 */
package app.ad.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdPlacement {
    private Context context;
    private int index;
    private List<AdItem> items;

    public AdPlacement(Context context){
        this.context = context;
        items = new ArrayList<>();
    }

    public void addItem(AdItem item) {
        items.add(item);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the live list, so a caller's changes to it change this placement's items.
     */
    public List<AdItem> getItems() {
        return items;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
