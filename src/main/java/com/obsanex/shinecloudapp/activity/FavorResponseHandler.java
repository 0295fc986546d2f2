/*
 * Handles the favourites list reply for ModelFavorActivity. Code 200 turns the data array into
 * model files through ApiJsonParser and shows them. Code 10001 opens an update dialog with the url
 * from the reply, any other code shows its message, and parse or encoding errors are only logged.
 */
package com.obsanex.shinecloudapp.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ModelFavorActivity的收藏夹列表回调
 */
public class FavorResponseHandler extends AsyncHttpResponseHandler {
    ModelFavorActivity activity;

    public FavorResponseHandler(ModelFavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject root = new JSONObject(new String(responseBody, "utf-8"));
            int code = root.getInt("code");
            if (code == 200) {
                // The parsed list is kept in activity.favorites as well as shown, so the field
                // matches what is on screen.
                activity.favorites = ApiJsonParser.parseModelFiles(root.getJSONArray("data"));
                activity.showFavorites(activity.favorites);
            } else if (code == 10001) {
                UiMessages.showUpdateDialog(activity, root.getString("url"));
            } else {
                UiMessages.showErrorCode(code);
            }
        } catch (JSONException e) {
            ExceptionLogger.printJsonException(e);
        } catch (UnsupportedEncodingException e) {
            ExceptionLogger.printEncodingException(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A network failure only shows a toast and leaves the previous list untouched.
        UiMessages.showSlowNetworkToast();
    }
}
