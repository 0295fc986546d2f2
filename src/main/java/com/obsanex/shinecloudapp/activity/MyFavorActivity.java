/*
 * Shows the user's favorites in one GridView under two tabs. The model tab uses one column, is
 * filtered by fileType (1 for MAX, 2 for SU) and loads in a single request. The design tab uses
 * two columns, loads in pages as the grid scrolls, and has an edit mode for deleting several items
 * at once. Clicks, item taps and scroll events call CloudApiClient, and the
 * AsyncHttpResponseHandler fields parse each JSON reply, check its code field (200 means success)
 * and either rebuild the adapter or extend it. The lists, the selection counters, the all-selected
 * flag and several views are static, so the static updateSelectState can change the delete label
 * and the select box without an instance.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.DesignEntity;
import com.obsanex.shinecloudapp.entity.ModelFile;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ModelFileAdapter2;
import app.adapter.StudyCollectionAdapter;
import app.adapter.DesignFavorAdapter;

import listener.ScrollListener;

/**
 * 我的收藏
 */
public class MyFavorActivity extends Activity implements View.OnClickListener {
	/* UI控件引用 */
	GridView gridView;
	TextView modelTab, designTab; // 模型和案例页签
	RelativeLayout allSelectLayout; // 全选布局
	/**
	 * Static so that updateSelectState can reach them; they hold the views of whichever instance
	 * last ran findViews.
	 */
	static TextView allSelectText, deleteText, noFavorText; // 全选、删除和没有收藏提示
	static ImageView selectImage; // 选择框
	ImageView noFavorImage; // 没有收藏图片
	ImageButton backButton;
	Button compileButton; // 编辑按钮
	Button maxFileButton, suFileButton;
	RelativeLayout bottomBar;
	RelativeLayout classifyLayout, modelTabLayout, designTabLayout;

	/* 变量声明 */
	// 当前位置
	int selectedPosition;
	// 页码
	int pageIndex = 1;
	// 总记录数
	int totalCount;
	// 总页数
	int pageCount;
	// 文件类型：1 MAX文件；2 SU文件
	int fileType;

	/* 模型 */
	// 适配器
	ModelFileAdapter2 modelAdapter;
	StudyCollectionAdapter classifyAdapter;
	/**
	 * Replaced on each successful model load and handed to a new ModelFileAdapter2; the delete and
	 * all-select code read and set each file's check flag here.
	 */
	static List<ModelFile> modelFiles; // 文件列表
	/**
	 * Set to false just before a model detail opens; onActivityResult removes the row at
	 * selectedPosition only if this is true when the result comes back.
	 */
	static boolean modelDeleted; // 模型是否删除了
	static int modelSelectCount, pendingCount; // 模型选中数量、待删除数量
	/**
	 * Shared by both tabs. It turns true after the all-select toggle or when the last item is
	 * checked, and every tab switch, filter change and delete sets it back to false.
	 */
	private static boolean allChecked; // 是否全部选中
	// 选中文件的id
	String selectedFileIds = new String();

	/* 案例 */
	// 适配器
	DesignFavorAdapter designAdapter;
	// 设计案例收藏列表
	static List<DesignEntity> designEntities;
	/**
	 * Counts the checked design items. onClick, the item click listener and updateSelectState keep
	 * it in step, and it drives the count in the 删除(n) label.
	 */
	static int designSelectCount; // 案例选中数量
	// 拼接选中案例的uuid
	String selectedDesignIds = new String();
	/**
	 * Works like modelDeleted, but for the design row that was opened with request code 3.
	 */
	static boolean designDeleted; // 是否有案例删除了

	// 是否正在加载更多
	boolean loadingMore = false;
	// 收藏类型 0 模型 1 案例
	int collectType;

	// 数据访问接口
	CloudApiClient collectionService;

