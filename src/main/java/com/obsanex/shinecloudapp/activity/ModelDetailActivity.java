/*
 * Shows the detail page of one model, identified by the uuid, modelId and modelImg extras of the
 * launching intent. onCreate sets up the views and starts a background download of the header
 * image. It also asks CloudApiClient for the model detail and for similar models, and onStart asks
 * again for the favorite state and folder list each time the screen becomes visible. Each request
 * reports to its own AsyncHttpResponseHandler field, which parses the JSON reply, checks its code
 * and writes the result into the shared fields and views. The favorite icon either cancels a
 * favorite or leads through folder picking or creation to save one, and the share dialog sends a
 * web page card through the WeChat or QQ SDK.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.w_2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ModelFile;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;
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

import imagetransform.CircleCropTransform;

import imagerequest.ImageOptions;

import app.util.ApiJsonParser;
import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import imageloader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ModelDetailAdapter;
import app.adapter.ModelFileAdapter;
import app.adapter.SimiModelAdapter;

import app.db.ModelDownloadDatabase;

import bitmap.BitmapUtils;

import share.QQShareListener;

/**
 * Implements View.OnClickListener so one onClick switch serves the back, favorite, share and
 * author-home views.
 */
public class ModelDetailActivity extends Activity implements View.OnClickListener {
    ImageButton backButton;
    ImageView collectImage;
    ImageView shareImage;

