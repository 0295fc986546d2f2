/*
 * Builds the "my collection" screen: four tiles each show the cover of the first item in a
 * collection, and tapping a tile opens a list screen. Every time the activity starts, it sends
 * requests through the shared CloudApiClient. Each response goes to its own handler, which reads
 * the JSON envelope's "code", loads an image into one ImageView with center-crop and rounded
 * corners, and falls back to the collectdefault drawable. The model tile needs two chained
 * requests: pathListHandler fills pathList from type 1 and then asks for type 2, and
 * modelCoverHandler appends those results and shows the first path.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import imagerequest.ImageOptions;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends Activity {

    ImageButton backButton;

    RelativeLayout courseLayout;
    RelativeLayout issueLayout;
    RelativeLayout techArticleLayout;
    RelativeLayout modelLayout;
    RelativeLayout designLayout;
    RelativeLayout pictureLayout;

    /**
     * Cover slots filled by the response handlers; each one keeps its previous image when a
     * handler exits through an exception.
     */
    ImageView courseImage;
    ImageView techArticleImage;
    ImageView modelImage;
    ImageView designImage;

    /**
     * Obtained in onCreate; onStart relies on it, and Android always calls onCreate before
     * onStart.
     */
    CloudApiClient cloudService;

    /**
     * Shared by pathListHandler and modelCoverHandler. Only pathListHandler clears it, so the
     * type-1 paths always come before the type-2 paths.
     */
    List<String> pathList = new ArrayList<>();

    /**
     * Must run after initViews, because the listeners are attached to fields that initViews
     * assigns; before that call they are null.
     */
    private void setListeners() {

        courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionActivity.this, StudyCollectionActivity.class);
                // Course and tech-article tiles open the same StudyCollectionActivity and differ
                // only by this extra: 0 for courses, 1 for articles.
                intent.putExtra("collectType", 0);
                startActivity(intent);
            }
        });

        techArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionActivity.this, StudyCollectionActivity.class);
                intent.putExtra("collectType", 1);
                startActivity(intent);
            }
        });

        modelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionActivity.this, MyFavorActivity.class);
                // Model (0) and design (1) share MyFavorActivity in the same way, selected by the
                // "collectType" extra.
                intent.putExtra("collectType", 0);
                startActivity(intent);
            }
        });

        designLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionActivity.this, MyFavorActivity.class);
                intent.putExtra("collectType", 1);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * The lookups only find views after setContentView has inflated activity_my_collection; called
     * earlier, every field would be null.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibMyCBack);

        courseLayout = (RelativeLayout) findViewById(R.id.rlMyCCourse);
        issueLayout = (RelativeLayout) findViewById(R.id.rlMyCIssue);
        techArticleLayout = (RelativeLayout) findViewById(R.id.rlMyCTechArticle);
        modelLayout = (RelativeLayout) findViewById(R.id.rlMyCModel);
        designLayout = (RelativeLayout) findViewById(R.id.rlMyCDesign);
        pictureLayout = (RelativeLayout) findViewById(R.id.rlMyCPicture);

        courseImage = (ImageView) findViewById(R.id.ivMyCCourse);
        techArticleImage = (ImageView) findViewById(R.id.ivMyCTechArticle);
        modelImage = (ImageView) findViewById(R.id.ivMyCModel);
        designImage = (ImageView) findViewById(R.id.ivMyCDesign);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        cloudService = CloudApiClient.getInstance();
        // Applies to this activity only and runs before the views are looked up.
        cloudService.setTransparentStatusBar(this);

        initViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, so the covers refresh after the user edits a
        // collection in a child activity. The three cover requests run independently; the model
        // cover has no direct request here because pathListHandler issues the second one.
        super.onStart();
        cloudService.listFavoriteCourses(0, 1, courseCoverHandler);
        cloudService.listArticleEnshrines(0, 1, techArticleCoverHandler);
        cloudService.listMyFavorites(1, pathListHandler);
        cloudService.listDesignFavors(0, 1, designCoverHandler);
    }

    /**
     * First step of the model-cover chain: collects the type-1 favorite paths, then requests type
     * 2.
     */
    AsyncHttpResponseHandler pathListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                // UTF-8 is always available, so the UnsupportedEncodingException branch is only
                // there to satisfy the checked exception.
                String content = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt("code");
                // 200 is success, 10001 opens an update dialog with the server-supplied "url", and
                // any other code is passed to showErrorCode.
                if (code == 200) {
                    // Clearing here stops repeated onStart calls from piling up duplicate paths
                    // from earlier visits.
                    pathList.clear();
                    JSONArray array = json.getJSONArray("data");
                    if(array.length() != 0) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject model = (JSONObject) array.get(j);
                            // Entries whose path reads as the text "null" are skipped, so they
                            // never reach the image loader.
                            if (!model.getString("path").equals("null"))
                                pathList.add(model.getString("path"));
                        }
                    }
                    // Sent only after a 200 reply, so any failure in this first step leaves the
                    // model tile without a new image.
                    cloudService.listMyFavorites(2, modelCoverHandler);

                }
                else if (code == 10001)
                {
                    UiMessages.showUpdateDialog(MyCollectionActivity.this, json.getString("url"));
                }
                else
                    UiMessages.showErrorCode(code);


            } catch (JSONException e) {

                ExceptionLogger.printJsonException(e);

            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);

            } catch (Exception e) {

                ExceptionLogger.printException(e);

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // On network failure the chain stops here and modelCoverHandler is never called.
            UiMessages.showSlowNetworkToast();
        }
    };


    /**
     * Second step of the model-cover chain; it depends on pathList already holding the type-1
     * results.
     */
    AsyncHttpResponseHandler modelCoverHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt("code");
                if (code == 200) {

                    JSONArray array = json.getJSONArray("data");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject model = (JSONObject) array.get(j);
                        if (!model.getString("path").equals("null")) {
                            // Appends rather than replaces. Example: type 1 gave [a] and type 2
                            // gives [b, c], so pathList becomes [a, b, c] and the tile shows a.
                            pathList.add(model.getString("path"));
                        }
                    }


                    // If neither request produced a path, get(0) throws IndexOutOfBoundsException;
                    // the generic catch logs it and modelImage stays unchanged.
                    ImageLoader.with(MyCollectionActivity.this).load(pathList.get(0)).apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(14)).error(R.drawable.collectdefault).placeholder(R.drawable.collectdefault)).into(modelImage);


                }
                else if (code == 10001)
                {
                    UiMessages.showUpdateDialog(MyCollectionActivity.this, json.getString("url"));
                }
                else
                    UiMessages.showErrorCode(code);


            } catch (JSONException e) {

                ExceptionLogger.printJsonException(e);

            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);

            } catch (Exception e) {

                ExceptionLogger.printException(e);

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Shows the first favorite course's cover, or the default image when the total is zero.
     */
    AsyncHttpResponseHandler courseCoverHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt("code");
                if (code == 200) {
                    // "data" is read as a string and parsed again, which accepts either a nested
                    // object or a JSON-encoded string. With no JSONException catch, parse errors
                    // fall through to the generic Exception branch.
                    JSONObject data = new JSONObject(json.getString("data"));
                    if(data.getInt("total") == 0)
                        courseImage.setImageResource(R.drawable.collectdefault);
                    else {
                        // Takes the first element of the inner "data" array and trusts "total"
                        // being non-zero to guarantee that element exists.
                        JSONObject lasestCourse = (JSONObject) data.getJSONArray("data").get(0);
                        // "cover" is a relative path, so the course host prefix is joined to it.
                        // For example, a cover of "/img/1.png" produces one absolute URL.
                        ImageLoader.with(MyCollectionActivity.this).load("https://course.example" + lasestCourse.getString("cover")).apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(14)).error(R.drawable.collectdefault).placeholder(R.drawable.collectdefault)).into(courseImage);
                    }
                }
                else
                    UiMessages.showErrorCode(code);

            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);

            } catch (Exception e) {

                ExceptionLogger.printException(e);

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Same shape as courseCoverHandler, but the response names differ: "count" instead of "total",
     * "article" instead of "data", and an absolute "imageUrl".
     */
    AsyncHttpResponseHandler techArticleCoverHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt("code");
                if (code == 200) {
                    JSONObject data = new JSONObject(json.getString("data"));
                    // A count of zero shows the default image; otherwise the first element of
                    // "article" is assumed to exist.
                    if(data.getInt("count") == 0)
                        techArticleImage.setImageResource(R.drawable.collectdefault);
                    else {
                        JSONObject lasestTechArticle = (JSONObject) data.getJSONArray("article").get(0);
                        ImageLoader.with(MyCollectionActivity.this).load(lasestTechArticle.getString("imageUrl")).apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(14)).error(R.drawable.collectdefault).placeholder(R.drawable.collectdefault)).into(techArticleImage);
                    }
                }
                else
                    UiMessages.showErrorCode(code);

            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);

            } catch (Exception e) {

                ExceptionLogger.printException(e);

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Unlike the course and article replies, "count" and "data" sit at the top level of the
     * envelope, not inside a nested data object.
     */
    AsyncHttpResponseHandler designCoverHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String content = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(content);
                int code = json.getInt("code");
                if (code == 200) {
                    if(json.getInt("count") == 0)
                        designImage.setImageResource(R.drawable.collectdefault);
                    else {
                        JSONObject lasestDesign = (JSONObject) json.getJSONArray("data").get(0);

                        // The design "path" is used as given, with no host prefix.
                        ImageLoader.with(MyCollectionActivity.this).load(lasestDesign.getString("path")).apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(14)).error(R.drawable.collectdefault).placeholder(R.drawable.collectdefault)).into(designImage);
                    }
                }
                else if (code == 10001)
                {
                    UiMessages.showUpdateDialog(MyCollectionActivity.this, json.getString("url"));
                }
                else
                    UiMessages.showErrorCode(code);

            } catch (JSONException e) {

                ExceptionLogger.printJsonException(e);

            } catch (UnsupportedEncodingException e) {

                ExceptionLogger.printEncodingException(e);

            } catch (Exception e) {

                ExceptionLogger.printException(e);

            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };
}
