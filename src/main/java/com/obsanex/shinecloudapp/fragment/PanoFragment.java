/*
 * Shows the user's panoramas in a grid, loaded one page at a time, and downloads a panorama's full
 * image when its cell is tapped. onCreateView requests page 1 through panoResponse, which replaces
 * the list and builds the adapter. Scrolling to the end calls moreResponse through ScrollListener,
 * and it appends the next page. A tap starts a background download into the static fullBitmap. One
 * second later, a handler scales it into the static thumbnail. These bitmaps and userUuid are
 * static, so every instance of the fragment shares them.
 */
package com.obsanex.shinecloudapp.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.adapter.PanoAdapter;
import com.obsanex.shinecloudapp.entity.PanoEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import listener.ScrollListener;

public class PanoFragment extends Fragment {
    GridView gridView;
    ImageView noPanoImage;
    TextView noPanoText;
    CloudApiClient apiService;
    List<PanoEntity> panoList = new ArrayList<PanoEntity>();
    PanoAdapter adapter;
    /**
     * Next page to request. It starts at 1 and grows by one on each response with code 200.
     */
    int page;
    long totalCount;
    /**
     * Set while a page request is in flight so scroll callbacks do not start a second one.
     */
    boolean loadingMore;
    /**
     * 120x120 scaled copy of fullBitmap, written by resizeHandler and shared by all instances.
     */
    public static Bitmap thumbnail;
    /**
     * Last panorama image decoded by loadBitmap. A later tap overwrites it.
     */
    public static Bitmap fullBitmap;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first loads this class.
     */
    private static Handler resizeHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 0:
                // Scales whatever fullBitmap holds when the message runs. If a newer download
                // finished within the delay, the newer image is the one scaled.
                thumbnail = Bitmap.createScaledBitmap(fullBitmap, 120, 120, true);
                break;
        }
    }};
    /**
     * Runs the download on a new thread so the network call stays off the caller's thread, then
     * hands scaling to resizeHandler.
     */
    public static void loadBitmap(final String url) {
        new Thread(new Runnable() {
            public void run() {
                URL url1 = null;
                try {
                    url1 = new URL(url);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
                // A malformed address is only logged, and the thread ends without touching either
                // bitmap.
                if (url1 == null) return;
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) url1.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    fullBitmap = BitmapFactory.decodeStream(is);
                    // decodeStream gives null for data it cannot decode; no resize is then
                    // scheduled, and fullBitmap is left null.
                    if(fullBitmap==null) return;
                    //等待1s后压缩图片
                    resizeHandler.sendEmptyMessageDelayed(0, 1000);
                    if(is!=null)is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    public String scopes = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write";
    public static String userUuid;
    private void showPanoList(List<PanoEntity> plist) {
        // Each call builds a new adapter with two empty string lists and whatever userUuid holds
        // at that moment.
        adapter = new PanoAdapter(getActivity(), plist, new ArrayList<String>(), new ArrayList<String>(), userUuid);
        gridView.setAdapter(adapter);
    }

    ScrollListener.LoadCallback scrollListener = new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            if (loadingMore)
                return;
            loadingMore = true;
            // Asks for the current page: after page 1 succeeds, page is 2, and the next successful
            // load makes it 3.
            apiService.listVtours(page, moreResponse);
        }
    };
    private void setListeners() {
        ScrollListener listener = new ScrollListener(scrollListener);
        gridView.setOnScrollListener(listener);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index=position;
                //点击后下载全景图
                String ImageUrl=panoList.get(index).getvImg();
                loadBitmap(ImageUrl);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles the first page: it sets totalCount and the shared userUuid, then either shows the
     * grid or shows the empty-state image and text.
     */
    AsyncHttpResponseHandler panoResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                String jsonStr = new String(response, "utf-8");
                JSONObject jo = new JSONObject(jsonStr);
                int rcode = jo.getInt("code");
                if(rcode == 200) {
                    page++;
                    // data is read as a string and parsed again into an object before its fields
                    // are read.
                    JSONObject jo2 = new JSONObject(jo.getString("data"));
                    totalCount = jo2.getLong("totalCount");
                    JSONArray jsonArray = jo2.getJSONArray("vtours");
                    JSONObject userAccount = jo2.getJSONObject("userAccount");
                    userUuid = userAccount.getString("u_uuid");
                    // Replaces the list, so the adapter built below and later appends in
                    // moreResponse use this list.
                    panoList  = ApiJsonParser.parsePanoEntities(jsonArray);
                    // With no panoramas, the grid is hidden and no adapter is built.
                    if (panoList.size() == 0) {
                        noPanoText.setVisibility(View.VISIBLE);
                        noPanoImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }else{
                        noPanoText.setVisibility(View.GONE);
                        noPanoImage.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        showPanoList(panoList);
                    }
                }else{
                    UiMessages.showErrorCode(rcode);
                }
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            UiMessages.showSlowNetworkToast();
        }
    };
    /**
     * Handles later pages: it updates totalCount, appends the new items to panoList and redraws
     * the grid.
     */
    AsyncHttpResponseHandler moreResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                String jsonStr = new String(response, "utf-8");

                JSONObject jo = new JSONObject(jsonStr);
                int rcode = jo.getInt("code");
                if(rcode == 200) {
                    page++;
                    JSONObject jo2 = new JSONObject(jo.getString("data"));
                    totalCount = jo2.getLong("totalCount");
                    JSONArray jsonArray = jo2.getJSONArray("vtours");
                    List<PanoEntity> list  = ApiJsonParser.parsePanoEntities(jsonArray);
                    panoList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    UiMessages.showErrorCode(rcode);
                }
            }
            catch(UnsupportedEncodingException e){
                ExceptionLogger.printEncodingException(e);
            }
            catch(Exception e){
                ExceptionLogger.printException(e);
            }
            finally {
                // Clears the flag on every outcome of a successful HTTP call so scrolling can
                // trigger the next page; onFailure also clears it.
                loadingMore = false;
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorRes, Throwable t){
            loadingMore = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_pano, null);
        // Views are bound before the request starts because panoResponse writes to them.
        bindViews(contentView);
        apiService = CloudApiClient.getInstance();
        page = 1;
        apiService.listVtours(1, panoResponse);
        setListeners();

        return contentView;
    }

    public void bindViews(View parent) {
        gridView = (GridView) parent.findViewById(R.id.gvPano);
        noPanoImage = (ImageView) parent.findViewById(R.id.ivNoPano);
        noPanoText = (TextView) parent.findViewById(R.id.tvNoPano);
    }
    public PanoFragment() {
    }
    @Override
    public void onStart() {
        // Redraws the grid when the fragment comes back into view, if a first page has already
        // built an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
