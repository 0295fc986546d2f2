/*
 * Shows a paged, searchable list of panorama tours with a category filter, and uploads resized
 * images the user picks. onCreate starts three requests at once: the category list, the first page
 * of tours and the user's counters. Each request is answered by one of the
 * AsyncHttpResponseHandler fields below. Those handlers and the listeners share page, pageCount,
 * loading, filtering, keyword and classifyId. A keyword search or filter choice resets page to 1
 * and goes through countHandler, which replaces the list; reaching the list's end calls onLoad,
 * which appends either the next unfiltered page or the next search page. Tapping a row with a
 * viewable status opens PanoDetailActivity on a URL built from the tour id.
 */
package com.obsanex.shinecloudapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.adapter.PanoAdapter;
import com.obsanex.shinecloudapp.entity.PanoEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.PanoFilterAdapter;

import pub.devrel.easypermissions.EasyPermissions;

import share.QQShareListener;

/**
 * Implements the EasyPermissions callbacks, so results forwarded by onRequestPermissionsResult
 * arrive at onPermissionsGranted or onPermissionsDenied.
 */
public class PanosActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {

    EditText searchEdit;
    CustomListView listView;
    ImageButton backButton;
    TextView emptyText;
    ImageView emptyImage;
    ImageView filterButton;
    PopupWindow filterPopup;
    /**
     * Number of pages derived from totalCount; onLoad stops requesting once page passes it.
     */
    int pageCount;
    /**
     * Next page to request, starting at 1; each successful first-page, count or paging response
     * increments it, so after page 1 arrives it holds 2.
     */
    int page;
    /**
     * Never null after onCreate, since it is set to empty there and later only from the edit
     * text's string.
     */
    String keyword;
    /**
     * Selected category id, empty for the all entry at filter index 0; sent with every keyword
     * request.
     */
    String classifyId;
    /**
     * False until a search or filter choice sets it; from then on onLoad pages through the keyword
     * endpoint instead of the plain list, and nothing here sets it back to false.
     */
    boolean filtering;
    /**
     * True while an onLoad request is in flight; the paging handlers clear it on both success and
     * failure, so a duplicate end-of-list trigger gets loadComplete instead of a second request.
     */
    boolean loading;
    /**
     * Tours shown in the list; firstPageHandler and countHandler replace it, the paging handlers
     * append to it.
     */
    List<PanoEntity> panos = new ArrayList<>();
    /**
     * Popup labels: an all entry at index 0 followed by the category names, so popup position p
     * matches classifyIds index p - 1.
     */
    List<String> classifyNames = new ArrayList<>();
    /**
     * Category names without the leading all entry, aligned index for index with classifyIds and
     * handed to PanoAdapter.
     */
    List<String> classifyNameList = new ArrayList<>();
    List<String> classifyIds = new ArrayList<>();
    PanoAdapter adapter;
    CloudApiClient panoService;
    /**
     * Item count from the last first-page or count response, used only to derive pageCount and
     * choose the empty state.
     */
    int totalCount;
    /**
     * Public and static, so the QQ SDK instance created in onCreate is reachable without this
     * activity's instance.
     */
    public static Tencent tencent;
    public String weiboScopes = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * Index of the last chosen popup row, used to re-highlight it when the popup is rebuilt;
     * starts at 0, the all entry.
     */
    private int selectedFilter;
    /**
     * Account uuid taken only from a non-empty first-page response and passed to every
     * PanoAdapter; null until then.
     */
    String userUuid;
    String[] permissions;

    /**
     * Filled by statsHandler and held statically, so they keep their values across instances of
     * this activity.
     */
    public static int shareCount;
    public static int visitCount;
    public static int videoCount;
    public static int copyCount;
    /**
     * Last picked images after scaling to 150x150, stored when their upload starts.
     */
    public static Bitmap avatarBitmap;
    public static Bitmap logoBitmap;

