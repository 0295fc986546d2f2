/*
 * Shows an author's personal home page: header, follow button, contact details and four paged
 * lists of models, panoramas, courses and designs, all fed by CloudApiClient calls whose
 * AsyncHttpResponseHandler fields parse the JSON replies. onCreate reads the author name from the
 * intent, wires the views and sends a first-page request for each list plus profile and contact
 * requests; each first-page handler stores its list and page count, and tab clicks in onClick
 * switch which list the shared GridView or the design RecyclerView shows. Further pages come from
 * loadCallback and the design scroll listener, guarded by one loading flag shared by every list
 * and cleared by the matching load-more handler. Sharing sends the page to WeChat or QQ with a
 * thumbnail built from the avatar, and the WeChat QR code is downloaded in the background into a
 * static bitmap that a dialog can save to the gallery.
 */
package com.obsanex.shinecloudapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.entity.DesignEntity;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.entity.PanoEntity;
import com.obsanex.shinecloudapp.fragment.PermissionStorDialogFragment;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseAdapter;
import app.adapter.DesignAdapter;
import app.adapter.PanoAdapter2;
import app.adapter.SimiModelAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import imageloader.ImageLoader;

import imagerequest.ImageOptions;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import share.QQShareListener;
import listener.ScrollListener;

import bitmap.BitmapUtils;

/**
 * MyHomeActivity
 * 个人主页
 */
