/*
 * Shows a paged, filterable list of transaction records and lets the user check records and move
 * on to invoicing them. onStart requests the must-invoice summary through summaryHandler and page
 * 1 of the list through listHandler. listHandler replaces billList and the adapter.
 * loadMoreHandler appends later pages when the list view asks for more, guarded by the loading
 * flag and by pageIndex against pageCount. The type and state popups and the date dialog change
 * the filter fields and reload page 1 with them. Row checks drive a count, an amount and the
 * invoice button's look through static fields shared with updateCheckState, and the invoice click
 * gathers the checked rows plus the summary's extra invoices and opens BillInvoiceActivity.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;
import com.obsanex.shinecloudapp.view.CustomListView.OnLoadListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.adapter.BillAdapter;
import app.adapter.SpinnerAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单列表视图
 */
public class BillListActivity extends Activity implements OnClickListener {

	ImageButton backButton;
	Button compileButton;
	ImageView emptyImage;
	RelativeLayout typeLayout, stateLayout, batchChooseLayout, allChooseLayout,
			timeLayout;
	TextView stateText, typeText,timeText;
	/**
	 * Static so the static updateCheckState can change its background and enabled state.
	 */
	static TextView invoiceButton;
	static ImageView allChooseIcon;
	CustomListView listView;

	BillAdapter adapter;
	PopupWindow filterPopup;
	CloudApiClient billService;

	/**
	 * pageIndex is the next page to request, reset to 1 and raised by one after each successful
	 * load; pageCount is total divided by 15, rounded up.
	 */
	int pageIndex, total, pageCount;
	/**
	 * Count of checked rows, kept by updateCheckState and by the edit and select-all clicks.
	 */
	public static int checkedCount;
	boolean loading, allChecked;
	/**
	 * Static so updateCheckState can read them; totalAmount is set from the summary's dealAmount
	 * and is the starting value of every checked-amount sum.
	 */
	static double totalAmount, checkedAmount;// totalAmount 必开发票金额总和、checkedAmount勾选的必开发票之和
	/**
	 * Set from the summary's dealAmount, then rebuilt on each invoice click as totalAmount plus
	 * the checked rows' remaining amounts.
	 */
	double selectedAmount;
	
	/**
	 * Epoch-millisecond bounds sent with every list request; each stays 0 until a day is picked in
	 * the calendar.
	 */
	long startTime,endTime;
	
	/**
	 * Name and value lists are parallel by index: the popup shows the names, and the same position
	 * picks the value that is sent to the server.
	 */
	List<String> typeNames = new ArrayList<String>(),
			typeValues = new ArrayList<String>(),
			stateNames = new ArrayList<String>(),
			stateValues = new ArrayList<String>();
	/**
	 * Static so updateCheckState can walk it; listHandler replaces it on a full load,
	 * loadMoreHandler appends to it, and a filter pick resets it to an empty list.
	 */
	static List<InvoiceEntity> billList;
	/**
	 * extraInvoices is replaced by each summary response and appended to the selection when the
	 * invoice screen is opened.
	 */
	List<InvoiceEntity> selectedInvoices = new ArrayList<InvoiceEntity>(),
			extraInvoices = new ArrayList<InvoiceEntity>();

	/**
	 * -1 means nothing picked yet; the value is handed to SpinnerAdapter as the highlighted row.
	 */
	int selectedTypeIndex = -1, selectedStateIndex = -1;
	String startDate = "", endDate = "", typeValue = "", stateValue = "";// 时间选择器时间、交易类型值、交易状态值

