/*
 * Finishes ModelFavorActivity when its back button is tapped; the listener keeps no state of its
 * own.
 */
package com.obsanex.shinecloudapp.activity;

import android.view.View;

/**
 * ModelFavorActivity的返回按钮
 */
public class BackClickListener implements View.OnClickListener {
    ModelFavorActivity activity;

    public BackClickListener(ModelFavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