    ListView detailList;
    /**
     * Image addresses for the list rows, filled by detailHandler in step with vrUrls, so index k
     * of both lists describes the same image.
     */
    List<String> imageUrls = new ArrayList<String>();
    /**
     * Per-image VR address, or the marker "noVr" when the server gave none; the list click handler
     * reads entry position - 1 and opens only entries that are not the marker.
     */
    List<String> vrUrls = new ArrayList<String>();
    /**
     * Replaced as a whole by similarHandler; the grid click handler indexes this same list by grid
     * position.
     */
    List<NewModel> similarModels = new ArrayList<NewModel>();
    /**
     * Favorite folders parsed by filesHandler and shown by showFolderPicker; a tapped row's file
     * id is sent with saveModelFavorite.
     */
    List<ModelFile> modelFiles = new ArrayList<ModelFile>();
    /**
     * Row handed to ModelFileAdapter as its selection; it starts at -1, which matches no row
     * index.
     */
    int selectedFileIndex = -1;
    TextView nameView;
    TextView renderView;
    TextView versionView;
    TextView styleView;
    TextView timeView;
    TextView goHomeView;
    TextView authorView;
    ImageView headImage;
    MyGridView similarGrid;
    /**
     * Full-size header image decoded on the worker thread in loadHeaderImage; imageHandler scales
     * it down once it exists.
     */
    Bitmap headerBitmap;
    /**
     * 120 by 120 copy of the header used as the WeChat share thumbnail; shareToWeChat falls back
     * to the app logo while it is still null.
     */
    Bitmap thumbBitmap;
    CloudApiClient modelService;
    ModelDownloadDatabase configHelper;
    SimiModelAdapter similarAdapter;
    /**
     * modelName and modelType come from detailHandler and go into share titles and link paths.
     * authorId comes from the same reply and opens the author's home page. All three stay null
     * until that reply has been parsed.
     */
    String modelName, modelType, authorId;
    String uuid;
    String modelImg;
    long modelId;
    /**
     * 1 when the server reports this model as a favorite, 0 otherwise; onClick uses it to choose
     * between cancelling and saving.
     */
    int favorState;
    Tencent tencent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_detail);

        modelService = CloudApiClient.getInstance();
        modelService.setTransparentStatusBar(this);
        // The Tencent instance is kept for shareToQq, and the SDK is told permission is granted
        // before any share call uses it.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getInstance());
        Tencent.setIsPermissionGranted(true);
        configHelper = ModelDownloadDatabase.getInstance(this);
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        modelImg = intent.getStringExtra("modelImg");
        // A missing modelId defaults to 0, which is still sent to listSameModels, getFavorById and
        // the favorite calls.
        modelId = intent.getLongExtra("modelId", 0L);
        // Views are looked up and given listeners before the requests start; both requests are
        // asynchronous, so their replies arrive after onCreate returns and find the views ready.
        initViews();
        setClickListeners();
        loadHeaderImage(modelImg);
        modelService.getModelDetail(uuid, detailHandler);
        modelService.listSameModels(modelId, similarHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Placed in onStart rather than onCreate so the favorite icon and folder list refresh
        // whenever the user comes back to this screen, for example from MyFavorActivity after
        // saving.
        modelService.getFavorById(modelId, favorHandler);
        modelService.getWebFavorites(modelId, filesHandler);
    }

    private void setClickListeners() {
        shareImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        goHomeView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Opening a similar model starts a new ModelDetailActivity with that model's extras and
        // finishes this one, so hopping between similar models does not pile up screens.
        similarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(ModelDetailActivity.this, ModelDetailActivity.class);
                intent1.putExtra("uuid", similarModels.get(position).getmUuid());
                intent1.putExtra("modelId", similarModels.get(position).getmId());
                intent1.putExtra("modelImg", similarModels.get(position).getmImg());
                startActivity(intent1);
                ModelDetailActivity.this.finish();
            }
        });
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // header and footer rows have no image entry
                if (position == 0 || position > vrUrls.size()) {
                    return;
                } else {
                    // Row positions are shifted by the header: with 3 images, positions 1 to 3 map
                    // to vrUrls indexes 0 to 2, position 0 is the header and 4 the footer. A
                    // "noVr" entry opens nothing; any other address goes to whatever app handles
                    // ACTION_VIEW for it.
                    if (!vrUrls.get(position - 1).equals("noVr")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(vrUrls.get(position - 1));
                        intent.setData(contentUrl);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibMDBack);
        collectImage = (ImageView) findViewById(R.id.ivMCollect);
        shareImage = (ImageView) findViewById(R.id.ivMShare);
        detailList = (ListView) findViewById(R.id.lvMDimgs);
        // Header and footer are added here, before detailHandler sets the adapter, which is the
        // order ListView expects and the reason every row position is offset by one.
        LayoutInflater listInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = listInflater.inflate(R.layout.list_header, null, false);
        View footerView = listInflater.inflate(R.layout.list_footer, null, false);
        detailList.addHeaderView(headerView);
        detailList.addFooterView(footerView);
        nameView = (TextView) findViewById(R.id.tvModelName);
        timeView = (TextView) findViewById(R.id.tvMDTime);
        styleView = (TextView) findViewById(R.id.tvMDStyle);
        versionView = (TextView) findViewById(R.id.tvMDVersion);
        renderView = (TextView) findViewById(R.id.tvMDRender);
        goHomeView = (TextView) findViewById(R.id.tvGoHome);
        authorView = (TextView) findViewById(R.id.modelAuthor);
        headImage = (ImageView) findViewById(R.id.ivHead);
        similarGrid = (MyGridView) findViewById(R.id.gvSimiModels);
    }

    /**
     * Downloads and decodes the image at imageUrl on a new thread, since network access is not
     * allowed on the main thread. On success it posts message 0 to imageHandler one second later,
     * which builds the share thumbnail. A null or malformed address, a failed connection or
     * undecodable data leaves both bitmaps null.
     */
    public void loadHeaderImage(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL uri = null;
                try {
                    uri = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                InputStream is = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    headerBitmap = BitmapFactory.decodeStream(is);
                    if (headerBitmap == null) {
                        return;
                    }
                    // Scaling is left to imageHandler on the main thread rather than done here.
                    imageHandler.sendEmptyMessageDelayed(0, 1000);
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * what 0 is the only message it acts on. Example: an 800 by 600 header becomes a 120 by 120
     * thumbnail, stretched to the square rather than cropped.
     */
    private Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                thumbBitmap = Bitmap.createScaledBitmap(headerBitmap, 120, 120, true);
            }
        }
    };

    /**
     * flag 0 sends the card to a WeChat chat, 1 to the WeChat timeline, and 2 skips WeChat and
     * calls shareToQq instead. The card links to the model page built from modelType and uuid and
     * carries modelName as its title.
     */
    public void shareToWeChat(int flag) {
        if (flag != 2) {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://cloud3d.example/model/detail/" + modelType + "/" + uuid;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = modelName;
            msg.description = "星图云模型，正版模型网站，更有优质免费模型下载";
            // Falls back to the bundled logo, scaled to the same 120 by 120 size, when the header
            // thumbnail has not been built yet.
            if (thumbBitmap == null) {
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.modellogo);
                thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 120, 120, true);
            }
            msg.thumbData = BitmapUtils.toByteArray(thumbBitmap, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction tag that identifies this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (flag == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxapi.sendReq(req);
            } else if (flag == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxapi.sendReq(req);
            }
        } else {
            shareToQq();
        }
    }

    /**
     * Shares the same model page through the QQ SDK; unlike the WeChat path it passes the header's
     * address as imageUrl rather than bitmap bytes. The SDK's result comes back through
     * onActivityResult.
     */
    private void shareToQq() {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", modelName);
        bundle.putString("summary", "星图云模型，正版模型网站，更有优质免费模型下载");
        bundle.putString("targetUrl", "https://cloud3d.example/model/detail/" + modelType + "/" + uuid);
        bundle.putString("imageUrl", modelImg);
        bundle.putString("appName", "星图");
        bundle.putInt("cflag", 0);
        tencent.shareToQQ(this, bundle, new QQShareListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the QQ share activity
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        }
    }

    /**
     * Bottom sheet with three share targets; each tap calls shareToWeChat with its flag and closes
     * the sheet. setContentView is called after show() so it replaces the content AlertDialog
     * installs when first shown.
     */
    private void showShareDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_model_share);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);

        ImageView wxShare = (ImageView) window.findViewById(R.id.ivWX);
        ImageView fShare = (ImageView) window.findViewById(R.id.ivF);
        ImageView wbShare = (ImageView) window.findViewById(R.id.ivWB);
        wxShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(0);
                UiMessages.showToast("分享到微信好友");
                dialog.dismiss();
            }
        });
        fShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat(1);
                UiMessages.showToast("分享到朋友圈");
                dialog.dismiss();
            }
        });
        wbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 2 routes to shareToQq, and unlike the other two targets no toast is shown
                // here.
                shareToWeChat(2);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMCollect:
                // A favorited model is un-favorited directly. Otherwise the user first picks a
                // folder, and favorState only changes once saveFavorHandler sees the server
                // accept.
                if (favorState == 1) {
                    modelService.cancelModelFavorite(modelId, cancelFavorHandler);
                } else {
                    w_2.h(this, "modelFavor", "模型收藏", 4);
                    showFolderPicker();
                }
                break;
            case R.id.ivMShare:
                showShareDialog();
                w_2.h(this, "modelShare", "模型分享", 1);
                break;
            case R.id.tvGoHome:
                // Opens the author's home page with authorId, which stays null until the detail
                // reply has been parsed.
                Intent intent = new Intent(this, MyHomeActivity.class);
                intent.putExtra("modelUserName", authorId);
                startActivity(intent);
                break;
            case R.id.ibMDBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Lists the folders held in modelFiles when it opens. Tapping one saves the favorite into it,
     * and tapping the new-folder row switches to showCreateFolderDialog. Either choice closes this
     * sheet.
     */
    private void showFolderPicker() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.bottom_model_share_file);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);

        RelativeLayout newFileLayout = (RelativeLayout) window.findViewById(R.id.rlNewFile);
        ListView fileList = (ListView) window.findViewById(R.id.lvFile);
        ModelFileAdapter fileAdapter = new ModelFileAdapter(this, modelFiles);
        fileList.setAdapter(fileAdapter);
        fileAdapter.setSelection(selectedFileIndex);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes modelFiles directly, since this list has no header row.
                modelService.saveModelFavorite(modelId, modelFiles.get(position).getFileId(), saveFavorHandler);
                dialog.cancel();
            }
        });
        newFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
                dialog.cancel();
            }
        });
    }

    /**
     * Asks for a folder name and creates the folder through createFolderHandler, which reloads the
     * folder list on success; the favorite itself is not saved by this path.
     */
    private void showCreateFolderDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog raise the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.bottom_edit_modelfile);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);

        final EditText nameEdit = (EditText) window.findViewById(R.id.etMFile);
        TextView cancleBtn = (TextView) window.findViewById(R.id.tvMFCancle);
        TextView completeBtn = (TextView) window.findViewById(R.id.tvMFComplete);
        // A one-element array, so the anonymous listeners below can update the name they share.
        final String[] folderName = new String[]{""};
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // limit the folder name to 30 characters
                if (s.length() > 30) {
                    // setText fires afterTextChanged again with 30 characters, which passes the
                    // check, and the cursor is then put at the end. A 35-character paste keeps its
                    // first 30.
                    nameEdit.setText(s.subSequence(0, 30));
                    Selection.setSelection(nameEdit.getText(), 30);
                }
                folderName[0] = nameEdit.getText().toString();
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                nameEdit.setFocusable(false);
            }
        });
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces alone count as empty: "   " trims to "" and shows a toast instead of
                // sending a request. The dialog closes in both cases.
                folderName[0] = folderName[0].trim();
                if (folderName[0].equals("")) {
                    Toast.makeText(ModelDetailActivity.this, "请输入文件夹名称", Toast.LENGTH_SHORT).show();
                } else {
                    modelService.createFavoriteFolder(folderName[0].trim(), modelId, createFolderHandler);
                }
                dialog.cancel();
                nameEdit.setFocusable(false);
            }
        });
    }

    /**
     * Confirms a saved favorite and offers a jump to MyFavorActivity; the dialog closes itself
     * after 2000 ms if it is not used.
     */
    private void showFavorSuccessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_modelfavor);
        window.setGravity(Gravity.CENTER);

        Button goButton = (Button) window.findViewById(R.id.goCollections);
        goButton.setVisibility(View.VISIBLE);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModelDetailActivity.this, MyFavorActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }

    /**
     * Handles the model detail reply. Code 200 fills the text views, the author avatar and the
     * image list, 10001 shows the update dialog with the returned url, and any other code goes to
     * showErrorCode. Parse or encoding errors are logged and leave the screen as it was.
     */
    AsyncHttpResponseHandler detailHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    // modeInfo arrives as a JSON string rather than an object, so it is parsed a
                    // second time, and the model inside it is parsed the same way.
                    JSONObject modelInfo = new JSONObject(result.getString("modeInfo"));
                    JSONObject model = new JSONObject(modelInfo.getString("model"));
                    modelName = model.getString("title");
                    modelType = model.getString("modelType");
                    // modelType is used only in the share link path, where SketchUp is written as
                    // SU.
                    if (modelType.equals("SketchUp")) {
                        modelType = "SU";
                    }
                    nameView.setText(modelName + "模型 ID:" + model.getString("modelNumber")
                    );
                    styleView.setText(model.getString("style"));
                    timeView.setText(AppDataUtils.formatDate(model.getLong("modelUpTime")));
                    renderView.setText(model.getString("modelRender"));
                    versionView.setText(model.getString("version"));
                    authorView.setText(result.getString("userNikename"));
                    authorId = model.getString("author");
                    // The avatar URL is keyed by the author field and drawn circle-cropped into
                    // headImage.
                    String headString = "https://cloud3d.example/model/getHeader?author=" + model.getString("author");
                    ImageLoader.with(ModelDetailActivity.this).load(
                            headString).
                            apply(ImageOptions.circleCropOptions(new CircleCropTransform())).
                            into(headImage);
                    // Each result adds exactly one entry to vrUrls and one to imageUrls, keeping
                    // them aligned for ModelDetailAdapter and the row click handler. A missing VR
                    // path becomes "noVr", and a missing watermark image falls back to thumbImg.
                    JSONArray results = new JSONArray(modelInfo.getString("results"));
                    for (int j = 0; j < results.length(); j++) {
                        JSONObject image = (JSONObject) results.get(j);
                        String vrString = image.getString("vrPath");
                        // org.json's getString yields the text "null" for a JSON null, hence the
                        // string comparison.
                        if (vrString != null && !vrString.equals("null")) {
                            vrUrls.add(vrString);
                        } else {
                            vrUrls.add("noVr");
                        }
                        String wString = image.getString("watermarkImage");
                        if (wString != null && !wString.equals("null")) {
                            imageUrls.add(wString);
                        } else {
                            imageUrls.add(image.getString("thumbImg"));
                        }
                    }
                    ModelDetailAdapter adapter = new ModelDetailAdapter(ModelDetailActivity.this, imageUrls, vrUrls);
                    detailList.setAdapter(adapter);
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ModelDetailActivity.this, result.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the similar models reply. On code 200 the list is parsed and a fresh
     * SimiModelAdapter is set on the grid, so similarModels matches what the grid click handler
     * indexes.
     */
    AsyncHttpResponseHandler similarHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    JSONArray similarArray = result.getJSONArray("sameModel");
                    similarModels = ApiJsonParser.parseDiscountedModels(similarArray);
                    showSimilarModels(similarModels);
                    similarAdapter.notifyDataSetChanged();
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(ModelDetailActivity.this, result.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Builds a new adapter on each call; similarAdapter stays null until the first successful
     * reply.
     */
    private void showSimilarModels(List<NewModel> models) {
        similarAdapter = new SimiModelAdapter(this, models);
        similarGrid.setAdapter(similarAdapter);
    }

    /**
     * Handles the favorite state reply requested in onStart. Code 200 stores favor and swaps the
     * collect icon: 0 shows the empty icon and any other value the filled one. Unlike
     * detailHandler, code 10001 gets no special case here.
     */
    AsyncHttpResponseHandler favorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    favorState = result.getInt("favor");
                    if (favorState == 0) {
                        collectImage.setImageResource(R.drawable.issuenocollected);
                    } else {
                        collectImage.setImageResource(R.drawable.issuecollected);
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the cancel reply: code 200 clears favorState and the icon without querying the
     * server again.
     */
    AsyncHttpResponseHandler cancelFavorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    favorState = 0;
                    collectImage.setImageResource(R.drawable.issuenocollected);
                    UiMessages.showToast("取消收藏");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the folder list reply: code 200 replaces modelFiles, so the next showFolderPicker
     * lists the new set.
     */
    AsyncHttpResponseHandler filesHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    JSONArray fileArray = result.getJSONArray("data");
                    modelFiles = ApiJsonParser.parseModelFiles(fileArray);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the create folder reply. Code 200 reloads the folder list through getWebFavorites so
     * the new folder appears the next time the picker opens; 201 shows the server's msg text.
     */
    AsyncHttpResponseHandler createFolderHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    modelService.getWebFavorites(modelId, filesHandler);
                    Toast.makeText(ModelDetailActivity.this, "新建成功", Toast.LENGTH_SHORT).show();
                } else if (code == 201) {
                    UiMessages.showToast(result.getString("msg"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the save reply: code 200 marks the model favorited, fills the icon and shows the
     * confirmation dialog.
     */
    AsyncHttpResponseHandler saveFavorHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String response = new String(bytes, "utf-8");
                JSONObject result = new JSONObject(response);
                int code = result.getInt("code");
                if (code == 200) {
                    favorState = 1;
                    collectImage.setImageResource(R.drawable.issuecollected);
                    showFavorSuccessDialog();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
