/*
 * Settings screen. It shows the stored user name and routes clicks on its rows through one onClick
 * switch. It talks to the server through CloudApiClient with three response handlers. On creation
 * it silently checks for a new app version if more than two hours have passed since the time
 * stored under "upVersion_CurTime"; versionHandler then shows or hides the red dot. Tapping the
 * version row uses upVersionHandler, which offers a dialog linking to the download URL. Logout
 * asks for confirmation, then logoutHandler deletes the cached user files, clears "userInfo",
 * resets the client and opens LoginActivity.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.fragment.MyFragment;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.File;
import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//设置界面
public class SettingActivity extends Activity implements View.OnClickListener{
	CloudApiClient cloudService;
	private RelativeLayout upVersionLayout;
	private RelativeLayout modifyPwdLayout;
	private RelativeLayout cancelLayout;
	private Button logoutButton;
	private ImageButton backButton;
	public ImageView redDot;
	TextView usernameText;
	TextView privacyText;
	TextView userAgreementText;
	
	/**
	 * Holds whichever preference file was loaded last: "userInfo" at first, "upVersion" by the end
	 * of onCreate, and either one again inside the handlers. Each use reassigns it first.
	 */
	SharedPreferences prefs;
	/**
	 * Milliseconds since the last recorded update prompt, computed once in onCreate.
	 */
	long lastUpdateCheck;
	public static boolean needUpdate =false;//false no update,true yes update
	
	//监听事件
	private void bindListeners() {
		backButton.setOnClickListener(this);
		upVersionLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		userAgreementText.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
	}
	//初始化控件
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.ibSetBack);
		upVersionLayout = (RelativeLayout)findViewById(R.id.l_upVersion);
		modifyPwdLayout = (RelativeLayout)findViewById(R.id.rlModifyPwd);
		cancelLayout = (RelativeLayout)findViewById(R.id.rlCancle);
		logoutButton = (Button)findViewById(R.id.btnlogOut);
		
		redDot = (ImageView)findViewById(R.id.redDotS);
		
		// initViews reads the user name from prefs, so it must run while prefs still points at
		// "userInfo".
		usernameText = (TextView)findViewById(R.id.tvUsername);
		privacyText = (TextView)findViewById(R.id.tvSetPrivacy);
		userAgreementText = (TextView)findViewById(R.id.tvSetUser);
		
		
		//获取用户名
		usernameText.setText(prefs.getString("USER_NAME", ""));
	}
	
	//版本更新获取版本信息
	AsyncHttpResponseHandler versionHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			try {
				// Expects a top-level "code" and a "data" field holding a JSON string with
				// "need_update". data is parsed before code is checked, so a reply without data
				// ends in the JSON catch and is only logged.
				String json = new String(responseBody, "utf-8");
				JSONObject temp = new JSONObject(json);
				int code = temp.getInt("code");
				JSONObject data =  new JSONObject(temp.getString("data"));
				if(code == 200) {
					// need_update is compared as the string "true"; any other value clears the
					// flag and hides the dot.
					if(data.getString("need_update").equals("true")){
						needUpdate = true;
						redDot.setVisibility(View.VISIBLE);
					}else {
						needUpdate = false;
						redDot.setVisibility(View.INVISIBLE);
					}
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
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			// Any failure of the silent check shows the slow-network toast.
			UiMessages.showSlowNetworkToast();
		}
	};
	
	//退出登录结果 先注销后清除本地存储信息
	AsyncHttpResponseHandler logoutHandler = new AsyncHttpResponseHandler() {
		//注销登录删除用户目录下存储文件和文件夹
		public boolean deleteFile(File file){
			// Deletes depth first, so a directory's children are removed before the directory's
			// own delete runs. Returns false only when the path does not exist.
			if(file.exists()){//文件或者目录存在
				if(file.isFile()){//文件，直接删除文件
					file.delete();
				}
				else if(file.isDirectory()){//文件夹，递归删除目录下的文件
					File[] files = file.listFiles();
					for(File mfile : files){
						deleteFile(mfile);
					}
				}
				file.delete();
				return true;
			}
			return false;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			try {
				String json = new String(responseBody, "utf-8");
				JSONObject temp = new JSONObject(json);
				int code = temp.getInt("code");
				// Both branches run the same local logout, so the user is signed out on this
				// device whatever code the server returns.
				if(code != 200){
					// The head image is removed first, then the whole app directory, before the
					// preferences are wiped.
					File headFile = new File(MyFragment.appDir+"head.jpg");
					if(headFile.isFile()){
						headFile.delete();
					}
					File forderFile = new File(MyFragment.appDir);
					deleteFile(forderFile);
					prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.clear();
					editor.commit();
					// Resets the shared client instance before the login screen opens.
					CloudApiClient.getInstance().clearInstance();
					Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					File headFile = new File(MyFragment.appDir+"head.jpg");
					if(headFile.isFile()){
						headFile.delete();
					}
					File forderFile = new File(MyFragment.appDir);
					deleteFile(forderFile);
					prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.clear();
					editor.commit();
					CloudApiClient.getInstance().clearInstance();
					Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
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
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			// Only a status of 0 triggers the local sign-out here; any other failure status leaves
			// the user on this screen, still logged in.
			if(statusCode == 0){
				// deleteSharedPreferences exists only from API 24 (N); on older versions the clear
				// below does the work. This path leaves the app directory and the client instance
				// untouched.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					SettingActivity.this.deleteSharedPreferences("userInfo");
				}
				prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
	
	//检查升级回调
	AsyncHttpResponseHandler upVersionHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			try {
				String json = new String(responseBody, "utf-8");
				JSONObject temp = new JSONObject(json);
				int code = temp.getInt("code");
				// data is parsed before code is checked, so an error reply without a data string
				// ends in the JSON catch instead of showing the "system error" toast.
				JSONObject data =  new JSONObject(temp.getString("data"));
				if(code == 200) {
					if(data.getString("need_update").equals("false")){
						UiMessages.showToast("当前已是最新版本");
					} else {
						// Storing the prompt time restarts the two-hour window checked in
						// onCreate, so the silent check is skipped for the next 7200000 ms.
						prefs = getSharedPreferences("upVersion", Context.MODE_PRIVATE);
						Editor editor = prefs.edit();
						editor.putLong("upVersion_CurTime", System.currentTimeMillis());
						editor.commit();
						
						String content = data.getString("desc");
						// Final so the button listener can use it. It is opened with ACTION_VIEW,
						// which lets a browser fetch the download.
						final String url = data.getString("url");
						final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, R.style.AlertDialogStyle).create();  
				        dialog.show();  
				        Window window = dialog.getWindow();
				        window.setContentView(R.layout.dialogalert);
				        window.setGravity(Gravity.CENTER);
				        Button btnP = (Button) window.findViewById(R.id.btnP);
				        ((TextView)window.findViewById(R.id.alterTitle)).setText("确定要更新版本吗？");
				        TextView alterContent = (TextView)window.findViewById(R.id.alterContent);
				        alterContent.setGravity(Gravity.START);
				        alterContent.setText(content);
				        btnP.setOnClickListener(new OnClickListener(){
				            public void onClick(View v) {
				            	// Either button clears the flag and the dot for this session; a
				            	// later silent check can set them again.
				            	needUpdate = false;
				                redDot.setVisibility(View.GONE);
				                //跳至浏览器下载
				            	Intent intent=new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
				            	startActivity(intent);
				                dialog.dismiss();  
				            }
				        });
				        Button btnN = (Button) window.findViewById(R.id.btnN);
				        btnN.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								needUpdate = false;
				            	redDot.setVisibility(View.GONE);
								dialog.dismiss();
							}
						});
					}
				}
				else {//不明原因错误
					UiMessages.showToast("系统出错");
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
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	@Override
	public void onClick(View view) {
		final AlertDialog dialog;
		Intent intent;
		switch(view.getId()){
		case R.id.ibSetBack:
			finish();
			break;
		case R.id.l_upVersion:
			// This manual check ignores the two-hour window that onCreate applies.
			cloudService.checkAppVersion(upVersionHandler);
			break;
		case R.id.rlModifyPwd:
			intent = new Intent(SettingActivity.this,ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rlCancle:
			intent = new Intent(SettingActivity.this,CancleActivity.class);
			startActivity(intent);
			break;
		case R.id.btnlogOut:
			//注销登录
			dialog = new AlertDialog.Builder(this).create();  
	        dialog.show();  
	        Window window = dialog.getWindow();
	        window.setContentView(R.layout.dialogalert);
	        window.setGravity(Gravity.CENTER);
	        Button btnP = (Button) window.findViewById(R.id.btnP);
	        ((TextView)window.findViewById(R.id.alterTitle)).setText("确定要退出吗？");
	        ((TextView)window.findViewById(R.id.alterContent)).setText("确认要退出吗？退出后您将无法及时收到渲染信息");
	        btnP.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            	//注销
	            	cloudService.logout(logoutHandler); 
	                dialog.dismiss();  
	            }
	        });
	        Button btnN = (Button) window.findViewById(R.id.btnN);
	        btnN.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.tvSetPrivacy:
			//跳至浏览器查看隐私政策
			Uri pUri = Uri.parse("https://static.company.example/html/privacy.html");  
			intent = new Intent(Intent.ACTION_VIEW, pUri);  
			startActivity(intent);
			break;
		case R.id.tvSetUser:
			//跳至浏览器查看用户协议
			Uri uUri = Uri.parse("https://static.company.example/html/appagree.html");  
			intent = new Intent(Intent.ACTION_VIEW, uUri);  
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		cloudService = CloudApiClient.getInstance();
		cloudService.setTransparentStatusBar(SettingActivity.this);
		// Must be "userInfo" when initViews runs, since the user name is read from it.
		prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		initViews();
		bindListeners();
		
		prefs = getSharedPreferences("upVersion", Context.MODE_PRIVATE);
		// With no stored time, the default 0 makes the difference equal to the current epoch time,
		// so the first launch always checks.
		lastUpdateCheck = System.currentTimeMillis()-prefs.getLong("upVersion_CurTime", 0);
    	// 7200000 ms is 2 hours. For example, a prompt 3 hours ago gives 10800000 ms and triggers
    	// the check.
    	if (lastUpdateCheck>7200000) {
    		cloudService.checkAppVersion(versionHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
