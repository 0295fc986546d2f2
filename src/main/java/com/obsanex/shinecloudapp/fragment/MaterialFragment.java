/*
 * Shows a two-tab catalogue: models in a GridView and cases (designs) in a two-column staggered
 * RecyclerView, both fetched page by page through CloudApiClient. onCreateView resets the paging
 * and filter state, requests the category tree (filterHandler) and the first model page
 * (modelListHandler), then binds listeners. The field page always holds the next page to ask for:
 * every list handler increments it on code 200, and paging stops once it passes totalPage. The
 * loading flag blocks overlapping page requests and is cleared by the page handlers. The filter
 * and sort popups write straight into the filter fields and re-query from page 1, while scrolling
 * to the bottom appends through modelPageHandler or designPageHandler.
 */
package com.obsanex.shinecloudapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.DesignActivity;
import com.obsanex.shinecloudapp.activity.ModelDetailActivity;
import com.obsanex.shinecloudapp.entity.DesignEntity;
import com.obsanex.shinecloudapp.entity.ModelType1;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.DesignAdapter;
import app.adapter.SimiModelAdapter;
import app.adapter.SpinnerAdapter;
import app.adapter.TypeSpinnerAdapter;
import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.ScrollListener;

public class MaterialFragment extends Fragment implements View.OnClickListener {
	TextView modelTab, caseTab, filterTab, sortTab;
	EditText searchEdit;
	View modelLine, caseLine;
	GridView gridView;
	RecyclerView recyclerView;
	ImageView filterIcon, noMaterialIcon;
	TextView noMaterialText;
	RelativeLayout filterLayout;

	StaggeredGridLayoutManager layoutManager; // 用于布局recyclerView的布局管理器

	List<NewModel> models;
	SimiModelAdapter modelAdapter;
	List<DesignEntity> designs;
	DesignAdapter designAdapter;
	int tabType; // 0:model 1:case
	private List<String> sortNames;
	int sortIndex; // 模型排序弹窗的索引
	PopupWindow popupWindow;

	/**
	 * page is the next page number to request and starts at 1; totalPage comes from the first-page
	 * handlers, and paging stops once page exceeds it.
	 */
	int page, totalPage;
	/**
	 * Each flag is 1 when its toggle button in the filter popup is selected and 0 otherwise, and
	 * every flag is passed unchanged to selectModels.
	 */
	int vipFlag, chargeFlag, freeFlag, panoFlag, multispaceFlag, exclusiveFlag, sortType;
	/**
	 * searchKeyword is null when the search box is empty, and the model handlers use that to pick
	 * a parser; a null styleName means the "全部" style entry.
	 */
	String searchKeyword, styleName;
	/**
	 * selectedValueId is 0 for the "全部" small-class entry; otherwise it comes from valueIds at the
	 * chosen position.
	 */
	int selectedValueId, extraFilter;
	String softwareName,renderEngine;
	/**
	 * Names and ids are kept as parallel lists, so index i of modelTypeNames matches index i of
	 * modelTypeIds and the same holds for valueNames/valueIds; index 0 is always the "all" entry
	 * with id 0.
	 */
	List<String> modelTypeNames;
	List<String> valueNames;
	List<String> styleNames;
	List<Integer> modelTypeIds;
	List<Integer> valueIds;
	/**
	 * Maps a category id to its value list; filterHandler fills it and entries accumulate across
	 * responses.
	 */
	public Map<Integer, List<ModelType1.KvlistBean.VListBean>> valueMap;
	/**
	 * Maps a value id to its sub-list and is filled whenever a category's small-class list is
	 * built.
	 */
	public Map<Integer, List<ModelType1.KvlistBean.VListBean.TListBean>> tValueMap;

	int styleIndex; // 模型风格弹窗的索引
	int bigClassIndex; // 模型大类弹窗的索引
	int smallClassIndex; // 模型小类弹窗的索引
	int valueIndex;// 模型属性值弹窗的索引

	/**
	 * 0 stands for the "全部模型" entry at index 0 of modelTypeIds.
	 */
	int modelTypeId = 0;// 大类ID
	/**
	 * Sort key sent to selectModels; showSortPopup maps positions 0, 1 and 2 to "a1", "a2" and
	 * "a4".
	 */
	String sortKey;

	CloudApiClient materialService;
	boolean loading;
	/**
	 * Once set by the filter confirm button, initViews uses it to show the highlighted filter icon
	 * again when the view is recreated.
	 */
	boolean filterApplied;
	