	/**
	 * initViews must run before bindListeners, because it assigns every view that bindListeners
	 * attaches listeners to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_list);
		billService = CloudApiClient.getInstance();
		billService.setTransparentStatusBar(this);
		initViews();
		bindListeners();
	}

	/**
	 * Runs each time the screen comes back into view, so both lists are fetched again and the
	 * selection state is reset before either response arrives.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 初始化
		loading = false;
		// listHandler raises this to 2 once the first page loads.
		pageIndex = 1;
		billService.listMustInvoiceOrders(summaryHandler); // 获取必开发票信息
		billService.listInvoiceOrders(startTime, endTime, typeValue, stateValue, 1,
				listHandler); // 获取所有交易记录信息
		checkedCount = 0;
		allChecked = false;
		allChooseIcon.setImageResource(R.drawable.billnoselect);
		invoiceButton.setBackgroundResource(R.drawable.btn_shape_press_true);
		batchChooseLayout.setVisibility(View.GONE);
	}

	/** 更新页面上开发票按钮和底部选中 金额和数目方法 **/
	public static void updateCheckState(boolean isChooseId) {
		// The amount is rebuilt from totalAmount on every call, then the remaining amount (deal
		// minus invoiced) of each checked row with mustChoice 0 is added; e.g. totalAmount 100 and
		// one such row with deal 50 and invoiced 20 give 130.
		checkedAmount = totalAmount;
		// The flag says whether the caller just checked or unchecked a row; the count moves by one
		// either way.
		if (isChooseId) {
			invoiceButton.setEnabled(true);
			checkedCount++;
			invoiceButton.setBackgroundResource(R.drawable.shape_bill_head_button);
		} else {
			checkedCount--; // 选中的订单数量减1
			allChooseIcon.setImageResource(R.drawable.billnoselect);
			// The button is disabled only here, at zero checks, and enabled again by the first
			// branch or the branch below.
			if (checkedCount == 0) {
				invoiceButton.setBackgroundResource(R.drawable.btn_shape_press_true);
				invoiceButton.setEnabled(false);
			} else if (checkedCount < billList.size()) {
				invoiceButton.setBackgroundResource(R.drawable.shape_bill_head_button);
				invoiceButton.setEnabled(true);
			}
		}
		for (int i = 0; i < billList.size(); i++) {
			if (billList.get(i).isChecked()
					&& billList.get(i).getMustChoice() == 0) {
				double amount = billList.get(i).getDealAmount()
						- billList.get(i).getInvoiceAmount();
				// 选中的必开发票总金额
				checkedAmount = checkedAmount + amount;
			}
		}
		// 选中的必开发票可开发票金额大于0时
		if (checkedAmount > 0) {
			// This amount test runs after the count branches, so the background they set is always
			// replaced here; only their enabled state remains.
			invoiceButton.setBackgroundResource(R.drawable.shape_bill_head_button);
		} else {
			invoiceButton.setBackgroundResource(R.drawable.btn_shape_press_true);
		}
	}

	private void showBills(List<InvoiceEntity> billList2) {
		// A new adapter is built on each full load, so any editMode set on the previous adapter is
		// not carried over.
		adapter = new BillAdapter(this, billList2);
		listView.setAdapter(adapter);
	}

