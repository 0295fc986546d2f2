/*
 * Renders a list of panorama entries and wires each row's buttons to a detail activity, a share
 * dialog, a privacy sheet, a three-tab settings editor and a category dropdown. Row taps fire
 * CloudApiClient requests whose AsyncHttpResponseHandler callbacks write into adapter-wide fields:
 * rotation settings, seventeen display toggles, contact text, balance and membership. The dialogs
 * read those fields when they draw, so what a dialog shows depends on which responses have already
 * arrived, and values loaded for one pano stay until a load for another overwrites them. Every
 * share path ends in one of three link requests whose callbacks build shareUrl and pass it to the
 * WeChat SDK, the QQ SDK or the clipboard. Handlers that change a pano edit the entity in the
 * panos list in place and then call notifyDataSetChanged so the rows redraw.
 */
package com.obsanex.shinecloudapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.DowndotChargeActivity;
import com.obsanex.shinecloudapp.activity.GoldMemberActivity;
import com.obsanex.shinecloudapp.activity.PanoDetailActivity;
import com.obsanex.shinecloudapp.activity.PanosActivity;
import com.obsanex.shinecloudapp.entity.PanoEntity;
import com.obsanex.shinecloudapp.fragment.PermissionStorDialogFragment;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import imagerequest.ImageOptions;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.PanoSortAdapter;

import imageloader.ImageLoader;

import pub.devrel.easypermissions.EasyPermissions;

import share.QQShareListener;

import bitmap.BitmapUtils;

/**
 * Each row comes from the panos list, and most other members support the popups opened from a
 * row's buttons. Settings and share state live in fields, not per row, so only one pano's editing
 * context exists at a time and the latest response wins.
 */
public class PanoAdapter extends BaseAdapter {

    /**
     * The host activity is used for inflation, toasts, starting activities, registering receivers
     * and showing fragments. The storage-permission fallback casts it to FragmentActivity, so the
     * host must be one.
     */
    Activity activity;
    LayoutInflater inflater;
    CloudApiClient cloudService;
    /**
     * Stored as the caller passed it, not copied. Handlers change entities in it directly
     * (needPwd, isPublic, classify) and then call notifyDataSetChanged, so the caller's list sees
     * the same edits.
     */
    List<PanoEntity> panos;
    /**
     * Parallel to classifyNames by index: the sort popup shows a name and sends the id at the same
     * index. Both lists must therefore have the same length and order.
     */
    List<String> classifyIds;
    List<String> classifyNames;
    /**
     * These hold the rotation and intro settings of the pano whose edit button was tapped last.
     * settingsLoadHandler fills them and the audit tab edits them. planetIntroState draws as on at
     * 1, while vtourPanoState and autoRotateState draw as on at 2. All of them stay 0 until the
     * first load.
     */
    private int planetIntroState;
    private int vtourPanoState;
    private int autoRotateState;
    /**
     * Delay in milliseconds. The dialog shows it in whole seconds, so 3500 appears as 3, and any
     * seek bar move stores a whole multiple of 1000.
     */
    private int waitTime;
    /**
     * Toggles between 0 and 1, unlike the 1/2 toggles around it.
     */
    private int nextState;
    /**
     * The sign picks the rotation direction and the decimal digits pick the speed radio. The
     * dialog's own handlers only ever write ±2, ±5 or ±10.
     */
    private int rotateSpeed;
    /**
     * Visibility toggles filled by showStateHandler and sent back together by the display tab's
     * confirm button. Each flips between 1 and 2. Most draw as on only at 2. viewcountShowState
     * and clearShowState draw as off only at 1, so their default of 0 draws as on.
     */
    private int phoneShowState;
    private int wechatShowState;
    private int qrcodeShowState;
    private int titleShowState;
    private int fullscreenShowState;
    private int authorShowState;
    private int vrShowState;
    private int viewcountShowState;
    private int clearShowState;
    private int logoShowState;
    private int gyroscopeShowState;
    private int worksShowState;
    private int usehelpShowState;
    private int homepageShowState;
    private int auditShowState;
    private int mapShowState;
    /**
     * Contact and tour text from detailHandler. They start as empty strings, not null, because the
     * info tab tests them with equals("") and may do so before any response has arrived.
     */
    private String contactName = "";
    private String contactPhone = "";
    private String contactQq = "";
    private String logoUrl = "";
    private String tourTitle = "";
    private String tourDescription = "";
    private String weChatQrUrl = "";
    /**
     * Server ids of the uploaded logo and WeChat QR image, with 0 meaning none. detailHandler or
     * ShareImageReceiver sets them, and messageSure sends them with the info update.
     */
    private int logoId;
    private int weChatQrId;
    /**
     * Content of the share in progress. It is set on each share tap or by a link callback, and
     * read later by shareToWeChat and shareToQq.
     */
    private String shareTitle;
    private String shareAuthor;
    private String shareUrl;
    private String shareDescription;
    private String shareImageUrl;
    /**
     * Kept as a field so the list's item listener can dismiss it. That listener is created before
     * the popup exists but only runs after the popup is shown.
     */
    PopupWindow sortPopup;
    private int qqShowState;
    /**
     * Appended as the sssaaa parameter to every detail and share link the adapter builds.
     */
    private String userToken;
    /**
     * Stays 0 until checkHandler sees data other than the literal text null. The map toggle in the
     * display tab refuses to switch on while it is 0.
     */
    int hasPanoData;    //是否已设置地图定位
    /**
     * Balance filled by goldQuotaHandler. Together with isGold it decides whether a share button
     * goes straight to the link request or first opens the charge dialog. Until those responses
     * arrive, the defaults 0 and false send every share to the charge dialog.
     */
    double uaMain;
    boolean isGold;
    /**
     * Views of the most recently opened settings dialog. They are fields so that
     * ShareImageReceiver, an inner class, can update them when an image id broadcast arrives.
     */
    ImageView wxQrView;
    ImageView logoView;
    RelativeLayout wxLayout;
    RelativeLayout logoLayout;
    /**
     * Both permissions must be granted together for EasyPermissions.hasPermissions to let the
     * image picker open.
     */
    String[] storagePermissions;    //读写权限