	//求数组中最大值的方法
	private int maxValue(int[] datas) {
		// Starting from Integer.MIN_VALUE means an empty array yields MIN_VALUE. Used on the last
		// visible position of each staggered column: {18, 19} gives 19.
		int max = Integer.MIN_VALUE;
		int length = datas.length;
		for (int i = 0; i < length; i++) {
			int data = datas[i];
			if (data > max) {
				max = data;
			}
		}
		return max;
	}
	
	private void hideKeyboard(View v) {
		// Uses the window token of the given view, so the view must be attached to a window.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showDesigns(final List<DesignEntity> designs) {	
		// A new two-column vertical manager and adapter are built on every call, which resets the
		// list to its top; setGapStrategy(0) is GAP_HANDLING_NONE.
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); // 创建一个瀑布流的布局管理器
		layoutManager.setGapStrategy(0);
		recyclerView.setLayoutManager(layoutManager);
		designAdapter = new DesignAdapter(getActivity(), designs);
		designAdapter.setOnItemClickListener(new DesignAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View view, int position, DesignEntity data) {
				// Reads from the same list object the adapter holds; designPageHandler appends to
				// that object, so click positions stay aligned with the items shown.
				Intent intent = new Intent(getActivity(), DesignActivity.class);
				intent.putExtra("uuid", designs.get(position).getUuid());
				intent.putExtra("img", designs.get(position).getImgPath());
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(designAdapter);
	}

	private void showModels(List<NewModel> models) {
		// Replaces the adapter. modelPageHandler later appends to the models field and notifies
		// this adapter, which works because the handler passes that same list here.
		modelAdapter = new SimiModelAdapter(getActivity(), models);
		gridView.setAdapter(modelAdapter);
	}

	// 网格列表的加载更多回调
	ScrollListener.LoadCallback loadMoreCallback = new ScrollListener.LoadCallback() {
		@Override
		public void onLoadMore() {
			loadNextPage();
		}
	};

	private void loadNextPage() {
		// Skips the call while a page request is in flight; modelPageHandler clears the flag on
		// success, error or failure.
		if (loading)
			return;
		// Example: with totalPage 3, a successful load of page 3 leaves page at 4, so no further
		// request is sent.
		if (page > totalPage)
			return;
		loading = true;
		// Sends the same filter set as the first-page request, so appended pages match the list
		// already shown.
		materialService.selectModels(searchKeyword, page, styleName, modelTypeId, selectedValueId, sortType, extraFilter,
				freeFlag, chargeFlag, vipFlag, exclusiveFlag,panoFlag, multispaceFlag,softwareName,renderEngine,sortKey, modelPageHandler);
	}

