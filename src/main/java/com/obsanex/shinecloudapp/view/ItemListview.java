/*
 * Adds nothing to MyListView, so this list measures to the full height of all its rows and none of
 * them scroll inside the outer row.
 */
package com.obsanex.shinecloudapp.view;

import android.content.Context;
import android.util.AttributeSet;

/** The list of answers inside one row of the issue list; it shows all its rows. */
public class ItemListview extends MyListView {

    public ItemListview(Context context) {
        super(context);
    }

    public ItemListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