	/**
	 * 显示必开发票金额接口回调内容
	 */
	AsyncHttpResponseHandler summaryHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				// Success is decided by the "code" field in the JSON body, not by the HTTP status.
				String json = new String(responseBody, "utf-8");
				JSONObject jo = new JSONObject(json);
				int code = jo.getInt("code");
				if (code == 200) {
					JSONObject joData = jo.getJSONObject("data");
					// The same dealAmount seeds both selectedAmount and totalAmount.
					selectedAmount = joData.getDouble("dealAmount");
					totalAmount = joData.getDouble("dealAmount");// 计算选中的必开发票总金额与全部必开发票金额

					JSONArray arr = joData.getJSONArray("data"); // 不允许单开的发票列表
					// Records that may not be invoiced on their own; the invoice click adds them
					// to whatever the user checked.
					extraInvoices = ApiJsonParser.parseInvoices(arr);

				} else {
					UiMessages.showErrorCode(code);
				}

			} catch (JSONException e) {
				// A failed parse is only logged, so the amounts and extraInvoices from the last
				// good response stay in place.
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/**
	 * 显示列表接口内容回调
	 */
	AsyncHttpResponseHandler listHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				String json = new String(responseBody, "utf-8");
				JSONObject jo = new JSONObject(json);
				int code = jo.getInt("code");
				if (code == 200) {

					JSONObject joData = jo.getJSONObject("data");
					
					// When total is 0 only the empty image is shown; billList, pageIndex and
					// pageCount keep their earlier values.
					total = joData.getInt("total");
					if (total == 0) {
						emptyImage.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						// pageIndex now points at the page after the one just loaded.
						pageIndex++;
						emptyImage.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// 获取交易记录信息
						if (total % 15 == 0) {
							// Pages hold 15 records, so the count rounds up: total 30 gives 2
							// pages, total 31 gives 3.
							pageCount = total / 15;
						} else {
							pageCount = (total / 15 + 1);
						}
						JSONArray arr = joData.getJSONArray("data");
						// The full load replaces the list, so checks made on the previous list are
						// dropped.
						billList = ApiJsonParser.parseInvoices(arr);
						showBills(billList);
					}
				} else {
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
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			UiMessages.showSlowNetworkToast();
		}

	};

	// 加载更多内容回调
	AsyncHttpResponseHandler loadMoreHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {

				String json = new String(responseBody, "utf-8");
				JSONObject jo = new JSONObject(json);
				int code = jo.getInt("code");
				if (code == 200) {
					// pageIndex moves on only for code 200, so a page that failed is asked for
					// again on the next pull.
					pageIndex++;
					JSONObject joData = jo.getJSONObject("data");
					JSONArray arr = joData.getJSONArray("data");
					billList.addAll(ApiJsonParser.parseInvoices(arr));
					adapter.notifyDataSetChanged();
				} else {
					UiMessages.showErrorCode(code);
				}

			} catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// Cleared in finally so that a parse error does not block later pulls; onFailure
				// clears it too and also ends the list's loading indicator.
				loading = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiMessages.showSlowNetworkToast();
			loading = false;
			listView.loadComplete();
		}
	};

	/** 定义控件点击事件的绑定 **/
	private void bindListeners() {
		backButton.setOnClickListener(this);
		compileButton.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		stateLayout.setOnClickListener(this);
		invoiceButton.setOnClickListener(this);
		allChooseLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);


		// 加载更多
		listView.setonLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				// A pull while a request is still running only ends the indicator, so at most one
				// page request is in flight.
				if (loading) {
					listView.loadComplete();
				} else {
					loading = true;
					// pageIndex past pageCount means every page has been fetched; e.g. with
					// pageCount 2, pageIndex is 2 after the first load, one more request runs,
					// then 3 > 2 stops.
					if (pageIndex > pageCount) {
						loading = false;
						listView.loadComplete();
					} else {//上拉加载更多
						// The current filter fields go with each page, so later pages match the
						// first one.
						billService.listInvoiceOrders(startTime, endTime, typeValue,
								stateValue, pageIndex, loadMoreHandler);
					}
				}
			}
		});
	}

	/** 初始化控件 **/
	private void initViews() {

		// "全部" sits at position 0 in both filter lists and is paired with an empty value.
		typeNames.add("全部");
		typeNames.add("充值");
		typeNames.add("退款");
		typeNames.add("购买金牌");
		typeValues.add("");
		typeValues.add("TRANS_RECHARGE");
		typeValues.add("TRANS_REFUND");
		typeValues.add("TRANS_GOLD");

		stateNames.add("全部");
		stateNames.add("未开票");
		stateNames.add("已申请");
		stateNames.add("开票中");
		stateNames.add("部分开票");
		stateNames.add("已开票");
		stateNames.add("已过期");
		stateNames.add("已失效");
		stateValues.add("");
		stateValues.add("NOTINVOICE");
		stateValues.add("APPLIED");
		stateValues.add("INVOICEING");
		stateValues.add("PARTINVOICED");
		stateValues.add("INVOICED");
		stateValues.add("OVERDUE");
		stateValues.add("FAILURE");

		// 头部控件
		backButton = (ImageButton) this.findViewById(R.id.ibBLBack);
		compileButton = (Button) this.findViewById(R.id.btnBillCompile);
		// 无内容---无账单图标
		emptyImage = (ImageView) findViewById(R.id.ivNoBills);
		// 交易种类布局
		typeLayout = (RelativeLayout) findViewById(R.id.rlAllType);
		// 交易状态布局
		stateLayout = (RelativeLayout) findViewById(R.id.rlAllState);
		// 交易状态 - textview
		stateText = (TextView) findViewById(R.id.tvAllState);
		// 交易种类 - textview
		typeText = (TextView) findViewById(R.id.tvAllType);
		// 底部布局 - 全选 - 开发票
		batchChooseLayout = (RelativeLayout) findViewById(R.id.rlBAllChoose1);
		// 全选行 - 布局
		allChooseLayout = (RelativeLayout) findViewById(R.id.rlBAllChoose);
		// 开发票 - textview
		invoiceButton = (TextView) findViewById(R.id.tvBAllInvoice);
		// 全部选中 - 图片
		allChooseIcon = (ImageView) findViewById(R.id.ivBAllChoose);
		// 列表控件
		listView = (CustomListView) findViewById(R.id.lvBill);
		// 时间布局
		timeLayout = (RelativeLayout) findViewById(R.id.rlTime);
		//日期
		timeText = (TextView) findViewById(R.id.tvTime);
	}

	/**
	 * Shows a bottom dialog with a calendar; tapping the start or end label picks which bound the
	 * next day tap sets, and confirm reloads page 1.
	 */
	private void showTimePicker() {
		// These strings only feed the label. startTime and endTime change only when a day is
		// picked in the calendar, or endTime on confirm when no end was ever set.
		startDate = "1970-1-1";
		// Calendar.MONTH counts from 0, hence the +1 for the label.
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		endDate = calendar.get(Calendar.YEAR) + "-" + month	+ "-" + calendar.get(Calendar.DATE);

		// 0 选择开始时间，1 选择结束时间
		final int[] pickTarget = {0};

		// The dialog is shown before its window's content view is set, and the views are then
		// looked up in that window.
		final AlertDialog cityDialog = new AlertDialog.Builder(BillListActivity.this).create();
		cityDialog.show();
		Window window = cityDialog.getWindow();
		window.setContentView(R.layout.bottom_bill_time_select);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);

		final TextView startTimeTV = (TextView) window.findViewById(R.id.tvBillStartTime);
		final TextView endTimeTV = (TextView) window.findViewById(R.id.tvBillEndTime);
		final TextView sureTV = (TextView) window.findViewById(R.id.tvBillTimeSure);
		final CalendarView  cv = (CalendarView) window.findViewById(R.id.calendarView);

		// Capping the calendar at now keeps both bounds from being later than the current time.
		cv.setMaxDate(System.currentTimeMillis());
		cv.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// The calendar reports months from 0, so one is added before the date string is
				// built.
				month = month + 1;
				// pickTarget is a one-element final array so these inner listeners can both read
				// and change it; 0 sets the start bound, 1 the end bound.
				if(pickTarget[0] == 0){
					startDate = year + "-" + month + "-" + dayOfMonth;
					startTimeTV.setText(startDate);
					// Numeric fields parse regardless of digit count, so unpadded strings from the
					// calendar are accepted; the result is midnight of that day in the default
					// time zone.
					SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
					Date dates = null;
					try {
						dates = sdfs.parse(startDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					startTime = dates.getTime();
				}else{
					endDate = year + "-" + month + "-" + dayOfMonth;
					endTimeTV.setText(endDate);
					SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
					Date dates = null;
					try {
						dates = sdfs.parse(endDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The end bound is also midnight at the start of the picked day.
					endTime = dates.getTime();
				}
			}
		});

		startTimeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                pickTarget[0] = 0;
			}
		});

		endTimeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                pickTarget[0] = 1;
			}
		});

		sureTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取交易记录
				pageIndex = 1;
				// An end bound of 0 means no end day was picked, so the current time is used.
				if (endTime == 0) {
					endTime = System.currentTimeMillis();
				}
				// Reversed bounds are swapped for the label and this request only; the fields keep
				// their stored order for later filter and page requests.
				if (startTime > endTime) {
					timeText.setText(endDate + "至" + startDate);
					billService.listInvoiceOrders(endTime, startTime, typeValue,
							stateValue, pageIndex, listHandler);
				} else {
					timeText.setText(startDate + "至" + endDate);
					billService.listInvoiceOrders(startTime, endTime, typeValue,
							stateValue, pageIndex, listHandler);
				}
				cityDialog.cancel();
			}
		});
	}

	/**
	 * 交易状态，交易种类popup
	 *
	 * @param titles
	 *            筛选名称
	 * @param anchor
	 *            控件
	 * @param type
	 *            1------交易种类 2------交易状态
	 */
	private void showFilterPopup(List<String> titles, TextView anchor,
			final int type) {

		// Leaves batch mode. Picking an item empties billList, and the adapter keeps showing its
		// current list until the next successful load replaces it.
		batchChooseLayout.setVisibility(View.GONE);
		// Clears the select-all icon along with hiding the batch bar.
		allChooseIcon.setImageResource(R.drawable.billnoselect);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_pano_filter, null);

		ListView listView = (ListView) contentView.findViewById(R.id.lvPanofilter);
		final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, titles);
		listView.setAdapter(spinnerAdapter);
		// Type 1 restores the type pick, any other type the state pick, so the popup opens with
		// the last choice highlighted.
		if (type == 1) {
			spinnerAdapter.setSelectedPosition(selectedTypeIndex);
		} else {
			spinnerAdapter.setSelectedPosition(selectedStateIndex);
		}

		// 设置布局点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置选中项
				spinnerAdapter.setSelectedPosition(position);
				spinnerAdapter.notifyDataSetChanged();
				filterPopup.dismiss();
				// 获取交易记录信息
				pageIndex = 1;
				billList = new ArrayList<InvoiceEntity>();
				if (type == 1) {
					selectedTypeIndex = position;
					typeValue = typeValues.get(position);
					typeText.setText(typeNames.get(position));
				} else {
					selectedStateIndex = position;
					stateValue = stateValues.get(position);
					stateText.setText(stateNames.get(position));
				}
				billService.listInvoiceOrders(startTime, endTime, typeValue,
							stateValue, pageIndex, listHandler);
			}
		});

		// 显示筛选弹窗
		filterPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// The popup is focusable (last constructor argument) and opens below the tapped label.
		filterPopup.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回按钮
			case R.id.ibBLBack:
				// Closes this screen.
				this.finish();
				break;

			// 编辑按钮
			case R.id.btnBillCompile:
				// selectedInvoices is emptied, the batch bar shown and the count reset before the
				// adapter check, so with no adapter yet the click stops here with those changes
				// made.
				selectedInvoices = new ArrayList<InvoiceEntity>();
				batchChooseLayout.setVisibility(View.VISIBLE);
				checkedCount = 0;// 选中订单数初始化为0
				if (adapter == null)
					return;
				// Each click flips edit mode on the current adapter.
				adapter.editMode = !adapter.editMode;
				if (adapter.editMode) {// 编辑模式
					if (billList.size() == 0) {
						batchChooseLayout.setVisibility(View.GONE);
					} else {
						batchChooseLayout.setVisibility(View.VISIBLE);
						for (int i = 0; i < billList.size(); i++) {
							// Rows with mustChoice 1 start checked when edit mode opens.
							if (billList.get(i).getMustChoice() == 1) {
								billList.get(i).setChecked(true);
							}
						}
						if (checkedCount == 0) {
							// 无可开发票的必开发票金额情况
							invoiceButton
									.setBackgroundResource(R.drawable.btn_shape_press_true);
						} else {
							if (selectedAmount > 0) {
								// 选中的必开发票总金额大于0，开发票按钮变红
								invoiceButton
										.setBackgroundResource(R.drawable.shape_bill_head_button);
							} else {
								// 选中的必开发票总金额等于0，按钮变灰
								invoiceButton
										.setBackgroundResource(R.drawable.btn_shape_press_true);
							}
						}
					}
				} else {// 非编辑模式
					// Leaving edit mode unchecks every row and hides the batch bar.
					allChecked = false;
					allChooseIcon.setImageResource(R.drawable.billnoselect);
					for (int i = 0; i < billList.size(); i++) {
						billList.get(i).setChecked(false);
					}
					batchChooseLayout.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();// 提醒刷新
				break;

			// 交易种类
			case R.id.rlAllType:
				// Type 1 makes showFilterPopup use the type values and index.
				showFilterPopup(typeNames, typeText, 1);
				break;
			// 交易状态
			case R.id.rlAllState:
				showFilterPopup(stateNames, stateText, 2);
				break;

			// 全部
			case R.id.rlBAllChoose:
				// 点击行
				if (billList.size() != 0) {
					// Select-all acts only with a non-empty list and in edit mode; count and
					// amount restart from 0 and totalAmount.
					checkedCount = 0;// 选中订单数初始化为0
					checkedAmount = totalAmount;// 表示没有勾选的必开发票
					if (adapter.editMode) {
						if (!allChecked) {
							// 全部选中
							for (int i = 0; i < billList.size(); i++) {
								// Each row is set by its canInvoice flag, while checkedCount rises
								// once for every row visited.
								billList.get(i).setChecked(billList.get(i).getCanInvoice() == 1); // 只勾选可开票的订单
								checkedCount++;
								if (billList.get(i).isChecked()
										&& billList.get(i).getMustChoice() == 0) {
									double amount = billList.get(i)
											.getDealAmount()
											- billList.get(i)
													.getInvoiceAmount();
									// e.g. totalAmount 100 plus rows with deal 50, invoiced 20 and
									// deal 10, invoiced 0 gives 140.
									checkedAmount = checkedAmount + amount;
								}
							}
							// 选中的必开发票可开发票金额大于0时，开发票按钮变红，否则，按钮变灰
							if (checkedAmount > 0) {
								// 选中的必开发票总金额大于0，开发票按钮变红
								invoiceButton
										.setBackgroundResource(R.drawable.shape_bill_head_button);
							} else {
								// 选中的必开发票总金额等于0，按钮变灰
								invoiceButton
										.setBackgroundResource(R.drawable.btn_shape_press_true);
							}

							// 改变全部选中图片
							allChooseIcon
									.setImageResource(R.drawable.collectionselect);
							allChecked = true;

						} else {
							// 全部取消
							for (int i = 0; i < billList.size(); i++) {
								// After unchecking, checkedCount ends equal to the number of rows
								// with mustChoice 1.
								billList.get(i).setChecked(false);
								if (billList.get(i).getMustChoice() == 1) {
									checkedCount++;
								}
							}

							if (checkedCount == 0) {
								// 无可开发票的必开发票金额情况
								invoiceButton
										.setBackgroundResource(R.drawable.btn_shape_press_true);
							} else {
								// No row was added in this branch, so checkedAmount still equals
								// totalAmount here.
								if (checkedAmount > 0) {
									// 选中的必开发票总金额大于0，开发票按钮变红
									invoiceButton
											.setBackgroundResource(R.drawable.shape_bill_head_button);
								} else {
									// 选中的必开发票总金额等于0，按钮变灰
									invoiceButton
											.setBackgroundResource(R.drawable.btn_shape_press_true);
								}
							}

							// 改变全部取消图片
							allChecked = false;
							allChooseIcon.setImageResource(R.drawable.billnoselect);
						}

						adapter.notifyDataSetChanged();
					}
				}
				break;

			// 开发票
			case R.id.tvBAllInvoice:

				// selectedInvoices is rebuilt on each click.
				// selectedAmount adds onto the summary dealAmount.
				selectedInvoices = new ArrayList<InvoiceEntity>();
				selectedAmount = totalAmount;
				for (int i = 0; i < billList.size(); i++) {
					// Only checked rows with mustChoice 0 are collected and add their remaining
					// amount.
					if (billList.get(i).isChecked()
							&& billList.get(i).getMustChoice() == 0) {
						selectedInvoices.add(billList.get(i));
						double amount = billList.get(i).getDealAmount()
								- billList.get(i).getInvoiceAmount();
						selectedAmount = selectedAmount + amount;
					}
				}
				// With no checked row the click does nothing.
				if (selectedInvoices.size() == 0) {// 未选中交易记录情况
					break;
				} else {
					if (selectedAmount > 0) {// 选中的必开发票总金额大于0,开发票按钮变红
						// A photoDirName containing a dot gets the sub-account toast and no
						// invoice screen.
						if(CloudApiClient.photoDirName.contains(".")){
							Toast.makeText(BillListActivity.this, "子账号不能开发票", Toast.LENGTH_LONG).show();
							return;
						}
						// The summary's extra invoices go after the checked rows.
						for (int i = 0; i < extraInvoices.size(); i++) {
							selectedInvoices.add(extraInvoices.get(i));
						}
						Intent intent = new Intent(BillListActivity.this,
								BillInvoiceActivity.class);
						// The cast compiles because selectedInvoices is an ArrayList; the
						// receiving screen reads it under the key "willinvoiceList".
						intent.putExtra("willinvoiceList", (Serializable) selectedInvoices);
						startActivity(intent);

					} else {// 选中的必开发票总金额等于0，按钮变灰
						// A total of 0 or less only greys the button.
						invoiceButton
								.setBackgroundResource(R.drawable.btn_shape_press_true);
					}
				}
				break;

			// 日历控件
			case R.id.rlTime:
				// Filters by date through the bottom calendar dialog.
				showTimePicker();
				break;
		}
	}
}
