/*
 * Shows the map layout only, with no state and no calls of its own.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obsanex.shinecloudapp.R;

public class MapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }
}