	/*************************************************************************
	 ** 名称: onCreate
	 ** 功能: 当活动第一次被创建的时候调用
	 ** 入参: savedInstanceState 上一个保存的实例状态
	 ** 出参: 无
	 *************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favor);

		// 数据访问对象
		collectionService = CloudApiClient.getInstance();
		collectionService.setTransparentStatusBar(this);

		// 获取控件
		fileType = 1;
		// fileType is set first so that the MAX button, which findViews marks selected, matches
		// the first model request.
		findViews();

		// 收藏类型
		final Intent intent = getIntent();
		// A missing extra gives 0, so the model tab opens by default; a value other than 0 or 1
		// selects no tab and loads nothing.
		collectType = intent.getIntExtra("collectType", 0);

		// 根据收藏类型加载列表
		if (collectType == 0) {
			// The model tab never shows the edit button, so its adapter's edit mode is not toggled
			// from here.
			compileButton.setVisibility(View.INVISIBLE);
			gridView.setNumColumns(1);
			modelTab.setSelected(true);
			collectionService.listMyFavorites(fileType, fileListHandler);
		} else if (collectType == 1) {
			classifyLayout.setVisibility(View.GONE);
			compileButton.setVisibility(View.VISIBLE);
			designTab.setSelected(true);
			gridView.setNumColumns(2);
			// Asks for page 1 of the design favorites; designListHandler then moves pageIndex to
			// 2, so the first load-more asks for page 2.
			collectionService.listDesignFavors(1, 1, designListHandler);
		}

		// 设置监听器
		bindListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/*************************************************************************
	** 名称: onActivityResult
	** 功能: 启动的活动关闭返回时调用
	** 入参: requestCode 请求码
	**			resultCode	结果码
	**			intent 包含数据的意图
	** 出参: 无
	*************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every returning child resets paging and selection, because the lists are reloaded below.
		pageIndex = 1;
		allChecked = false;
		// 还原选择框
		MyFavorActivity.selectImage.setImageResource(R.drawable.noselect);
		// 还原导航栏
		bottomBar.setVisibility(View.GONE);
		compileButton.setText("编辑");
		// Request code 1 comes from a model item tap (CollectionActivity) and 3 from a design item
		// tap (DesignActivity). This class never starts request code 2, and code 3 or any other
		// code goes to the design branch.
		if (requestCode == 1) {
			// 判断是否删除
			if (modelDeleted == true) {
				// Drops the row locally before the reload reply arrives; fileListHandler then
				// replaces modelFiles if the model tab is still selected.
				modelFiles.remove(selectedPosition);
			}
			// 选中数清零
			modelSelectCount = 0;
			collectionService.listMyFavorites(fileType, fileListHandler);
			modelAdapter.notifyDataSetChanged();
		} else if (requestCode == 2) {
			collectionService.listMyFavorites(fileType, fileListHandler);
			modelAdapter.notifyDataSetChanged();
		} else {
			if (designDeleted == true) {
				// Removes the opened design row at selectedPosition, then page 1 is loaded again,
				// which rebuilds designEntities.
				designEntities.remove(selectedPosition);
			}
			designSelectCount = 0;
			// 重新加载第一页
			collectionService.listDesignFavors(1, 1, designListHandler);
		}
	}

	/*************************************************************************
	 ** 名称: onClick
	 ** 功能: 在点击按钮时触发
	 ** 入参: view 当前的View
	 ** 出参: 无
	 *************************************************************************/
	@Override
	public void onClick(View view) {
		int index;
		switch (view.getId()) {
		case R.id.ibMFBack: // 返回
			finish();
			break;
		case R.id.btnCompile: // 编辑
			/*----------------- 编辑开始 -----------------*/
			// 选中数清零
			allChecked = false;
			// All counters are cleared on every edit toggle, so a selection never carries over
			// from one edit session to the next.
			modelSelectCount = 0;
			pendingCount = 0;
			designSelectCount = 0;
			deleteText.setTextColor(0xFF999999);
			deleteText.setText("删除");
			// 只有案例页签可以编辑
			if (!modelTab.isSelected() && designTab.isSelected()) {
				if (designAdapter == null) {
					break;
				}
				designAdapter.editMode = !designAdapter.editMode;
				// 开启或关闭编辑模式
				if (designAdapter.editMode) {
					// With an empty list the edit mode still turns on, but the label stays 编辑 and
					// the bottom bar stays hidden.
					if (designEntities.size() == 0) {
						compileButton.setText("编辑");
						bottomBar.setVisibility(View.GONE);
					} else {
						compileButton.setText("完成");
						bottomBar.setVisibility(View.VISIBLE);
					}
				} else {
					// Leaving edit mode unchecks every item, so the next session starts with
					// nothing selected.
					for (int i = 0; i < designEntities.size(); i++) {
						designEntities.get(i).setCheck(false);
					}
					selectImage.setImageResource(R.drawable.noselect);
					compileButton.setText("编辑");
					bottomBar.setVisibility(View.GONE);
				}
				designAdapter.notifyDataSetChanged();
			}
			/*----------------- 编辑结束 -----------------*/
			break;
		case R.id.rlMFModel:
			/*----------------- 模型页签点击开始 -----------------*/
			classifyLayout.setVisibility(View.VISIBLE);
			gridView.setNumColumns(1);
			gridView.setBackgroundResource(R.color.backcolor);

			deleteText.setTextColor(0xFF999999);
			deleteText.setText("删除");
			// 编辑不可见
			compileButton.setVisibility(View.INVISIBLE);
			pageIndex = 1;
			// 设置页签选中
			modelTab.setSelected(true);
			// The tab flags are set before the reply can arrive, because fileListHandler drops any
			// reply while the model tab is not selected.
			designTab.setSelected(false);
			// 查询数据
			collectionService.listMyFavorites(fileType, fileListHandler);
			// 清空选中状态
			if (designEntities != null) {
				// Clears design check flags left over from an earlier edit session on the other
				// tab.
				for (int i = 0;i<designEntities.size();i++){
					designEntities.get(i).setCheck(false);
				}
			}
			// 还原编辑按钮
			compileButton.setText("编辑");
			// 导航栏不可见
			bottomBar.setVisibility(View.GONE);
			// 选择框不选中
			selectImage.setImageResource(R.drawable.noselect);
			// 设置是否全选为否
			allChecked = false;
			break;
			/*----------------- 模型页签点击结束 -----------------*/
		case R.id.rlMFdesign:
			/*----------------- 案例页签点击开始 -----------------*/
			classifyLayout.setVisibility(View.GONE);
			gridView.setNumColumns(2);
			gridView.setBackgroundResource(R.color.white);
			compileButton.setVisibility(View.VISIBLE);

			deleteText.setTextColor(0xFF999999);
			deleteText.setText("删除");
			// 从第一页开始
			pageIndex = 1;
			// 设置页签选中
			modelTab.setSelected(false);
			// designListHandler likewise ignores replies unless the design tab is selected, so
			// this order matters.
			designTab.setSelected(true);
			// 查询数据
			collectionService.listDesignFavors(1, 1, designListHandler);
			// 清空选中状态
			if (modelFiles != null) {
				for (int i = 0; i < modelFiles.size(); i++) {
					modelFiles.get(i).setCheck(false);
				}
			}
			// 还原编辑按钮
			compileButton.setText("编辑");
			// 导航栏不可见
			bottomBar.setVisibility(View.GONE);
			// 选择框不选中
			selectImage.setImageResource(R.drawable.noselect);
			// 设置是否全选为否
			allChecked = false;
			break;
			/*----------------- 案例页签点击结束 -----------------*/
		case R.id.btnMAXFile: // MAX文件
			/*----------------- MAX文件分类点击开始 -----------------*/
			fileType = 1;
			// listMyFavorites filters by fileType: 1 for this MAX button, 2 for SU. The value
			// persists across tab switches and is reused by the reloads in onActivityResult and
			// deleteModelHandler.
			deleteText.setTextColor(0xFF999999);
			deleteText.setText("删除");
			compileButton.setVisibility(View.INVISIBLE);
			pageIndex = 1;
			// 设置选中和非选中
			maxFileButton.setSelected(true);
			// Button selection mirrors fileType, so the highlighted filter matches the list being
			// requested.
			suFileButton.setSelected(false);
			// 查询数据
			collectionService.listMyFavorites(fileType, fileListHandler);
			// 还原编辑按钮
			compileButton.setText("编辑");
			// 导航栏不可见
			bottomBar.setVisibility(View.GONE);
			// 选择框不选中
			selectImage.setImageResource(R.drawable.noselect);
			// 设置是否全选为否
			allChecked = false;
			break;
			/*----------------- MAX文件分类点击结束 -----------------*/
		case R.id.btnSUFile: // SU文件
			/*----------------- SU文件分类点击开始 -----------------*/
			fileType = 2;
			deleteText.setTextColor(0xFF999999);
			deleteText.setText("删除");
			compileButton.setVisibility(View.INVISIBLE);
			pageIndex = 1;
			// Same as the MAX branch, but with fileType 2, and the selection moves to the SU
			// button.
			maxFileButton.setSelected(false);
			suFileButton.setSelected(true);
			// 查询SU文件列表
			collectionService.listMyFavorites(fileType, fileListHandler);
			// 还原编辑按钮
			compileButton.setText("编辑");
			// 导航栏不可见
			bottomBar.setVisibility(View.GONE);
			// 选择框不选中
			selectImage.setImageResource(R.drawable.noselect);
			// 设置是否全选为否
			allChecked = false;
			break;
			/*----------------- SU文件分类点击结束 -----------------*/
		case R.id.tvMFAllDelete:
			/*----------------- 删除开始 -----------------*/
			// 将选择个数清零
			modelSelectCount = 0;
			pendingCount = 0;
			// 案例选中数清零
			designSelectCount = 0;
			// 还原删除字体颜色和内容
			deleteText.setTextColor(0xFF999999);
			deleteText.setText("删除");
			// Model deletion sends one deleteAllFavorites request per checked file, and each
			// successful reply starts its own list reload. For example, three checked files mean
			// three delete requests and up to three reloads.
			if (modelTab.isSelected()) {
				selectedFileIds = "";
				// 逐个删除选中的文件
				for (int i = 0; i < modelFiles.size(); i++) {
					if (modelFiles.get(i).isCheck()) {
						collectionService.deleteAllFavorites(
								modelFiles.get(i).getFileId(), deleteModelHandler);
					}
				}
			} else if (designTab.isSelected()) {
				selectedDesignIds = "";
				// 拼接需要删除的id
				for (int i = 0; i < designEntities.size(); i++) {
					if (designEntities.get(i).isCheck()) {
						// Each checked uuid is put in front, followed by a comma; checking items a
						// and then b gives "b,a,".
						selectedDesignIds = designEntities.get(i).getUuid() + ","
								+ selectedDesignIds;
					}
				}
				// When nothing is checked, this returns before the reset below, so edit mode and
				// the bottom bar stay as they were.
				if (selectedDesignIds.equals("")) {
					return;
				}
				// One batch request removes all the checked design favorites; deleteDesignHandler
				// reloads page 1 on success.
				collectionService.deleteFavorsBatch(selectedDesignIds,
						deleteDesignHandler);
			}
			// 还原编辑按钮
			compileButton.setText("编辑");
			// 导航栏不可见
			bottomBar.setVisibility(View.GONE);
			// 选择框不选中
			selectImage.setImageResource(R.drawable.noselect);
			// 设置是否全选为否
			allChecked = false;
			// Closes edit mode on every adapter that exists, whichever tab is active; the rows
			// themselves change only when the delete replies trigger a reload.
			if (modelAdapter != null) {
				// 关闭编辑模式
				modelAdapter.editMode = false;
				// 通知刷新
				modelAdapter.notifyDataSetChanged();
			}
			if (classifyAdapter != null) {
				// 关闭编辑模式
				classifyAdapter.editMode = false;
				// 通知刷新
				classifyAdapter.notifyDataSetChanged();
			}
			if (designAdapter != null) {
				designAdapter.editMode = false;
				// 通知刷新
				designAdapter.notifyDataSetChanged();
			}
			break;
			/*----------------- 删除结束 -----------------*/
		case R.id.rlAllSelect:
			/*----------------- 全选开始 -----------------*/
			// 删除文字设为高亮色
			deleteText.setTextColor(0xFFFE2923);
			// The label turns red even when edit mode is off and no item changes.
			if (modelTab.isSelected()) {
				// The counter is rebuilt from zero and reaches the list size when all are
				// selected; for example, 4 files give 删除(4).
				modelSelectCount = 0;
				// 当前页面处于编辑状态
				if (modelAdapter.editMode) {
					// 如果当前不是全选状态
					if (allChecked == false) {
						// 将所有文件设为选中并计数
						for (index = 0; index < modelFiles.size(); index++) {
							modelFiles.get(index).setCheck(true);
							modelSelectCount++;
						}
						// 设置选择框图示
						selectImage.setImageResource(R.drawable.select);
						// 设置状态为当前是全选模式
						allChecked = true;
						// 设置删除的文字内容和样式
						deleteText.setText("删除(" + modelSelectCount + ")");
						deleteText.setTextColor(0xFFFE2923);
					} else// 如果当前如果全选
					{
						// 将所有设为非选中状态
						for (int i = 0; i < modelFiles.size(); i++) {
							modelFiles.get(i).setCheck(false);
						}
						// 选中个数计为0
						modelSelectCount = 0;
						// 设置为当前不是全选模式
						allChecked = false;
						// 设置删除框的文字内容和样式
						deleteText.setText("删除");
						deleteText.setTextColor(0xFF999999);
						// 设置所有框为非选中状态的图标
						selectImage.setImageResource(R.drawable.noselect);
					}

					modelAdapter.notifyDataSetChanged();
				}
				// This break keeps the design branch from running while the model tab is selected.
				break;
			}

			// 设计
			if (designTab.isSelected()) {
				designSelectCount = 0;
				// Acts only in edit mode; outside it the tap changes nothing but the label colour
				// set above.
				if (designAdapter.editMode) {
					if (allChecked == false) {
						for (index = 0; index < designEntities.size(); index++) {
							designEntities.get(index).setCheck(true);
							designSelectCount++;
						}
						deleteText.setText("删除(" + designSelectCount + ")");
						deleteText.setTextColor(0xFFFE2923);

						selectImage.setImageResource(R.drawable.select);
						allChecked = true;
					} else {
						for (int i = 0; i < designEntities.size(); i++) {
							designEntities.get(i).setCheck(false);
						}
						designSelectCount = 0;
						allChecked = false;

						// 将删除的颜色和内容还原到初始状态
						deleteText.setText("删除");
						deleteText.setTextColor(0xFF999999);
						selectImage.setImageResource(R.drawable.noselect);
					}

					designAdapter.notifyDataSetChanged();
				}
			}
			break;
			/*----------------- 全选结束 -----------------*/
		default:
			break;
		}
	}