	private void bindListeners() {
		modelTab.setOnClickListener(this);
		caseTab.setOnClickListener(this);
		filterTab.setOnClickListener(this);
		sortTab.setOnClickListener(this);
		ScrollListener scrollListener = new ScrollListener(loadMoreCallback);
		gridView.setOnScrollListener(scrollListener);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ModelDetailActivity.class);
				// Reads the models field, which is the list the current modelAdapter displays.
				intent.putExtra("uuid", models.get(position).getmUuid());
				intent.putExtra("modelId", models.get(position).getmId());
				intent.putExtra("modelImg", models.get(position).getmImg());
				startActivity(intent);
			}
		});

		// 调用列表的滑动监听来实现加载更多的功能
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Remembers the direction of the last onScrolled call, so a list that settles at the
			// bottom after an upward or zero-distance move does not trigger a load.
			boolean scrollingDown = false;
			
			@Override
			public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
				StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
				// 当屏幕停止滚动，加载下一页数据
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Makes the manager recompute which span each item sits in before the last
					// visible positions are read.
					layoutManager.invalidateSpanAssignments();
					// Returns one last-visible position per column; the largest of these is the
					// lowest item on screen.
					int[] last = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);

					// Bottom reached: with 20 items and columns ending at 18 and 19, maxValue
					// gives 19, which equals 20 - 1.
					if (maxValue(last) == layoutManager.getItemCount() - 1) {
						if (!scrollingDown)
							return;

						// 列表滚动到底部，开始进行下一页数据加载
						if (page > totalPage)
							return;
						if (loading)
							return;
						loading = true;

						// designPageHandler appends to the existing designs list and clears
						// loading.
						materialService.listArticles(page, designPageHandler);
					}
				}
			}

			/**
			 * dx和dy表示水平和竖直方向的滚动距离，向下滚动dy大于零，向上滚动dy小于零。
			 */
			@Override
			public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// dy of 0 also counts as not scrolling down.
				if (dy > 0) {// 向下滑动
					scrollingDown = true;
				} else {
					scrollingDown = false;
				}
			}

		});

		// 监听搜索
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME "done" action is handled; any other action returns false and is
				// left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					searchKeyword = searchEdit.getText().toString();
					// An empty box gives a toast and no request; returning false leaves the
					// keyboard open.
					if (searchKeyword.equals("")) {
						UiMessages.showToast("请输入搜索关键字");
						return false;
					} else {
						// A keyword with emoji shows the empty state without contacting the server
						// and keeps the keyboard open.
						if (containsEmoji(searchKeyword)) {
							noMaterialText.setVisibility(View.VISIBLE);
							noMaterialIcon.setVisibility(View.VISIBLE);
							gridView.setVisibility(View.GONE);
							recyclerView.setVisibility(View.GONE);
						} else {
							// A new search always restarts from page 1, and modelListHandler
							// replaces the list.
							page = 1;
							if (tabType == 0) {
								materialService.selectModels(searchKeyword, page, styleName, modelTypeId,
										selectedValueId, sortType, extraFilter, freeFlag, chargeFlag, vipFlag,exclusiveFlag,
										panoFlag,multispaceFlag, softwareName,renderEngine,sortKey,modelListHandler);
							}else if (tabType == 1) {
								// On the case tab the search sends nothing and returns before the
								// keyboard is hidden.
								return false;
							}
							hideKeyboard(v);
						}
					}
					return true;
				}
				return false;
			}
		});

		// 监听搜索栏的文字变化
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box nulls searchKeyword at once, so later model requests go without
				// a keyword and the handlers use parseDiscountedModels.
				if (s.length() == 0) {
					searchKeyword = null;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initViews(View view) {
		filterLayout = (RelativeLayout) view.findViewById(R.id.rlMaterialFilter1);
		modelTab = (TextView) view.findViewById(R.id.tvMaterialModel);
		// The model tab starts selected, which matches tabType 0 and the first request in
		// onCreateView.
		modelTab.setSelected(true);
		caseTab = (TextView) view.findViewById(R.id.tvMaterialCase);
		filterTab = (TextView) view.findViewById(R.id.tvMaterialFilter);
		sortTab = (TextView) view.findViewById(R.id.tvMaterialSort);
		searchEdit = (EditText) view.findViewById(R.id.etMaterialSearch);
		modelLine = view.findViewById(R.id.lineModel);
		caseLine = view.findViewById(R.id.lineCase);
		gridView = (GridView) view.findViewById(R.id.gvMetarial);
		recyclerView = (RecyclerView) view.findViewById(R.id.rvMetarial);
		filterIcon = (ImageView) view.findViewById(R.id.ivMaterialFilter);
		noMaterialIcon = (ImageView) view.findViewById(R.id.ivnoMaterial);
		noMaterialText = (TextView) view.findViewById(R.id.tvnoMaterial);
		// The flag is a fragment field, so the highlighted state survives the view being inflated
		// again.
		if (filterApplied) {
			filterIcon.setImageResource(R.drawable.filter);
			filterTab.setTextColor(getResources().getColor(R.color.color6f));
		}
	}
	
	//排序弹窗
	private void showSortPopup() {
		// The sort list reuses the pop_pano_filter layout and its list view.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_pano_filter, null);
		ListView lvSort = (ListView) contentView.findViewById(R.id.lvPanofilter);
		final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), sortNames);
		lvSort.setAdapter(adapter);
		// sortIndex is set to -1 in onCreateView and only changes once a row is chosen.
		adapter.setSelectedPosition(sortIndex);
		lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				sortTab.setText(sortNames.get(position));
				sortIndex = position;
				adapter.notifyDataSetChanged();
				page = 1;// 从新开始请求数据
				// The request is sent only when the model tab is selected; on the case tab a
				// choice just updates the label and sortIndex before the popup closes.
				if (modelTab.isSelected()) { // 模型分类
					// Position to key: 0 gives "a1", 1 gives "a2", and 2 gives "a4" instead of
					// "a3".
					if (position == 2) {
						//热度,只有模型才有
						sortKey = "a4";
					}else {
						sortKey = "a" + (position + 1);
					}
					materialService.selectModels(searchKeyword, page, styleName, modelTypeId, selectedValueId, sortType,
							extraFilter, freeFlag, chargeFlag, vipFlag,exclusiveFlag,panoFlag, multispaceFlag,softwareName,renderEngine,sortKey,modelListHandler);
				} else if (caseTab.isSelected()) { // 案例分类
					
					
				}
				popupWindow.dismiss();
			}
		});
		// focusable is true, so the popup takes touch and back-key events until it is dismissed.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAsDropDown(sortTab);
	}

	
	//分类弹窗
	private void showFilterPopup() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_pop_window, null); //加载总布局
		final MyGridView bigClassView = (MyGridView) contentView.findViewById(R.id.gvBigClass);		//大类
		final MyGridView smallClassView = (MyGridView) contentView.findViewById(R.id.gvSmallClassWindow);	//模型小类
		MyGridView gvStyle= (MyGridView) contentView.findViewById(R.id.gvStyleWindow);		//模型风格
		Button btnMAX = (Button) contentView.findViewById(R.id.btnMAX);
		Button btnSketchUp = (Button) contentView.findViewById(R.id.btnSketchUp);
		Button btnVRay = (Button) contentView.findViewById(R.id.btnVRay);
		Button btnCorona = (Button) contentView.findViewById(R.id.btnCorona);
		Button btnVR = (Button) contentView.findViewById(R.id.btnVR);
		// softwareName starts as "", so on first open neither software button is selected. The two
		// engine buttons are relabelled per software (MAX: VRay/Corona with VR hidden; SketchUp:
		// Lumion/Enscape with VR shown), and because renderEngine stores the button text, a saved
		// engine is re-selected only under the matching software.
		if (softwareName.equals("MAX")){
			btnMAX.setSelected(true);
			btnVRay.setText("VRay");
			btnCorona.setText("Corona");
			btnVR.setVisibility(View.INVISIBLE);
			if (renderEngine.equals("VRay")) {
				btnVRay.setSelected(true);
			} else {
				btnVRay.setSelected(false);
			}
			if (renderEngine.equals("Corona")) {
				btnCorona.setSelected(true);
			} else {
				btnCorona.setSelected(false);
			}
		}else {
			btnMAX.setSelected(false);
		}
		if (softwareName.equals("SketchUp")){
			btnSketchUp.setSelected(true);
			btnVRay.setText("Lumion");
			btnCorona.setText("Enscape");
			btnVR.setVisibility(View.VISIBLE);
			if (renderEngine.equals("Lumion")) {
				btnVRay.setSelected(true);
			} else {
				btnVRay.setSelected(false);
			}
			if (renderEngine.equals("Enscape")) {
				btnCorona.setSelected(true);
			} else {
				btnCorona.setSelected(false);
			}
		}else {
			btnSketchUp.setSelected(false);
		}
		// Checked apart from softwareName; the VR button is only visible under SketchUp.
		if (renderEngine.equals("VR")) {
			btnVR.setSelected(true);
		}else {
			btnVR.setSelected(false);
		}
		
		// Each toggle button mirrors its 1/0 flag; the click handlers below flip button and flag
		// together.
		final Button btnVIP = (Button) contentView.findViewById(R.id.btnVIP);
		if (vipFlag == 1) {
			btnVIP.setSelected(true);
		}else {
			btnVIP.setSelected(false);
		}
		final Button btnCharge = (Button) contentView.findViewById(R.id.btnCharge);
		if (chargeFlag == 1) {
			btnCharge.setSelected(true);
		}else {
			btnCharge.setSelected(false);
		}
		final Button btnFree = (Button) contentView.findViewById(R.id.btnFree);
		if (freeFlag == 1) {
			btnFree.setSelected(true);
		}else {
			btnFree.setSelected(false);
		}
		final Button btnExclusive = (Button) contentView.findViewById(R.id.btnExclusive);
		if (exclusiveFlag == 1) {
			btnExclusive.setSelected(true);
		}else {
			btnExclusive.setSelected(false);
		}
		final Button btnPano = (Button) contentView.findViewById(R.id.btnPano);
		if (panoFlag == 1) {
			btnPano.setSelected(true);
		}else {
			btnPano.setSelected(false);
		}
		final Button btnMultispace = (Button) contentView.findViewById(R.id.btnMultispace);
		if (multispaceFlag == 1) {
			btnMultispace.setSelected(true);
		}else {
			btnMultispace.setSelected(false);
		}
		Button btnModelSure = (Button) contentView.findViewById(R.id.btnModelSure);		//确定按钮
		// 模型风格弹窗
		final TypeSpinnerAdapter styleAdapter = new TypeSpinnerAdapter(getActivity(), styleNames);
		gvStyle.setAdapter(styleAdapter);
		gvStyle.setSelector(new ColorDrawable(Color.TRANSPARENT));
		styleAdapter.setSelectedPosition(styleIndex);
		// 大类弹窗
		final TypeSpinnerAdapter bigClassAdapter = new TypeSpinnerAdapter(getActivity(), modelTypeNames);
		bigClassView.setAdapter(bigClassAdapter);
		bigClassView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bigClassAdapter.setSelectedPosition(bigClassIndex);
		// 模型小类的弹窗
		final TypeSpinnerAdapter[] smallClassAdapters = new TypeSpinnerAdapter[1];
		smallClassAdapters[0] = new TypeSpinnerAdapter(getActivity(), valueNames);
		smallClassView.setAdapter(smallClassAdapters[0]);
		smallClassView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		smallClassAdapters[0].setSelectedPosition(smallClassIndex);
		
		//大类点击事件
		bigClassView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selections write straight into the fragment's fields, so they persist even if
				// the popup is dismissed without confirming and go out with the next request from
				// any path. Picking a category resets the small class to "全部" and selectedValueId
				// to 0.
				bigClassIndex = position;
				smallClassIndex = 0;
				valueIndex = 0;
				selectedValueId = 0;
				
				bigClassAdapter.setSelectedPosition(position);
				bigClassAdapter.notifyDataSetChanged();
				// Position 0 is "全部模型" with id 0, so the small-class list holds only "全部"/0.
				if (position == 0){
					valueNames = new ArrayList<>();
					modelTypeId = 0;
					valueNames = new ArrayList<>();
					valueIds = new ArrayList<>();
					valueNames.add("全部");
					valueIds.add(0);
					smallClassAdapters[0] = new TypeSpinnerAdapter(getActivity(), valueNames);
					smallClassView.setAdapter(smallClassAdapters[0]);
				}else {
					// Rebuilds valueNames and valueIds with "全部"/0 first, so a position in the
					// small-class grid indexes valueIds directly; the lookup relies on
					// filterHandler having stored this category in valueMap.
					modelTypeId = modelTypeIds.get(position);
					valueNames = new ArrayList<>();
					valueIds = new ArrayList<>();
					valueNames.add("全部");
					valueIds.add(0);
					for (int i = 0; i < valueMap.get(modelTypeId).size(); i++) {
						valueNames.add(valueMap.get(modelTypeId).get(i).getValue());
						valueIds.add(valueMap.get(modelTypeId).get(i).getVId());
						tValueMap.put(valueMap.get(modelTypeId).get(i).getVId(), valueMap.get(modelTypeId).get(i).gettList());
					}
					smallClassAdapters[0] = new TypeSpinnerAdapter(getActivity(), valueNames);
					smallClassView.setAdapter(smallClassAdapters[0]);
				}
			}
		});
		// 小类点击事件
		smallClassView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				smallClassIndex = position;
				smallClassAdapters[0].setSelectedPosition(position);
				smallClassAdapters[0].notifyDataSetChanged();
				// Position 0 is the "全部" entry, so no value filter is applied.
				if (position == 0) {
					selectedValueId = 0;
				}else {
					selectedValueId = valueIds.get(position);
				}
			}
		});
		// 填充风格的弹窗
		gvStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				styleIndex = position;
				styleAdapter.setSelectedPosition(position);
				styleAdapter.notifyDataSetChanged();
				// Position 0 is "全部", so styleName becomes null; any other position sends the
				// style name itself.
				if (position == 0) {
					styleName = null;
				}else {
					styleName = styleNames.get(position);
				}
			}
		});
		
		btnMAX.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Switching software clears renderEngine and all three engine buttons, because the
				// engine labels change meaning under the other software.
				btnMAX.setSelected(true);
				btnSketchUp.setSelected(false);
				softwareName = "MAX";
				btnVRay.setText("VRay");
				btnCorona.setText("Corona");
				btnVR.setVisibility(View.INVISIBLE);
				renderEngine = "";
				btnVRay.setSelected(false);
				btnCorona.setSelected(false);
				btnVR.setSelected(false);
			}
		});
		btnSketchUp.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				btnSketchUp.setSelected(true);
				softwareName = "SketchUp";
				btnMAX.setSelected(false);
				btnVRay.setText("Lumion");
				btnCorona.setText("Enscape");
				btnVR.setVisibility(View.VISIBLE);
				renderEngine = "";
				btnVRay.setSelected(false);
				btnCorona.setSelected(false);
				btnVR.setSelected(false);
			}
		});
		btnVRay.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// A second click deselects the button and empties renderEngine; selecting one
				// clears the other two, so at most one engine is selected.
				if (!btnVRay.isSelected()){
					btnVRay.setSelected(true);
					renderEngine = btnVRay.getText().toString();
				}else {
					btnVRay.setSelected(false);
					renderEngine = "";
				}
				btnCorona.setSelected(false);
				btnVR.setSelected(false);
			}
		});	
		btnCorona.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (!btnCorona.isSelected()){
					btnCorona.setSelected(true);
					renderEngine = btnCorona.getText().toString();
				}else {
					btnCorona.setSelected(false);
					renderEngine = "";
				}
				btnVRay.setSelected(false);
				btnVR.setSelected(false);
			}
		});
		btnVR.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (!btnVR.isSelected()){
					btnVR.setSelected(true);
					renderEngine = btnVR.getText().toString();
				}else {
					btnVR.setSelected(false);
					renderEngine = "";
				}
				btnVRay.setSelected(false);
				btnCorona.setSelected(false);
			}
		});		
		btnVIP.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same toggle pattern is used for every flag: flip the button and set the flag
				// to 1 or 0 to match.
				if (!btnVIP.isSelected()){
					btnVIP.setSelected(true);
					vipFlag = 1;
				}else {
					btnVIP.setSelected(false);
					vipFlag = 0;
				}
			}
		});
		btnFree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnFree.isSelected()){
					btnFree.setSelected(true);
					freeFlag = 1;
				}else {
					btnFree.setSelected(false);
					freeFlag = 0;
				}
			}
		});
		btnCharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnCharge.isSelected()){
					btnCharge.setSelected(true);
					chargeFlag = 1;
				}else {
					btnCharge.setSelected(false);
					chargeFlag = 0;
				}
			}
		});
		btnPano.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnPano.isSelected()){
					btnPano.setSelected(true);
					panoFlag = 1;
				}else {
					btnPano.setSelected(false);
					panoFlag = 0;
				}
			}
		});
		btnExclusive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnExclusive.isSelected()){
					btnExclusive.setSelected(true);
					exclusiveFlag = 1;
				}else {
					btnExclusive.setSelected(false);
					exclusiveFlag = 0;
				}
			}
		});
		btnMultispace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btnMultispace.isSelected()){
					btnMultispace.setSelected(true);
					multispaceFlag = 1;
				}else {
					btnMultispace.setSelected(false);
					multispaceFlag = 0;
				}
			}
		});
		
		btnModelSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming restarts from page 1 and clears loading so paging through
				// loadNextPage works again after the new first page arrives.
				filterApplied = true;
				filterIcon.setImageResource(R.drawable.filter);
				filterTab.setTextColor(getActivity().getResources().getColor(R.color.color6f));
				page = 1;
				loading = false;
				materialService.selectModels(searchKeyword, page, styleName, modelTypeId, selectedValueId, sortType,
						extraFilter, freeFlag, chargeFlag, vipFlag,exclusiveFlag,panoFlag,multispaceFlag, softwareName,renderEngine, sortKey,modelListHandler);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAsDropDown(filterTab);
	}


	/**
	 * Walks the UTF-16 chars and returns true on the first char or surrogate pair that falls in
	 * one of the listed symbol ranges or single values.
	 */
	public boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (0xD800 <= codePoint && codePoint <= 0xDBFF) {
				// 高位代理，与下一个字符组合成完整码点
				if (source.length() > 1) {
					// Joins a high/low surrogate pair into one code point. Example: 0xD83D, 0xDE00
					// gives 0x3D * 0x400 = 0xF400, plus 0x200, plus 0x10000, which is 0x1F600 and
					// lies inside 0x1D000..0x1F77F.
					int uc = ((codePoint - 0xD800) * 0x400) + (source.charAt(i + 1) - 0xDC00) + 0x10000;
					if (0x1d000 <= uc && uc <= 0x1f77f) {
						return true;
					}
				}
			} else {
				// Any BMP char from 0x2100 to 0x27FF counts except 0x263B; a lone low surrogate
				// falls into this branch and matches none of the ranges.
				if (0x2100 <= codePoint && codePoint <= 0x27ff && codePoint != 0x263b) {
					return true;
				}
				if (0x2b05 <= codePoint && codePoint <= 0x2b07) {
					return true;
				}
				if (0x2934 <= codePoint && codePoint <= 0x2935) {
					return true;
				}
				if (0x3297 <= codePoint && codePoint <= 0x3299) {
					return true;
				}
				if (codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d || codePoint == 0x3030
						|| codePoint == 0x2b55 || codePoint == 0x2b1c || codePoint == 0x2b1b || codePoint == 0x2b50
						|| codePoint == 0x231a) {
					return true;
				}
				// 后跟组合键帽符号
				if (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20e3) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMaterialModel: 
			// Switching to models resets paging and refetches page 1 with the current filters
			// through modelListHandler, which replaces the list.
			tabType = 0;
			page = 1;
			loading = false;
			modelTab.setSelected(true);
			caseTab.setSelected(false);
			modelLine.setVisibility(View.VISIBLE);
			caseLine.setVisibility(View.INVISIBLE);
			filterLayout.setVisibility(View.VISIBLE);
			filterTab.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			materialService.selectModels(searchKeyword, page, styleName, modelTypeId, selectedValueId, sortType,
					extraFilter, freeFlag, chargeFlag, vipFlag,exclusiveFlag,panoFlag,multispaceFlag, softwareName,renderEngine,sortKey,modelListHandler);
			break;
		case R.id.tvMaterialCase: 
			// Switching to cases hides the filter controls and fetches article page 1;
			// designListHandler then rebuilds the RecyclerView.
			tabType = 1;
			page = 1;
			loading = false;
			modelTab.setSelected(false);
			caseTab.setSelected(true);
			modelLine.setVisibility(View.INVISIBLE);
			caseLine.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
			filterTab.setVisibility(View.GONE);
			materialService.listArticles(page, designListHandler);
			gridView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			break;
		case R.id.tvMaterialFilter:
			showFilterPopup();
			break;
		case R.id.tvMaterialSort:
			// 排序选项(仅模型tab有)
			sortNames = new ArrayList<>();
			if (tabType == 0) {
				sortNames.add("默认");
				sortNames.add("时间");
				sortNames.add("热度");
			} 
			showSortPopup();
			break;
		}
	}

	AsyncHttpResponseHandler modelListHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseStr = new String(responseBody, "utf-8");
				JSONObject responseObject = new JSONObject(responseStr);
				int code = responseObject.getInt("code");
				// Only code 200 reads the page; 500 shows the empty state, and any other code is
				// reported through UiMessages.
				if (code == 200) {
					models = new ArrayList<>();
					// After the first page, page becomes 2, which is the number loadNextPage sends
					// next.
					page++;
					// "page" is read with getString and parsed again, which accepts both a nested
					// object and a JSON-encoded string.
					JSONObject pageObject = new JSONObject(responseObject.getString("page"));
					totalPage = pageObject.getInt("totalPage");
					JSONArray modelsArray = pageObject.getJSONArray("results");
					if (modelsArray.length() == 0) {
						noMaterialText.setVisibility(View.VISIBLE);
						noMaterialIcon.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
					}else {
						noMaterialText.setVisibility(View.GONE);
						noMaterialIcon.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						// Search results read "discount" from the top level of the response;
						// unfiltered results use a different parser.
						if (searchKeyword != null) {
							double discount = responseObject.getDouble("discount");
							models = ApiJsonParser.parseSearchModels(modelsArray, discount);
						}else {
							models = ApiJsonParser.parseDiscountedModels(modelsArray);
						}
						showModels(models);
					}
				}else if (code == 500) {
					noMaterialText.setVisibility(View.VISIBLE);
					noMaterialIcon.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);		
				}else {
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
			// This handler never sets loading, so a failure here leaves paging state as it was.
			UiMessages.showSlowNetworkToast();
		}
	};

	AsyncHttpResponseHandler modelPageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseStr = new String(responseBody, "utf-8");
				JSONObject responseObject = new JSONObject(responseStr);
				int code = responseObject.getInt("code");
				if (code == 200) {
					// Pages after the first do not update totalPage, so the limit stays at the
					// value from the first page.
					page++;
					JSONObject pageObject = new JSONObject(responseObject.getString("page"));
					JSONArray modelsArray = pageObject.getJSONArray("results");
					if (searchKeyword != null) {
						double discount = responseObject.getDouble("discount");
						models.addAll(ApiJsonParser.parseSearchModels(modelsArray, discount));
					}else {
						models.addAll(ApiJsonParser.parseDiscountedModels(modelsArray));
					}
					// Appending to the list the adapter already holds keeps the scroll position,
					// unlike showModels.
					modelAdapter.notifyDataSetChanged();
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
				// loading is cleared on every outcome, including parse errors, so one bad page
				// cannot stop further loading.
				loading = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loading = false;
			UiMessages.showSlowNetworkToast();
		}
	};

	AsyncHttpResponseHandler designListHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseStr = new String(responseBody, "utf-8");
				JSONObject responseObject = new JSONObject(responseStr);
				int code = responseObject.getInt("code");
				if (code == 200) {
					noMaterialIcon.setVisibility(View.GONE);
					noMaterialText.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					designs = new ArrayList<>();
					page++;
					// Case responses carry totalPage and results at the top level, not inside a
					// "page" object as model responses do.
					totalPage = responseObject.getInt("totalPage");
					JSONArray DesignsArray = responseObject.getJSONArray("results");
					// The new list is handed to showDesigns, and designPageHandler later appends
					// to this same object.
					designs = ApiJsonParser.parseDesignEntries(DesignsArray);
					showDesigns(designs);
				}else {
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

	AsyncHttpResponseHandler designPageHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseStr = new String(responseBody, "utf-8");
				JSONObject responseObject = new JSONObject(responseStr);
				int code = responseObject.getInt("code");
				if (code == 200) {
					page++;
					JSONArray designsArray = responseObject.getJSONArray("results");
					// Appends to the list captured by the adapter and by its click listener, so
					// both stay in step.
					designs.addAll(ApiJsonParser.parseDesignEntries(designsArray));
					designAdapter.notifyDataSetChanged();
				}else {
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
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A failed case page only clears loading, with no message to the user.
			loading = false;
			
		}
	};
	
	AsyncHttpResponseHandler filterHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseStr = new String(responseBody, "utf-8");
				Gson gson = new Gson();
				ModelType1 modelTypeEntity = gson.fromJson(responseStr, ModelType1.class);
				// The lists are rebuilt with "全部模型"/0 at index 0 even when the code is not 200, so
				// the category grid always has its "all" entry.
				modelTypeIds = new ArrayList<>();
				modelTypeNames = new ArrayList<>();
				styleNames = new ArrayList<>();
				modelTypeNames.add("全部模型");
				modelTypeIds.add(0);
				if (modelTypeEntity.getCode() == 200) {
					for (ModelType1.KvlistBean modelType : modelTypeEntity.getKvlist()) {
						modelTypeNames.add(modelType.getKName());
						modelTypeIds.add(modelType.getKId());
						// valueMap is only added to, never cleared, so repeated responses
						// overwrite categories by id.
						valueMap.put(modelType.getKId(), modelType.getVList());
					}
					styleNames.add("全部");
					for (ModelType1.StyleBean style : modelTypeEntity.getStyle()) {
						styleNames.add(style.getName());
					}
					valueNames = new ArrayList<>();
					valueIds = new ArrayList<>();
					
					// At start modelTypeId is 0, which normally has no entry, so the small-class
					// list is just "全部"/0; a restored category gets its full list.
					if (valueMap.get(modelTypeId) != null) {
						valueNames.add("全部");
						valueIds.add(0);
						for (int i = 0; i < valueMap.get(modelTypeId).size(); i++) {
							valueNames.add(valueMap.get(modelTypeId).get(i).getValue());
							valueIds.add(valueMap.get(modelTypeId).get(i).getVId());
							tValueMap.put(valueMap.get(modelTypeId).get(i).getVId(), valueMap.get(modelTypeId).get(i).gettList());
						}
					}else {
						valueNames.add("全部");
						valueIds.add(0);
					}
				} else if (modelTypeEntity.getCode() != 10001) {
					UiMessages.showErrorCode(modelTypeEntity.getCode());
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews runs first because every later step and listener uses the views it looks up.
		View rootView = inflater.inflate(R.layout.fragment_material, null);
		initViews(rootView);
		loading = false;
		// The maps must exist before filterHandler can put entries into them.
		valueMap = new HashMap<>();
		tValueMap = new HashMap<>();
		materialService = CloudApiClient.getInstance();
		page = 1;
		totalPage = 0;
		sortIndex = -1;
		sortType = 0;
		// Empty strings rather than null, because showFilterPopup calls equals on both fields.
		softwareName = "";
		renderEngine ="";
		// "a1" matches sort position 0, the default order.
		sortKey = "a1";
		// The category request and the first model request run concurrently; the filter popup only
		// has category data once filterHandler has returned.
		materialService.getModelCategories(filterHandler);
		//获取首页模型
		materialService.selectModels(searchKeyword, page, styleName, modelTypeId, selectedValueId, sortType,
				extraFilter, freeFlag, chargeFlag, vipFlag,exclusiveFlag,panoFlag,multispaceFlag, softwareName,renderEngine,sortKey,modelListHandler);
		// Listeners are bound last, after all fields they read have been set.
		bindListeners();
		return rootView;
	}
}
