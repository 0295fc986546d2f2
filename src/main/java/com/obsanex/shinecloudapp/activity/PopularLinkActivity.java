/*
 * Shows the user's invite link on a single screen and lets them copy it to the clipboard. On
 * creation it asks the shared CloudApiClient for the user profile, and responseHandler fills the
 * link text when the reply's code field is 200. The copy listener reads inviteLink, which is
 * shared with that handler and stays null until a successful reply arrives.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularLinkActivity extends Activity {
    TextView inviteLinkView;
    Button copyButton;
    ImageButton backButton;
    CloudApiClient linkService;
    String inviteLink;
    /**
     * Decodes the body as UTF-8 JSON; any parse or encoding error is only logged, leaving the link
     * unchanged.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(responseString);
                int code = object.getInt("code");
                // Success is decided by the code field in the body, not by the HTTP statusCode.
                if(code == 200) {
                    // The data field is read as text and parsed a second time to reach inviteLink.
                    object = new JSONObject(object.getString("data"));
                    inviteLink = object.getString("inviteLink");
                    inviteLinkView.setText(inviteLink);
                } else {
                    // On a non-200 code inviteLink stays unset, so a later copy uses the fallback
                    // link.
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Every transport failure shows the same toast and is not retried.
            UiMessages.showSlowNetworkToast();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_link);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        inviteLinkView = (TextView)findViewById(R.id.tvpopularLink);
        copyButton = (Button)findViewById(R.id.btnpopularLink);
        backButton = (ImageButton)findViewById(R.id.ibLinkBack);

        linkService = CloudApiClient.getInstance();
        // The request is asynchronous, so a copy tapped before the reply arrives copies the
        // fallback link.
        linkService.getUserProfile(responseHandler);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // fall back to the default site link when no invite link was loaded
                if(inviteLink==null||inviteLink.equals(""))
                    inviteLink = "https://cloud.example/";
                // The fallback is stored in inviteLink, so later copies reuse it unless a reply
                // replaces it.
                cm.setText(inviteLink);
                UiMessages.showToast("复制成功");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
