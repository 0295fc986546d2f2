/*
 * Shows the user's favourite model files in a list. onCreate binds the views, asks ChargeService
 * for the favourites with favorResponseHandler, and sets the back button's listener. showFavorites
 * puts a given list into the ListView through a new ModelFileAdapter.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import app.adapter.ModelFileAdapter;
import com.obsanex.shinecloudapp.entity.ModelFile;
import com.obsanex.shinecloudapp.service.ChargeService;

import java.util.ArrayList;
import java.util.List;

public class ModelFavorActivity extends Activity {

    ListView favorList;
    ImageButton backButton;
    ChargeService chargeService;
    List<ModelFile> favorites = new ArrayList<>();
    AsyncHttpResponseHandler favorResponseHandler = new FavorResponseHandler(this);

    /**
     * Builds a fresh adapter on each call, replacing any earlier one; it needs favorList, which
     * onCreate binds before the request starts.
     */
    final void showFavorites(List<ModelFile> favorites) {

        ModelFileAdapter adapter = new ModelFileAdapter(this, favorites);
        favorList.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_favor);
        chargeService = ChargeService.getInstance();

        favorList = (ListView) findViewById(R.id.lvModleFavor);
        backButton = (ImageButton) findViewById(R.id.ibMFBack);
        chargeService.getModelFavorites(favorResponseHandler);
        backButton.setOnClickListener(new BackClickListener(this));
    }
}
