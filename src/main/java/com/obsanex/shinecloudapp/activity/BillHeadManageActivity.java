/*
 * Lists the user's invoice headers and lets them be added, edited or deleted. onStart calls
 * CloudApiClient.listAllInvoiceDetails each time the screen becomes visible, so returning from the
 * add or edit screens reloads the list. loadHandler parses the reply into invoiceHeads and binds a
 * fresh adapter, or shows the empty image instead. Swiping an item reveals a delete button whose
 * confirmation dialog calls deleteInvoiceDetail, and deleteHandler repeats the load on success.
 * Item clicks and deletes index invoiceHeads by list position, so it must stay in the order the
 * adapter displays.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceHeadEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.InvoiceHeadAdapter;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillHeadManageActivity extends Activity {
	
	ImageButton backButton;
	Button addButton;
	ImageView emptyImage;
	SwipeMenuListView listView;
	InvoiceHeadAdapter adapter;
	
	CloudApiClient service;
	/**
	 * Starts empty and is replaced by a new list object on each successful non-empty load rather
	 * than changed in place.
	 */
	List<InvoiceHeadEntity> invoiceHeads = new ArrayList<InvoiceHeadEntity>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_head_manage);
		
		service = CloudApiClient.getInstance();
		service.setTransparentStatusBar(this);
		
		initViews();
		setListeners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//每次开启进入页面执行一次发票络抬头数据加载
		service.listAllInvoiceDetails(loadHandler);
	}
	
	/**
	 * Installs a swipe-menu creator that gives every row one red delete item with a white title,
	 * then binds a new InvoiceHeadAdapter over the current invoiceHeads. It runs after each
	 * non-empty load, so creator and adapter are set again each time and always reflect the latest
	 * list.
	 */
	private void initListView(final InvoiceHeadAdapter adapter) {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				//设置删除键
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FE0000")));
				deleteItem.setWidth(300);
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.parseColor("#ffffff"));
				deleteItem.setTitleSize(14);
				menu.addMenuItem(deleteItem);
				
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		InvoiceHeadAdapter headAdapter = new InvoiceHeadAdapter(this, invoiceHeads);
		listView.setAdapter(headAdapter);

	}

	    private void setListeners() {
		//返回按钮事件
	    backButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
		});
		
		//新增按钮事件
		addButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No result is awaited here; a header added there shows up because onStart reloads the
			// list when this screen returns.
			Intent addIntent = new Intent(BillHeadManageActivity.this,BillAddHeadActivity.class);
			startActivity(addIntent);
			}
		});
		
		// step 2. listener item click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// The clicked position maps straight into invoiceHeads, which holds because the
			// adapter was built over that same list. The entity is sent as a Serializable extra
			// under the key that BillEditHeadActivity reads.
			InvoiceHeadEntity item = invoiceHeads.get(position);
			Intent editIntent = new Intent(BillHeadManageActivity.this,BillEditHeadActivity.class);
			editIntent.putExtra("invoiceHeadEntity", item);
			startActivity(editIntent);
			}
		});

	}

	    private void initViews() {
	    	
	    backButton = (ImageButton) findViewById(R.id.ibBHMback);
		listView = (SwipeMenuListView) findViewById(R.id.lv_left_slide);
		addButton = (Button) findViewById(R.id.btnNewAddHead);
		emptyImage=(ImageView) findViewById(R.id.ivNoHead);
		// step 1. listener menu item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu,
			int index) {
			 // A new dialog is built on every delete swipe. It is shown first and only then given
			 // the custom layout, full width and centred placement through its window.
			 final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(BillHeadManageActivity.this, R.style.AlertDialogStyle).create();//创建对话框
             dialog.show();
             android.view.Window window = dialog.getWindow();//获取Window对象
             window.setContentView(R.layout.dialog_delete_head);//设置布局
             android.view.WindowManager.LayoutParams params = window.getAttributes();
             params.width=LayoutParams.MATCH_PARENT;
             window.setAttributes(params);
             window.setGravity(Gravity.CENTER);
             Button btnCancel=(Button) window.findViewById(R.id.btnBillCancle);
             Button btnDelete=(Button) window.findViewById(R.id.btnBillDelete);
             btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();	
				}
             });
             btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the paper flag and id of the row at the captured position, then closes
					// the dialog at once without waiting for the reply, which deleteHandler
					// handles.
					service.deleteInvoiceDetail(invoiceHeads.get(position).getIsPaper(),invoiceHeads.get(position).getId(), deleteHandler);
					dialog.cancel();	
				}
             });
			// Returning false lets the swipe menu close after the tap while the dialog stays open.
			return false;
			}
	    });
	}
	
	/**
	 * On code 200 it reads the array at data.data. An empty array shows the empty image and hides
	 * the list, leaving invoiceHeads as it was. Otherwise the array is parsed with type argument 1
	 * and the list is rebound. Other codes go to UiMessages.showErrorCode.
	 */
	AsyncHttpResponseHandler loadHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String content;
			JSONArray array;
			try {
				content = new String(responseBody, "utf-8");
				Log.i("ssssss",content);
				JSONObject result = new JSONObject(content);
				int code = result.getInt("code");
				if (code == 200) {
					array = result.getJSONObject("data").getJSONArray("data");
					if(array.length()==0){
						emptyImage.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					else{
						emptyImage.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Because this replaces the list object, the existing adapter would still
						// hold the old one; initListView therefore builds a new adapter over it.
						invoiceHeads = ApiJsonParser.parseInvoiceHeadsByType(array,1);
						initListView(adapter);
					}
				} else {
					UiMessages.showErrorCode(code);
				}
			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e){
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};
    /**
     * After a successful delete it shows a toast and reuses loadHandler, so the list and the empty
     * image are refreshed by the same path as onStart. A non-200 code leaves the list unchanged.
     */
    AsyncHttpResponseHandler deleteHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String content;
			try {
				content = new String(responseBody, "utf-8");
				JSONObject result = new JSONObject(content);
				int code = result.getInt("code");
				if (code==200) {
					//执行1次数据加载
					Toast toast = Toast.makeText(BillHeadManageActivity.this, "删除成功", Toast.LENGTH_LONG);
			    	toast.show();
					service.listAllInvoiceDetails(loadHandler);
					
				} else {
					UiMessages.showErrorCode(code);
				}
			}catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e){
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The dialog is already closed by then, so the failed row stays in the list and can be
			// swiped again.
			UiMessages.showSlowNetworkToast();
		}
	};
    
}