    /**
     * Must run after setContentView and before setListeners, which uses every view found here.
     */
    private void findViews() {
        searchEdit = (EditText) findViewById(R.id.etSearchPano);
        listView = (CustomListView) findViewById(R.id.gvPano);
        backButton = (ImageButton) findViewById(R.id.ibPBack);
        emptyText = (TextView) findViewById(R.id.tvNoPano);
        emptyImage = (ImageView) findViewById(R.id.ivNoPano);
        filterButton = (ImageView) findViewById(R.id.ivPfilter);
    }

    /**
     * Scans the text one char at a time and returns true at the first char, or surrogate pair,
     * that falls in one of the fixed ranges or single values below; onEditorAction uses it to
     * reject a search before any request is sent.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (Character.isHighSurrogate(codePoint)) {
                if (source.length() > 1) {
                    int uc;
                    char low = source.charAt(i + 1);
                    // Combines the high and low surrogate into one supplementary code point with
                    // the UTF-16 decoding formula, then tests it against the range on the next
                    // line.
                    uc = ((codePoint - 55296) * 1024) + (low - 56320) + 65536;
                    if ((uc >= 118784) && (uc <= 128895)) return true;
                }
            } else if ((codePoint >= 8448) && (codePoint <= 10239) && (codePoint != 9787)) {
                return true;
            } else if ((codePoint >= 11013) && (codePoint <= 11015)) {
                return true;
            } else if ((codePoint >= 10548) && (codePoint <= 10549)) {
                return true;
            } else if ((codePoint >= 12951) && (codePoint <= 12953)) {
                return true;
            } else if ((codePoint == 169) || (codePoint == 174) || (codePoint == 12349) ||
                    (codePoint == 12336) || (codePoint == 11093) || (codePoint == 11036) ||
                    (codePoint == 11035) || (codePoint == 11088) || (codePoint == 8986)) {
                return true;
            } else if ((source.length() > 1) && (i < source.length() - 1)) {
                char next = source.charAt(i + 1);
                if (next == 8419) return true;
            }
        }
        return false;
    }

    /**
     * Wires all user interaction; it needs findViews to have run and panoService to be set, both
     * of which onCreate does first.
     */
    private void setListeners() {
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focusability is turned on at click time, before focus is requested and the soft
                // keyboard is shown.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);  //输入框获取焦点
                searchEdit.requestFocus();
                InputMethodManager imm = ((InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(searchEdit, 0);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the icon image before the filter popup opens.
                filterButton.setImageResource(R.drawable.panofilter);
                showFilterPopup(filterButton);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called by the list when it reaches its end; it picks the endpoint by filtering and stops
        // once page exceeds pageCount, so with pageCount 3 and page 4 it only calls loadComplete.
        listView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // A request is already running, so this trigger just ends the list's loading
                // state.
                if (loading) {
                    listView.loadComplete();
                } else {
                    // Set before the request so that further triggers are ignored until a paging
                    // handler clears it.
                    loading = true;
                    if (filtering) {
                        if (page > pageCount) {
                            loading = false;
                            listView.loadComplete();
                        } else {
                            // Keyword paging reuses the current category and keyword, so appended
                            // rows match the list that countHandler built.
                            panoService.listVtoursByTitleKeyword(classifyId, keyword, page, searchPageHandler);
                        }
                    } else {
                        if (page > pageCount) {
                            loading = false;
                            listView.loadComplete();
                        } else {
                            // Plain paging is answered by nextPageHandler, which reads the vtours
                            // array.
                            panoService.listVtours(page, nextPageHandler);
                        }
                    }
                }
            }
        });

