/*
 * Runs the app's main screen: a bottom bar of five tabs, each switching among five fragments that
 * stay added to one container and are only hidden or shown. onCreate builds the views, shows the
 * recommend fragment, and sends several requests through the shared CloudApiClient, each with its
 * own response handler. Every handler decodes the body as UTF-8 JSON with a "code" and a "data"
 * field, acts only when code is 200, passes any other code to UiMessages.showErrorCode, and logs
 * parse failures. The message handler's response triggers the VIP-popup and ad requests, so those
 * dialogs follow the unread-message check. Tab state lives in fragments, selectedIndex and
 * shownIndex, which onClick and selectFragment both update.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.obsanex.shinecloudapp.MyApplication;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;
import com.obsanex.shinecloudapp.fragment.MaterialFragment;
import com.obsanex.shinecloudapp.fragment.MyFragment;
import com.obsanex.shinecloudapp.fragment.RecommendFragment;
import com.obsanex.shinecloudapp.fragment.StudyFragment;
import com.obsanex.shinecloudapp.fragment.TaskFragment;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.adapter.NoticeAdapter;
import app.util.ApiJsonParser;
import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends FragmentActivity implements OnClickListener, EasyPermissions.PermissionCallbacks{

    /**
     * Static, so its value is shared across instances; onCreate sets it to "article" and
     * selectFragment replaces it when the study tab is chosen.
     */
    public static String currentArticle;
    /**
     * Set once, when the class loads; saveHeadImage appends "head.jpg" to it directly, with no
     * separator added.
     */
    public static String storageDir = Environment.getExternalStorageDirectory() + "/AppFiles/" + CloudApiClient.photoDirName;
    CloudApiClient cloudService;
    /**
     * Assigned in onCreate before any request is sent, so handlers that read it find it set;
     * loginHandler fetches it again before writing.
     */
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    // 底部 5 个 Tab
    private LinearLayout studyTab, homeTab, taskTab, materialTab, myTab;
    /**
     * Each tab has an icon and a label: resetTabs puts every one in the unselected state, and
     * onClick or selectFragment then highlights one.
     */
    private ImageView studyIcon, homeIcon, taskIcon, materialIcon, myIcon;
    private TextView studyLabel, homeLabel, taskLabel, materialLabel, myLabel;
    /*对应 Tab 的 5 个 Fragment */
    private StudyFragment studyFragment;
    /**
     * Created once in initViews and kept for the life of the activity; switching tabs hides and
     * shows them instead of replacing them.
     */
    private RecommendFragment recommendFragment;
    private MaterialFragment materialFragment;
    private TaskFragment taskFragment;
    private MyFragment myFragment;

    /**
     * Index into fragments of the tab just chosen; it is 0 until a tab is picked, which matches
     * the home fragment shown first.
     */
    int selectedIndex;
    /**
     * The array order differs from the tab order on screen: 0 recommend (home), 1 study, 2 task, 3
     * material, 4 my. onClick and selectFragment map each tab id to these indexes.
     */
    Fragment [] fragments = new Fragment[5];
    /**
     * Index of the fragment that is visible now; it starts at 0 because initViews adds and shows
     * the recommend fragment.
     */
    int shownIndex = 0;

    List<TicketEntity> tickets = new ArrayList<TicketEntity>();
    /**
     * Replaced, or added to, by messageHandler before showNoReadMsgDialog builds its list from it.
     */
    List<UserMsgEntity> unreadMessages = new ArrayList<UserMsgEntity>();

    /**
     * Turns a Base64 text into an image: Base64.DEFAULT decodes it to bytes, and BitmapFactory
     * builds a bitmap from the whole array. decodeByteArray returns null when the bytes are not an
     * image it can read, and malformed Base64 makes the decode throw.
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {
        byte[] decModelByteArray = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap modelBitmap = BitmapFactory.decodeByteArray(decModelByteArray, 0, decModelByteArray.length);

        return modelBitmap;
    }

    /**
     * Receives the avatar response: when "data" holds a non-empty Base64 string, it is decoded and
     * written to the SD card as head.jpg.
     */
    AsyncHttpResponseHandler avatarHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] resourceData) {
            try {
                String adJson = new String(resourceData, "utf-8");
                JSONObject jsonObject = new JSONObject(adJson);
                int  adStatusCode = jsonObject.getInt("code");
                if (adStatusCode == 200) {
                    String imageResponse = jsonObject.getString("data");
                    // An empty "data" means no image, so nothing is written and the old head.jpg,
                    // if any, stays.
                    if(imageResponse != null && !imageResponse.equals("")){
                        Bitmap headPortrait = decodeBase64Bitmap(imageResponse);
                        // Any exception thrown while decoding or saving, including the
                        // RuntimeException that saveHeadImage throws on an IOException, ends in
                        // the generic catch below.
                        saveHeadImage(headPortrait);
                    }
                }else{
                    UiMessages.showErrorCode(adStatusCode);
                }

            }catch(JSONException jex) {
                ExceptionLogger.printJsonException(jex);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Every handler here treats a transport failure the same way: it only shows the
            // slow-network toast.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Receives the VIP-popup response; "data" is read as an int, and the dialog opens only when it
     * equals 1.
     */
    AsyncHttpResponseHandler vipUpdateHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String vipUpdateJson = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(vipUpdateJson);
                int  adStatusCode = jsonObject.getInt("code");
                if(adStatusCode == 200) {
                    // getInt throws when "data" is missing or not a number; that JSONException is
                    // logged and no dialog opens.
                    int isUpDialogShow = jsonObject.getInt("data");
                    if(isUpDialogShow == 1){
                        showVipUpdateDialog();
                    }

                }else{
                    UiMessages.showErrorCode(adStatusCode);
                }

            }catch(JSONException jex) {
                ExceptionLogger.printJsonException(jex);

            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Receives the result of updateUidPassword sent from the registration dialog; on success the
     * new name and token become the saved login.
     */
    AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String userMessage = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(userMessage);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    String userMsg = jsonObject.getString("data");
                    // "data" holds a nested JSON object as text, so it is parsed a second time to
                    // read userName and token.
                    JSONObject jsonObj = new JSONObject(userMsg);
                    String userName = jsonObj.getString("userName");
                    String token = jsonObj.getString("token");
                    //本地存储用户信息
                    userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
                    prefsEditor = userPrefs.edit();
                    prefsEditor.putString("USER_NAME", userName);
                    prefsEditor.putString("TOKEN", token);
                    // Setting the flag to "false" keeps onCreate from showing the registration
                    // dialog again on later starts.
                    prefsEditor.putString("newUserFlag", "false");
                    // commit writes synchronously, so the new values are on disk before
                    // reloadUserInfo runs on the next line.
                    prefsEditor.commit();
                    cloudService.reloadUserInfo();
                } else {
                    // On failure "data" carries the message shown to the user, not an object.
                    Toast.makeText(MainActivity.this, jsonObject.getString("data"),
                            Toast.LENGTH_LONG).show();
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
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Receives the ad list and shows one entry, chosen at random, in a dialog; no dialog opens
     * when "count" is 0.
     */
    AsyncHttpResponseHandler adHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String adJson = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(adJson);
                int  adStatusCode = jsonObject.getInt("code");
                if(adStatusCode == 200) {
                    String adJsonObj = jsonObject.getString("data");
                    JSONObject adJsonObject = new JSONObject(adJsonObj);
                    // The decision rests on "count", not on the length of "messList".
                    int count = adJsonObject.getInt("count");
                    if(count != 0){
                        JSONArray adJsonArray = adJsonObject.getJSONArray("messList");
                        Random rand = new Random();
                        // nextInt(n) yields 0 to n-1; with three entries the index is 0, 1 or 2.
                        // If count is non-zero but the list is empty, nextInt(0) throws, and the
                        // generic catch logs it without a dialog.
                        int randIndex = rand.nextInt((adJsonArray.length()));
                        JSONObject adMaterial = (JSONObject) adJsonArray.get(randIndex);
                        String uuid = adMaterial.getString("mUuid");
                        String title = adMaterial.getString("mTitle");
                        String content = adMaterial.getString("content");
                        String materialLink = adMaterial.getString("mLink");
                        // mUuid becomes the id sent back by saveOperationRecord when the dialog's
                        // close icon or button is tapped.
                        showAdDialog(uuid, title, content, materialLink);


                    }

                }else{
                    UiMessages.showErrorCode(adStatusCode);
                }

            }catch(JSONException jex) {
                ExceptionLogger.printJsonException(jex);

            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Receives the acknowledgement for saveOperationRecord; success is silent, and only a non-200
     * code is reported.
     */
    AsyncHttpResponseHandler adClickHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String amtSetResponse = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(amtSetResponse);
                int  ackStatusCode = jsonObject.getInt("code");
                if(ackStatusCode != 200) {
                    UiMessages.showErrorCode(ackStatusCode);
                }

            }catch(JSONException jex) {
                ExceptionLogger.printJsonException(jex);

            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Receives the public-message response and builds unreadMessages from two lists: entries from
     * "infoList" are parsed with type 0 and those from "feedbackList" with type 1, info entries
     * first.
     */
    AsyncHttpResponseHandler messageHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String messageJson = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(messageJson);

                int  adStatusCode = jsonObject.getInt("code");
                if (adStatusCode == 200) {
                    JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                    // An infoNum of 0 skips the list parsing and the dialog, but the finally block
                    // still sends the follow-up requests.
                    int infoNum = jsonData.getInt("infoNum");
                    if(infoNum != 0){
                        // A JSON null value comes back from getString as the text "null", so the
                        // text comparison is what tells an absent list from a real one.
                        if(jsonData.getString("infoList") == null || jsonData.getString("infoList").equals("null")){
                            if (jsonData.getString("feedbackList") != null && !jsonData.getString("feedbackList").equals("null")) {
                                JSONObject feedbackList = jsonData.getJSONObject("feedbackList");
                                if (feedbackList.getString("data") != null && !feedbackList.getString("data").equals("null")) {
                                    JSONArray messData = feedbackList.getJSONArray("data");
                                    unreadMessages = ApiJsonParser.parseUserMessagesByType(1, messData);
                                }

                            }
                        }else{
                            // Example: infoList with two entries and feedbackList with one gives
                            // three messages, the two info entries first, because the feedback
                            // list is appended with addAll.
                            JSONObject messInfo = jsonData.getJSONObject("infoList");
                            if (messInfo.getString("data") != null && !messInfo.getString("data").equals("null")) {
                                JSONArray messArray = messInfo.getJSONArray("data");
                                unreadMessages = ApiJsonParser.parseUserMessagesByType(0, messArray);
                                if (jsonData.getString("feedbackList") != null && !jsonData.getString("feedbackList").equals("null")) {
                                    JSONObject jsonDataMess = jsonData.getJSONObject("feedbackList");
                                    if (jsonDataMess.getString("data") != null && !jsonDataMess.getString("data").equals("null")) {
                                        JSONArray messDataArray = jsonDataMess.getJSONArray("data");
                                        List<UserMsgEntity> feedBackList = ApiJsonParser.parseUserMessagesByType(1, messDataArray);
                                        unreadMessages.addAll(feedBackList);
                                    }
                                }
                            } else {
                                // infoList is present but its "data" is null, so only feedback
                                // entries of type 1 are kept.
                                if (jsonData.getString("feedbackList") != null && !jsonData.getString("feedbackList").equals("null")) {
                                    JSONObject feedbackList = jsonData.getJSONObject("feedbackList");
                                    if (feedbackList.getString("data") != null && !feedbackList.getString("data").equals("null")) {
                                        JSONArray messData = feedbackList.getJSONArray("data");
                                        unreadMessages = ApiJsonParser.parseUserMessagesByType(1, messData);
                                    }

                                }
                            }
                        }

                        // Runs for every non-zero infoNum, even when no list was found; the dialog
                        // then shows whatever unreadMessages already held, empty on first use.
                        showNoReadMsgDialog();

                    }

                }else{
                    UiMessages.showErrorCode(adStatusCode);
                }

            }catch(JSONException jex) {
                ExceptionLogger.printJsonException(jex);

            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally{
                // The finally block runs after success, error code or parse failure alike, so the
                // VIP-popup and ad requests always follow a received message response.
                cloudService.getDownPopup(vipUpdateHandler);
                cloudService.selectMessages(adHandler);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
            long currentTime = System.currentTimeMillis();
            long cTimeStamp = userPrefs.getLong("c_timestamp",0);
            // A failed message request still asks for the VIP popup but not for an ad.
            cloudService.getDownPopup(vipUpdateHandler);
        }
    };

    /**
     * Receives the result of saveRegistration; only a non-200 code is reported, and success
     * changes nothing.
     */
    AsyncHttpResponseHandler codeCheckHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String campusCheckInfo = new String(responseBody, "utf-8");
                JSONObject jsonObject = new JSONObject(campusCheckInfo);
                int  adStatusCode = jsonObject.getInt("code");
                if (adStatusCode != 200) {
                    UiMessages.showErrorCode(adStatusCode);
                }

            }catch(JSONException jex) {
                ExceptionLogger.printJsonException(jex);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            UiMessages.showSlowNetworkToast();
        }
    };

    /* 点击事件*/
    private void setClickListeners() {
        // All five tabs share this activity's onClick, which tells them apart by view id.
        studyTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);
        materialTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
    }

    /* 初始化 Views */
    private void initViews() {
        // Tab 的 LinearLayout
        studyTab = (LinearLayout) findViewById(R.id.ll_study);
        // These lookups must run after setContentView in onCreate, and before setClickListeners,
        // which uses these fields.
        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        taskTab = (LinearLayout) findViewById(R.id.ll_task);
        materialTab = (LinearLayout) findViewById(R.id.ll_material);
        myTab = (LinearLayout) findViewById(R.id.ll_my);

        // Tab 的 ImageView
        studyIcon = (ImageView) findViewById(R.id.iv_study);
        homeIcon = (ImageView) findViewById(R.id.iv_home);
        taskIcon = (ImageView) findViewById(R.id.iv_task);
        materialIcon = (ImageView) findViewById(R.id.iv_material);
        myIcon = (ImageView) findViewById(R.id.iv_my);

        // Tab 的 TextView
        studyLabel = (TextView) findViewById(R.id.tv_study);
        homeLabel = (TextView) findViewById(R.id.tv_home);
        taskLabel = (TextView) findViewById(R.id.tv_task);
        materialLabel = (TextView) findViewById(R.id.tv_material);
        myLabel = (TextView) findViewById(R.id.tv_my);

        // 初始化 5 个 Fragment
        studyFragment = new StudyFragment();
        // Each fragment is created once here; onClick adds the others to the container the first
        // time they are chosen.
        recommendFragment = new RecommendFragment();
        taskFragment = new TaskFragment();
        materialFragment = new MaterialFragment();
        myFragment = new MyFragment();

        // 将五个Fragment放进Fragments列表
        fragments[0] = recommendFragment;
        fragments[1] = studyFragment;
        fragments[2] = taskFragment;
        fragments[3] = materialFragment;
        fragments[4] = myFragment;

        // 默认添加首页 Fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only the home fragment is added now, so the others are not created in the container
        // until their tab is first chosen.
        ft.add(R.id.fragment_container, recommendFragment);
        ft.show(recommendFragment);
        ft.commit();

        // 默认选中首页 tab
        homeIcon.setImageResource(R.mipmap.home2);
        // The home tab starts highlighted to match the fragment just shown and shownIndex 0.
        homeLabel.setTextColor(0xFF222222);
    }

    /* 将所有 Tab 的图片和文本重置为未选中状态 */
    private void resetTabs() {
        // Called before highlighting a tab, so that exactly one tab looks selected afterwards.
        studyIcon.setImageResource(R.mipmap.study1);
        homeIcon.setImageResource(R.mipmap.home1);
        taskIcon.setImageResource(R.mipmap.render1);
        materialIcon.setImageResource(R.mipmap.material1);
        myIcon.setImageResource(R.mipmap.my1);

        studyLabel.setTextColor(0xFF666666);
        homeLabel.setTextColor(0xFF666666);
        taskLabel.setTextColor(0xFF666666);
        materialLabel.setTextColor(0xFF666666);
        myLabel.setTextColor(0xFF666666);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the fixed storageDir path, replacing any
     * earlier file.
     */
    private void saveHeadImage(Bitmap bm) {
        // When external storage is not mounted, the method returns and nothing is written.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//检测sd是否可用
            return;
        File file= new File(storageDir + "head.jpg");
        try {
            FileOutputStream outStream=new FileOutputStream(file);
            //压缩并写入图片
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            // A missing directory surfaces as FileNotFoundException and is only printed, while any
            // other IOException is rethrown as a RuntimeException, which the caller's generic
            // catch receives.
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Shows one ad in a custom dialog and reports which way it was closed: the close icon passes 2
     * to saveOperationRecord and the button passes 1, with adClickHandler receiving both replies.
     */
    private void showAdDialog(final String adId, String adTitle, String adContent, final String adLink){
        final AlertDialog adDialog = new AlertDialog.Builder(MainActivity.this,R.style.AlertDialogStyle).create();
        // show() runs first so the layout set on the window afterwards replaces the content the
        // dialog installs when shown; the same order is used in every custom dialog here.
        adDialog.show();

        Window window = adDialog.getWindow();
        window.setContentView(R.layout.dialog_get_adlink);

        // WRAP_CONTENT width plus centered gravity sizes the dialog to its layout instead of the
        // theme's default width.
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        ImageView popUpClose = (ImageView) window.findViewById(R.id.ivAdClose);
        TextView tvAdTitle = (TextView) window.findViewById(R.id.tvAdTitle);
        tvAdTitle.setText(adTitle);
        TextView tvAdContent = (TextView) window.findViewById(R.id.tvAdContent);
        tvAdContent.setText(adContent);
        Button adPopUp = (Button) window.findViewById(R.id.btnAd);

        popUpClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudService.saveOperationRecord(adId, 2, adClickHandler);
                adDialog.cancel();
            }
        });

        adPopUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudService.saveOperationRecord(adId, 1, adClickHandler);
                // An empty link opens a fixed fallback address in the browser; either branch then
                // closes the dialog.
                if(adLink.equals("")){
                    Uri uri = Uri.parse("https://www.example");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    adDialog.cancel();
                }else{
                    Uri uri = Uri.parse(adLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    adDialog.cancel();
                }
            }
        });

    }

    /**
     * Shows the VIP-update layout with a single button that closes it; nothing else happens on the
     * tap.
     */
    private void showVipUpdateDialog(){
        final AlertDialog updateDialog = new AlertDialog.Builder(this,R.style.AlertDialogStyle).create();
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.dialog_vip_update);

        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        Button popUp = (Button) window.findViewById(R.id.btnPopUp);

        popUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.cancel();
            }
        });
    }
    /**
     * Lists unreadMessages in a dialog, with a close area and a button that opens MsgActivity and
     * closes the dialog.
     */
    private void showNoReadMsgDialog(){
        final AlertDialog messageDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        messageDialog.show();

        Window window = messageDialog.getWindow();
        window.setContentView(R.layout.dialog_noread_msg);

        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        ListView lvNoReadMsg = (ListView) window.findViewById(R.id.lvNoReadMsg);
        // The adapter is given the list as it is now; later replacement of unreadMessages by
        // messageHandler does not reach this dialog.
        NoticeAdapter noReadMsg = new NoticeAdapter(MainActivity.this, unreadMessages);
        lvNoReadMsg.setAdapter(noReadMsg);
        Button btnGetMoreMsg = (Button) window.findViewById(R.id.btnGetMoreMsg) ;
        RelativeLayout rlClose = (RelativeLayout) window.findViewById(R.id.rlClose1);

        rlClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.cancel();
            }
        });

        btnGetMoreMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MsgActivity.class);
                startActivity(intent);
                messageDialog.cancel();
            }
        });
    }
    /**
     * Collects a user name and a password typed twice for a new user; when all checks pass it
     * sends updateUidPassword, whose reply loginHandler handles, and closes the dialog.
     */
    private void showNoRegisterDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_noregister);

        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        final EditText etDailogUser = (EditText) window.findViewById(R.id.etDailogUser);
        final EditText etDailogPwd = (EditText) window.findViewById(R.id.etDailogPwd);
        final EditText etDailogRepwd = (EditText) window.findViewById(R.id.etDailogRePwd);
        Button btnSaveUserMsg = (Button) window.findViewById(R.id.btnSaveUserMsg);
        final TextView tvHintMsg = (TextView) window.findViewById(R.id.tvHintMsg);
        final TextView tvDailogErrMsg = (TextView) window.findViewById(R.id.tvDialogErrMsg);
        final TextView tvDialogService = (TextView) window.findViewById(R.id.tvDialogService);
        // Html.fromHtml renders the font tag, so only the trailing words appear in the darker
        // color.
        tvDialogService.setText(Html.fromHtml("本平台始终为您提供7*24小时人工在线客服，若您在使用本平台的过程中发生问题，请及时<font color='"
                + "#222222" + "'>联系客服</font>"));

        //强制弹出键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        etDailogUser.setFocusable(true);
        etDailogUser.setFocusableInTouchMode(true);
        etDailogUser.setFocusable(true);
        etDailogUser.requestFocus();
        // Clearing FLAG_ALT_FOCUSABLE_IM just above lets the field in this dialog take input, and
        // after requestFocus the keyboard is asked for directly.
        InputMethodManager imm = (InputMethodManager) etDailogUser.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etDailogUser, 0);

        etDailogUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint stays visible while the text does not match usernamePattern and is
                // hidden once it matches; after clearing the field it keeps its last state.
                if(s.length() > 0){
                    tvHintMsg.setVisibility(View.VISIBLE);
                    if(s.toString().matches(AppDataUtils.usernamePattern )){
                        tvHintMsg.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

        tvDialogService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://static.example/html/service.html?type="+"app");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        btnSaveUserMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName = etDailogUser.getText().toString();
                String pwd = etDailogPwd.getText().toString();
                String rePwd = etDailogRepwd.getText().toString();
                // Checks run in order, user name, password pattern, then the repeat match, and
                // only the first failing check's message is shown.
                if(userName.equals("") || !userName.matches(AppDataUtils.usernamePattern)){
                    tvDailogErrMsg.setVisibility(View.VISIBLE);
                    tvDailogErrMsg.setText("请输入正确格式的用户名");
                }else if(pwd.equals("") || !pwd.matches(AppDataUtils.passwordPattern)){
                    tvDailogErrMsg.setVisibility(View.VISIBLE);
                    tvDailogErrMsg.setText("请输入长度为6-16位，必须包含数字，字母，英文符号中至少两种");
                }else{
                    if(!pwd.equals(rePwd)){
                        tvDailogErrMsg.setVisibility(View.VISIBLE);
                        tvDailogErrMsg.setText("两次输入密码不一致");
                    }else{
                        tvDailogErrMsg.setVisibility(View.INVISIBLE);
                        // The dialog closes as soon as the request is sent; success or failure is
                        // reported later by loginHandler.
                        cloudService.updateUidPassword(userName, pwd, loginHandler);
                        dialog.cancel();
                    }
                }
            }
        });
    }

    /**
     * EasyPermissions calls this after a grant, and nothing is done.
     */
    @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Two denied permissions lead to the storage message and a saved isPerssion false under
        // "perssion"; any other count shows the storage-and-camera message and saves nothing.
        if(perms.size() == 2){
            SharedPreferences perssions =
                    getSharedPreferences("perssion", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = perssions.edit();
            editor.putBoolean("isPerssion", false);
            editor.commit();
            // The positive button opens this app's system settings page so the permission can be
            // granted there; the negative one only closes the alert.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("权限申请失败，应用需要存储权限，否则头像无法加载将无法使用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("权限申请失败，应用需要存储权限和相机权限，否则无法使用相机和访问相册")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    /**
     * Handles taps on all five tabs: it resets every tab, highlights the tapped one, then switches
     * the visible fragment if the index changed.
     */
    @Override
    public void onClick(View v) {
        // 重置图片和文本的状态
        resetTabs();

        // Tab ids map to array indexes, not screen order: home 0, study 1, task 2, material 3, my
        // 4.
        switch (v.getId()) {
            case R.id.ll_study:
                studyIcon.setImageResource(R.mipmap.study2);
                studyLabel.setTextColor(0xFF222222);
                selectedIndex = 1;
                break;

            case R.id.ll_home:
                homeIcon.setImageResource(R.mipmap.home2);
                homeLabel.setTextColor(0xFF222222);
                selectedIndex = 0;
                break;

            case R.id.ll_task:
                taskIcon.setImageResource(R.mipmap.render2);
                taskLabel.setTextColor(0xFF222222);
                selectedIndex = 2;
                break;

            case R.id.ll_material:
                materialIcon.setImageResource(R.mipmap.material2);
                materialLabel.setTextColor(0xFF222222);
                selectedIndex = 3;
                break;
            case R.id.ll_my:
                myIcon.setImageResource(R.mipmap.my2);
                myLabel.setTextColor(0xFF222222);
                selectedIndex = 4;
                break;

        }
        // Tapping the tab already shown leaves the fragments unchanged. Example: from home (0),
        // tapping task sets 2; taskFragment is added on first use, recommendFragment is hidden and
        // taskFragment shown.
        if(selectedIndex != shownIndex){
            Fragment to = fragments[selectedIndex];
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A fragment is added only once; later switches only hide and show, so each fragment
            // keeps its views and state.
            if(!to.isAdded()){
                ft.add(R.id.fragment_container, to);
            }
            ft.hide(fragments[shownIndex]);
            ft.show(to);
            ft.commit();
            // Updated after commit so the next switch hides the fragment now on screen.
            shownIndex = selectedIndex;
        }
    }

    /* 初始化 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views before listeners, and prefs and cloudService set before
        // requests go out, since the handlers read both.
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);

        // Resets the shared article value on each creation, before any tab is chosen.
        currentArticle = "article";
        initViews();
        setClickListeners();

        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        cloudService = CloudApiClient.getInstance();
        Intent getIntent= getIntent();
        String comment =getIntent.getStringExtra("comment");

        String newUserFlag = userPrefs.getString("newUserFlag", "");


        // A "JumpToCouponPage" extra opens TicketListActivity on top right away, while the
        // requests below still go out.
        if(comment.equals("JumpToCouponPage")) {
            startActivity(new Intent(MainActivity.this, TicketListActivity.class));
        }

        cloudService.setTransparentStatusBar(this);
        // The requests below run asynchronously, so their replies may arrive in any order and
        // their dialogs may stack.
        cloudService.saveRegistration(1, codeCheckHandler);
        // This reply also triggers the VIP-popup and ad requests, so those are not sent here.
        cloudService.getPublicMessages(messageHandler);
        // Shown only when newUserFlag is "true"; loginHandler later sets it to "false".
        if(newUserFlag.equals("true")){
        showNoRegisterDialog();
        }
        // The reply writes the avatar to storageDir as head.jpg.
        cloudService.getJobHeadPortrait(avatarHandler);
    }
    /*
        交由 EasyPermissions 处理权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions receives the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Switches tabs from code; the id string chooses study, task or material, and only the study
     * case stores the given title in currentArticle.
     */
    public void selectFragment(String iptArticileTitle, String iptFragmentId) {
        // 取消首页 tab 的选中状态
        homeIcon.setImageResource(R.mipmap.home1);
        // Unlike onClick, only the home tab is reset here; the other tabs keep their current look.
        homeLabel.setTextColor(0xFF666666);

        // An id that matches no case changes no highlight and keeps the previous selectedIndex.
        switch (iptFragmentId) {
            case "studyfragment":
                currentArticle = iptArticileTitle;
                studyIcon.setImageResource(R.mipmap.study2);
                studyLabel.setTextColor(0xFF222222);
                selectedIndex = 1;
                break;

            case "taskfragment":
                taskIcon.setImageResource(R.mipmap.render2);
                taskLabel.setTextColor(0xFF222222);
                selectedIndex = 2;
                break;
            case "materialfragment":
                materialIcon.setImageResource(R.mipmap.material2);
                materialLabel.setTextColor(0xFF222222);
                selectedIndex = 3;
                break;
        }
        // Same hide-and-show switch as onClick, including adding the target fragment on first use
        // and updating shownIndex.
        if(selectedIndex != shownIndex){
            Fragment to = fragments[selectedIndex];
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if(!to.isAdded()){
                ft.add(R.id.fragment_container, to);
            }
            ft.hide(fragments[shownIndex]);
            ft.show(to);
            ft.commit();
            shownIndex = selectedIndex;

        }

    }
}