    /**
     * Caches one row's child views in the row's tag, so a recycled row skips findViewById.
     */
    class PanoViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView coverImage;
        ImageView stateImage;
        RelativeLayout shareButton;
        RelativeLayout screenButton;
        RelativeLayout settingButton;
        RelativeLayout editButton;
        RelativeLayout sortButton;
    }

    /**
     * Keeps references only. Later changes to the lists show up on the next notifyDataSetChanged,
     * and the sort popup reads classifyIds and classifyNames each time it opens.
     */
    public PanoAdapter(Activity activity, List<PanoEntity> panos, List<String> classifyIds, List<String> classifyNames, String userToken){

        this.panos = panos;
        this.storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        this.classifyIds = classifyIds;
        this.classifyNames = classifyNames;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.userToken = userToken;
        // The client is fetched once, and every button and dialog in this adapter sends its
        // requests through it.
        cloudService = CloudApiClient.getInstance();
    }

    @Override
    public int getCount() {
        return panos.size();
    }

    @Override
    public Object getItem(int position) {
        return panos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entity's id changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are inflated and looked up only for a new row; a recycled convertView already
        // carries its holder in the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_pano, null);
            PanoViewHolder panoViewHolder = new PanoViewHolder();
            panoViewHolder.nameText = (TextView)convertView.findViewById(R.id.tvPname);
            panoViewHolder.timeText = (TextView)convertView.findViewById(R.id.tvPtime);
            panoViewHolder.coverImage = (ImageView)convertView.findViewById(R.id.ivPimg);
            panoViewHolder.stateImage = (ImageView)convertView.findViewById(R.id.ivIsOpen);
            panoViewHolder.shareButton = (RelativeLayout)convertView.findViewById(R.id.rlPanoShare);
            panoViewHolder.settingButton = (RelativeLayout)convertView.findViewById(R.id.rlPanoSetting);
            panoViewHolder.screenButton = (RelativeLayout)convertView.findViewById(R.id.rlPanoScreen);
            panoViewHolder.editButton = (RelativeLayout)convertView.findViewById(R.id.rlPanoEdit);
            panoViewHolder.sortButton = (RelativeLayout)convertView.findViewById(R.id.rlPanoSort);

            convertView.setTag(panoViewHolder);
        }

        // The holder is final so the sort listener below can pass its sortButton to the popup as
        // the anchor.
        final PanoViewHolder viewHolder = (PanoViewHolder) convertView.getTag();
        PanoEntity pano = panos.get(position);
        viewHolder.nameText.setText(pano.getvName());
        // Joins the time, scene count and view count with separators. For example, 3 scenes and
        // 120 views give "<time> · 场景 3 · 浏览量 120".
        viewHolder.timeText.setText(pano.getVtime() + " · 场景 " + pano.getSceneCount() + " · 浏览量 " + pano.getVtourViewcount());
        // The password state takes precedence: needPwd 2 shows the password icon whatever isPublic
        // holds. Otherwise isPublic 1 shows the secret icon and any other value shows the open
        // icon.
        if (pano.getNeedPwd() == 2){
            viewHolder.stateImage.setImageResource(R.drawable.panoentrypt);
        }
        else if (pano.getIsPublic() == 1){
            viewHolder.stateImage.setImageResource(R.drawable.panosecret);
        }
        else {
            viewHolder.stateImage.setImageResource(R.drawable.panoopen);
        }
        // The cover loads asynchronously, center-cropped with rounded corners of radius 4,
        // straight into the recycled ImageView.
        ImageLoader.with(activity)
                .load(pano.getvImg())
                .apply(new ImageOptions().transform(new CenterCropTransform(),
                        new RoundedCornersTransform(4)))
                .into(viewHolder.coverImage);

        // Listeners are set again on every bind, so a recycled row's buttons act on its current
        // position rather than the one it was first built for.
        viewHolder.screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action needs the static PanosActivity.videoCount to equal 1. Any other value
                // shows a toast saying the permission is closed and stops here.
                if(PanosActivity.videoCount != 1){
                    Toast.makeText(activity, "操作权限已经关闭，请联系主账户开启", Toast.LENGTH_LONG).show();
                    return;
                }
                // Records an analytics event with the StatService library before the status check,
                // so taps on unviewable panos are counted too.
                StatService.onEvent(activity,"panoRecord", "全景图小视频", 2);
                // Only entities with vstatusint 2, 3 or 4 can be opened; any other status gets a
                // toast saying review failed or the pano was deleted.
                if(panos.get(position).getVstatusint()==2 || panos.get(position).getVstatusint()==3|| panos.get(position).getVstatusint()==4){
                    panos.get(position).setVtourViewcount(panos.get(position).getVtourViewcount());
                    Intent intent = new Intent(activity, PanoDetailActivity.class);
                    // The detail link uses viewType 402, while every share request built in
                    // showShareDialog uses 401.
                    String detailUrl = "https://vr.panohost.example/pano/page/publik/mobilecheckpage?vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=402";
                    intent.putExtra("panoDetaiUrl", detailUrl);
                    intent.putExtra("isScreen", 1);
                    // Passes the adapter-wide autoRotateState. It holds whatever
                    // settingsLoadHandler last parsed, for whichever pano that was, or 0 if
                    // nothing has loaded.
                    intent.putExtra("autoRotate", autoRotateState);
                    intent.putExtra("vid", panos.get(position).getvId());
                    activity.startActivity(intent);
                }else {
                    UiMessages.showToast("全景图审核失败或者已删除，不能查看");
                }
            }
        });

        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three requests are asynchronous and answer after this method returns.
                // uaMain, isGold and authorShowState, read further down this flow, keep their
                // earlier values until the new responses land.
                cloudService.queryAccountDou(goldQuotaHandler);
                cloudService.getMemberInfo(goldMemberHandler);
                cloudService.getVtButtonVisibility(panos.get(position).getvId(), showStateHandler);
                // The requests above are already sent even when this gate rejects the share.
                if(PanosActivity.shareCount != 1){
                    Toast.makeText(activity, "操作权限已经关闭，请联系主账户开启", Toast.LENGTH_LONG).show();
                    return;
                }
                StatService.onEvent(activity,"panoShare", "全景图分享", 2);
                shareTitle = panos.get(position).getvName();
                shareDescription = panos.get(position).getVdescription();
                shareAuthor = panos.get(position).getNickName();
                // Normalizes the author to an empty string when it is null or empty, and also when
                // authorShowState is 1. shareToQq can then test equals("") without a null check.
                if (shareAuthor == null || shareAuthor.equals("")){
                    shareAuthor = "";

                }
                else if (authorShowState == 1){
                    shareAuthor = "";
                }

                // A base link is stored first. A successful link callback replaces it with the
                // generated pklimit link before any SDK call reads shareUrl.
                shareUrl = "https://vr.panohost.example/pano/page/publik/mobilecheckpage?vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken;
                showShareDialog(position);
            }
        });

        viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privacy changes need the static PanosActivity.visitCount to equal 1, the same
                // gate pattern as the other buttons.
                if(PanosActivity.visitCount != 1){
                    Toast.makeText(activity, "操作权限已经关闭，请联系主账户开启", Toast.LENGTH_LONG).show();
                    return;
                }
                StatService.onEvent(activity,"panoSetting", "全景图设置", 2);
                showPrivacyDialog(position);
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four independent requests. Only settingsLoadHandler opens the dialog, on success
                // or failure. The other three fill fields that the display and info tabs read when
                // tapped, so a slow response can leave a tab showing values from an earlier pano
                // or defaults.
                cloudService.startVtEditInfo(panos.get(position).getvId(), settingsLoadHandler(position));
                cloudService.getVtAuthor(panos.get(position).getvId(), detailHandler);

                cloudService.getVtButtonVisibility(panos.get(position).getvId(), showStateHandler);
                cloudService.getMapNavigation(panos.get(position).getvId(), checkHandler);

            }
        });

        viewHolder.sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own sort button is the anchor, so the dropdown appears under the
                // tapped row.
                showSortPopup(position, viewHolder.sortButton);
            }
        });

        return convertView;
    }

    /**
     * A factory, so each callback remembers which row's dialog to open when the response arrives.
     */
    private AsyncHttpResponseHandler settingsLoadHandler(final int position) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the dialog still opens, using whatever rotation values the fields
                // already hold from a previous load or defaults.
                UiMessages.showSlowNetworkToast();
                showSettingDialog(position);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Every handler decodes the body as UTF-8 and parses it as a JSON object, and
                    // each catch below only logs.
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    // getInt throws when a key is missing. The catch then only logs, and the
                    // dialog is not opened, because showSettingDialog sits after the parsing.
                    vtourPanoState = object.getInt("vtourpano");
                    planetIntroState = object.getInt("littleplanetintro");
                    // autoRotate arrives as a string holding either the text null or a nested JSON
                    // object. For null, the four rotation fields keep values from a previous load,
                    // possibly of another pano.
                    if (!object.getString("autoRotate").equals("null")){
                        JSONObject rotateObject = new JSONObject(object.getString("autoRotate"));
                        autoRotateState = rotateObject.getInt("autoRotate");
                        waitTime = rotateObject.getInt("waitTime");
                        nextState = rotateObject.getInt("next");
                        rotateSpeed = rotateObject.getInt("speed");
                    }
                    showSettingDialog(position);
                } catch (UnsupportedEncodingException e) {
                    ExceptionLogger.printEncodingException(e);
                } catch (Exception e) {
                    ExceptionLogger.printException(e);
                }
            }
        };
}

    /**
     * Callback for the permanent link. On code 200 it builds shareUrl from data and routes by
     * mode: 0 WeChat chat, 1 WeChat timeline, 2 QQ, 3 clipboard. Any other code shows the server's
     * error code. The position parameter is captured but not read.
     */
    private AsyncHttpResponseHandler linkShareHandler(final int mode, final int position){
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if(code == 200){
                        shareUrl = "https://vr.panohost.example/pano/page/publik/pklimit?inf=" + object.getString("data");

                        // Mode 2 also goes through shareToWeChat, which forwards it to shareToQq.
                        if (mode != 3) {
                            shareToWeChat(mode);
                        }
                        else {
                            // Clipboard mode copies the finished link as plain text; the "Label"
                            // argument is the clip's description, not shown to the user.
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                            if (shareUrl == null || shareUrl.equals("")){
                                shareUrl = "https://cloud.panohost.example/";
                            }
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", shareUrl));
                            Toast.makeText(activity, "已复制到剪切板，去粘贴", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        UiMessages.showErrorCode(code);
                    }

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

    }

    /**
     * Callback for time-limited links. It builds the link and routes by mode exactly as
     * linkShareHandler does.
     */
    private AsyncHttpResponseHandler wxShareHandler(final int mode, final int position){
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if(code == 200){
                        shareUrl ="https://vr.panohost.example/pano/page/publik/pklimit?inf=" + object.getString("data");
                        if (mode != 3) {
                            shareToWeChat(mode);
                        }
                        else {
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                            if (shareUrl == null || shareUrl.equals("")){
                                shareUrl = "https://cloud.panohost.example/";
                            }
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", shareUrl));
                            Toast.makeText(activity, "已复制到剪切板，去粘贴", Toast.LENGTH_LONG).show();
                        }

                    }
                    else {
                        UiMessages.showErrorCode(code);
                    }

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

    }

    /**
     * Callback for burn-after-reading links. Routing matches the other two, but the link gets
     * &type=w appended: data abc gives a link ending in inf=abc&type=w.
     */
    private AsyncHttpResponseHandler wxLimitShareHandler(final int mode, final int position){
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if(code == 200){
                        shareUrl ="https://vr.panohost.example/pano/page/publik/pklimit?inf=" + object.getString("data") + "&type=w";
                        if (mode != 3) {
                            shareToWeChat(mode);
                        }
                        else {
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                            if (shareUrl == null || shareUrl.equals("")){
                                shareUrl = "https://cloud.panohost.example/";
                            }
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", shareUrl));
                            Toast.makeText(activity, "已复制到剪切板，去粘贴", Toast.LENGTH_LONG).show();
                        }

                    }
                    else {
                        UiMessages.showErrorCode(code);
                    }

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

    }

    /**
     * Callback for password changes. Mode 0 means a password was just set. Modes 1 and 2 mean a
     * password was cleared as the first step toward secret or open, and the publicity request is
     * then chained with the same mode so both changes happen in order. Non-200 codes are ignored
     * without a message.
     */
    private AsyncHttpResponseHandler passwordResultHandler(final int mode, final int position) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    int code;
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    code = object.getInt("code");

                    if (code == 200){
                        if (mode == 0){
                            // needPwd 2 makes getView draw the password icon once the list
                            // refreshes.
                            panos.get(position).setNeedPwd(2);
                            Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
                            notifyDataSetChanged();
                        }
                        else {
                            // needPwd 1 removes the password icon, but the row redraws only when
                            // the chained publicResultHandler succeeds.
                            panos.get(position).setNeedPwd(1);
                            cloudService.updateVtPublicity(panos.get(position).getvId(), mode, publicResultHandler(mode, position));
                        }
                    }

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
    }

    /**
     * Callback for publicity changes. Mode 1 stores isPublic 1, which draws the secret icon, and
     * any other mode stores 2, which draws the open icon unless needPwd is still 2.
     */
    private AsyncHttpResponseHandler publicResultHandler(final int mode, final int position) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    int code;
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    code = object.getInt("code");

                    if(code == 200){
                        if (mode == 1){
                            panos.get(position).setIsPublic(1);
                        }
                        else {
                            panos.get(position).setIsPublic(2);
                        }
                        notifyDataSetChanged();
                        Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
                    }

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
    }

    /**
     * Callback for link destruction. It only reports success or the error code, since no entity
     * changes.
     */
    AsyncHttpResponseHandler destroyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    Toast.makeText(activity, "已销毁", Toast.LENGTH_SHORT).show();
                }
                else{
                    UiMessages.showErrorCode(code);
                }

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
     * Redraws the rows on code 200 without changing any entity itself.
     */
    AsyncHttpResponseHandler refreshHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    notifyDataSetChanged();
                }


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
     * Callback for the author and contact data used by the info tab. data and vtour are parsed
     * from strings. An exception midway leaves the earlier fields updated and the later ones at
     * their old values.
     */
    AsyncHttpResponseHandler detailHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    JSONObject nameObject = new JSONObject(object.getString("data"));
                    contactName= nameObject.getString("name");
                    contactPhone = nameObject.getString("phone");
                    contactQq = nameObject.getString("qq");
                    logoUrl = nameObject.getString("logoURL");
                    // logoID is read only when logoURL is non-empty. Otherwise logoId is reset
                    // to 0.
                    logoId = 0;
                    if (!logoUrl.equals("")){
                        logoId = nameObject.getInt("logoID");
                    }
                    // Follows the same rule as the logo: weChatQRCodeID is read only when the URL
                    // is non-empty, and otherwise weChatQrId stays 0.
                    weChatQrUrl = nameObject.getString("weChatQRCodeURL");
                    weChatQrId = 0;
                    if (!weChatQrUrl.equals("")){
                        weChatQrId = nameObject.getInt("weChatQRCodeID");
                    }

                    // Title and description come from a separate vtour object, so a missing vtour
                    // leaves the contact fields set but the tour text unchanged.
                    JSONObject vt = new JSONObject(object.getString("vtour"));
                    tourTitle = vt.getString("title");
                    tourDescription = vt.getString("desc");
                }
                else{
                    UiMessages.showErrorCode(code);
                }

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
     * Callback for map data. It sets hasPanoData to 1 for any data except the literal text null. A
     * non-200 code keeps the previous value, which is 0 until a check succeeds.
     */
    AsyncHttpResponseHandler checkHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    String data = object.getString("data");
                    if (data.equals("null")){
                        hasPanoData = 0;
                    }
                    else {
                        hasPanoData = 1;
                    }

                }
                else{
                    UiMessages.showErrorCode(code);
                }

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
     * Callback for display toggles. The seventeen values are read in a fixed order, so a missing
     * key throws and leaves the remaining toggles at their old values.
     */
    AsyncHttpResponseHandler showStateHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    JSONObject stateObject = new JSONObject(object.getString("data"));
                    phoneShowState = stateObject.getInt("phoneShowState");
                    qqShowState = stateObject.getInt("qqShowState");
                    wechatShowState = stateObject.getInt("wechatShowState");
                    qrcodeShowState = stateObject.getInt("qrcodeShowState");
                    titleShowState = stateObject.getInt("titleShowState");
                    fullscreenShowState = stateObject.getInt("fullscreenShowState");
                    authorShowState = stateObject.getInt("authorShowState");
                    vrShowState = stateObject.getInt("vrShowState");
                    viewcountShowState = stateObject.getInt("viewcountShowState");
                    clearShowState = stateObject.getInt("clearShowState");
                    logoShowState = stateObject.getInt("logoShowState");
                    gyroscopeShowState = stateObject.getInt("gyroscopeShowState");
                    worksShowState = stateObject.getInt("worksShowState");
                    usehelpShowState = stateObject.getInt("usehelpShowState");
                    homepageShowState = stateObject.getInt("homepageShowState");
                    auditShowState = stateObject.getInt("auditShowState");
                    mapShowState = stateObject.getInt("mapShowState");
                }
                else{
                    UiMessages.showErrorCode(code);
                }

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
     * Bottom sheet offering secret, password, open and cancel. The sheet closes right after a
     * request is sent, and results arrive later through the handlers.
     */
    private void showPrivacyDialog(final int position) {
        final AlertDialog privacyPopup = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
        // show() comes before setContentView because an AlertDialog builds its own layout on first
        // show, which would replace content set earlier.
        privacyPopup.show();
        Window window = privacyPopup.getWindow();
        window.setContentView(R.layout.bottom_popup_privacy);
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT width with bottom gravity makes the dialog span the screen's lower edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);


        TextView secretSetting = (TextView) window.findViewById(R.id.tv_secret);
        TextView encryptSetting =  (TextView) window.findViewById(R.id.tv_encrypt);
        TextView openSetting =  (TextView) window.findViewById(R.id.tv_open);
        TextView cancleSetting =  (TextView) window.findViewById(R.id.tv_cancle);


        secretSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pano with a password must first have it cleared (type 1, null password) before
                // it can become secret. passwordResultHandler(1) then sends publicity 1. Without a
                // password, the publicity change is sent directly.
                if (panos.get(position).getNeedPwd() == 2){
                    cloudService.updateVtPassword(panos.get(position).getvId(), 1, null, passwordResultHandler(1, position));
                }
                else {
                    cloudService.updateVtPublicity(panos.get(position).getvId(), 1, publicResultHandler(1, position));
                }
                privacyPopup.dismiss();
            }
        });

        encryptSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The password dialog is opened before this sheet is dismissed; the two dialogs
                // are independent.
                showPasswordDialog(position);
                privacyPopup.dismiss();

            }
        });

        openSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two-step path as the secret choice, but targeting publicity 2.
                if (panos.get(position).getNeedPwd() == 2){
                    cloudService.updateVtPassword(panos.get(position).getvId(), 1, null, passwordResultHandler(2, position));
                }
                else {
                    cloudService.updateVtPublicity(panos.get(position).getvId(), 2, publicResultHandler(2, position));
                }
                privacyPopup.dismiss();
            }
        });

        cancleSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPopup.dismiss();
            }
        });
    }

    /**
     * Static, so it is shared by every adapter instance and kept between shares. A new download
     * overwrites it, but until then the previous pano's cover, or its 120x120 copy, is still here.
     */
    private static Bitmap sourceBitmap;

    /**
     * Downloads the cover on a new thread into sourceBitmap. A malformed URL or an IO error only
     * prints a stack trace. A decode that returns null leaves sourceBitmap null, so shareToWeChat
     * falls back to the bundled logo.
     */
    private void loadShareImage(final String imageUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream input =  conn.getInputStream() ;
                    // Runs in parallel with the link request, so shareToWeChat may read
                    // sourceBitmap before this assignment happens.
                    sourceBitmap = BitmapFactory.decodeStream(input);
                    if ( sourceBitmap == null) {
                        return;
                    }
                    // Scaling is posted to thumbnailHandler with a one-second delay instead of
                    // being done on this thread.
                    thumbnailHandler.sendEmptyMessageDelayed(0, 1000);
                    if ( input != null) {
                        input.close();
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Static like sourceBitmap; thumbnailHandler writes it.
     */
    private static Bitmap thumbnailBitmap;

    /**
     * Built with the no-argument Handler constructor, which binds it to the Looper of the thread
     * creating the adapter. Message 0 scales sourceBitmap to 120x120 into thumbnailBitmap.
     */
    private Handler thumbnailHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    thumbnailBitmap = Bitmap.createScaledBitmap( sourceBitmap, 120, 120, true );
                    break;
            }

        }

    };

    /**
     * Centered dialog that takes a new password and sends it.
     */
    private void showPasswordDialog(final int position) {
        final AlertDialog passwordPopup = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
        passwordPopup.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
        // soft keyboard.
        passwordPopup.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window window = passwordPopup.getWindow();
        window.setContentView(R.layout.pano_pwd_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        Button cancel = (Button) window.findViewById(R.id.btn_setpwd_cancle);
        Button confirm = (Button) window.findViewById(R.id.btn_setpwd_sure);
        final EditText panoPwd = (EditText) window.findViewById(R.id.etPanoPwd);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordPopup.cancel();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = panoPwd.getText().toString();
                // matches() requires the whole input to fit, so the password must be 6 to 32
                // letters, digits or underscores. abc_123 passes; abc12 (five characters) and
                // abc-123 fail and show a format toast.
                if(password.equals("") || !password.matches("[a-zA-Z0-9_]{6,32}$")){
                    Toast.makeText(activity, "请输入正确格式的密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // Type 2 with the text sets the password. Handler mode 0 marks needPwd 2 on
                // success, and isPublic is left unchanged.
                cloudService.updateVtPassword(panos.get(position).getvId(), 2, password, passwordResultHandler(0, position));
                passwordPopup.cancel();
            }
        });

    }

    /**
     * A receiver whose onReceive tests for a single action and does nothing with it; its
     * constructor only writes a verbose log line.
     */
    public class BroadcastReceiverActivity extends BroadcastReceiver {
        public BroadcastReceiverActivity() {
            Log.v("BroadCastReceiver", "constuctor Receiver");
        }

        @Override

         public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.broadcastdemp".equals(action)) {
            }
        }
    }

    //以listView方式展示
    private void showSortPopup(final int position, RelativeLayout anchor){

        // Builds a dropdown anchored to the row's sort button that lists classifyNames, with the
        // pano's current category preselected.
        LayoutInflater inflaterSort = LayoutInflater.from(activity);
        View popupView = inflaterSort.inflate(R.layout.pop_pano_sort, null);

        ListView sortList = (ListView)popupView.findViewById(R.id.lvPanofilter);
        final PanoSortAdapter sortAdapter = new PanoSortAdapter(activity, classifyNames, panos.get(position).getVtClassify());
        sortList.setAdapter(sortAdapter);
        sortAdapter.setSelectedValue(panos.get(position).getVtClassify());
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long idItem) {
                sortAdapter.setSelectedValue(classifyNames.get(position2));
                sortAdapter.notifyDataSetChanged();
                // Sends the id at the tapped index and stores the name at that index in the
                // entity. The row and popup update at once, and a failed request only shows the
                // error code without undoing the local change.
                cloudService.updateFavorites(panos.get(position).getvId(), classifyIds.get(position2), saveClassifyHandler);
                panos.get(position).setVtClassify(classifyNames.get(position2));
                notifyDataSetChanged();
                sortPopup.dismiss();
            }
        });

        // A wrap-content, focusable popup: it takes focus so list taps reach it, and it is created
        // anew on every tap.
        sortPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        sortPopup.showAsDropDown(anchor);
    }

    /**
     * Only non-200 codes are reported. Success is silent because the entity was already updated
     * before the request.
     */
    AsyncHttpResponseHandler saveClassifyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code != 200){
                    UiMessages.showErrorCode(code);
                }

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
     * Three-tab editor: audit (rotation and intro), display (seventeen toggles) and info (title,
     * contact text and images). Toggles change adapter fields immediately. Each tab's confirm
     * sends only that tab's fields, and cancel closes without reverting them, so the next dialog
     * shows the edited values unless a fresh response overwrites them.
     */
    private void showSettingDialog(final int position) {
        final AlertDialog settingPopup = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
        settingPopup.show();
        Window window = settingPopup.getWindow();
        window.setContentView(R.layout.dialog_pano_edit);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        final TextView auditTab = (TextView) window.findViewById(R.id.btnOpenSetting);
        auditTab.setSelected(true);
        final TextView displayTab = (TextView) window.findViewById(R.id.btnShowSetting);
        final TextView infoTab = (TextView) window.findViewById(R.id.btnMessageSetting);
        final TextView auditTabUl = (TextView) window.findViewById(R.id.tvOpenSetting);
        final TextView displayTabUl = (TextView) window.findViewById(R.id.tvShowSetting);
        final TextView infoTabUl = (TextView) window.findViewById(R.id.tvMessageSetting);
        final RelativeLayout auditLayout = (RelativeLayout) window.findViewById(R.id.rlOpenSetting);
        final RelativeLayout displayLayout = (RelativeLayout) window.findViewById(R.id.rlShowSetting);
        final RelativeLayout infoLayout = (RelativeLayout) window.findViewById(R.id.rlMessageSetting);
        final ImageView userplanetIcon = (ImageView) window.findViewById(R.id.ivPlanetOpen);
        final ImageView userPanoIcon = (ImageView) window.findViewById(R.id.ivScenePreview);
        final ImageView autoRotateIcon = (ImageView) window.findViewById(R.id.ivSelfCruise);
        final ImageView antiAutoRotateIcon = (ImageView) window.findViewById(R.id.ivAnticlockwise);
        final ImageView autoRotateIconUl = (ImageView) window.findViewById(R.id.ivClockwise);
        final ImageView autoRotateSpeedLow = (ImageView) window.findViewById(R.id.ivSpeedFast);
        final ImageView autoRotateSpeedMid = (ImageView) window.findViewById(R.id.ivSpeedMiddle);
        final ImageView autoRotateSpeedHigh = (ImageView) window.findViewById(R.id.ivSpeedSlow);
        final SeekBar seekBar = (SeekBar)window.findViewById(R.id.sbTime);
        final TextView seekBarText = (TextView)window.findViewById(R.id.tvCruiseTime);
        final ImageView autoGoNext = (ImageView)window.findViewById(R.id.ivSelfSkip);
        final LinearLayout autoRotateInfo = (LinearLayout)window.findViewById(R.id.llSelfCruise);
        Button auditCancle = (Button)window.findViewById(R.id.btnOpenSettingCancle);
        Button auditSure = (Button)window.findViewById(R.id.btnOpenSettingSure);

        // Initial draw of the audit tab, which starts selected. auditTab's listener repeats the
        // same logic, so switching back redraws from the current fields, including unsaved edits.
        if (planetIntroState == 1) {
            userplanetIcon.setImageResource(R.drawable.shareopen);
        }
        else {
            userplanetIcon.setImageResource(R.drawable.shareclose);
        }

        if (vtourPanoState == 2) {
            userPanoIcon.setImageResource(R.drawable.shareopen);
        }
        else {
            userPanoIcon.setImageResource(R.drawable.shareclose);
        }

        if (autoRotateState == 2) {
            autoRotateIcon.setImageResource(R.drawable.shareopen);
            autoRotateInfo.setVisibility(View.VISIBLE);
        }
        else {
            autoRotateIcon.setImageResource(R.drawable.shareclose);
            autoRotateInfo.setVisibility(View.INVISIBLE);
        }

        // Direction radio: a positive speed selects antiAutoRotateIcon, and zero or negative
        // selects autoRotateIconUl.
        if (rotateSpeed > 0){
            antiAutoRotateIcon.setImageResource(R.drawable.panoradio);
            autoRotateIconUl.setImageResource(R.drawable.panonoradio);
        }
        else {
            antiAutoRotateIcon.setImageResource(R.drawable.panonoradio);
            autoRotateIconUl.setImageResource(R.drawable.panoradio);
        }

        // The speed radio is chosen by the digits of the decimal text. -2 contains 2 and selects
        // autoRotateSpeedHigh; 5 or -5 select Mid; 10, -10 or the default 0 fall through to Low.
        // The 2 test comes first, so a value like 25 would pick High.
        if(String.valueOf(rotateSpeed).contains("2")) {
            autoRotateSpeedHigh.setImageResource(R.drawable.panoradio);
            autoRotateSpeedMid.setImageResource(R.drawable.panonoradio);
            autoRotateSpeedLow.setImageResource(R.drawable.panonoradio);
        }
        else if(String.valueOf(rotateSpeed).contains("5")){
            autoRotateSpeedHigh.setImageResource(R.drawable.panonoradio);
            autoRotateSpeedMid.setImageResource(R.drawable.panoradio);
            autoRotateSpeedLow.setImageResource(R.drawable.panonoradio);
        }
        else {
            autoRotateSpeedHigh.setImageResource(R.drawable.panonoradio);
            autoRotateSpeedMid.setImageResource(R.drawable.panonoradio);
            autoRotateSpeedLow.setImageResource(R.drawable.panoradio);
        }

        // Integer division turns milliseconds into whole seconds: 4000 gives 4, and 4999 also
        // gives 4.
        seekBar.setProgress(waitTime / 1000);
        seekBarText.setText(waitTime / 1000+"s");

        if (nextState == 1) {
            autoGoNext.setImageResource(R.drawable.shareopen);
        }
        else {
            autoGoNext.setImageResource(R.drawable.shareclose);
        }

        // Display-tab views. Their icons are set only when displayTab is tapped, by which point
        // showStateHandler may have answered.
        final ImageView phoneShow = (ImageView)window.findViewById(R.id.ivShowPhone);
        final ImageView qqShow = (ImageView)window.findViewById(R.id.ivShowQQ);
        final ImageView wechatShow = (ImageView)window.findViewById(R.id.ivShowWX);
        final ImageView qrcodeShow = (ImageView)window.findViewById(R.id.ivShowShare);
        final ImageView titleShow = (ImageView)window.findViewById(R.id.ivShowTitle);
        final ImageView fullscreenSitch = (ImageView)window.findViewById(R.id.ivShowSiwtch);
        final ImageView authorShow = (ImageView)window.findViewById(R.id.ivShowAuthor);
        final ImageView vrShow = (ImageView)window.findViewById(R.id.ivShowVRGlass);
        final ImageView viewcountShow = (ImageView)window.findViewById(R.id.ivShowPageview);
        final ImageView clearShow = (ImageView)window.findViewById(R.id.ivShowCls);
        final ImageView logoShow = (ImageView)window.findViewById(R.id.ivShowLogo);
        final ImageView gyroscopeShow = (ImageView)window.findViewById(R.id.ivShowGyro);
        final ImageView worksShow = (ImageView)window.findViewById(R.id.ivShowDesignIntro);
        final ImageView usehelpShow = (ImageView)window.findViewById(R.id.ivShowServiceSupport);
        final ImageView homepageShow = (ImageView)window.findViewById(R.id.ivShowSelfHome);
        final ImageView auditShow = (ImageView)window.findViewById(R.id.ivShowCheckDraw);
        final ImageView mapShow = (ImageView)window.findViewById(R.id.ivShowLocation);
        Button displayCancle = (Button)window.findViewById(R.id.btnShowSettingCancle);
        Button displaySure = (Button)window.findViewById(R.id.btnShowSettingSure);

        final EditText messageTitle = (EditText) window.findViewById(R.id.etMessageTitle);

        final EditText messageAuthor = (EditText) window.findViewById(R.id.etMessageAuthor);
        final EditText messagePhone = (EditText) window.findViewById(R.id.etMessagePhone);
        final EditText messageDesign = (EditText) window.findViewById(R.id.etMessageDesign);
        final TextView messageDesignNum = (TextView)window.findViewById(R.id.tvMessageDesignNum);
        final EditText messageQQ = (EditText) window.findViewById(R.id.etMessageQQ);

        // Assigned to fields so ShareImageReceiver, registered at the end of this method, can
        // update the image areas when an upload id arrives.
        wxQrView = (ImageView) window.findViewById(R.id.ivMessageWX);
        logoView = (ImageView) window.findViewById(R.id.ivMessageLogo);
        wxLayout = (RelativeLayout) window.findViewById(R.id.rlMessageWX);
        logoLayout = (RelativeLayout) window.findViewById(R.id.rlMessageLogo);

        Button messageCancle = (Button)window.findViewById(R.id.btnMessageSettingCancle);
        Button messageSure = (Button)window.findViewById(R.id.btnMessageSettingSure);

        // Alias used by all the listeners to close this dialog.
        final AlertDialog settingsDialog = settingPopup;
        // Each tab listener sets selected state, underline visibility and panel visibility on all
        // three tabs, so exactly one of each is active.
        auditTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditTab.setSelected(true);
                displayTab.setSelected(false);
                infoTab.setSelected(false);
                auditTabUl.setVisibility(View.VISIBLE);
                displayTabUl.setVisibility(View.INVISIBLE);
                infoTabUl.setVisibility(View.INVISIBLE);

                auditLayout.setVisibility(View.VISIBLE);
                displayLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);

                if (planetIntroState == 1) {
                    userplanetIcon.setImageResource(R.drawable.shareopen);
                }
                else {
                    userplanetIcon.setImageResource(R.drawable.shareclose);
                }

                if (vtourPanoState == 2) {
                    userPanoIcon.setImageResource(R.drawable.shareopen);
                }
                else {
                    userPanoIcon.setImageResource(R.drawable.shareclose);
                }

                if (autoRotateState == 2) {
                    autoRotateIcon.setImageResource(R.drawable.shareopen);
                    autoRotateInfo.setVisibility(View.VISIBLE);
                }
                else {
                    autoRotateIcon.setImageResource(R.drawable.shareclose);
                    autoRotateInfo.setVisibility(View.INVISIBLE);
                }

                if (rotateSpeed > 0){
                    antiAutoRotateIcon.setImageResource(R.drawable.panoradio);
                    autoRotateIconUl.setImageResource(R.drawable.panonoradio);
                }
                else {
                    antiAutoRotateIcon.setImageResource(R.drawable.panonoradio);
                    autoRotateIconUl.setImageResource(R.drawable.panoradio);
                }

                if(String.valueOf(rotateSpeed).contains("2")) {
                    autoRotateSpeedHigh.setImageResource(R.drawable.panoradio);
                    autoRotateSpeedMid.setImageResource(R.drawable.panonoradio);
                    autoRotateSpeedLow.setImageResource(R.drawable.panonoradio);
                }
                else if(String.valueOf(rotateSpeed).contains("5")){
                    autoRotateSpeedHigh.setImageResource(R.drawable.panonoradio);
                    autoRotateSpeedMid.setImageResource(R.drawable.panoradio);
                    autoRotateSpeedLow.setImageResource(R.drawable.panonoradio);
                }
                else {
                    autoRotateSpeedHigh.setImageResource(R.drawable.panonoradio);
                    autoRotateSpeedMid.setImageResource(R.drawable.panonoradio);
                    autoRotateSpeedLow.setImageResource(R.drawable.panoradio);
                }

                seekBar.setProgress(waitTime / 1000);
                seekBarText.setText(waitTime / 1000+"s");

                if (nextState == 1) {
                    autoGoNext.setImageResource(R.drawable.shareopen);
                }
                else {
                    autoGoNext.setImageResource(R.drawable.shareclose);
                }
            }
        });

        // The planet intro flips between 1 (on) and 2 (off). Any other starting value, such as the
        // default 0, becomes 1.
        userplanetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planetIntroState == 1) {
                    planetIntroState = 2;
                    userplanetIcon.setImageResource(R.drawable.shareclose);
                }
                else {
                    planetIntroState = 1;
                    userplanetIcon.setImageResource(R.drawable.shareopen);
                }
            }
        });

        // Flips 1 to 2 (on). Any other value, including 0 and 2, becomes 1 (off).
        userPanoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vtourPanoState == 1) {
                    vtourPanoState = 2;
                    userPanoIcon.setImageResource(R.drawable.shareopen);
                }
                else {
                    vtourPanoState = 1;
                    userPanoIcon.setImageResource(R.drawable.shareclose);
                }
            }
        });

        // Turning on sets 2 and shows the rotation details. Anything else becomes 1 and collapses
        // them to GONE.
        autoRotateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRotateState == 1) {
                    autoRotateState = 2;
                    autoRotateIcon.setImageResource(R.drawable.shareopen);
                    autoRotateInfo.setVisibility(View.VISIBLE);
                }
                else {
                    autoRotateState = 1;
                    autoRotateIcon.setImageResource(R.drawable.shareclose);
                    autoRotateInfo.setVisibility(View.GONE);
                }
            }
        });

        // Keeps the speed family taken from the digits and forces a negative sign: 5 becomes -5, 2
        // becomes -2, and 10 or 0 become -10. The radio pair swaps to match.
        autoRotateIconUl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                antiAutoRotateIcon.setImageResource(R.drawable.panonoradio);
                autoRotateIconUl.setImageResource(R.drawable.panoradio);
                if(String.valueOf(rotateSpeed).contains("2")) {
                    rotateSpeed = -2;
                }
                else if(String.valueOf(rotateSpeed).contains("5")){
                    rotateSpeed = -5;
                }
                else {
                    rotateSpeed = -10;
                }

            }
        });

        // The mirror of the clockwise handler, forcing a positive sign: -2 becomes 2, -10 or 0
        // become 10.
        antiAutoRotateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoRotateIconUl.setImageResource(R.drawable.panonoradio);
                antiAutoRotateIcon.setImageResource(R.drawable.panoradio);
                if(String.valueOf(rotateSpeed).contains("2")) {
                    rotateSpeed = 2;
                }
                else if(String.valueOf(rotateSpeed).contains("5")){
                    rotateSpeed = 5;
                }
                else {
                    rotateSpeed = 10;
                }
            }
        });

        // The sign is kept by looking for a minus in the text: with -5, tapping High gives -2;
        // with 0 or 5 it gives 2.
        autoRotateSpeedHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoRotateSpeedHigh.setImageResource(R.drawable.panoradio);
                autoRotateSpeedMid.setImageResource(R.drawable.panonoradio);
                autoRotateSpeedLow.setImageResource(R.drawable.panonoradio);
                if(String.valueOf(rotateSpeed).contains("-")) {
                    rotateSpeed = -2;
                }
                else {
                    rotateSpeed = 2;
                }
            }
        });

        // Middle speed: -10 becomes -5, 2 becomes 5.
        autoRotateSpeedMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoRotateSpeedHigh.setImageResource(R.drawable.panonoradio);
                autoRotateSpeedMid.setImageResource(R.drawable.panoradio);
                autoRotateSpeedLow.setImageResource(R.drawable.panonoradio);
                if(String.valueOf(rotateSpeed).contains("-")) {
                    rotateSpeed = -5;
                }
                else {
                    rotateSpeed = 5;
                }
            }
        });
        // Slow choice: -2 becomes -10, 5 becomes 10.
        autoRotateSpeedLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoRotateSpeedHigh.setImageResource(R.drawable.panonoradio);
                autoRotateSpeedMid.setImageResource(R.drawable.panonoradio);
                autoRotateSpeedLow.setImageResource(R.drawable.panoradio);
                if(String.valueOf(rotateSpeed).contains("-")) {
                    rotateSpeed = -10;
                }
                else {
                    rotateSpeed = 10;
                }
            }
        });
        // nextState goes from 0 to 1; any other value goes to 0.
        autoGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextState==0) {
                    nextState = 1;
                    autoGoNext.setImageResource(R.drawable.shareopen);
                }
                else {
                    nextState = 0;
                    autoGoNext.setImageResource(R.drawable.shareclose);
                }
            }
        });

        // Progress i seconds is stored as i*1000 milliseconds, so 7 gives 7000. The label also
        // updates when setProgress changes the value after this listener is attached, as in
        // auditTab's redraw.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                seekBarText.setText(i+"秒");
                waitTime=i*1000;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sends the three audit settings as separate requests and closes without waiting. Each
        // handler reports only failures, so one request can succeed while another fails.
        auditSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudService.updateVtourPano(panos.get(position).getvId(), vtourPanoState, saveShowHandler);
                cloudService.updateLittlePlanet(panos.get(position).getvId(), planetIntroState, saveOpenHandler);
                cloudService.updateAutoRotate(panos.get(position).getvId(), autoRotateState, rotateSpeed, waitTime, nextState, saveAutoRotateHandler);
                settingsDialog.dismiss();
            }
        });

       // Closes without reverting toggles, so the changed fields remain in memory.
       auditCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });

        // Switches to the display panel and draws all seventeen icons from the current fields each
        // time the tab is tapped.
        displayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditTab.setSelected(false);
                displayTab.setSelected(true);
                infoTab.setSelected(false);

                auditTabUl.setVisibility(View.INVISIBLE);
                displayTabUl.setVisibility(View.VISIBLE);
                infoTabUl.setVisibility(View.INVISIBLE);

                auditLayout.setVisibility(View.GONE);
                displayLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);

                if (phoneShowState == 2) {
                    phoneShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    phoneShow.setImageResource(R.drawable.shareclose);
                }

                if (qqShowState == 2) {
                    qqShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    qqShow.setImageResource(R.drawable.shareclose);
                }

                if (wechatShowState == 2) {
                    wechatShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    wechatShow.setImageResource(R.drawable.shareclose);
                }

                if (qrcodeShowState == 2) {
                    qrcodeShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    qrcodeShow.setImageResource(R.drawable.shareclose);
                }

                if (titleShowState == 2) {
                    titleShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    titleShow.setImageResource(R.drawable.shareclose);
                }

                if (fullscreenShowState == 2) {
                    fullscreenSitch.setImageResource(R.drawable.shareopen);
                }
                else {
                    fullscreenSitch.setImageResource(R.drawable.shareclose);
                }

                if (authorShowState == 2) {
                    authorShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    authorShow.setImageResource(R.drawable.shareclose);
                }

                if (vrShowState == 2) {
                    vrShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    vrShow.setImageResource(R.drawable.shareclose);
                }

                // These two draw inverted compared with the rest: off only at 1, on for any other
                // value, including 0 before a load.
                if (viewcountShowState == 1) {
                    viewcountShow.setImageResource(R.drawable.shareclose);
                }
                else {
                    viewcountShow.setImageResource(R.drawable.shareopen);
                }

                if (clearShowState == 1) {
                    clearShow.setImageResource(R.drawable.shareclose);
                }
                else {
                    clearShow.setImageResource(R.drawable.shareopen);
                }

                if (logoShowState == 2) {
                    logoShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    logoShow.setImageResource(R.drawable.shareclose);
                }

                if (gyroscopeShowState == 2) {
                    gyroscopeShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    gyroscopeShow.setImageResource(R.drawable.shareclose);
                }

                if (worksShowState == 2) {
                    worksShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    worksShow.setImageResource(R.drawable.shareclose);
                }

                if (usehelpShowState == 2) {
                    usehelpShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    usehelpShow.setImageResource(R.drawable.shareclose);
                }

                if (homepageShowState == 2) {
                    homepageShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    homepageShow.setImageResource(R.drawable.shareclose);
                }

                if (auditShowState == 2) {
                    auditShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    auditShow.setImageResource(R.drawable.shareclose);
                }

                if (mapShowState == 2) {
                    mapShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    mapShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        // Each display toggle flips 1 to 2 (on), and any other value to 1 (off). For most toggles
        // a default of 0 becomes 2 on the first tap; for viewcount and clear, 0 already draws as
        // on and becomes 1.
        phoneShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneShowState == 1) {
                    phoneShowState = 2;
                    phoneShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    phoneShowState = 1;
                    phoneShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        qqShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqShowState == 1) {
                    qqShowState = 2;
                    qqShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    qqShowState = 1;
                    qqShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        wechatShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wechatShowState == 1) {
                    wechatShowState = 2;
                    wechatShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    wechatShowState = 1;
                    wechatShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        qrcodeShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrcodeShowState == 1) {
                    qrcodeShowState = 2;
                    qrcodeShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    qrcodeShowState = 1;
                    qrcodeShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        titleShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleShowState == 1) {
                    titleShowState = 2;
                    titleShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    titleShowState = 1;
                    titleShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        fullscreenSitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenShowState == 1) {
                    fullscreenShowState = 2;
                    fullscreenSitch.setImageResource(R.drawable.shareopen);
                }
                else {
                    fullscreenShowState = 1;
                    fullscreenSitch.setImageResource(R.drawable.shareclose);
                }
            }
        });

        authorShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authorShowState == 1) {
                    authorShowState = 2;
                    authorShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    authorShowState = 1;
                    authorShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        vrShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vrShowState == 1) {
                    vrShowState = 2;
                    vrShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    vrShowState = 1;
                    vrShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        viewcountShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewcountShowState == 1) {
                    viewcountShowState = 2;
                    viewcountShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    viewcountShowState = 1;
                    viewcountShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        clearShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearShowState == 1) {
                    clearShowState = 2;
                    clearShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    clearShowState = 1;
                    clearShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        logoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoShowState == 1) {
                    logoShowState = 2;
                    logoShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    logoShowState = 1;
                    logoShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        gyroscopeShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gyroscopeShowState == 1) {
                    gyroscopeShowState = 2;
                    gyroscopeShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    gyroscopeShowState = 1;
                    gyroscopeShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        worksShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (worksShowState == 1) {
                    worksShowState = 2;
                    worksShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    worksShowState = 1;
                    worksShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        usehelpShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usehelpShowState == 1) {
                    usehelpShowState = 2;
                    usehelpShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    usehelpShowState = 1;
                    usehelpShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        homepageShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homepageShowState == 1) {
                    homepageShowState = 2;
                    homepageShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    homepageShowState = 1;
                    homepageShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        auditShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auditShowState == 1) {
                    auditShowState = 2;
                    auditShow.setImageResource(R.drawable.shareopen);
                }
                else {
                    auditShowState = 1;
                    auditShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        // 开启地址导航
        mapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the map on requires hasPanoData to be non-zero. Otherwise a toast asks
                // the user to set the location on the PC site, and the state stays 1. Turning it
                // off always works.
                if(mapShowState == 1) {
                    if(hasPanoData == 0) {
                        Toast.makeText(activity, "内容不能为空，请去PC端地图定位中设置", Toast.LENGTH_LONG).show();
                    }else {
                        mapShowState = 2;
                        mapShow.setImageResource(R.drawable.shareopen);
                    }
                }else {
                    mapShowState = 1;
                    mapShow.setImageResource(R.drawable.shareclose);
                }
            }
        });

        displayCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without reverting display toggles; they stay changed in memory until the
                // next showStateHandler response.
                settingsDialog.dismiss();
            }
        });

        displaySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seventeen positional ints. Their order is the only thing that tells them apart,
                // so swapping two still compiles and sends the values to the wrong settings.
                cloudService.updateVtButtonVisibility(panos.get(position).getvId(),worksShowState,qrcodeShowState,homepageShowState,vrShowState,fullscreenShowState,usehelpShowState,titleShowState,gyroscopeShowState,clearShowState,auditShowState,mapShowState,viewcountShowState,authorShowState,phoneShowState,wechatShowState,logoShowState,qqShowState,saveDisplayHandler);
                settingsDialog.dismiss();
            }
        });


        infoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the input method to show the keyboard for the description field as the info
                // tab opens.
                InputMethodManager imm = (InputMethodManager) messageDesign.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageDesign, 0);

                auditTab.setSelected(false);
                displayTab.setSelected(false);
                infoTab.setSelected(true);

                auditTabUl.setVisibility(View.INVISIBLE);
                displayTabUl.setVisibility(View.INVISIBLE);
                infoTabUl.setVisibility(View.VISIBLE);
                auditLayout.setVisibility(View.GONE);
                displayLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);

                // Stored values are copied in only when non-empty, and again on every tap. Text
                // typed but not confirmed is replaced whenever the matching stored value is
                // non-empty. The stored values change only in messageSure or a later detailHandler
                // response.
                if (!contactPhone.equals("")){
                    messagePhone.setText(contactPhone);
                }

                if (!contactName.equals("")){
                    messageAuthor.setText(contactName);
                }

                if (!tourTitle.equals("")){
                    messageTitle.setText(tourTitle);
                }

                if (!tourDescription.equals("")){
                    messageDesign.setText(tourDescription);
                    // Starts the counter from the stored text: a 45-character description shows
                    // 45/280.
                    messageDesignNum.setText(tourDescription.length() + "/280");
                }
                
                if (!contactQq.equals("")){
                    messageQQ.setText(contactQq);
                }

                // An empty URL shows the upload placeholder and hides the image. A non-empty one
                // hides the placeholder and loads the image. The WeChat QR below uses the same
                // pattern.
                if (logoUrl.equals("")){
                    logoLayout.setVisibility(View.VISIBLE);
                    logoView.setVisibility(View.GONE);
                }
                else {
                    logoLayout.setVisibility(View.GONE);
                    logoView.setVisibility(View.VISIBLE);
                    ImageLoader.with(activity)
                            .load(logoUrl)
                            .apply(new ImageOptions()
                                    .transform(new CenterCropTransform(),
                                            new RoundedCornersTransform(4)))
                            .into(logoView);
                }

                if (weChatQrUrl.equals("")){
                    wxLayout.setVisibility(View.VISIBLE);
                    wxQrView.setVisibility(View.GONE);
                }
                else {
                    wxLayout.setVisibility(View.GONE);
                    wxQrView.setVisibility(View.VISIBLE);
                    ImageLoader.with(activity)
                            .load(weChatQrUrl)
                            .apply(new ImageOptions()
                                    .transform(new CenterCropTransform(),
                                            new RoundedCornersTransform(4)))
                            .into(wxQrView);
                }


            }
        });

        messageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag, making the field focusable and requesting focus before
                // showSoftInput lets the keyboard attach to this field inside the dialog.
                settingsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                messageTitle.setFocusable(true);
                messageTitle.setFocusableInTouchMode(true);
                messageTitle.setFocusable(true);
                messageTitle.requestFocus();
                InputMethodManager imm = (InputMethodManager) messageTitle.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageTitle, 0);
            }
        });

        messageAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                messageAuthor.setFocusable(true);
                messageAuthor.setFocusableInTouchMode(true);
                messageAuthor.setFocusable(true);
                messageAuthor.requestFocus();
                InputMethodManager imm = (InputMethodManager) messageAuthor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageAuthor, 0);
            }
        });

        messagePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number input type is applied on tap, so digits-only entry starts only after
                // the first touch; the keyboard request here comes before the focus request.
                messagePhone.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputMethodManager imm = (InputMethodManager) messagePhone.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messagePhone, InputMethodManager.SHOW_IMPLICIT);
                settingsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                messagePhone.setFocusable(true);
                messagePhone.setFocusableInTouchMode(true);
                messagePhone.setFocusable(true);
                messagePhone.requestFocus();
            }
        });

        messageQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the phone field: numeric input type set on tap, then the keyboard and
                // focus.
                messageQQ.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputMethodManager imm = (InputMethodManager) messageQQ.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageQQ, InputMethodManager.SHOW_IMPLICIT);
                settingsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                messageQQ.setFocusable(true);
                messageQQ.setFocusableInTouchMode(true);
                messageQQ.setFocusable(true);
                messageQQ.requestFocus();
            }
        });

        messageDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                messageDesign.setFocusable(true);
                messageDesign.setFocusableInTouchMode(true);
                messageDesign.setFocusable(true);
                messageDesign.requestFocus();
                InputMethodManager imm = (InputMethodManager) messageDesign.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageDesign, 0);
            }
        });
        messageDesign.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hard cap of 280 characters: pasting 300 keeps the first 280. setText triggers
                // this watcher again with a length of 280, which takes the else branch and ends
                // the recursion.
                if (s.length() > 280) {
                    messageDesign.setText(s.subSequence(0, 280));
                    //将光标移动到最后位置
                    Selection.setSelection(messageDesign.getText(), 280);
                    // Sets the counter text at the cap.
                    messageDesignNum.setText("280/280");
                }
                else {
                    messageDesignNum.setText(s.length() + "/280");
                }
            }
        });


        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both permissions, the gallery picker opens and its result returns to the
                // host activity under request code 200. Without them, an explanation dialog is
                // shown through the support fragment manager, which needs a FragmentActivity host.
                if (EasyPermissions.hasPermissions(activity, storagePermissions)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, 200);

                } else {
                    PermissionStorDialogFragment storPermissionDialog = new PermissionStorDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", "用于读取微信图像上传");
                    storPermissionDialog.setArguments(args);
                    storPermissionDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "PermissionStorDialog");
                }

            }
        });

        // Tapping an existing QR image starts the same pick with request code 200, so the user can
        // replace it.
        wxQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(activity, storagePermissions)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, 200);

                } else {
                    PermissionStorDialogFragment storPermissionDialog = new PermissionStorDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", "用于读取微信图像上传");
                    storPermissionDialog.setArguments(args);
                    storPermissionDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "PermissionStorDialog");
                }

            }
        });


        // The logo pick uses request code 300, which keeps its result apart from the WeChat QR's
        // 200.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(activity, storagePermissions)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, 300);

                } else {

                    PermissionStorDialogFragment storPermissionDialog = new PermissionStorDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", "用于读取LOGO图像上传");
                    storPermissionDialog.setArguments(args);
                    storPermissionDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "PermissionStorDialog");
                }

            }
        });


        // Tapping an existing logo repicks with the same request code 300.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(activity, storagePermissions)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, 300);

                } else {

                    PermissionStorDialogFragment storPermissionDialog = new PermissionStorDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("message", "用于读取LOGO图像上传");
                    storPermissionDialog.setArguments(args);
                    storPermissionDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "PermissionStorDialog");
                }

            }
        });

        messageSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is copied into the fields first, so if the dialog reopens before a reload,
                // the info tab shows what was just saved.
                tourTitle = messageTitle.getText().toString();
                tourDescription = messageDesign.getText().toString();
                contactName= messageAuthor.getText().toString();
                contactPhone= messagePhone.getText().toString();
                contactQq = messageQQ.getText().toString();

                // weChatQrId and logoId come from detailHandler or the latest ShareImageReceiver
                // broadcast; 0 sends no image.
                cloudService.updateVtWorksInfo(panos.get(position).getvId(), tourTitle, tourDescription,contactName,contactPhone,contactQq,weChatQrId,logoId,saveInfoHandler);
                settingsDialog.dismiss();
            }
        });

        messageCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });

        // Constructing this only writes a log line; the instance is neither registered nor kept.
        new BroadcastReceiverActivity();

        // The dialog starts with the QR image showing PanosActivity.avatarBitmap whatever
        // weChatQrUrl holds. Tapping infoTab redraws both image areas from the URLs.
        wxLayout.setVisibility(View.GONE);
        wxQrView.setVisibility(View.VISIBLE);
        wxQrView.setImageBitmap(PanosActivity.avatarBitmap);

        // The receiver lives only as long as this dialog: it is registered here and unregistered
        // in the dismiss listener, so each opening adds one receiver and each dismissal removes
        // it.
        final ShareImageReceiver shareImageReceiver = new ShareImageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.wx");
        filter.addAction("android.logo");
        // The RECEIVER_NOT_EXPORTED overload exists from API 33 and limits delivery to broadcasts
        // from this app; earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(shareImageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            activity.registerReceiver(shareImageReceiver, filter);
        }
        // The dismiss listener runs for dismiss() and for cancel alike, so every way of closing
        // unregisters the receiver.
        settingPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.unregisterReceiver(shareImageReceiver);
            }
        });

    }

    /**
     * Minutes for a limited share, 1 to 120 after clamping. As an instance field it persists
     * across share dialogs, and each limited-share button resets it to 0 after being tapped.
     */
    int limitMinutes = 0;    //限时分享时间
    int pendingIndex = -1;
    //分享弹窗
    public void showShareDialog(final int position) {
        // Single-element arrays let the anonymous listeners change these flags, since Java forbids
        // assigning captured locals. Each tab listener sets exactly one of them true.
        final boolean[] isLimitShare = {false};
        final boolean[] isBurn = {false};
        final boolean[] isDestroy = {false};
        // QQ shares the image by URL, while WeChat needs thumbnail bytes, so the cover download
        // starts now, in parallel with whatever link request follows.
        shareImageUrl = panos.get(position).getvImg();
        loadShareImage(panos.get(position).getvImg());

        // Wrapped in an array for the same reason as the flags, so every listener can reach and
        // dismiss the dialog.
        final AlertDialog[] shareDialog = {new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create()};
        shareDialog[0].show();
        Window window = shareDialog[0].getWindow();
        window.setContentView(R.layout.dialog_pano_share);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        // Four tabs: common share, limited time, burn after reading, and destroy link. Common
        // share starts selected.
        final Button limitShareTab = (Button)window.findViewById(R.id.btnLimitShare);
        final Button shareTab = (Button)window.findViewById(R.id.btnShare);
        final Button burnTab = (Button)window.findViewById(R.id.btnBurnAfterRead);
        final Button destroyTab = (Button)window.findViewById(R.id.btnDestoryLink);
        shareTab.setSelected(true);

        final RelativeLayout limitShare = (RelativeLayout) window.findViewById(R.id.rlLimitShare);
        final RelativeLayout commonShare = (RelativeLayout) window.findViewById(R.id.rlShare);
        final RelativeLayout commDestory = (RelativeLayout) window.findViewById(R.id.rlShareDestory);
        final RelativeLayout destoryLink = (RelativeLayout) window.findViewById(R.id.rlDestoryLink);

        final RelativeLayout commonWX = (RelativeLayout) window.findViewById(R.id.rl_CSwx);
        final RelativeLayout commonF = (RelativeLayout) window.findViewById(R.id.rl_CSf);
        final RelativeLayout commonWB = (RelativeLayout) window.findViewById(R.id.rl_CSwb);
        final RelativeLayout commonLink = (RelativeLayout) window.findViewById(R.id.rl_CSlink);

        final RelativeLayout commDSwx = (RelativeLayout) window.findViewById(R.id.rl_DSwx);
        final RelativeLayout commDSf = (RelativeLayout) window.findViewById(R.id.rl_DSf);
        final RelativeLayout commDSwb = (RelativeLayout) window.findViewById(R.id.rl_DSwb);
        final RelativeLayout commDSlink = (RelativeLayout) window.findViewById(R.id.rl_DSlink);

        final RelativeLayout limitWX = (RelativeLayout) window.findViewById(R.id.rl_LSwx);
        final RelativeLayout  limitF= (RelativeLayout) window.findViewById(R.id.rl_LSf);
        final RelativeLayout limitWB = (RelativeLayout) window.findViewById(R.id.rl_LSwb);
        final RelativeLayout limitlink = (RelativeLayout) window.findViewById(R.id.rl_LSlink);

        final RelativeLayout close = (RelativeLayout) window.findViewById(R.id.rlClose);
        final ImageView iv_amend = (ImageView) window.findViewById(R.id.iv_amend);
        final RelativeLayout rlamend = (RelativeLayout) window.findViewById(R.id.rlamend);


        final EditText etTime = (EditText) window.findViewById(R.id.etTime);
        final TextView tvTime = (TextView) window.findViewById(R.id.tvtime);

        final Button cancelDestory = (Button) window.findViewById(R.id.btnCancleDestory);
        final Button destory = (Button) window.findViewById(R.id.btnDestory);

        final TextView csCancel = (TextView) window.findViewById(R.id.tvCSCancle);
        final TextView dsCancel = (TextView) window.findViewById(R.id.tvDSCancle);
        final TextView lsCancel = (TextView) window.findViewById(R.id.tvLSCancle);
        final EditText et_readNotice = (EditText) window.findViewById(R.id.etReadNotice);
        final EditText et_destroyLink = (EditText) window.findViewById(R.id.etDestroyLink);

        // The three cancel labels each sit on a different panel, and all close the whole share
        // dialog.
        dsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].dismiss();
            }
        });

        csCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].dismiss();
            }
        });

        lsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].dismiss();
            }
        });


        // Each tab listener shows exactly one of the four panels and selects exactly one tab
        // button.
        shareTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitShare.setVisibility(View.GONE);
                commonShare.setVisibility(View.VISIBLE);
                commDestory.setVisibility(View.GONE);
                destoryLink.setVisibility(View.GONE);
                isLimitShare[0] = false;
                isBurn[0] = false;
                isDestroy[0] = false;

                limitShareTab.setSelected(false);
                burnTab.setSelected(false);
                shareTab.setSelected(true);
                destroyTab.setSelected(false);
            }
        });

        limitShareTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitShare.setVisibility(View.VISIBLE);
                commonShare.setVisibility(View.GONE);
                commDestory.setVisibility(View.GONE);
                destoryLink.setVisibility(View.GONE);

                isLimitShare[0] = true;
                isBurn[0] = false;
                isDestroy[0] = false;
                limitShareTab.setSelected(true);
                shareTab.setSelected(false);
                burnTab.setSelected(false);
                destroyTab.setSelected(false);
            }
        });

        burnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置阅后即焚
                limitShare.setVisibility(View.GONE);
                commonShare.setVisibility(View.GONE);
                commDestory.setVisibility(View.VISIBLE);
                destoryLink.setVisibility(View.GONE);

                isLimitShare[0] = false;
                isBurn[0] = true;
                isDestroy[0] = false;

                limitShareTab.setSelected(false);
                burnTab.setSelected(true);
                shareTab.setSelected(false);
                destroyTab.setSelected(false);
            }
        });

        // The destroy tab reveals the panel whose button sends destroyVtUrl.
        destroyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLimitShare[0] = false;
                isBurn[0] = false;
                isDestroy[0] = true;
                limitShareTab.setSelected(false);
                burnTab.setSelected(false);
                shareTab.setSelected(false);
                destroyTab.setSelected(true);

                limitShare.setVisibility(View.GONE);
                commonShare.setVisibility(View.GONE);
                commDestory.setVisibility(View.GONE);
                destoryLink.setVisibility(View.VISIBLE);
            }
        });
        cancelDestory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].dismiss();
            }
        });

        destory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input falls back to a default notice, 无访问权限, which is sent with the
                // destroy request.
                String desUrl = et_destroyLink.getText().toString();
                if (desUrl.equals("")){
                    desUrl = "无访问权限";
                }
                cloudService.destroyVtUrl(panos.get(position).getvId(), desUrl, destroyHandler);
                shareDialog[0].dismiss();
            }
        });

        et_destroyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                et_destroyLink.setFocusable(true);
                et_destroyLink.setFocusableInTouchMode(true);
                et_destroyLink.setFocusable(true);
                et_destroyLink.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_destroyLink.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_destroyLink, 0);
            }
        });

        et_readNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                et_readNotice.setFocusable(true);
                et_readNotice.setFocusableInTouchMode(true);
                et_readNotice.setFocusable(true);
                et_readNotice.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_readNotice.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_readNotice, 0);
            }
        });

        // Enters time-editing mode: focuses etTime, shows the keyboard, and swaps the edit icon
        // for the close button.
        rlamend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                etTime.setFocusable(true);
                etTime.setFocusableInTouchMode(true);
                etTime.setFocusable(true);
                etTime.requestFocus();
                InputMethodManager imm = (InputMethodManager) etTime.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etTime, 0);
                iv_amend.setVisibility(View.GONE);
                rlamend.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            }
        });
        // Watcher on the minutes field. beforeTextChanged sees the text as it was before the edit,
        // so its label reflects the old value. afterTextChanged then rewrites the label from the
        // new text and sets limitMinutes.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().equals("")){
                    return;
                }
                else if (s.toString().equals("0")) {
                    close.setVisibility(View.GONE);
                    tvTime.setText("分享将在(分钟)失效，无法继续访问");
                }
                else {
                    // Values above 120 are shown as 120 in the label, matching the clamp applied
                    // in afterTextChanged.
                    if (Integer.parseInt(s.toString()) > 120){
                        tvTime.setText("分享将在120分钟后失效，无法继续访问");
                    }
                    else if (Integer.parseInt(s.toString()) > 0){
                        tvTime.setText("分享将在" + Integer.parseInt(s.toString()) + "分钟后失效，无法继续访问");
                    }

                    String string = s.toString();
                    if (string.trim().substring(0).equals("0")) {
                        String start_string = string.trim();
                        string = start_string.substring(1, start_string.length());
                        tvTime.setText("分享将在" + string + "分钟后失效，无法继续访问");
                    }
                    close.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing 150 stores 120 and shows 120 minutes; typing 45 stores 45. Clearing the
                // field or leaving 0 hides the close button and resets the label, but leaves
                // limitMinutes at its previous value.
                if (!s.toString().equals("") && !s.toString().equals("0")){
                    String string = s.toString();
                    if (s.toString().trim().substring(0).equals("0")) {
                        String start_string = s.toString().trim();
                        string = start_string.substring(1, start_string.length());
                        limitMinutes = Integer.parseInt(string);
                    }
                    else {
                        limitMinutes = Integer.parseInt(s.toString());
                        if (limitMinutes > 120){
                            limitMinutes = 120;
                        }
                    }
                    close.setVisibility(View.VISIBLE);
                    tvTime.setText("分享将在" + limitMinutes + "分钟后失效，无法继续访问");
                }
                else {
                    close.setVisibility(View.GONE);
                    tvTime.setText("分享将在(分钟)失效，无法继续访问");
                }
            }
        };

        etTime.addTextChangedListener(watcher);

        // Leaves edit mode and clears the text. The watcher then sees an empty string and restores
        // the placeholder label.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_amend.setVisibility(View.VISIBLE);
                rlamend.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                etTime.setText("");
                etTime.setFocusable(false);
                tvTime.setText("分享将在(分钟)失效，无法继续访问");
            }
        });

        ///////////////////////微信分享///////////////////////////
        commonWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a balance of zero or less and no gold membership, the charge dialog opens
                // instead, carrying mode 0 (permanent link), the content string and channel 0. The
                // two values come from requests sent when the share button was tapped, so a very
                // fast tap still sees the defaults.
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(0, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 0, position, 0);
                }
                else {
                    Toast.makeText(activity, "分享给微信好友", Toast.LENGTH_LONG).show();
                    // The content has the form vivi=<id>&sssaaa=<token>&viewType=401#null.
                    // linkShareHandler(0) sends the resulting link to a WeChat chat.
                    cloudService.getAlwaysUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", linkShareHandler(0, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        commDSwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Burn-after-reading to a WeChat chat. Empty notice text falls back to the same
                // default notice used by the destroy tab.
                String notice = et_readNotice.getText().toString();
                if (notice.equals("")){
                    notice = "无访问权限";
                }
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(1, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 0, position, 0);
                }
                else {
                    Toast.makeText(activity, "分享给微信好友", Toast.LENGTH_LONG).show();
                    cloudService.createBurnAfterReadingUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", notice, wxLimitShareHandler(0, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        limitWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limited share needs a non-zero limitMinutes. Either way the value resets to 0
                // and the dialog closes, so after the warning toast the user must reopen the
                // dialog and type the minutes again.
                if (limitMinutes == 0){
                    Toast.makeText(activity, "请输入有效时间", Toast.LENGTH_LONG).show();
                }
                else {
                    if (uaMain <= 0 && !isGold) {
                        showChargeDialog(2, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 0, position, limitMinutes);
                    } else {
                        UiMessages.showToast("分享到微信好友");
                        cloudService.setUrlTimeLimit("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", limitMinutes, wxShareHandler(0, position));
                    }
                }
                limitMinutes = 0;
                shareDialog[0].dismiss();
            }
        });

        ///////////////////////朋友圈分享///////////////////////////
        commonF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timeline share uses channel 1, with the same balance gate and the permanent
                // link.
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(0, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 1, position, 0);
                }
                else {
                    cloudService.getAlwaysUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", linkShareHandler(1, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        commDSf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Burn-after-reading to the timeline, with the same notice fallback and gate.
                String notice = et_readNotice.getText().toString();
                if (notice.equals("")){
                    notice = "无访问权限";
                }
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(1, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 1, position, 0);
                }
                else {
                    Toast.makeText(activity, "分享到朋友圈", Toast.LENGTH_LONG).show();
                    cloudService.createBurnAfterReadingUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", notice, wxLimitShareHandler(1, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        limitF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limited share to the timeline; it is checked, reset and closed exactly like the
                // WeChat chat version.
                if (limitMinutes == 0){
                    Toast.makeText(activity, "请输入有效时间", Toast.LENGTH_LONG).show();
                }
                else {
                    if (uaMain <= 0 && !isGold) {
                        showChargeDialog(2, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 1, position, limitMinutes);
                    } else {
                        Toast.makeText(activity, "分享到朋友圈", Toast.LENGTH_LONG).show();
                        cloudService.setUrlTimeLimit("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", limitMinutes, wxShareHandler(1, position));
                    }
                }
                limitMinutes = 0;
                shareDialog[0].dismiss();
            }
        });

        ///////////////////////QQ分享///////////////////////////
        commonWB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel 2 makes the link callback hand the result to shareToQq instead of the
                // WeChat SDK.
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(0, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 2, position, 0);
                }
                else {
                    cloudService.getAlwaysUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", linkShareHandler(2, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        commDSwb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Burn-after-reading link for QQ, using the same default-notice rule.
                String notice = et_readNotice.getText().toString();
                if (notice.equals("")){
                    notice = "无访问权限";
                }
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(1, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 2, position, 0);
                }
                else {
                    cloudService.createBurnAfterReadingUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", notice, wxLimitShareHandler(2, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        limitWB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limited share for QQ, with the same zero check and reset.
                if (limitMinutes == 0){
                    Toast.makeText(activity, "请输入有效时间", Toast.LENGTH_LONG).show();
                }
                else {
                    if (uaMain <= 0 && !isGold) {
                        showChargeDialog(2, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 2, position, limitMinutes);
                    } else {
                        cloudService.setUrlTimeLimit("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", limitMinutes, wxShareHandler(2, position));
                    }
                }
                limitMinutes = 0;
                shareDialog[0].dismiss();
            }
        });

        ///////////////////////复制链接///////////////////////////
        commonLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Channel 3 makes the link callback copy the link to the clipboard instead of
               // opening an SDK.
               if (uaMain <= 0 && !isGold) {
                    showChargeDialog(0, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 3, position, 0);
                }
               else {
                   cloudService.getAlwaysUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", linkShareHandler(3, position));
                   shareDialog[0].dismiss();
               }
            }
        });

        commDSlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Burn-after-reading link copied to the clipboard once created.
                String notice = et_readNotice.getText().toString();
                if (notice.equals("")){
                    notice = "无访问权限";
                }
                if (uaMain <= 0 && !isGold) {
                    showChargeDialog(1, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 3, position, 0);
                }
                else {
                    cloudService.createBurnAfterReadingUrl("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", notice, wxLimitShareHandler(3, position));
                    shareDialog[0].dismiss();
                }
            }
        });

        limitlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limited-time link copied to the clipboard, with the same zero check and reset as
                // the other limited buttons.
                if (limitMinutes == 0){
                    Toast.makeText(activity, "请输入有效时间", Toast.LENGTH_LONG).show();
                }
                else {
                    if (uaMain <= 0 && !isGold) {
                        showChargeDialog(2, "vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", 3, position, limitMinutes);
                    } else {
                        cloudService.setUrlTimeLimit("vivi=" + panos.get(position).getvId() + "&sssaaa=" + userToken + "&viewType=" + 401 + "#" + "null", limitMinutes, wxShareHandler(3, position));
                    }
                }
                limitMinutes = 0;
                shareDialog[0].dismiss();
            }
        });
    }

    /**
     * Charge prompt with links to top-up and gold membership, plus a button to share anyway. moed
     * selects the request: 0 is the permanent link, 1 is burn-after-reading with an empty notice,
     * and any other value is time-limited for minute minutes. channel is passed through as the
     * callback's mode.
     */
    private void showChargeDialog(final int moed, final String content, final int channel, final int position, final int minute) {
        final AlertDialog chargeDialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
        chargeDialog.show();

        // Cleared so the dialog window does not block the input method, matching the other
        // dialogs.
        chargeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final Window window = chargeDialog.getWindow();
        window.setContentView(R.layout.dialog_share_bean);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);

        TextView confirm = (TextView)window.findViewById(R.id.tvChargeBean);
        SpannableString span=new SpannableString("充值炫豆或开通金牌会员即可正常访问");
        // The first span covers characters 0 to 3 and opens DowndotChargeActivity. The second
        // covers characters 5 to 10 and opens GoldMemberActivity. Character 4, between them, stays
        // plain text.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent toChargeButton = new Intent(activity, DowndotChargeActivity.class);
                activity.startActivity(toChargeButton);
                chargeDialog.dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00"));
                ds.setUnderlineText(false); //去掉下划线
            }

        }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent toGoldMember = new Intent(activity, GoldMemberActivity.class);
                activity.startActivity(toGoldMember);
                chargeDialog.dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff4b00"));
                ds.setUnderlineText(false); //去掉下划线
            }

        }, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod must be set for taps on a ClickableSpan to be delivered.
        confirm.setMovementMethod(LinkMovementMethod.getInstance());
        confirm.setText(span);
        confirm.setHighlightColor(Color.parseColor("#00000000"));    //设置点击的背景为透明色

        Button shareButton = (Button)window.findViewById(R.id.btnContinueShare);
        // Sharing anyway sends the same request the share button would have sent without the gate.
        // The charge dialog closes right away, and the result comes back through the chosen
        // callback.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (moed == 0){
                    cloudService.getAlwaysUrl(content, linkShareHandler(channel, position));
                }
                else if (moed == 1) {
                    cloudService.createBurnAfterReadingUrl(content, "", wxLimitShareHandler(channel, position));
                }
                else {
                    cloudService.setUrlTimeLimit(content, minute, wxShareHandler(channel, position));
                }

                chargeDialog.dismiss();
            }
        });
    }

    /**
     * Callback for the balance. ua_main is read as a double into uaMain, which the share gate
     * treats as empty at zero or below.
     */
    AsyncHttpResponseHandler goldQuotaHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    JSONObject dataObject = new JSONObject(object.getString("data"));
                    uaMain = dataObject.getDouble("ua_main");
                }
                else{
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
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * isGold mirrors the SHINECLOUD_GOLD boolean. If the key is missing, getBoolean throws and the
     * previous value stays.
     */
    AsyncHttpResponseHandler goldMemberHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code == 200){
                    JSONObject dataObject = object.getJSONObject("data");
                    if (dataObject.getBoolean("SHINECLOUD_GOLD")){
                        isGold = true;
                    }
                    else {
                        isGold = false;
                    }
                }
                else{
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
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Callback for the pano preview setting sent by auditSure. Only non-200 codes are reported.
     */
    AsyncHttpResponseHandler saveShowHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code != 200){
                    UiMessages.showErrorCode(code);
                }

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
     * Callback for the planet intro setting. Success is silent.
     */
    AsyncHttpResponseHandler saveOpenHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code != 200){
                    UiMessages.showErrorCode(code);
                }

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
     * Callback for the four rotation values sent together. Only errors are shown.
     */
    AsyncHttpResponseHandler saveAutoRotateHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code != 200){
                    UiMessages.showErrorCode(code);
                }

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
     * Callback for the seventeen display toggles. Only errors are shown.
     */
    AsyncHttpResponseHandler saveDisplayHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code != 200){
                    UiMessages.showErrorCode(code);
                }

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
     * Callback for the info tab's text and image ids. Only errors are shown.
     */
    AsyncHttpResponseHandler saveInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                int code;
                String result = new String(responseBody, "utf-8");
                JSONObject object = new JSONObject(result);
                code = object.getInt("code");

                if(code != 200){
                    UiMessages.showErrorCode(code);
                }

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
     * Sends the current share by channel: 2 goes to shareToQq, 0 to a WeChat chat and 1 to the
     * timeline. Any other value builds the message but sends nothing.
     */
    public void shareToWeChat(int mChannel){

        if (mChannel == 2){ // qq分享
            shareToQq();
        }
        else {

            // The WeChat API object is created and registered on every call, immediately before
            // sending.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            // The author may be empty after normalization, which gives a description that starts
            // with a newline.
            msg.description = shareAuthor + "\n" + shareDescription;

            // Falls back to the bundled share logo when no cover has been downloaded. The scaled
            // 120x120 copy replaces sourceBitmap, so later shares reuse it until another download
            // completes.
            if (sourceBitmap == null){
                Bitmap temp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.panosharelogo);
                sourceBitmap = Bitmap.createScaledBitmap( temp, 120, 120, true );
            }
            else {
                sourceBitmap = Bitmap.createScaledBitmap( sourceBitmap, 120, 120, true );
            }
            // The thumbnail is passed as bytes from the 120x120 bitmap, keeping the payload small.
            msg.thumbData = BitmapUtils.toByteArray(sourceBitmap, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // The current time in milliseconds serves as the transaction tag that identifies this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            // 调用api接口，发送数据到微信
            switch (mChannel) {
                case 0:
                    req.scene = SendMessageToWX.Req.WXSceneSession; //分享到好友会话
                    api.sendReq(req);
                    break;
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
                    api.sendReq(req);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * QQ share built from the share fields. The summary is the description alone when the author
     * is empty, and otherwise author X and description Y give X--Y.
     */
    private void shareToQq(){
        String title;
        if (shareAuthor.equals("")){
            title = shareDescription;
        }
        else {
            title = shareAuthor + "--" + shareDescription;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareTitle);
        bundle.putString("summary",  title);
        bundle.putString("targetUrl",  shareUrl);
        bundle.putString("imageUrl",  shareImageUrl);
        bundle.putString("appName",  "全景助手");
        bundle.putInt("cflag",  0);
        // Needs the static PanosActivity.tencent instance to be set before any QQ share; results
        // go to QQShareListener.
        PanosActivity.tencent.shareToQQ(activity, bundle ,new QQShareListener());

    }

    /**
     * Updates the open settings dialog when an upload id is broadcast. android.wx sets weChatQrId
     * from the wx extra (0 if absent) and shows PanosActivity.avatarBitmap; android.logo sets
     * logoId and shows PanosActivity.logoBitmap. messageSure sends these ids later.
     */
    class ShareImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.wx")){
                weChatQrId = intent.getIntExtra("wx", 0);
                wxQrView.setVisibility(View.VISIBLE);
                wxLayout.setVisibility(View.GONE);
                wxQrView.setImageBitmap(PanosActivity.avatarBitmap);
            }
            else if (intent.getAction().equals("android.logo")){
                logoId = intent.getIntExtra("logo", 0);
                logoView.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.GONE);
                logoView.setImageBitmap(PanosActivity.logoBitmap);
            }
        }
    }

}
