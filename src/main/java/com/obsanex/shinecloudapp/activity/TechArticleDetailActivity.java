/*
 * Displays one technical article fetched by its uuid and lets the user add it to or remove it from
 * their collection. onCreate binds the views and listeners, then requests the article.
 * detailHandler fills the title, collection count, date, label chips and HTML body, and sets
 * collectState from the server's orEnshrine flag. Tapping the favor icon sends a save or delete
 * request depending on collectState, and the matching handler flips the state, icon and count
 * locally. favorEnabled blocks further taps while such a request is pending.
 */
package com.obsanex.shinecloudapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.FlowViewGroup;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import app.util.AppDataUtils;
import app.util.ExceptionLogger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;


public class TechArticleDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Cleared when a collect or uncollect request is sent and set again only by a code-200
     * response, so taps before that reply send nothing.
     */
    boolean favorEnabled = true;

    AsyncHttpResponseHandler detailHandler = new AsyncHttpResponseHandler() {
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                JSONObject page = new JSONObject(jsonObject.getString("data"));
                int code = jsonObject.getInt("code");
                if( code == 200) {
                    JSONObject article = new JSONObject(page.getString("article"));
                    titleText.setText(article.getString("title"));
                    // The count is kept as an int so the collect handlers can adjust the displayed
                    // number locally without fetching the article again.
                    collectCount = article.getInt("enshrine");
                    collectCountText.setText(article.getString("enshrine"));
                    timeText.setText(AppDataUtils.formatDate(article.getLong("issueTime")));
                    // An orEnshrine of 1 means the article is already collected; any other value
                    // is treated as not collected.
                    if(article.getInt("orEnshrine") == 1) {
                        collectState = 1;
                        favorIcon.setImageResource(R.drawable.issuecollected);
                    }else{
                        collectState = 0;
                        favorIcon.setImageResource(R.drawable.issuenocollected);
                    }
                    JSONArray labels = page.getJSONArray("articleLabel");
                    // Each label becomes one inflated chip. Inflating against labelsView with
                    // attachToRoot false and then calling addView gives the chip layout parameters
                    // generated by the FlowViewGroup.
                    for (int j = 0; j < labels.length(); j++) {
                        TextView labelText = (TextView) LayoutInflater.from(TechArticleDetailActivity.this).inflate(R.layout.item_flow, labelsView, false);
                        labelText.setText((String)labels.get(j));
                        labelsView.addView(labelText);
                    }
                    String content = article.getString("content");
                    // Appends blank breaks and a centred grey closing paragraph, so the end of the
                    // article is marked and the last lines sit away from the bottom edge.
                    content += "</br></br></br></br></br><p style='font-family: DINProRegular, \\\"Microsoft Yahei\\\", sans-serif; font-size: 14px; color: #999999; width:100%;text-align:center;'>-----已经到底了-----</p ></br></br></br></br></br>";
                    // The body first goes through scaleImages, then loads with a null base URL,
                    // which the WebView treats as about:blank.
                    webView.loadDataWithBaseURL(null, scaleImages(content), "text/html", "utf-8", null);
                }
            }catch(UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch(Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };

    /**
     * On code 200 it marks the article collected and raises the displayed count by one, so 5
     * becomes 6. Other codes change nothing.
     */
    AsyncHttpResponseHandler collectHandler = new AsyncHttpResponseHandler() {
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");

                if(code == 200) {
                    favorEnabled = true;
                    collectState = 1;
                    favorIcon.setImageResource(R.drawable.issuecollected);
                    Toast.makeText(TechArticleDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    collectCount++;
                    collectCountText.setText(""+collectCount);
                }
            }catch(UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };

    /**
     * On code 200 it marks the article uncollected and lowers the count by one. It then sets
     * StudyCollectionActivity.articleChanged whatever the code was.
     */
    AsyncHttpResponseHandler uncollectHandler = new AsyncHttpResponseHandler() {
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String json = new String(bytes, "utf-8");
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.getInt("code");
                if(code == 200) {
                    favorEnabled = true;
                    collectState = 0;
                    favorIcon.setImageResource(R.drawable.issuenocollected);
                    Toast.makeText(TechArticleDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                    collectCount--;
                    collectCountText.setText(""+collectCount);
                }
                StudyCollectionActivity.articleChanged = true;
            }catch(UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            }catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    };
    ImageButton backButton;
    ImageView favorIcon;
    TextView titleText;
    FlowViewGroup labelsView;
    TextView collectCountText;
    TextView timeText;
    WebView webView;

    int collectCount;
    int collectState;
    /**
     * Taken from the uuid extra and used for the detail, save and delete requests.
     */
    String articleUuid;

    CloudApiClient apiClient;

    private void setListeners() {
        favorIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibArticleDBack);
        favorIcon = (ImageView)findViewById(R.id.ivArticleDFavor);
        titleText = (TextView) findViewById(R.id.tvArticleDTitle);
        labelsView = (FlowViewGroup) findViewById(R.id.flowArticleDLable);
        collectCountText = (TextView) findViewById(R.id.tvADCollectNum);
        timeText = (TextView) findViewById(R.id.tvArticleDTime);
        webView = (WebView) findViewById(R.id.wvArticleD);
    }

    // 让正文中的图片宽度适应屏幕
    private String scaleImages(String content) {
        Document doc = Jsoup.parse(content);
        Iterator<Element> images = doc.getElementsByTag("img").iterator();
        while (images.hasNext()) {
            images.next().attr("width", "100%")
                    .attr("height", "auto");
        }
        return doc.toString();
    }

    @Override
    public void onClick(View view) {
        // Both views share this activity as their listener, so the view id picks the action.
        switch (view.getId()) {
            case R.id.ibArticleDBack:
                finish();
                break;
            case R.id.ivArticleDFavor:
                if(favorEnabled) {
                    favorEnabled = false;
                    // A collectState of 1 means the article is collected, so the tap removes it;
                    // otherwise the tap saves it. collectState starts at 0 before the detail
                    // loads, so an early tap sends a save.
                    if(collectState == 1)
                        apiClient.deleteArticleEnshrines(articleUuid, uncollectHandler);
                    else
                        apiClient.saveArticleEnshrine(articleUuid, collectHandler);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_article_detail);

        apiClient = CloudApiClient.getInstance();
        apiClient.setTransparentStatusBar(this);


        Intent intent = getIntent();
        articleUuid = intent.getStringExtra("uuid");

        bindViews();
        setListeners();
        // The request is sent after bindViews because detailHandler writes into the bound views.
        apiClient.selectSingleArticle(articleUuid, detailHandler);
    }
}