public class MyHomeActivity extends FragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Singleton client obtained in onCreate; every list, profile, contact, follow and view-count
     * request in this activity goes through it, and setContext(this) is called on it before the
     * first request is sent.
     */
    CloudApiClient shineService;
    ImageButton backButton;
    ImageView shareButton;
    TextView modelTab;
    TextView panoTab;
    TextView designTab;
    TextView courseTab;
    TextView dataTab;
    RelativeLayout modelLayout;
    RelativeLayout panoLayout;
    RelativeLayout dataLayout;
    RelativeLayout designLayout;
    RelativeLayout courseLayout;

    StaggeredGridLayoutManager layoutManager;

    View modelLine;
    View panoLine;
    View designLine;
    View courseLine;
    View dataLine;
    ImageView topImage,headImage;
    TextView nameText,shineNameText;
    TextView introText;
    TextView moreText;
    /**
     * Starts true while the introduction is collapsed to one line; the myHomeMore click flips it,
     * and its new value is what setSingleLine receives when expanding.
     */
    Boolean moreExpanded=true;
    GridView gridView;
    LinearLayout contactLayout;
    TextView qqText;
    TextView wxText;
    TextView phoneText;
    /**
     * WeChat share thumbnail, 120 by 120 pixels: built by imageHandler from the downloaded avatar,
     * or from the app logo in shareToWeChat when it is still null at share time.
     */
    Bitmap shareThumb;

    SimiModelAdapter modelAdapter;
    CourseAdapter courseAdapter;
    PanoAdapter2 panoAdapter;
    DesignAdapter designAdapter;

    Button attentionButton;

    String userName;
    /**
     * Page counts per list, set by the first-page handlers. They start at 0, so before a reply
     * arrives page 1 is already greater than the total and every load-more check returns early.
     */
    int modelTotalPages;
    int courseTotalPages;
    int panoTotalPages;
    int designTotalPages;
    /**
     * Number of the next page to request for each list. Each starts at 1 in onCreate and is
     * incremented only on a 200 reply, so after a failed request the next scroll asks for the same
     * page number again.
     */
    int modelPage;
    int coursePage;
    int panoPage;
    int designPage;
    boolean attentioned;
    long attentionCount;
    /**
     * One flag shared by all four lists: set just before a load-more request, cleared in the
     * load-more handlers' finally blocks and onFailure, and reset on tab switches, so further
     * scroll events do not start another page while one is pending.
     */
    boolean loading;
    String userId;
    String qq;
    String phone;
    /**
     * Path of the author's WeChat QR image from the contact reply; while it is null or empty the
     * wx_num click returns without doing anything.
     */
    String wxQrPath;
    String avatarUrl;
    /**
     * Author identifier taken from the pano replies and appended to the pano detail address; stays
     * null until panosHandler succeeds.
     */
    String panoUserUuid;
    RecyclerView designList;

    /**
     * Static, so the QR bitmap is shared by every instance of this activity; written by the
     * background thread in downloadBitmap and read by showWeChatQrDialog, and it may still be null
     * or hold an earlier author's image when the dialog opens.
     */
    private static Bitmap qrBitmap;

    Tencent tencent;
    String[] permissions;//动态权限申请

    /**
     * Data behind the views. First-page handlers replace these references, load-more handlers
     * append to them, and the GridView click listener indexes them by position, so each list must
     * match what its adapter shows.
     */
    List<NewModel> models = new ArrayList<NewModel>();
    List<Course> courses = new ArrayList<Course>();
    List<DesignEntity> designs = new ArrayList<DesignEntity>();
    List<PanoEntity> panos = new ArrayList<PanoEntity>();



    /**
     * Full-size avatar decoded on the loadThumbnail thread; read on the main thread when
     * imageHandler receives message 0.
     */
    Bitmap loadedBitmap;
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is tied to the main thread's looper and handleMessage runs there.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; loadThumbnail posts it only after a successful decode, so
            // loadedBitmap is non-null here and is shrunk to the 120 by 120 size used for the
            // share thumbnail.
            if (msg.what == 0)
                shareThumb = Bitmap.createScaledBitmap(loadedBitmap, 120, 120, true);
        }
    };

    /**
     * 从URL获取Bitmap实例
     * 在子线程中下载并存入 qrBitmap，立即返回当前的 qrBitmap
     *
     * @param url 联网下载图片的路径
     */
    public static Bitmap downloadBitmap(String url) {

        // The network access runs off the main thread and nothing is posted back, so the decoded
        // image becomes visible only through the static qrBitmap field once this thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {

                URL httpUrl = null;

                try {

                    //封装成url形式
                    httpUrl = new URL(url);

                } catch (MalformedURLException e) {

                    e.printStackTrace();

                }

                try {

                    //打开对应的urlConnection

                    HttpURLConnection urlConn = (HttpURLConnection) httpUrl.openConnection();

                    // Marks the connection for reading the response body, which is all this
                    // download needs.
                    urlConn.setDoInput(true);//设置获取数据流

                    urlConn.connect();

                    //获取输入流

                    InputStream in = urlConn.getInputStream();

                    //封装获取bitmap

                    qrBitmap = BitmapFactory.decodeStream(in);

                    // Closes the response stream after decoding; if an IOException is thrown
                    // earlier, the catch below only prints it and qrBitmap keeps its previous
                    // value.
                    in.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }
        }).start();
        return qrBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        //动态权限申请
        permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        Intent intent = getIntent();
        // The QQ SDK instance is created with the application context and kept in a field so
        // shareToQq can reuse it; setIsPermissionGranted is called right after, before any share
        // call.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getInstance());
        Tencent.setIsPermissionGranted(true);
        // The intent must carry modelUserName: it is compared with equals below and used in the
        // avatar address, every request and the share links.
        userName = intent.getStringExtra("modelUserName");
        // initViews must run after userName is read, because it builds the avatar address from it,
        // and before bindListeners, which registers listeners on the views it looks up.
        initViews();
        bindListeners();
        shineService = CloudApiClient.getInstance();
        // The client is given this activity as context before any of the requests below are
        // issued.
        shineService.setContext(this);
        // On the signed-in user's own page the follow button is hidden, so no follow or unfollow
        // request can be sent for oneself.
        if(userName.equals(CloudApiClient.userName)){
            attentionButton.setVisibility(View.GONE);
        }
        // Every list starts from page 1; each first-page handler moves its counter to 2 on
        // success.
        designPage = 1;
        modelPage = 1;
        coursePage = 1;
        panoPage = 1;

        // Six requests go out together and their handlers may finish in any order; only the model
        // list is drawn on arrival, the others are stored until their tab is clicked.
        shineService.getUserProfile(userName, profileHandler);
        shineService.listUserModels(modelPage, userName, modelsHandler);
        shineService.listUserCourses(coursePage, userName, coursesHandler);
        shineService.listPublicPanos(panoPage, userName, panosHandler);
        shineService.listAuthorWorks(designPage, userName, designsHandler);
        shineService.getContactInfo(userName, contactHandler);
    }

    /**
     * Largest value in the array, applied to the last visible position of each span. For {8, 9} it
     * returns 9; an empty array yields Integer.MIN_VALUE.
     */
    private int maxValue(int[] array) {
        int max = Integer.MIN_VALUE;
        int size = array.length;
        for (int i = 0; i < size; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Load-more callback given to the GridView's ScrollListener. It fetches the next page only for
     * the tab currently selected; the design list pages through its own RecyclerView listener and
     * the data tab has no list.
     */
    ScrollListener.LoadCallback loadCallback = new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            if (modelTab.isSelected()) {
                // Stops after the last page: with modelTotalPages 3, pages 1, 2 and 3 are loaded,
                // modelPage becomes 4 and any further scroll returns here.
                if (modelPage > modelTotalPages)
                    return;
                else{
                    // If another load-more request is still pending the scroll is ignored;
                    // otherwise loading is claimed before the request so repeated scroll events do
                    // not send duplicates.
                    if(loading)
                        return;
                    else{
                        loading = true;
                    }
                }
                // moreModelsHandler appends to models instead of replacing the list, and clears
                // loading whatever the outcome.
                shineService.listUserModels(modelPage,userName,moreModelsHandler);
            } else if (courseTab.isSelected()) {
                if (coursePage > courseTotalPages)
                    return;
                else{
                    if(loading)
                        return;
                    else{
                        loading = true;
                    }
                }
                // Courses use the same page and loading checks as models; moreCoursesHandler
                // appends and clears loading.
                shineService.listUserCourses(coursePage,userName,moreCoursesHandler);
            } else if (panoTab.isSelected()) {
                if (panoPage > panoTotalPages)
                    return;
                else{
                    if(loading)
                        return;
                    else{
                        loading = true;
                    }
                }
                    // Next pano page; morePanosHandler appends to panos and clears loading.
                    shineService.listPublicPanos(panoPage,userName,morePanosHandler);
            }
        }
    };

    /**
     * Builds a new CourseAdapter on the given list and puts it on the shared GridView, replacing
     * whatever adapter the previous tab left there.
     */
    private void showCourses(List<Course> courses) {
        courseAdapter = new CourseAdapter(this, courses, 1);
        gridView.setAdapter(courseAdapter);
    }

    /**
     * Rebuilds the design RecyclerView: a new adapter over the given list, a new two-column
     * vertical staggered layout, and a click listener that opens DesignActivity.
     */
    private void showDesigns(List<DesignEntity> designs) {
        designAdapter = new DesignAdapter(this, designs);
        // A fresh layout manager replaces the one from initViews; the scroll listener reads the
        // current one back from the RecyclerView, so it always works on whichever instance is
        // installed.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        designList.setLayoutManager(layoutManager);
        designAdapter.setOnItemClickListener(new DesignAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, DesignEntity data) {
                Intent intent = new Intent(MyHomeActivity.this, DesignActivity.class);
                // Item data is read from the list passed in, at the clicked position, and sent as
                // the uuid and img extras.
                intent.putExtra("uuid", designs.get(position).getUuid());
                intent.putExtra("img", designs.get(position).getImgPath());
                startActivity(intent);
            }
        });
        designList.setAdapter(designAdapter);
    }

    /**
     * A new adapter over the list is set on the shared GridView; moreModelsHandler later appends
     * to this same list and calls notifyDataSetChanged on the adapter.
     */
    private void showModels(List<NewModel> models) {
        modelAdapter = new SimiModelAdapter(this, models);
        gridView.setAdapter(modelAdapter);
    }

    /**
     * Puts a new pano adapter on the shared GridView; morePanosHandler appends to panos and
     * notifies it.
     */
    private void showPanos(List<PanoEntity> panos) {
        panoAdapter = new PanoAdapter2(this,  panos);
        gridView.setAdapter(panoAdapter);
    }


    /**
     * Shares the page to QQ as a default-type message whose title is the author name, whose
     * summary calls it that author's home page, and whose image is avatarUrl.
     */
    private void shareToQq() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, userName);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, userName+"的个人主页");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://model.example/personalCenter/center?author="+userName);
        // avatarUrl is set by profileHandler; if sharing happens before that reply arrives, null
        // is passed as the image.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,avatarUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
        // The share result goes to a new QQShareListener; onActivityResult also forwards the
        // returned activity result to the SDK.
        tencent.shareToQQ(this, params,new QQShareListener());
    }

    /**
     * Downloads the avatar on a background thread into loadedBitmap and, when decoding gives an
     * image, asks imageHandler to build shareThumb from it on the main thread.
     */
    private void loadThumbnail(final String avatarThumb) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                URL httpUrl = null;
                try {
                    httpUrl = new URL(avatarThumb);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                    // Without a valid URL there is nothing to download, so the thread ends and
                    // shareToWeChat keeps falling back to the app logo.
                    return;
                }
                InputStream in = null;
                try {
                    //打开对应的urlConnection

                    HttpURLConnection urlConn = (HttpURLConnection) httpUrl.openConnection();
                    urlConn.setDoInput(true);//设置获取数据流
                    urlConn.connect();
                    //获取输入流
                    in = urlConn.getInputStream();
                    //封装获取bitmap
                    loadedBitmap = BitmapFactory.decodeStream(in);

                    // decodeStream returns null for data it cannot decode; then no message is sent
                    // and shareThumb stays unchanged.
                    if (loadedBitmap == null)
                        return;

                    // The message is delivered a second later on the main thread, where the 120 by
                    // 120 copy is made.
                    imageHandler.sendEmptyMessageDelayed(0,1000L);
                    if(in != null){
                        in.close();
                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * Registers this activity as click handler for the header, tabs, contact rows, follow button
     * and intro toggle, then adds the paging listeners for the design RecyclerView and the shared
     * GridView.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        modelLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        designLayout.setOnClickListener(this);
        panoLayout.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        wxText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        moreText.setOnClickListener(this);

        designList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the latest scroll step, kept per listener instance; set in onScrolled
            // and checked when scrolling stops.
            boolean scrollingDown = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The current layout manager is read back from the view and stored in the field,
                // since showDesigns replaces it.
                layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Span assignments are recomputed before reading positions so the last visible
                    // positions match the current layout.
                    layoutManager.invalidateSpanAssignments();
                    // One entry per span, two here: the last visible adapter position in each
                    // column. With 10 items and positions {8, 9}, maxValue gives 9, which equals
                    // 10 - 1.
                    int[] positions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    // A further page is requested only when all three hold: scrolling has stopped,
                    // the last movement was downward, and the largest of the returned positions
                    // equals getItemCount() minus one.
                    if (maxValue(positions) == layoutManager.getItemCount() - 1 && scrollingDown) {
                        // Design paging follows the same rule as the other lists: stop once
                        // designPage passes designTotalPages, and skip while a load is already
                        // pending.
                        if (designPage > designTotalPages)
                            return;
                        else{
                            if(loading)
                                return;
                            else{
                                loading = true;
                            }
                        }
                        // moreDesignsHandler appends the next page to designs and clears loading.
                        shineService.listAuthorWorks(designPage,userName,moreDesignsHandler);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any positive dy marks downward movement; an upward or zero step clears it, so a
                // scroll that ends while moving upward at the bottom loads nothing.
                if(dy>0){
                    scrollingDown = true;
                }else{
                    scrollingDown = false;
                }
            }
        });

        // The GridView's ScrollListener is built around loadCallback, whose onLoadMore requests
        // the next page.
        ScrollListener scrollListener = new ScrollListener(loadCallback);
        gridView.setOnScrollListener(scrollListener);
        // Item clicks are routed by the selected tab; position indexes the same list the current
        // adapter was built from.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (modelTab.isSelected()) {
                    Intent intent = new Intent(MyHomeActivity.this, ModelDetailActivity.class);
                    intent.putExtra("uuid",models.get(position).getmUuid());
                    intent.putExtra("modelId",models.get(position).getmId());
                    intent.putExtra("modelImg",models.get(position).getmImg());
                    startActivity(intent);
                } else if (panoTab.isSelected()) {
                    // Only panos whose status is 2, 3 or 4 are opened; any other status shows a
                    // toast instead of the detail page.
                    if(panos.get(position).getVstatusint()==2||panos.get(position).getVstatusint()==3||panos.get(position).getVstatusint()==4){
                        panos.get(position).setVtourViewcount(panos.get(position).getVtourViewcount());
                        Intent intent = new Intent(MyHomeActivity.this, PanoDetailActivity.class);
                        intent.putExtra("isScreen", 0);
                        // The detail address is built from the pano's id and panoUserUuid, which
                        // the pano handlers store.
                        intent.putExtra("panoDetaiUrl", "https://vr.example/pano/page/publik/mobilecheckpage?vivi="+panos.get(position).getvId()+"&sssaaa="+panoUserUuid);
                        startActivity(intent);
                    }else{
                        UiMessages.showToast("全景图审核失败或者已删除，不能查看");
                        return;
                    }
                } else if (courseTab.isSelected()) {
                    // The access-count request is sent before navigation and not waited for;
                    // viewCountHandler only reports non-200 codes.
                    shineService.addCourseAccessCount(courses.get(position).getcId(),viewCountHandler);
                    Intent intent;
                    // isOnline equal to the text 1 opens the online course page; any other value,
                    // including an empty string, opens the offline one. The value must not be
                    // null, since equals is called on it.
                    if(courses.get(position).getIsOnline().equals("1")) {
                        intent = new Intent(MyHomeActivity.this, CourseDetailActivity.class);
                    }else{
                        intent = new Intent(MyHomeActivity.this, OfflineCourseDetailActivity.class);
                    }
                    intent.putExtra("cid", courses.get(position).getcId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up every view, installs a two-column staggered layout on the design list, marks the
     * model tab as the default selection and starts loading the author's avatar into the header
     * image.
     */
    private void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.ibMHBack);
        shareButton = (ImageView) this.findViewById(R.id.ivMHShare);

        designList = (RecyclerView) this.findViewById(R.id.myHomeDesign);
        // GAP_HANDLING_NONE keeps items in the columns they were laid out in instead of letting
        // the layout manager move them to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        designList.setLayoutManager(layoutManager);
        moreText= (TextView) findViewById(R.id.myHomeMore);
        topImage = (ImageView) findViewById(R.id.myhome_topId);
        //头像
        headImage= (ImageView) findViewById(R.id.iv_perHomehead);
        //名字
        nameText = (TextView) findViewById(R.id.workhome_name);
        shineNameText= (TextView) findViewById(R.id.shine_name);
        //简介
        introText = (TextView) findViewById(R.id.brief_intro);
        //关注
        attentionButton = (Button) findViewById(R.id.btn_attention);

        panoLayout = (RelativeLayout) this.findViewById(R.id.rlMHPano);
        modelLayout = (RelativeLayout) this.findViewById(R.id.rlMHModel);
        dataLayout = (RelativeLayout) this.findViewById(R.id.rlMHData);

        designLayout = (RelativeLayout) this.findViewById(R.id.rlMHDesign);
        courseLayout = (RelativeLayout) this.findViewById(R.id.rlMHCourse);

        modelTab = (TextView) this.findViewById(R.id.tvMHModel);
        panoTab = (TextView) this.findViewById(R.id.tvMHPano);
        designTab = (TextView) this.findViewById(R.id.tvMHDesign);
        courseTab = (TextView) this.findViewById(R.id.tvMHCourse);
        dataTab = (TextView) this.findViewById(R.id.tvMHData);

        modelLine = this.findViewById(R.id.tvMline);
        designLine = this.findViewById(R.id.tvDline);
        courseLine = this.findViewById(R.id.tvCline);
        panoLine = this.findViewById(R.id.tvPline);
        dataLine = this.findViewById(R.id.tvMDline);

        gridView = (GridView) this.findViewById(R.id.gvList);
        contactLayout = (LinearLayout) this.findViewById(R.id.ll_contact_way);
        qqText = (TextView) this.findViewById(R.id.qq_num);
        wxText = (TextView) this.findViewById(R.id.wx_num);
        phoneText = (TextView) this.findViewById(R.id.phone_num);

        // The model tab is the initial selection, matching modelsHandler, the only first-page
        // handler that fills the GridView.
        modelTab.setSelected(true);
        modelLine.setSelected(true);

        // The avatar address depends on userName, which onCreate reads before calling initViews.
        String headerUrl = "https://model.example/model/getHeader?author=" + userName;

        // The default avatar drawable is shown while loading and when the load fails.
        ImageOptions options = (new ImageOptions())
                .error(R.drawable.avatar_default)
                .placeholder(R.drawable.avatar_default);
        ImageLoader.with(this)
                .load(headerUrl)
                .apply(options)
                .into(headImage);
        // The author name is shown at once; profileHandler later writes the nickname into
        // nameText.
        shineNameText.setText(userName);
    }

    /**
     * type selects the target: 0 sends to a WeChat chat, 1 to WeChat Moments, 2 hands over to
     * shareToQq. Any other value builds a request but sends nothing.
     */
    private void shareToWeChat(int type) {
        if (type == 2) {
            shareToQq();
        } else {
            // A WeChat API object is created and registered with the app ID on every share, before
            // a request is sent.
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = "https://model.example/personalCenter/center?author=" + userName;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = userName;
            msg.description = userName + "的个人主页";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Falls back to the app logo scaled to the same 120 by 120 size when the avatar
            // thumbnail has not been built, for example when the profile reply or the avatar
            // download failed.
            if (shareThumb == null)
                shareThumb = Bitmap.createScaledBitmap(BitmapFactory.decodeResource
                        (getResources(),R.drawable.modellogo),120, 120, true);
            // The thumbnail is converted by BitmapUtils into the byte form the message carries.
            msg.thumbData = BitmapUtils.toByteArray(shareThumb, false);

            if (type == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            } else if (type == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }
    }

    /**
     * Shows the author's WeChat QR code in a full-width centred dialog; tapping the code saves
     * qrBitmap to the gallery, tapping the close icon just dismisses it.
     */
    private void showWeChatQrDialog() {
        final AlertDialog alertDialog1;
        alertDialog1 = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own content when it is first shown and would replace a layout set earlier.
        alertDialog1.show();
        Window window = alertDialog1.getWindow();
        window.setContentView(R.layout.dialog_myhome_wx);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        ImageView wxQR = (ImageView) window.findViewById(R.id.wxQRCode);
        ImageView close = (ImageView) window.findViewById(R.id.close);
        // qrBitmap is filled by the download thread started from contactHandler; if that thread
        // has not finished, the image view gets whatever the field holds, possibly null.
        wxQR.setImageBitmap(qrBitmap);
        //关闭图标
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog1.cancel();// 取消dialog
            }
        });
        //点击二维码图片
        wxQR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // insertImage stores the bitmap in the device's image collection and returns its
                // content URI as a string, or null on failure, which is checked next.
                String uri = MediaStore.Images.Media.insertImage(MyHomeActivity.this.getContentResolver(), qrBitmap, "weixin", "");
                if (uri == null) {
                    Toast.makeText(MyHomeActivity.this,"保存到相册失败",Toast.LENGTH_LONG).show();
                    alertDialog1.cancel();// 取消dialog
                    return;
                }
                // A media scanner broadcast is sent for the new URI before the success toast and
                // closing the dialog.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse(uri));
                sendBroadcast(intent);
                Toast.makeText(MyHomeActivity.this,"保存到相册成功",Toast.LENGTH_LONG).show();
                alertDialog1.cancel();// 取消dialog
            }

        });

    }

    /**
     * 分享平台：微信，朋友圈，qq
     */
    private void showShareDialog() {
        // Bottom dialog with three targets, WeChat chat, WeChat Moments and QQ, each mapped to a
        // type number for shareToWeChat.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_model_share);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Full width, content height and bottom gravity make the dialog sit along the bottom edge
        // of the screen.
        window.setGravity(Gravity.BOTTOM);

        ImageView wxIM = (ImageView) window.findViewById(R.id.ivWX);
        ImageView wxFriendIM = (ImageView) window.findViewById(R.id.ivF);
        ImageView qqIM = (ImageView) window.findViewById(R.id.ivWB);

        wxIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 sends to a WeChat chat; the dialog closes after the request is handed to
                // the SDK.
                shareToWeChat(0);
                UiMessages.showToast("分享到微信好友");
                dialog.dismiss();
            }
        });

        wxFriendIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(1);
                UiMessages.showToast("分享到朋友圈");
                dialog.dismiss();
            }
        });

        qqIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 goes through shareToWeChat to shareToQq; no toast is shown for it.
                shareToWeChat(2);
                dialog.dismiss();
            }
        });
    }

    /**
     * EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When two permissions are denied the dialog explains that the QR code cannot be saved
        // without storage access; any other count gets the second message. Both offer to open this
        // app's system settings page.
        if(perms.size()==2){
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("权限申请失败，应用需要存储权限，否则无法下载微信二维码")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The package URI points the settings intent at this app's own details
                            // screen.
                            Uri packageURI = Uri.parse("package:"+MyHomeActivity.this.getPackageName());
                            //注意就是"android.settings.APPLICATION_DETAILS_SETTINGS"这个东西
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                            MyHomeActivity.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }else{
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("权限申请失败，应用需要电话权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri packageURI = Uri.parse("package:"+MyHomeActivity.this.getPackageName());
                            //注意就是"android.settings.APPLICATION_DETAILS_SETTINGS"这个东西
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                            MyHomeActivity.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying request code 10103 are handed to the QQ SDK, with a fresh
        // QQShareListener to receive the outcome.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode,resultCode,data,new QQShareListener());
        }
    }

    /**
     * Single click handler for all views registered in bindListeners, dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibMHBack:
                finish();
                break;
            case R.id.ivMHShare:
                showShareDialog();
                break;

            // Model tab: shows the GridView and refetches page 1 through modelsHandler, which
            // replaces the list and rebuilds the adapter. The other list tabs reuse the lists
            // already stored.
            case R.id.rlMHModel:
                modelTab.setSelected(true);
                modelLine.setVisibility(View.VISIBLE);
                panoTab.setSelected(false);
                panoLine.setVisibility(View.GONE);
                courseTab.setSelected(false);
                courseLine.setVisibility(View.GONE);
                designTab.setSelected(false);
                designLine.setVisibility(View.GONE);
                dataTab.setSelected(false);
                dataLine.setVisibility(View.GONE);

                designList.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                // Resetting modelPage to 1 means modelsHandler leaves it at 2 again, so paging
                // restarts from the first page.
                modelPage  = 1;
                shineService.listUserModels(modelPage, userName,modelsHandler);
                // loading is cleared on each list tab so a load-more left pending on another tab
                // does not block paging here.
                loading = false;
                break;
            case R.id.rlMHPano:
                modelTab.setSelected(false);
                modelLine.setVisibility(View.GONE);
                panoTab.setSelected(true);
                panoLine.setVisibility(View.VISIBLE);
                courseTab.setSelected(false);
                courseLine.setVisibility(View.GONE);
                designTab.setSelected(false);
                designLine.setVisibility(View.GONE);
                dataTab.setSelected(false);
                dataLine.setVisibility(View.GONE);

                designList.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                loading = false;
                // Shows the panos stored by panosHandler; before that reply arrives this is the
                // empty list the field was created with.
                showPanos(panos);
                break;
            // Data tab: only the contact layout is shown, both list views are hidden and loading
            // is left as it is.
            case R.id.rlMHData:
                modelTab.setSelected(false);
                modelLine.setVisibility(View.GONE);
                panoTab.setSelected(false);
                panoLine.setVisibility(View.GONE);
                courseTab.setSelected(false);
                courseLine.setVisibility(View.GONE);
                designTab.setSelected(false);
                designLine.setVisibility(View.GONE);
                dataTab.setSelected(true);
                dataLine.setVisibility(View.VISIBLE);
                contactLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                designList.setVisibility(View.GONE);
                break;

            case R.id.rlMHDesign:
                modelTab.setSelected(false);
                modelLine.setVisibility(View.GONE);
                panoTab.setSelected(false);
                panoLine.setVisibility(View.GONE);
                courseTab.setSelected(false);
                courseLine.setVisibility(View.GONE);
                designTab.setSelected(true);
                designLine.setVisibility(View.VISIBLE);
                dataTab.setSelected(false);
                dataLine.setVisibility(View.GONE);
                designList.setVisibility(View.VISIBLE);
                contactLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                loading = false;
                // The design list is rebuilt from the stored designs each time the tab is opened.
                showDesigns(designs);
                break;
            case R.id.rlMHCourse:
                modelTab.setSelected(false);
                modelLine.setVisibility(View.GONE);
                panoTab.setSelected(false);
                panoLine.setVisibility(View.GONE);
                courseTab.setSelected(true);
                courseLine.setVisibility(View.VISIBLE);
                designTab.setSelected(false);
                designLine.setVisibility(View.GONE);
                dataTab.setSelected(false);
                dataLine.setVisibility(View.GONE);
                designList.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                loading = false;
                // Courses are displayed only here, from what coursesHandler stored; coursesHandler
                // itself does not touch the GridView.
                showCourses(courses);
                break;

            case R.id.btn_attention:
                //关注
                if (attentioned == false) {
                    attentioned = true;
                    attentionButton.setBackgroundResource(R.drawable.shape_btn_attentioned);
                    attentionButton.setTextColor(Color.parseColor("#666666"));
                    attentionButton.setText("已关注");
                    shineService.followUser(userName,followHandler);
                }
                //取消关注
                else {
                    attentioned = false;
                    attentionButton.setText("关注");
                    attentionButton.setTextColor(Color.parseColor("#ffffff"));
                    attentionButton.setBackgroundResource(R.drawable.shape_btn_attention);
                    shineService.unfollowUser(userName,unfollowHandler);
                }
                break;
            case R.id.myHomeMore:
                // Trace: moreExpanded starts true, so the first click sets it false, relabels the
                // toggle and calls setSingleLine(false) so the intro can wrap; the next click sets
                // it true, restores the label and limits the intro to one line.
                if(moreExpanded){
                    moreExpanded=false;
                    moreText.setText("收起");
                    introText.setSingleLine(moreExpanded);
                }else{
                    moreExpanded=true;
                    moreText.setText("更多");
                    introText.setMaxLines(1);
                }
                break;
            case R.id.phone_num:
                if(phone==null||phone.equals("")){
                    return;
                }

                break;
            case R.id.qq_num:
                // Nothing happens without a QQ number; otherwise it is copied to the clipboard and
                // a toast says so.
                if(qq==null||qq.equals("")){
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(MyHomeActivity.this.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label",qq));
                Toast.makeText(this,"已复制到剪切板，去粘贴",Toast.LENGTH_LONG).show();
                break;
            case R.id.wx_num:
                // The QR dialog needs a non-empty wxQrPath, which contactHandler sets when a QR
                // entry has a logoPath.
                if(wxQrPath==null||wxQrPath.equals("")){
                    return;
                }
                // Both storage permissions must be held before the dialog opens, since tapping it
                // saves the image; otherwise PermissionStorDialogFragment is shown with an
                // explanatory message.
                boolean has= EasyPermissions.hasPermissions(this,permissions);
                if(has){
                    showWeChatQrDialog();
                }else{
                    PermissionStorDialogFragment fragment = new PermissionStorDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "用于存储和图区微信二维码");
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "PermissionStorDialog");
                }
                break;
        }
    }

    /**
     * Profile reply: on code 200 it sets the follow state and button look, the follower count, the
     * display name and the avatar, which is loaded into the top image and downloaded for the share
     * thumbnail. Code 10001 opens the update dialog with the returned url; other codes go to
     * showErrorCode.
     */
    AsyncHttpResponseHandler profileHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                // The body is decoded as UTF-8 before JSON parsing; parse errors and any other
                // exception are logged through ExceptionLogger and leave the page as it was.
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    int attentionStatus = root.getInt("attention");
                    // An attention value of 2 shows the unfollowed button; any other value is
                    // treated as already followed.
                    if (attentionStatus == 2) {
                        attentioned = false;
                        attentionButton.setText("关注");
                        attentionButton.setTextColor(Color.parseColor("#ffffff"));
                        attentionButton.setBackgroundResource(R.drawable.shape_btn_attention);
                    } else {
                        attentioned = true;
                        attentionButton.setText("已关注");
                        attentionButton.setTextColor(Color.parseColor("#666666"));
                        attentionButton.setBackgroundResource(R.drawable.shape_btn_attentioned);
                    }
                    // attencount seeds attentionCount, which the follow and unfollow replies then
                    // change by one.
                    attentionCount = root.getLong("attencount");
                    // user is read as a string and parsed again, which works whether the server
                    // sends a nested object or its JSON text.
                    JSONObject user = new JSONObject(root.getString("user"));
                    // org.json's getString turns a JSON null into the text null, so that case
                    // falls back to userName; a missing key throws and ends the handler in the
                    // catch blocks.
                    if(user.getString("userNikename")!=null&&!user.getString("userNikename").equals("null")){
                        nameText.setText(user.getString("userNikename"));
                    }else{
                        nameText.setText(userName);
                    }

                    userId = user.getString("id");
                    avatarUrl = user.getString("mobileImg");

                    ImageLoader.with(MyHomeActivity.this).load(avatarUrl).into(topImage);
                    // The same avatar address feeds the share thumbnail through loadThumbnail.
                    loadThumbnail(avatarUrl);

                } else if(code == 10001){
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                }else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First page of models: stores the page count and the parsed list, replaces models and
     * rebuilds the GridView adapter. The model tab click also uses it to reload from page 1.
     */
    AsyncHttpResponseHandler modelsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    modelPage++;
                    JSONObject models = new JSONObject(root.getString("models"));
                    modelTotalPages = models.getInt("totalPage");
                    JSONArray jsonList = models.getJSONArray("results");
                    List<NewModel> newModels;
                    // The reply's discount value is passed to the parser together with the results
                    // array.
                    double discount = root.getDouble("discount");
                    newModels = ApiJsonParser.parseModelsWithRate(jsonList,discount);
                    // models and the new adapter share this list, so later appends in
                    // moreModelsHandler show up after notifyDataSetChanged.
                    MyHomeActivity.this.models = newModels;
                    showModels(newModels);
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            }  catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Next page of models: appends the parsed items to the list the adapter already shows and
     * refreshes it.
     */
    AsyncHttpResponseHandler moreModelsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    modelPage++;
                    JSONObject models = new JSONObject(root.getString("models"));
                    modelTotalPages = models.getInt("totalPage");
                    JSONArray jsonList = models.getJSONArray("results");
                    double discount = root.getDouble("discount");
                    List<NewModel> newModels = ApiJsonParser.parseModelsWithRate(jsonList,discount);
                    // Appending assumes modelAdapter exists; modelsHandler creates it for the
                    // first page.
                    MyHomeActivity.this.models.addAll(newModels);
                    modelAdapter.notifyDataSetChanged();
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // finally clears loading on success, error code and parse failure alike, so paging
                // can continue.
                loading = false;
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First page of courses: derives the page count from the total and stores the list; the
     * GridView picks the list up only when the course tab is clicked.
     */
    AsyncHttpResponseHandler coursesHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    coursePage++;
                    JSONObject courses = new JSONObject(root.getString("data"));
                    // Ten courses per page, rounded up: total 25 gives 25 / 10 = 2 plus 1 for the
                    // remainder, so 3 pages; total 20 gives exactly 2; total 0 gives 0.
                    if (courses.getInt("total")%10 == 0) {
                        courseTotalPages = courses.getInt("total")/10;
                    } else {
                        courseTotalPages = courses.getInt("total")/10 + 1;
                    }
                    JSONArray jsonList = courses.getJSONArray("data");
                    List<Course> newCourses;
                    newCourses = ApiJsonParser.parseCoursesWithDiscount(jsonList);
                    MyHomeActivity.this.courses = newCourses;
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Next course page: appends to courses and refreshes courseAdapter; courseTotalPages is
     * computed only by the first-page reply.
     */
    AsyncHttpResponseHandler moreCoursesHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    coursePage++;
                    JSONObject courses = new JSONObject(root.getString("data"));
                    JSONArray jsonList = courses.getJSONArray("data");
                    List<Course> newCourses;
                    newCourses = ApiJsonParser.parseCoursesWithDiscount(jsonList);
                    MyHomeActivity.this.courses.addAll(newCourses);
                    // courseAdapter exists here because onLoadMore requests courses only while the
                    // course tab is selected, and selecting it runs showCourses.
                    courseAdapter.notifyDataSetChanged();
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loading = false;
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First page of panos: computes the page count like courses, from count at ten per page,
     * stores the owner's u_uuid in panoUserUuid for detail links, and keeps the list for the pano
     * tab.
     */
    AsyncHttpResponseHandler panosHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    panoPage++;
                    JSONObject panos = new JSONObject(root.getString("data"));
                    // count 31 gives 3 + 1 = 4 pages; count 30 gives 3.
                    if (panos.getInt("count")%10 == 0) {
                        panoTotalPages = panos.getInt("count")/10;
                    } else {
                        panoTotalPages = panos.getInt("count")/10 + 1;
                    }
                    JSONObject user = new JSONObject(panos.getString("user"));
                    panoUserUuid = user.getString("u_uuid");
                    JSONArray jsonList = panos.getJSONArray("data");
                    List<PanoEntity> newPanos;
                    newPanos = ApiJsonParser.parsePanoEntities(jsonList);
                    MyHomeActivity.this.panos = newPanos;
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Next pano page: refreshes panoUserUuid, appends to panos and notifies panoAdapter, which the
     * pano tab created.
     */
    AsyncHttpResponseHandler morePanosHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    panoPage++;
                    JSONObject panos = new JSONObject(root.getString("data"));
                    JSONObject user = new JSONObject(panos.getString("user"));
                    panoUserUuid = user.getString("u_uuid");
                    JSONArray jsonList = panos.getJSONArray("data");
                    List<PanoEntity> newPanos;
                    newPanos = ApiJsonParser.parsePanoEntities(jsonList);
                    MyHomeActivity.this.panos.addAll(newPanos);
                    panoAdapter.notifyDataSetChanged();
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loading = false;
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * First page of designs: the server gives totalPage directly, and the list is stored for
     * showDesigns.
     */
    AsyncHttpResponseHandler designsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    designPage++;
                    JSONObject designs = new JSONObject(root.getString("data"));
                    designTotalPages = designs.getInt("totalPage");
                    JSONArray jsonList = designs.getJSONArray("results");
                    List<DesignEntity> newDesigns;
                    newDesigns = ApiJsonParser.parseDesignEntries(jsonList);
                    MyHomeActivity.this.designs = newDesigns;
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Next design page: appends to designs and notifies designAdapter.
     */
    AsyncHttpResponseHandler moreDesignsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    designPage++;
                    JSONObject designs = new JSONObject(root.getString("data"));
                    JSONArray jsonList = designs.getJSONArray("results");
                    List<DesignEntity> newDesigns;
                    newDesigns = ApiJsonParser.parseDesignEntries(jsonList);
                    MyHomeActivity.this.designs.addAll(newDesigns);
                    designAdapter.notifyDataSetChanged();
                } else {
                    // Any non-200 code, 10001 included, goes to showErrorCode in this handler.
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                loading = false;
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            // A failed request only frees loading; no toast is shown for design paging.
            loading = false;
        }
    };

    /**
     * Contact reply: fills the introduction, phone and QQ rows, with placeholder text for empty
     * values, and records the WeChat QR path, starting its download.
     */
    AsyncHttpResponseHandler contactHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    JSONObject data = new JSONObject(root.getString("data"));
                    JSONObject userInfo = new JSONObject(data.getString("userInfo"));
                    JSONArray wechatQRcodes = new JSONArray(data.getString("wechatQRcodes"));
                    // An empty introduction hides both the text and its more toggle.
                    if(userInfo.getString("introduction").equals("")){
                        introText.setVisibility(View.GONE);
                        moreText.setVisibility(View.GONE);
                    }else{
                        introText.setVisibility(View.VISIBLE);
                        moreText.setVisibility(View.VISIBLE);
                        introText.setText(userInfo.getString("introduction"));
                    }
                    // phone and qq must be present as keys; getString throws otherwise and the
                    // remaining rows are not filled.
                    phone =userInfo.getString("phone");
                    if(phone.equals("")){
                        phoneText.setText("作者还未设置电话");
                    }else{
                        phoneText.setText(phone);
                    }

                    qq =userInfo.getString("qq");
                    if(qq.equals("")){
                        qqText.setText("作者还未设置QQ");
                    }else{
                        qqText.setText(qq);
                    }


                    // No QR entries: a placeholder is shown and wxQrPath is set empty, which makes
                    // the wx_num click return.
                    if(wechatQRcodes.length()==0){
                        wxText.setText("作者还未上传微信二维码");
                        wxQrPath = "";
                    }else{
                        // Each entry with a non-empty logoPath overwrites wxQrPath and starts a
                        // download, so the last such entry wins; an entry without one sets the
                        // placeholder text but leaves wxQrPath as an earlier entry set it.
                        for(int i = 0;i<wechatQRcodes.length();i++){
                            JSONObject wechatQ = (JSONObject) wechatQRcodes.get(i);
                            if(wechatQ.getString("logoPath")!=null&&!wechatQ.getString("logoPath").equals("")){
                                wxQrPath = wechatQ.getString("logoPath");
                                // The assignment writes back what qrBitmap already held; the new
                                // image is stored in the field by the download thread itself.
                                qrBitmap = downloadBitmap(wxQrPath);

                            }else{
                                wxText.setText("作者还没有上传微信二维码");
                            }
                        }
                    }

                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    AsyncHttpResponseHandler followHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    // A 200 reply adds one to attentionCount and confirms with a toast; the button
                    // was already switched in onClick.
                    attentionCount += 1;
                    Toast.makeText(MyHomeActivity.this, "关注成功", Toast.LENGTH_LONG).show();
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    AsyncHttpResponseHandler unfollowHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                if (code == 200) {
                    // A 200 reply takes one off attentionCount; other codes are reported the same
                    // way as in the follow reply.
                    attentionCount -= 1;
                    Toast.makeText(MyHomeActivity.this, "取消关注", Toast.LENGTH_LONG).show();
                } else if(code == 10001) {
                    UiMessages.showUpdateDialog(MyHomeActivity.this, root.getString("url"));
                } else{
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
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

    AsyncHttpResponseHandler viewCountHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
            try {
                String response = new String(rawJsonResponse, "utf-8");
                JSONObject root = new JSONObject(response);
                int code = root.getInt("code");
                // View-count reply: only a non-200 code is reported, since the course page was
                // opened without waiting for it.
                if (code != 200) {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            UiMessages.showSlowNetworkToast();
        }
    };

}
