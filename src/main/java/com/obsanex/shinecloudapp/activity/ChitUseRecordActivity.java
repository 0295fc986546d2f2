/*
 * Shows one coupon's balance, face value and expiry, passed in as Intent extras, above a paged
 * list of that coupon's usage records, fetched by the id cId. onCreate requests page 1 through
 * firstPageHandler, which builds the list and adapter. Scrolling to the list's end requests
 * pageNumber through nextPageHandler, which appends. pageNumber rises by one after each code 200
 * reply, and the loading flag allows one load-more request at a time.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ChitEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ChitUseRecordAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChitUseRecordActivity extends Activity {
	TextView balanceText, faceValueText, expireText, emptyText;
	CustomListView recordListView;
	ImageView emptyImage;
	ImageButton backButton;
	
	CloudApiClient chitService;
	
	/**
	 * The page the next load-more request asks for. onCreate sets it to 1, and each code 200 reply
	 * raises it.
	 */
	int pageNumber;
	String cId;
	
	String sumMoney, availableMoney, deadTime;//面值、可用金额、过期时间
	ChitUseRecordAdapter recordAdapter;
	boolean loading;
	
	/**
	 * Starts empty. firstPageHandler replaces it with the parsed first page, and nextPageHandler
	 * appends to it.
	 */
	List<ChitEntity> records = new ArrayList<ChitEntity>();
	
	/**
	 * First page: a code 200 reply is split by row count into three cases: empty (placeholder
	 * shown, list hidden), fewer than 10 rows, or 10 or more rows.
	 */
	AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String info = new String(response, "utf-8");
				JSONObject json = new JSONObject(info);
				int code = json.getInt("code");
				if(code == 200) {
					pageNumber++;
					JSONArray jArray = json.getJSONArray("data");
					if(jArray.length() == 0) {
						emptyImage.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.VISIBLE);
						recordListView.setVisibility(View.GONE);
					}else if(jArray.length() < 10) {
						emptyImage.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
						recordListView.setVisibility(View.VISIBLE);
						records = ApiJsonParser.parseChitUsed(jArray);
						showRecords(records);
						recordListView.loadComplete();
					}else {
						emptyImage.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
						recordListView.setVisibility(View.VISIBLE);
						records = ApiJsonParser.parseChitUsed(jArray);
						showRecords(records);
					}
				}else if(code == 10001) {
					String updateUrl = json.getString("url");
					UiMessages.showUpdateDialog(ChitUseRecordActivity.this, updateUrl);
				}else {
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
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Load-more reply: appends the parsed rows to records and refreshes recordAdapter.
	 */
	AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String info = new String(response, "utf-8");
				JSONObject json = new JSONObject(info);
				int code = json.getInt("code");
				if(code == 200) {
					pageNumber++;
					JSONArray jArray = json.getJSONArray("data");
					records.addAll(ApiJsonParser.parseChitUsed(jArray));
					recordAdapter.notifyDataSetChanged();
					// A short page, such as 4 rows, finishes the footer.
					if(jArray.length() < 10) {
						recordListView.loadComplete();
					}
				}else if(code == 10001) {
					String updateUrl = json.getString("url");
					UiMessages.showUpdateDialog(ChitUseRecordActivity.this, updateUrl);
				}else {
					UiMessages.showErrorCode(code);
				}
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// Cleared on every outcome, including exceptions, so later scrolls can request
				// again.
				loading = false;
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			loading = false;
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Builds a new adapter over the given list and attaches it to the list view.
	 */
	private void showRecords(List<ChitEntity> records) {
		recordAdapter = new ChitUseRecordAdapter(this, records);
		recordListView.setAdapter(recordAdapter);
	}
	
	private void initViews() {
		balanceText = (TextView) findViewById(R.id.tvChitBalance);
		balanceText.setText("￥"+availableMoney);
		faceValueText = (TextView) findViewById(R.id.tvChitAllMoney);
		faceValueText.setText("(面值￥"+sumMoney+")");
		expireText = (TextView) findViewById(R.id.tvChitUseTimeOut);
		expireText.setText("于"+deadTime+"过期");
		
		recordListView = (CustomListView) findViewById(R.id.lvChitUseRecord);
		backButton = (ImageButton) findViewById(R.id.ibCURBack);
		emptyText = (TextView) findViewById(R.id.tvNoChitRecord);
		emptyImage = (ImageView) findViewById(R.id.ivNoChitRecord);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chit_use_record);
		chitService = CloudApiClient.getInstance();
		chitService.setTransparentStatusBar(this);
		
		Intent intent = getIntent();
		cId = intent.getStringExtra("cId");
		sumMoney = intent.getStringExtra("sumMoney");
		availableMoney = intent.getStringExtra("avilableMoney");
		deadTime = intent.getStringExtra("deadTime");
		
		// initViews writes the header texts from sumMoney, availableMoney and deadTime, so it must
		// run after they are read from the Intent.
		initViews();
		
		pageNumber = 1;//第一页
		// The first request passes page 1 directly. firstPageHandler then raises pageNumber to 2.
		chitService.getTaskCoupon(1, cId, firstPageHandler);
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		recordListView.setonLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				if(loading) {// 避免重复加载
					recordListView.loadComplete();
				}else {
					// loading is set before the request and the footer is hidden at once. The
					// request asks for pageNumber, which is 2 after the first page.
					loading = true;
					recordListView.loadComplete();// 隐藏加载
					chitService.getTaskCoupon(pageNumber, cId, nextPageHandler);
				}
			}
		});
	}
	
}