	// 绑定事件监听
	private void bindListeners() {
		maxFileButton.setOnClickListener(this);
		suFileButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		compileButton.setOnClickListener(this);

		modelTabLayout.setOnClickListener(this);
		designTabLayout.setOnClickListener(this);
		allSelectLayout.setOnClickListener(this);
		// The delete label is itself clickable and is handled by the tvMFAllDelete case in
		// onClick.
		deleteText.setOnClickListener(this);
		// 监听gridView滚动
		final ScrollListener scrollListener = new ScrollListener(scrollCallback);
		gridView.setOnScrollListener(scrollListener);
		// 监听点击动作
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (modelTab.isSelected()) {
					// The flag is cleared and the position stored before the detail opens, so that
					// onActivityResult with request code 1 knows which row to drop.
					modelDeleted = false;
					selectedPosition = position;
					Intent intent = new Intent(MyFavorActivity.this, CollectionActivity.class);
					intent.putExtra("fileId", modelFiles.get(position).getFileId());
					intent.putExtra("fileName", modelFiles.get(position).getFileName());
					intent.putExtra("modelNum", modelFiles.get(position).getModelNum());
					startActivityForResult(intent, 1);
				} // 设计
				else if (designTab.isSelected()) {
					// In edit mode a tap toggles the item's check instead of opening the detail.
					if (designAdapter.editMode) {
						// 原先是选中 设为非选中
						if (designEntities.get(position).isCheck()) {
							designEntities.get(position).setCheck(false); // 设为非选中
							designSelectCount--;
						} else {
							designSelectCount++;
							designEntities.get(position).setCheck(true); // 设为选中
						}
						deleteText.setText("删除(" + designSelectCount + ")");
						deleteText.setTextColor(0xFFFE2923);
						// 全部选中,更改选择框颜色，并设为全选状态
						if (designSelectCount == designEntities.size()) {
							allChecked = true;
							selectImage.setImageResource(R.drawable.select);
						} // 当选择数等于0时，更改选择框颜色，并设为不是全选状态
						else if (designSelectCount == 0) {
							allChecked = false;
							deleteText.setTextColor(0xFF999999);
							deleteText.setText("删除");
							selectImage.setImageResource(R.drawable.noselect);
						} else {
							allChecked = false;
							selectImage.setImageResource(R.drawable.noselect);
						}
						// 通知数据发生改变
						designAdapter.notifyDataSetChanged();
					} else {
						designDeleted = false;
						selectedPosition = position;
						// 否则启动设计详情
						Intent intent = new Intent(MyFavorActivity.this,
								DesignActivity.class);
						intent.putExtra("uuid", designEntities.get(position).getUuid());
						intent.putExtra("img", designEntities.get(position).getImgPath());
						// Request code 3 sends the return to the design branch of
						// onActivityResult.
						startActivityForResult(intent, 3);
					}
				}
			}
		});
	}

	private void findViews() {
		gridView = (GridView) findViewById(R.id.gvCollections);
		noFavorText = (TextView) findViewById(R.id.tvNoFavor);
		noFavorImage = (ImageView) findViewById(R.id.ivNoFavor);
		selectImage = (ImageView) findViewById(R.id.ivSelect);
		allSelectText = (TextView) findViewById(R.id.tvMFAllSelect);
		backButton = (ImageButton) findViewById(R.id.ibMFBack);
		compileButton = (Button) findViewById(R.id.btnCompile);
		deleteText = (TextView) findViewById(R.id.tvMFAllDelete);
		bottomBar = (RelativeLayout) findViewById(R.id.llMFChoose);
		allSelectLayout = (RelativeLayout) findViewById(R.id.rlAllSelect);
		modelTab = (TextView) findViewById(R.id.tvMFModel);
		modelTabLayout = (RelativeLayout) findViewById(R.id.rlMFModel);
		designTabLayout = (RelativeLayout) findViewById(R.id.rlMFdesign);
		designTab = (TextView) findViewById(R.id.tvMFDesign);
		maxFileButton = (Button) findViewById(R.id.btnMAXFile);
		// Selected by default; the btnMAXFile and btnSUFile clicks then swap the selection along
		// with fileType.
		maxFileButton.setSelected(true);
		suFileButton = (Button) findViewById(R.id.btnSUFile);
		classifyLayout = (RelativeLayout) findViewById(R.id.modelFileClassify);
	}

	/*************************************************************************
	** 名称: setDesignAdapter
	** 功能: 获得案例适配器实例
	** 入参: designList 案例列表
	** 出参: 无
	*************************************************************************/
	private void setDesignAdapter(List<DesignEntity> designList) {
		// A new adapter is built on every full page-1 load; loadMoreHandler keeps this one and
		// only notifies it.
		designAdapter = new DesignFavorAdapter(this, designList);
		gridView.setAdapter(designAdapter);
	}

	/*************************************************************************
	** 名称: setModelAdapter
	** 功能: 获得模型适配器实例
	** 入参: modelList 模型文件列表
	** 出参: 无
	*************************************************************************/
	private void setModelAdapter(List<ModelFile> modelList) {
		// Called on each successful model load, which replaces whatever adapter the grid had,
		// including a design one.
		modelAdapter = new ModelFileAdapter2(this, modelList);
		gridView.setAdapter(modelAdapter);
	}

	/*************************************************************************
	 ** 名称: scrollCallback.onLoadMore
	 ** 功能: 滚动到底后自动加载更多
	 ** 入参: 无
	 ** 出参: 无
	 *************************************************************************/
	ScrollListener.LoadCallback scrollCallback = new ScrollListener.LoadCallback() {
		@Override
		public void onLoadMore() {
			// 已经加载完所有页
			if (pageIndex > pageCount) {
				return;
			}
			// 模型页签被选中时不加载更多
			if (modelTab.isSelected() == true) {
				return;
			}
			if (designTab.isSelected() == true) {
				// loadingMore stops repeated scroll events from sending overlapping page requests;
				// loadMoreHandler clears it on success, error or failure.
				if (loadingMore) {
					return;
				}
				// 设为正在加载更多
				loadingMore = true;
				collectionService.listDesignFavors(1, pageIndex, loadMoreHandler);
			}
		}
	};

	/*************************************************************************
	 ** 名称: fileListHandler.onSuccess
	 ** 功能: 模型文件列表加载
	 ** 入参: statusCode 服务返回码，responseBody 服务返回内容
	 ** 出参: 无
	 *************************************************************************/
	AsyncHttpResponseHandler fileListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseString = new String(responseBody, "utf-8");
				JSONObject json = new JSONObject(responseString);
				int code = json.getInt("code");
				// 已切换到其它页签时忽略此结果
				if (!modelTab.isSelected()) {
					return;
				}
				// 加载成功
				if (code == 200) {
					modelFiles = new ArrayList<ModelFile>();
					// 消除提示没有数据
					noFavorText.setVisibility(View.GONE);
					noFavorImage.setVisibility(View.GONE);
					// 显示gridview
					gridView.setVisibility(View.VISIBLE);
					// modelFiles is rebuilt from the data array. No empty-state check is made
					// here, so an empty array gives an empty grid, and the empty hint is hidden
					// above.
					modelFiles = ApiJsonParser.parseModelFiles(json.getJSONArray("data"));
					setModelAdapter(modelFiles);
				} // 版本过低
				else if (code == 10001) {
					// Code 10001 opens an update dialog with the reply's url field.
					UiMessages.showUpdateDialog(MyFavorActivity.this,
							json.getString("url"));
				} // 其它错误代码
				else {
					UiMessages.showErrorCode(code);
				}
			} catch (JSONException e) {
				// Any failure in parsing or in the UI update is logged and swallowed, and the
				// screen keeps its previous content.
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}
		}

		// 请求失败的回调
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// 网络错误提示
			UiMessages.showSlowNetworkToast();
		}
	};

	/*************************************************************************
	 ** 名称: designListHandler.onSuccess
	 ** 功能: 用户案例列表加载
	 ** 入参: statusCode 服务返回码，responseBody 服务返回内容
	 ** 出参: 无
	 *************************************************************************/
	AsyncHttpResponseHandler designListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseString = new String(responseBody, "utf-8");
				JSONObject json = new JSONObject(responseString);
				int code = json.getInt("code");
				// 已切换到其它页签时忽略此结果
				if (!designTab.isSelected()) {
					return;
				}
				// 加载成功
				if (code == 200) {
					designEntities = new ArrayList<DesignEntity>();
					modelFiles = new ArrayList<ModelFile>();
					// pageIndex moves past page 1 only after page 1 has arrived.
					pageIndex++;
					totalCount = json.getInt("count");
					// Pages hold 10 items; a count of 25 gives 25/10+1 = 3 pages.
					pageCount = (totalCount / 10 + 1);
					// 没有数据时显示提示
					if (totalCount == 0) {
						// With zero results the grid is hidden and the empty hint is shown; the
						// grid's adapter is left as it was.
						noFavorText.setVisibility(View.VISIBLE);
						noFavorText.setText("您还没有收藏过任何案例");
						noFavorImage.setVisibility(View.VISIBLE);
						noFavorImage.setImageResource(R.drawable.nomodel);
						// 隐藏gridview
						gridView.setVisibility(View.GONE);
						designEntities = new ArrayList<DesignEntity>();

					} else {
						// 消除提示没有数据
						noFavorText.setVisibility(View.GONE);
						noFavorImage.setVisibility(View.GONE);
						// 显示gridview
						gridView.setVisibility(View.VISIBLE);
						designEntities = ApiJsonParser.parseDesignEntities(json
								.getJSONArray("data"));
						setDesignAdapter(designEntities);
					}
				} // 版本过低
				else if (code == 10001) {
					UiMessages.showUpdateDialog(MyFavorActivity.this,
							json.getString("url"));
				} // 其它错误代码
				else {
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

		// 请求失败的回调
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/*************************************************************************
	 ** 名称: loadMoreHandler.onSuccess
	 ** 功能: 案例列表加载更多
	 ** 入参: statusCode 服务返回码，responseBody 服务返回内容
	 ** 出参: 无
	 *************************************************************************/
	AsyncHttpResponseHandler loadMoreHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseString = new String(responseBody, "utf-8");
				JSONObject json = new JSONObject(responseString);
				int code = json.getInt("code");
				if (code == 200) {
					// 加载完更多之后pageIndex自增1
					pageIndex++;
					JSONArray array = json.getJSONArray("data");
					if (array.length() >= 0) {
						// Appends to designEntities, the list handed to designAdapter on the last
						// full load, and then notifies that adapter instead of building a new one.
						designEntities.addAll(ApiJsonParser.parseDesignEntities(array));
					}
					designAdapter.notifyDataSetChanged();
				} // 版本过低
				else if (code == 10001) {
					UiMessages.showUpdateDialog(MyFavorActivity.this,
							json.getString("url"));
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
				// 加载完之后设为false
				loadingMore = false;
			}
		}

		// 请求失败的回调
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// 失败后允许再次加载
			loadingMore = false;
			UiMessages.showSlowNetworkToast();
		}
	};

	/*************************************************************************
	 ** 名称: deleteModelHandler.onSuccess
	 ** 功能: 模型收藏删除
	 ** 入参: statusCode 服务返回码，responseBody 服务返回内容
	 ** 出参: 无
	 *************************************************************************/
	AsyncHttpResponseHandler deleteModelHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseString = new String(responseBody, "utf-8");
				JSONObject json = new JSONObject(responseString);
				int code = json.getInt("code");
				if (code == 200) {
					// Each successful single delete reloads the whole model list for the current
					// fileType.
					collectionService.listMyFavorites(fileType, fileListHandler);
				} else if (code == 201) {
					// Code 201 still reloads the list, and also shows a toast saying that the
					// default favorites folder cannot be deleted.
					collectionService.listMyFavorites(fileType, fileListHandler);
					Toast.makeText(MyFavorActivity.this, "默认收藏夹不能删除",
							Toast.LENGTH_LONG).show();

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

		// 请求失败的回调
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/*************************************************************************
	 ** 名称: deleteDesignHandler.onSuccess
	 ** 功能: 案例收藏批量删除
	 ** 入参: statusCode 服务返回码，responseBody 服务返回内容
	 ** 出参: 无
	 *************************************************************************/
	AsyncHttpResponseHandler deleteDesignHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String responseString = new String(responseBody, "utf-8");
				JSONObject json = new JSONObject(responseString);
				int code = json.getInt("code");
				if (code == 200) {
					// After a batch delete, paging starts again at 1, and designListHandler
					// rebuilds the list and the adapter.
					pageIndex = 1;
					// 重新加载第一页
					collectionService.listDesignFavors(1, pageIndex, designListHandler);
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

		// 请求失败的回调
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			UiMessages.showSlowNetworkToast();
		}
	};

	/*************************************************************************
	 ** 名称: (static) updateSelectState
	 ** 功能: 设置选择状态
	 ** 入参: checked 是否选中
	 ** 出参: 无
	 *************************************************************************/
	public static void updateSelectState(boolean checked) {
		// Takes the new check state of one design item. It touches only static fields, so it needs
		// no instance, but it relies on findViews having run and on designEntities having been
		// loaded.
		deleteText.setTextColor(0xFFFE2923);
		if (checked) {
			designSelectCount++;
			deleteText.setText("删除(" + designSelectCount + ")");
			// For example, with 5 items and 4 checked, checking one more makes the count 5, equal
			// to the size, so the box shows select and allChecked becomes true.
			if (designSelectCount == designEntities.size()) {
				selectImage.setImageResource(R.drawable.select);
				allChecked = true;
			}
		} else {
			designSelectCount--;
			// Any uncheck clears the all-selected state, whatever the count becomes.
			selectImage.setImageResource(R.drawable.noselect);
			allChecked = false;
			if (designSelectCount == 0) {
				deleteText.setTextColor(0xFF999999);
				deleteText.setText("删除");
			} else if (designSelectCount < designEntities.size()) {
				deleteText.setText("删除(" + designSelectCount + ")");
			}
		}
	}
}