        // List positions are one greater than panos indexes, so position 1 maps to panos.get(0).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // status 2, 3 and 4 are the viewable ones
                if ((panos.get(position - 1).getVstatusint() == 2) ||
                        (panos.get(position - 1).getVstatusint() == 3) ||
                        (panos.get(position - 1).getVstatusint() == 4)) {
                    long viewCount = panos.get(position - 1).getVtourViewcount();
                    panos.get(position - 1).setVtourViewcount(viewCount);
                    // The detail screen gets the tour id and a fixed view type in a query string;
                    // isScreen is passed as 0.
                    Intent intent = new Intent(PanosActivity.this, PanoDetailActivity.class);
                    intent.putExtra("isScreen", 0);
                    intent.putExtra("panoDetaiUrl", "https://vr.panohost.example/pano/page/publik/mobilecheckpage?vivi=" + panos.get(position - 1).getvId() + "&viewType=402");
                    startActivity(intent);
                } else {
                    // Any other status only shows a toast and opens nothing.
                    UiMessages.showToast("全景图审核失败或者已删除，不能查看");
                }
            }
        });

        // Starts a new search on the keyboard's search or unspecified action; page and filtering
        // are reset first, so even the empty and emoji branches leave paging at page 1 in keyword
        // mode.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    page = 1;
                    filtering = true;
                    keyword = searchEdit.getText().toString();
                    // Empty input shows a prompt toast, yet still reloads the current category
                    // without a keyword through countHandler.
                    if (keyword.equals("")) {
                        UiMessages.showToast("请输入搜索关键字");
                        panoService.listVtoursByTitleKeyword(classifyId, "", page, countHandler);
                        return false;
                    }

                    // Text with emoji shows the empty state and sends no request.
                    if (containsEmoji(keyword)) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // countHandler replaces the list with the first batch of results and sets
                        // pageCount for later onLoad calls.
                        panoService.listVtoursByTitleKeyword(classifyId, keyword, page, countHandler);
                        hideKeyboard(v);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, PanosActivity.this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The dialog appears only when some permission was permanently denied; other denials pass
        // silently.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PanosActivity.this);
            builder.setTitle("提示").setMessage("权限申请失败，应用需要存储权限，否则无法上传图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's system details page, where the user can grant the storage
                    // permission by hand.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Builds a fresh popup and adapter on each open, so the rows show the current contents of
     * classifyNames, which is empty until classifyHandler has run.
     */
    private void showFilterPopup(View anchor) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.pop_pano_filter, null);
        ListView filterList = (ListView) view.findViewById(R.id.lvPanofilter);
        PanoFilterAdapter adapter = new PanoFilterAdapter(this, classifyNames);
        filterList.setAdapter(adapter);
        // Restores the highlight of the previous choice.
        adapter.setSelectedPosition(selectedFilter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                selectedFilter = position;
                adapter.notifyDataSetChanged();
                page = 1;
                filtering = true;
                // Row 0 is the all entry and clears the category; other rows map to classifyIds at
                // position - 1, so row 2 uses classifyIds.get(1).
                if (position == 0) {
                    classifyId = "";
                    panoService.listVtoursByTitleKeyword("", keyword, (page = 1), countHandler);
                } else {
                    classifyId = classifyIds.get(position - 1);
                    panoService.listVtoursByTitleKeyword(classifyId, keyword, page, countHandler);
                }
                // The popup closes right after the request starts; the result arrives later in
                // countHandler.
                filterPopup.dismiss();
            }
        });
        // A focusable popup, as wide as its parent and as tall as its content, shown below the
        // filter icon.
        filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.showAsDropDown(anchor);
    }

    /**
     * Order matters here: the layout is set before findViews, keyword and classifyId are set to
     * empty before any listener can send them, and setListeners runs last, after panoService
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        setContentView(R.layout.activity_panos);
        keyword = "";
        classifyId = "";
        findViews();
        panoService = CloudApiClient.getInstance();
        panoService.setTransparentStatusBar(this);
        // Creates the shared QQ SDK instance with the application context and marks the SDK's
        // permission as granted.
        tencent=Tencent.createInstance("YOUR_QQ_APP_ID",MyApplication.getInstance());
        Tencent.setIsPermissionGranted(true);
        // The first request asks for page 1; firstPageHandler moves page to 2 on success.
        page = 1;
        // These three requests run at the same time, and their responses may arrive in any order.
        panoService.getPanoClassify(classifyHandler);
        panoService.listVtours(page, firstPageHandler);
        panoService.getVtUserPermissions(statsHandler);
        setListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of 0 is Activity.RESULT_CANCELED; it shows a cancel toast and skips every
        // branch below, while the other branches are chosen by requestCode.
        if (resultCode == 0) {
            Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
        } else {
            // QQ share request
            if (requestCode == 10103) {
                // Hands the QQ result to the SDK, which reports it to a new QQShareListener.
                Tencent.onActivityResultData(requestCode,resultCode,data,new QQShareListener());
            } else if (requestCode == 200) {
                try {
                    // Loads the picked image from the returned content URI, stretches it to
                    // 150x150 without keeping its aspect ratio, and uploads it as a Base64 PNG;
                    // the reply goes to wxHandler.
                    avatarBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    //压缩图片
                    avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, 150, 150, true);
                    panoService.uploadWechatQrCode(encodeBitmap(avatarBitmap), wxHandler);
                } catch (IOException e) {
                    // A failed read only prints the stack trace, and no upload starts.
                    e.printStackTrace();
                }
            } else if (requestCode == 300) {
                try {
                    logoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    //压缩图片
                    logoBitmap = Bitmap.createScaledBitmap(logoBitmap, 150, 150, true);
                    // Same flow as the 200 branch, but the reply goes to logoHandler.
                    panoService.uploadPanoLogo(encodeBitmap(logoBitmap), logoHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 16061) {
                Toast.makeText(this, "需要打开相机和存储权限", Toast.LENGTH_SHORT).show();
            }
        }
        // super is called on every path, including the cancel case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new adapter over the given list, the category lists and userUuid, replacing
     * whatever the list showed; the paging handlers refresh this adapter instead of rebuilding it.
     */
    private void showPanos(List<PanoEntity> panos) {
        adapter = new PanoAdapter(this, panos, classifyIds, classifyNameList, userUuid);
        listView.setAdapter(adapter);
    }

    /**
     * Compresses the bitmap to PNG bytes in memory, then encodes them as a Base64 string in
     * DEFAULT mode, the form both uploads send.
     */
    public static String encodeBitmap(Bitmap b) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bs = bos.toByteArray();
        return Base64.encodeToString(bs, Base64.DEFAULT);
    }

    /**
     * Like every handler here, it decodes the body as UTF-8, parses it as JSON and treats only
     * code 200 as success, logging parse errors; on success it broadcasts action android.wx with
     * the integer from data, and other codes show an error message.
     */
    AsyncHttpResponseHandler wxHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    Intent intent = new Intent();
                    intent.setAction("android.wx");
                    intent.putExtra("wx", json.getInt("data"));
                    sendBroadcast(intent);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A transport failure only shows the slow-network toast.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the logo upload reply the same way, broadcasting action android.logo with the
     * integer under extra logo.
     */
    AsyncHttpResponseHandler logoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    Intent intent = new Intent();
                    intent.setAction("android.logo");
                    intent.putExtra("logo", json.getInt("data"));
                    sendBroadcast(intent);
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Reads the data field as a JSON string and fills the four static counters from it; on a
     * non-200 code they keep their previous values, 0 until the first success.
     */
    AsyncHttpResponseHandler statsHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    JSONObject object = new JSONObject(json.getString("data"));
                    shareCount = object.getInt("share");
                    visitCount = object.getInt("visit");
                    videoCount = object.getInt("video");
                    copyCount = object.getInt("copy");
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Handles the first unfiltered page: advances page, derives pageCount at 10 items per page,
     * then either shows the empty state or replaces panos and builds the adapter.
     */
    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    // page moves on before the rest is parsed, so it still reaches 2 if a later
                    // field is missing.
                    page++;
                    JSONObject object = new JSONObject(json.getString("data"));
                    totalCount = object.getInt("totalCount");
                    // Rounds up: 30 items give 3 pages, 31 give 4.
                    if (totalCount % 10 == 0) {
                        pageCount = totalCount / 10;
                    } else {
                        pageCount = totalCount / 10 + 1;
                    }
                    // With zero tours the list is hidden and userUuid stays unset.
                    if (totalCount == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        JSONArray vtours = object.getJSONArray("vtours");
                        // userUuid is set before showPanos, which passes it to the adapter.
                        userUuid = object.getJSONObject("userAccount").getString("u_uuid");
                        panos = ApiJsonParser.parsePanoEntities(vtours);
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        showPanos(panos);
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Appends one unfiltered page to panos and refreshes the adapter that showPanos created;
     * loading is cleared in finally, so every outcome, including a parse error, lets onLoad run
     * again.
     */
    AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    // page advances only on code 200, so a rejected page is asked for again on the
                    // next onLoad.
                    page++;
                    JSONObject object = new JSONObject(json.getString("data"));
                    JSONArray vtours = object.getJSONArray("vtours");
                    panos.addAll(ApiJsonParser.parsePanoEntities(vtours));
                    adapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            } finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            // Cleared here as well, since a failure never reaches onSuccess's finally block.
            loading = false;
        }
    };

    /**
     * Same as nextPageHandler for keyword paging, except the tours sit in an array also named data
     * inside the data object.
     */
    AsyncHttpResponseHandler searchPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    page++;
                    JSONObject object = new JSONObject(json.getString("data"));
                    JSONArray vtours = object.getJSONArray("data");
                    panos.addAll(ApiJsonParser.parsePanoEntities(vtours));
                    adapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            } finally {
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            loading = false;
        }
    };

    /**
     * Starts a new keyword or category result: page becomes 2, pageCount is derived at 100 per
     * page, and panos is replaced by the first batch and shown through a new adapter.
     */
    AsyncHttpResponseHandler countHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    page++;
                    JSONObject object = new JSONObject(json.getString("data"));
                    totalCount = object.getInt("count");
                    // Rounds up at 100 per page: 250 matches give 3 pages, 200 give 2.
                    if (totalCount % 100 == 0) {
                        pageCount = totalCount / 100;
                    } else {
                        pageCount = totalCount / 100 + 1;
                    }
                    // No matches hides the list; panos and the adapter keep the previous results.
                    if (totalCount == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        JSONArray data = object.getJSONArray("data");
                        panos = ApiJsonParser.parsePanoEntities(data);
                        showPanos(panos);
                        // With 100 or fewer matches pageCount is 1, so the list's loading state
                        // ends at once; 80 matches give pageCount 1 and page 2, and onLoad will
                        // not request more.
                        if (totalCount <= 100) {
                            listView.loadComplete();
                        }
                    }
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Fills the category lists from the response, appending without clearing; all three follow
     * server order, so index i of classifyNameList and classifyIds describes the same category.
     */
    AsyncHttpResponseHandler classifyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String msg = new String(responseBody, "utf-8");
                JSONObject json = new JSONObject(msg);
                int code = json.getInt("code");
                if (code == 200) {
                    JSONArray classifies = json.getJSONArray("data");
                    // An empty category list still adds the all entry, so popup row 0 exists
                    // whenever the request succeeded.
                    if (classifies.length() == 0) {
                        classifyNames.add("全部");
                    } else {
                        classifyNames.add("全部");
                        for (int i = 0; i < classifies.length(); i++) {
                            JSONObject classify = (JSONObject) classifies.get(i);
                            classifyNames.add(classify.getString("classifyName"));
                            classifyNameList.add(classify.getString("classifyName"));
                        }
                        for (int i = 0; i < classifies.length(); i++) {
                            JSONObject classify = (JSONObject) classifies.get(i);
                            classifyIds.add(classify.getString("id"));
                        }
                    }

                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException ex) {
                ExceptionLogger.printEncodingException(ex);
            } catch (Exception ex) {
                ExceptionLogger.printException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Hides the soft keyboard for the window of the given view; HIDE_NOT_ALWAYS hides it unless it
     * was shown with SHOW_FORCED, and the click listener shows it with flag 0.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
