/*
 * Shows the signed-in user's profile dashboard and lets the user replace their avatar. Each
 * onStart gets the shared CloudApiClient and fires several asynchronous requests. Each
 * AsyncHttpResponseHandler field parses its JSON reply and writes one value into a view, or shows
 * an error or update prompt. The voucher total is built by a chain of three requests,
 * chitCountHandler then chitDownloadHandler then chitTotalHandler, that share the chitCount field.
 * The avatar is read from a cache file under appDir or fetched as Base64 and cached. Replacing it
 * runs the picker, then camera (100) or gallery (200), then crop (300), then a Base64 PNG upload.
 * The canNavigate flag blocks repeated launches until the next onStart.
 */
package com.obsanex.shinecloudapp.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.w_2;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.BillListActivity;
import com.obsanex.shinecloudapp.activity.ChitActivity;
import com.obsanex.shinecloudapp.activity.ChitSonActivity;
import com.obsanex.shinecloudapp.activity.CourseOrderActivity;
import com.obsanex.shinecloudapp.activity.DowndotChargeActivity;
import com.obsanex.shinecloudapp.activity.EarningsActivity;
import com.obsanex.shinecloudapp.activity.GoldMemberActivity;
import com.obsanex.shinecloudapp.activity.LearnCourseActivity;
import com.obsanex.shinecloudapp.activity.MyCollectionActivity;
import com.obsanex.shinecloudapp.activity.MyHomeActivity;
import com.obsanex.shinecloudapp.activity.PanosActivity;
import com.obsanex.shinecloudapp.activity.SettingActivity;
import com.obsanex.shinecloudapp.entity.DownChitEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Dashboard/profile screen showing user stats and navigation options.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    String[] allPermissions;
    /**
     * Read and write external storage permissions. EasyPermissions checks them before the cached
     * avatar file is touched and before the avatar picker opens.
     */
    String[] storagePermissions;

    RelativeLayout favorLayout, learnedCourseLayout, accountSetLayout;
    RelativeLayout courseOrderLayout, feedBackLayout, beanLayout, earningLayout, panoLayout, homeLayout, billingLayout, chitLayout;
    /**
     * The "userInfo" preferences, set in onCreateView before initViews reads USER_NAME from them.
     */
    SharedPreferences userPrefs;
    /**
     * Assigned in onStart before any request. The chained handlers also call it from their
     * callbacks, so it must stay set while responses arrive.
     */
    CloudApiClient shineService;
    TextView nameView, chitNumView, chargeView, beanView, nicknameView, earningView, downDotView, homeView;
    ImageView goldStarImage; // 控制金牌会员金星
    RelativeLayout goldLayout;
    CircleImageView headImage;
    /**
     * Static path set in onCreateView to the external storage root plus "/CloudApp/". It ends with
     * a slash, so appending the user name and "head.jpg" gives the single avatar file. For user
     * "u1" that is ".../CloudApp/u1head.jpg". Camera capture, crop output, the cache read and
     * saveHeadImage all use this same file.
     */
    public static String appDir;

    // An uri that will be assigned a crop output
    Uri cropOutputUri;
    /**
     * Running voucher total shared by the three chained handlers. chitCountHandler overwrites it,
     * chitDownloadHandler adds to it, and chitTotalHandler adds countAll to it only for display.
     */
    int chitCount;  // 代金券数量

    /**
     * Turns every "'/" into "/" before Base64-decoding, then decodes the bytes as an image. Any
     * exception, including a null argument, is logged and gives null. BitmapFactory also returns
     * null for bytes that are not an image.
     */
    public static Bitmap decodeBitmap(String str) {
        Bitmap bitmap = null;
        byte[] bytes;
        try {
            str = str.replace("'/", "/");
            bytes = Base64.decode(str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        } catch (Exception e1) {
            Log.e("sssss", "Error to display driver info " + e1.toString());
        }
        return bitmap;
    }

    /**
     * Compresses to PNG and Base64-encodes the bytes. The caller must pass a non-null bitmap,
     * which is why the crop result is null-checked before this is called.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
    }

    /**
     * Launches the system crop activity on the given image with a 1:1 aspect and 150x150 output.
     * The result is written as JPEG to the avatar file and comes back to onActivityResult as
     * request code 300. For a camera shot, the crop overwrites the same file it reads from.
     */
    private void startCrop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // Kept in a field as well as passed as the "output" extra. Case 300 reads the result back
        // through the same appDir path rather than through this Uri.
        cropOutputUri = Uri.parse("file:///" + appDir + CloudApiClient.userName + "head.jpg");
        intent.putExtra("output", cropOutputUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 300);
    }

    /**
     * Handles the reply to the avatar upload started in case 300. A non-200 code is shown through
     * showErrorCode. A transport failure produces no message, and the avatar already shown stays
     * in place.
     */
    AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                // Same parsing shape as the other handlers: decode the body as UTF-8, parse JSON,
                // read "code". Each exception type goes to its matching ExceptionLogger method.
                // The final catch also covers runtime errors such as a null body.
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code != 200) {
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
        }
    };
    /**
     * Fills the balance view. On 200 it reads "data" as a string and parses that again as JSON to
     * get "account". Code 10001 opens the update dialog with the reply's "url". Any other code
     * goes to showErrorCode.
     */
    AsyncHttpResponseHandler accountHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    // Reading "data" with getString and re-parsing it accepts a nested object as
                    // well as an object sent as JSON text.
                    JSONObject jo2 = new JSONObject(jo.getString("data"));
                    chargeView.setText(jo2.getString("account"));
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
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
     * First link of the voucher chain. On 200 it sets chitCount from the doubly nested
     * data.data.count. Both onSuccess (through finally) and onFailure go on to listTickets, so the
     * second step runs whatever the outcome.
     */
    AsyncHttpResponseHandler chitCountHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // On a transport failure chitCount is not touched here, so the chain continues with
            // whatever value the field already holds.
            shineService.listTickets(1, 1, chitDownloadHandler);
            UiMessages.showSlowNetworkToast();
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    JSONObject jo2 = new JSONObject(jo.getString("data"));
                    // For example, {"code":200,"data":{"data":{"count":3}}} sets chitCount to 3.
                    JSONObject jo3 = new JSONObject(jo2.getString("data"));
                    chitCount = jo3.getInt("count");
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            } finally {
                // 无论是否成功都去尝试获取剩余代金券
                shineService.listTickets(1, 1, chitDownloadHandler);
            }
        }
    };
    /**
     * Shows the "ua_main" value from the nested "data". This handler has no 10001 branch, so that
     * code goes to showErrorCode like any other non-200 code.
     */
    AsyncHttpResponseHandler beanHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    JSONObject jo2 = new JSONObject(jo.getString("data"));
                    beanView.setText(jo2.getString("ua_main"));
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
     * Here "data" is shown directly as a string rather than parsed as an object.
     */
    AsyncHttpResponseHandler downDotHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    downDotView.setText(jo.getString("data"));
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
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
     * Shows "totalPrice". Unlike accountHandler it uses getJSONObject, so "data" must be a real
     * JSON object; object text sent as a string throws JSONException, which is only logged.
     */
    AsyncHttpResponseHandler earningTotalHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    JSONObject jsonObject = jo.getJSONObject("data");
                    earningView.setText(jsonObject.getString("totalPrice"));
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
     * Shows the nickname with its label prefix. It falls back to the static user name when
     * "userNikename" comes back as the text "null".
     */
    AsyncHttpResponseHandler nicknameHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    JSONObject jsonObject = jo.getJSONObject("data");
                    // A JSON null read with getString comes back as the string "null", and that is
                    // what the equals check catches. A missing key throws JSONException instead
                    // and leaves the view unchanged.
                    if (jsonObject.getString("userNikename") != null && !jsonObject.getString("userNikename").equals("null")) {
                        nicknameView.setText("昵称：" + jsonObject.getString("userNikename"));
                    } else {
                        nicknameView.setText("昵称：" + CloudApiClient.userName);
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

    // 展示Gold会员接口返回的信息
    AsyncHttpResponseHandler goldHandler = new AsyncHttpResponseHandler() {
        // Shows the gold or goldno drawable depending on the "SHINECLOUD_GOLD" boolean in "data".
        // A missing or non-boolean value throws, is logged, and leaves the star image as it was.
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    JSONObject data = jo.getJSONObject("data");
                    boolean SHINECLOUD_GOLD = data.getBoolean("SHINECLOUD_GOLD");
                    if (SHINECLOUD_GOLD) {
                        goldStarImage.setImageResource(R.drawable.gold);
                    } else {
                        goldStarImage.setImageResource(R.drawable.goldno);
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

    // 代金券下载接口的Handler，把返回的数量累加到代金券总数
    AsyncHttpResponseHandler chitDownloadHandler = new AsyncHttpResponseHandler() {
        // Second link of the voucher chain. A transport failure adds nothing but still requests
        // the usable coupons, so the total is shown anyway.
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            shineService.listUsableCoupons(1, chitTotalHandler);
            UiMessages.showSlowNetworkToast();
        }

        // Parses the reply with Gson into DownChitEntity instead of JSONObject. Gson's syntax
        // errors are runtime exceptions, so the generic catch handles them. The finally block
        // always starts the third step.
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                // 使用Gson来解析返回的JSON字符串
                Gson gson = new Gson();

                // 将 JSON 字符串转换为 DownChitEntity 对象
                DownChitEntity downChitEntity = gson.fromJson(jsString, DownChitEntity.class);
                if (downChitEntity.getCode() == 200) {
                    // Adds to the count from step one. For example, 3 already in chitCount plus an
                    // entity count of 2 gives 5.
                    chitCount = downChitEntity.getCount() + chitCount;
                } else {
                    UiMessages.showErrorCode(downChitEntity.getCode());
                }
            } catch (UnsupportedEncodingException e1) {
                ExceptionLogger.printEncodingException(e1);
            } catch (Exception e2) {
                ExceptionLogger.printException(e2);
            } finally {
                shineService.listUsableCoupons(1, chitTotalHandler);
            }
        }
    };
    /**
     * Last link of the voucher chain, and the only one that writes chitNumView. It parses
     * "countData" (a top-level key, not inside "data") and displays chitCount plus its "countAll".
     */
    AsyncHttpResponseHandler chitTotalHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    JSONObject jo3 = new JSONObject(jo.getString("countData"));
                    // Evaluation runs left to right, so the two ints are added before the empty
                    // string turns the result into text. With chitCount 5 and countAll 4 the view
                    // shows "9", not "54".
                    chitNumView.setText(chitCount + jo3.getInt("countAll") + "");
                } else if (code == 10001) {
                    UiMessages.showUpdateDialog(getActivity(), jo.getString("url"));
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
     * Handles the server copy of the avatar. A non-empty Base64 string is decoded, shown, and
     * written to the cache file, so the next loadHeadImage reads the file instead of asking the
     * server. An empty string shows the default avatar and caches nothing.
     */
    AsyncHttpResponseHandler avatarHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                String jsString = new String(bytes, "utf-8");
                JSONObject jo = new JSONObject(jsString);
                int code = jo.getInt("code");
                if (code == 200) {
                    String avatarBase64 = jo.getString("data");
                    if (avatarBase64 != null && !avatarBase64.equals("")) {
                        headImage.setImageBitmap(decodeBitmap(avatarBase64));
                        saveHeadImage(decodeBitmap(avatarBase64));
                    } else {
                        headImage.setImageResource(R.drawable.avatar_default);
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
     * Shows the cached avatar file if it exists, otherwise asks the server through avatarHandler.
     * When storage permission is missing, nothing is loaded here: PermissionStorDialogFragment is
     * shown, and only if the "isPerssion" flag allows it.
     */
    private void loadHeadImage() {
        // On API 30 and up, the cached file is used only with both all-files access and
        // EasyPermissions.hasPermissions true for storagePermissions. Without all-files access the prompt
        // dialog is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11及以上
            if (Environment.isExternalStorageManager()) {//android 11专门给存储申请权限的方式
                if (EasyPermissions.hasPermissions(getActivity(), storagePermissions)) {
                    File folder = new File(appDir);
                    // The folder is created here so that saveHeadImage, the camera capture and the
                    // crop output can later write the avatar file into it.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File headImg = new File(appDir + CloudApiClient.userName + "head.jpg");
                    if (headImg.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(appDir + CloudApiClient.userName + "head.jpg");
                        headImage.setImageBitmap(bitmap);
                    } else {
                        // No cached file yet, so the avatar comes from the server. avatarHandler
                        // then writes the file for later starts.
                        shineService.getJobHeadPortrait(avatarHandler);
                    }
                } else {
                    SharedPreferences perssion = getActivity().getSharedPreferences("perssion", getActivity().MODE_PRIVATE);
                    // Defaults to true, so the permission dialog keeps appearing on each start
                    // until something stores false under "isPerssion" in the "perssion"
                    // preferences.
                    boolean isOpenPerssion = perssion.getBoolean("isPerssion", true);
                    if (isOpenPerssion) {
                        PermissionStorDialogFragment dialog = new PermissionStorDialogFragment();
                        dialog.show(this.getChildFragmentManager(), "PermissionStorDialog");
                    }
                }
            } else {
                // Without all-files access the user chooses in showPermissionPrompt between
                // opening the permission dialog and loading the avatar from the server.
                showPermissionPrompt();
            }
        } else {//Android 11以下
            // Below API 30 only the runtime storage permissions are checked; there is no all-files
            // access step.
            if (EasyPermissions.hasPermissions(getActivity(), storagePermissions)) {
                File folder = new File(appDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File headImg = new File(appDir + CloudApiClient.userName + "head.jpg");
                if (headImg.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(appDir + CloudApiClient.userName + "head.jpg");
                    headImage.setImageBitmap(bitmap);
                } else {
                    shineService.getJobHeadPortrait(avatarHandler);
                }
            } else {
                SharedPreferences perssion = getActivity().getSharedPreferences("perssion", getActivity().MODE_PRIVATE);
                boolean isOpenPerssion = perssion.getBoolean("isPerssion", true);
                if (isOpenPerssion) {
                    Log.i("testtest", "4");
                    PermissionStorDialogFragment dialog = new PermissionStorDialogFragment();
                    dialog.show(this.getChildFragmentManager(), "PermissionStorDialog");
                }
            }
        }
    }

    // 未获得存储权限时弹出的提示对话框
    private void showPermissionPrompt() {
        // The dialog is shown first and its window content is then replaced with the dialog_press
        // layout. The button lookups below depend on that layout having been set.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        EditText editText = new EditText(getActivity());
        dialog.setView(editText);
        dialog.show();
        Window window = dialog.getWindow();
        //设置对话框布局
        window.setContentView(R.layout.dialog_press);
        window.setGravity(Gravity.CENTER);
        //为两个按钮添加事件
        Button querenBtn = (Button) window.findViewById(R.id.btnPressNO);
        Button btnPressYES = (Button) window.findViewById(R.id.btnPressYES);
        // The confirm button opens the storage permission dialog as a child fragment and closes
        // this prompt.
        btnPressYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionStorDialogFragment permissionDialog = new PermissionStorDialogFragment();
                permissionDialog.show(getChildFragmentManager(), "PermissionStorDialog");
                dialog.cancel();
            }
        });
        // The other button skips the permission request and fetches the avatar from the server, so
        // an avatar can still appear without storage access.
        querenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shineService.getJobHeadPortrait(avatarHandler);
                dialog.cancel();
            }
        });
    }

    /**
     * Every listener is this fragment, so all taps go to onClick, which switches on the view id.
     * This must run after initViews; before that the fields are null.
     */
    private void setClickListeners() {
        feedBackLayout.setOnClickListener(this);
        accountSetLayout.setOnClickListener(this);
        earningLayout.setOnClickListener(this);
        favorLayout.setOnClickListener(this);
        learnedCourseLayout.setOnClickListener(this);
        courseOrderLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        beanLayout.setOnClickListener(this);
        chitLayout.setOnClickListener(this);
        panoLayout.setOnClickListener(this);
        homeView.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        billingLayout.setOnClickListener(this);
    }

    /**
     * Overwrites the avatar file with a JPEG at quality 100. It returns silently when external
     * storage is not mounted. FileNotFoundException, for example a missing folder or missing write
     * access, is only printed. Any other IOException is rethrown unchecked.
     */
    private void saveHeadImage(Bitmap bitmap) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;// 如果SD卡不存在或无法使用，则无法把图片保存到SD卡上
        }
        File file = new File(appDir + CloudApiClient.userName + "head.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);// 文件输出流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把位图输出到指定的文件中
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds the views from the inflated layout and shows the stored user name. It reads userPrefs,
     * so onCreateView must assign that first; with no stored name the view shows "username".
     */
    private void initViews(View root) {
        goldStarImage = (ImageView) root.findViewById(R.id.ivGoldMemberStar);
        nameView = (TextView) root.findViewById(R.id.tvMyName);
        nicknameView = (TextView) root.findViewById(R.id.tvNickname);
        chargeView = (TextView) root.findViewById(R.id.tv_my_charge);
        chitNumView = (TextView) root.findViewById(R.id.tv_my_chitNum);
        beanView = (TextView) root.findViewById(R.id.tvBean);
        earningView = (TextView) root.findViewById(R.id.tv_Earning);
        homeView = (TextView) root.findViewById(R.id.tv_gohome);
        downDotView = (TextView) root.findViewById(R.id.tv_DownDot);
        nameView.setText(userPrefs.getString("USER_NAME", "username"));
        feedBackLayout = (RelativeLayout) root.findViewById(R.id.rlFeedBack);
        accountSetLayout = (RelativeLayout) root.findViewById(R.id.rlAccountSet);
        headImage = (CircleImageView) root.findViewById(R.id.ivHeadImg);
        earningLayout = (RelativeLayout) root.findViewById(R.id.rl_Earning);
        favorLayout = (RelativeLayout) root.findViewById(R.id.rlModelFavor);
        learnedCourseLayout = (RelativeLayout) root.findViewById(R.id.rlLearnedCourse);
        courseOrderLayout = (RelativeLayout) root.findViewById(R.id.rlCourseOrder);
        beanLayout = (RelativeLayout) root.findViewById(R.id.rl_RenderBean);
        chitLayout = (RelativeLayout) root.findViewById(R.id.rl_RenderChit);
        goldLayout = (RelativeLayout) root.findViewById(R.id.rlGold);
        panoLayout = (RelativeLayout) root.findViewById(R.id.rlMyPano);
        billingLayout = (RelativeLayout) root.findViewById(R.id.rlSelfBilling);
    }

    /**
     * Opens a full-width dialog at the bottom of the screen with take photo, choose photo and
     * cancel actions. The first two start activities whose results come back to onActivityResult
     * as codes 100 and 200.
     */
    private void showAvatarPicker() {
        final android.app.AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.headimg_alert);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        TextView tvTakePic = (TextView) window.findViewById(R.id.take_pic);
        TextView tvChoosePic = (TextView) window.findViewById(R.id.choose_pic);
        TextView tvCancel = (TextView) window.findViewById(R.id.cancel);

        tvTakePic.setOnClickListener(new View.OnClickListener() {
            // checkSelfPermission exists from API 23. If the camera permission is denied, only a
            // toast is shown and the dialog stays open.
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getActivity(), "为了更好的设置你的头像，请打开相机权限", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full photo straight into the avatar file. Case 100
                    // then crops that same file.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(appDir + CloudApiClient.userName + "head.jpg")));
                    startActivityForResult(intent, 100);
                    dialog.dismiss();
                }
            }
        });

        tvChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery picks return a content Uri in the result data, which case 200 hands to
                // startCrop.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 200);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Routes the results of the avatar flow: 100 and 200 both lead into startCrop, and 300
     * finishes the change. Request code 16061 only shows a toast. Unknown codes fall through to
     * the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100://拍照获取头像
                // Any other result leaves the captured file uncropped and starts no upload.
                if (resultCode == Activity.RESULT_OK) {
                    startCrop(Uri.fromFile(new File(appDir + CloudApiClient.userName + "head.jpg")));
                }
                break;
            case 200://选择本地图片获取头像
                try {
                    // When the picker is cancelled, data can be null. The NullPointerException is
                    // caught and printed, and no crop starts.
                    Uri uri = data.getData();
                    startCrop(uri);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 300://裁剪，处理裁剪完成后的操作
                // Reads the crop output written by startCrop. Only a finished crop (RESULT_OK) whose file
                // decodes is shown and uploaded, since encodeBitmap needs a non-null bitmap.
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = BitmapFactory.decodeFile(appDir + CloudApiClient.userName + "head.jpg");
                    if (bitmap != null) {
                        headImage.setImageBitmap(bitmap);
                        String strAvatar = encodeBitmap(bitmap);
                        // The view is updated before the upload reply arrives. uploadHandler only
                        // reports a non-200 code and never reverts the image.
                        shineService.updateJobHeadPortrait(strAvatar, uploadHandler);
                    }
                }
                break;
            case 16061:
                Toast.makeText(getActivity(), "为了更好的设置您的头像，需要打开相机和存储权限", Toast.LENGTH_SHORT).show();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // An avatar tap opens the picker only when the same storage checks as loadHeadImage
            // pass. Otherwise it shows the prompt, or below API 30 asks for the storage
            // permissions.
            case R.id.ivHeadImg:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11及以上
                    Log.i("EasyPermissions", "onClick:1 ");
                    if (Environment.isExternalStorageManager()) {//android 11专门给存储申请权限的方式
                        if (EasyPermissions.hasPermissions(getActivity(), storagePermissions)) {
                            Log.i("EasyPermissions", "onClick:5 ");
                            showAvatarPicker();
                        } else {
                            Log.i("EasyPermissions", "onClick:3 ");
                            showPermissionPrompt();
                        }
                    } else {
                        Log.i("EasyPermissions", "onClick:2 ");
                        showPermissionPrompt();
                    }
                } else {//Android 11以下:
                    if (EasyPermissions.hasPermissions(getActivity(), storagePermissions)) {
                        showAvatarPicker();
                    } else {
                        // The request is made through EasyPermissions on the host activity with
                        // request code 8. Nothing in this fragment opens the picker when
                        // permission is later granted, so the user must tap again.
                        EasyPermissions.requestPermissions(getActivity(), "为了设置头像应用需要存储权限和相机权限",
                                8, storagePermissions);
                    }
                }
                break;
            case R.id.tv_gohome://跳转到个人主页界面
                // canNavigate lets only the first tap launch an activity. It is cleared after
                // launching and set again in onStart, so repeat taps before returning are ignored.
                if (canNavigate) {
                    intent = new Intent(getActivity(), MyHomeActivity.class);
                    intent.putExtra("modelUserName", CloudApiClient.userName);
                    startActivity(intent);
                    w_2.h(getActivity(), "homePage", "进入个人主页", 3);
                    canNavigate = false;
                }
                break;
            case R.id.rlCourseOrder:
                intent = new Intent(getActivity(), CourseOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.rlLearnedCourse:
                intent = new Intent(getActivity(), LearnCourseActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMyPano:
                w_2.h(getActivity(), "panoPage", "全景图页面", 0);
                intent = new Intent(getActivity(), PanosActivity.class);
                startActivity(intent);
                break;
            case R.id.rlModelFavor:
                w_2.h(getActivity(), "favorPage", "我的收藏页面", 0);
                // The w_2 call above runs on every tap, while the activity launch is still limited
                // by canNavigate.
                if (canNavigate) {
                    intent = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                    canNavigate = false;
                }
                break;
            case R.id.rl_Earning:
                if (canNavigate) {
                    intent = new Intent(getActivity(), EarningsActivity.class);
                    startActivity(intent);
                    canNavigate = false;
                }
                break;
            case R.id.rlAccountSet:
                if (canNavigate) {
                    intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    canNavigate = false;
                }
                break;
            case R.id.rlFeedBack:
                Uri uri = Uri.parse("https://static.cloudapp.example/html/service.html?type=app");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                w_2.h(getActivity(), "feedBack", "提交反馈", 5);
                break;
            case R.id.rl_RenderBean:
                w_2.h(getActivity(), "beanCharge", "炫豆充值", 1);
                if (canNavigate) {
                    intent = new Intent(getActivity(), DowndotChargeActivity.class);
                    intent.putExtra("businessType", 0);
                    startActivity(intent);
                    canNavigate = false;
                }
                break;
            case R.id.rl_RenderChit:
                if (canNavigate) {
                    canNavigate = false;
                    // A user name containing a dot opens ChitSonActivity and any other name opens
                    // ChitActivity. For example "a.b" goes to the first and "ab" to the second.
                    if (CloudApiClient.userName.contains(".")) {
                        intent = new Intent(getActivity(), ChitSonActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), ChitActivity.class);
                        startActivity(intent);
                    }
                    w_2.h(getActivity(), "checkRenderChit", "查看渲染代金券", 3);
                }
                break;
            case R.id.rlGold:
                if (canNavigate) {
                    intent = new Intent(getActivity(), GoldMemberActivity.class);
                    startActivity(intent);
                    canNavigate = false;
                }
                break;
            // Launches without checking canNavigate but still clears it, so the guarded entries
            // stay blocked until the next onStart.
            case R.id.rlSelfBilling:
                intent = new Intent(getActivity(), BillListActivity.class);
                startActivity(intent);
                canNavigate = false;
                break;
            default:
                break;
        }
    }

    /**
     * Inflates with no parent. Then, in order, it sets appDir, the permission arrays and
     * userPrefs, because initViews and later calls depend on them, binds the views and attaches
     * the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, null);
        appDir = Environment.getExternalStorageDirectory() + "/CloudApp/";
        allPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        userPrefs = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        initViews(root);
        setClickListeners();
        return root;
    }

    /**
     * Passes the "isAuthorized" flag from the "welVersion" preferences, default false, to w_2.i on
     * each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("welVersion", Context.MODE_PRIVATE);
        boolean isAuthorized = sharedPreferences.getBoolean("isAuthorized", false);
        w_2.i(getActivity(),isAuthorized);
    }

    /**
     * Runs on every start, so all values refresh each time the fragment becomes visible again.
     * shineService is assigned before loadHeadImage because that method may request the avatar.
     * The voucher chain starts from listActiveCoupons with chitCountHandler.
     */
    @Override
    public void onStart() {
        super.onStart();
        canNavigate = true;
        shineService = CloudApiClient.getInstance();
        shineService.getModelUser(nicknameHandler);
        loadHeadImage();
        shineService.getUserInfo(accountHandler);
        shineService.queryAccountDou(beanHandler);
        shineService.getObsanexBeanBalance(downDotHandler);
        shineService.listActiveCoupons(0, chitCountHandler);
        shineService.getUserPrice(earningTotalHandler);
        shineService.getMemberInfo(goldHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Navigation guard: set true in onStart and cleared by onClick after a guarded launch.
     */
    boolean canNavigate;



    /**
     * Only forwards to the superclass. No request code is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//处理请求权限的回调

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
