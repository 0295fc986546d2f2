/*
 * Shows the models saved in one favorites folder as a paged grid, and lets the user check models
 * and delete them from the folder. onCreate reads the folder from the launching intent and
 * requests page one. firstPageHandler builds the list and adapter, scroll callbacks fetch later
 * pages through nextPageHandler, and deleteHandler reloads from page one after a successful
 * delete. Selection state lives in static fields (models, checkedCount, allSelected and several
 * views), so the static updateDeleteButton and the item-click and button handlers all update the
 * same delete label and select-all icon.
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
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.util.ExceptionLogger;
import app.util.ApiJsonParser;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.FavoriteModelAdapter;

import listener.ScrollListener;

public class CollectionActivity extends Activity implements View.OnClickListener {
    RelativeLayout chooseLayout,selectAllLayout;
    TextView fileNameText, modelCountText, emptyText;
    static TextView deleteText, selectAllText;
    GridView gridView;
    ImageView emptyImage;
    static ImageView selectAllIcon;
    ImageButton backButton;
    Button editButton;
    /**
     * page is the next page to request. It starts at 1 and each successful page response advances
     * it, so it is 2 once the first page has loaded. clickedPosition remembers which grid item
     * opened the detail screen so onActivityResult can remove that item.
     */
    int page = 1,totalPages,totalCount,clickedPosition;
    FavoriteModelAdapter adapter;
    /**
     * Rebuilt on each delete click as a comma-separated list of the checked model ids.
     */
    String fileId, fileName, selectedIds = new String();
    /**
     * Cleared before a model's detail screen opens; onActivityResult removes the clicked model
     * only if this is true when the result comes back.
     */
    static boolean needRemove;
    /**
     * Number of models currently checked, compared with models.size() to decide whether the
     * select-all icon shows as selected.
     */
    static int checkedCount;
    private static boolean allSelected;
    boolean loading = false;
    CloudApiClient collectionService;
    /**
     * Replaced by each successful first-page response and extended by later pages; static so
     * updateDeleteButton can read its size.
     */
    static List<NewModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        collectionService = CloudApiClient.getInstance();
        collectionService.setTransparentStatusBar(this);
        Intent intent = getIntent();
        fileId = intent.getStringExtra("fileId");
        fileName = intent.getStringExtra("fileName");
        totalCount = intent.getIntExtra("modelNum", 0);
        bindViews();
        // Views must already be bound because the handler writes to them. Until this response sets
        // totalPages, load-more stays idle: page 1 > totalPages 0 makes onLoadMore return.
        collectionService.listFavorModels(1, fileId, firstPageHandler);
        bindListeners();
    }

    // 绑定控件
    private void bindViews() {
        fileNameText = (TextView) findViewById(R.id.tvFileName);
        modelCountText = (TextView) findViewById(R.id.tvModelNum);
        // Shows the count from the intent until the first page response replaces it with the
        // server's totalCount.
        modelCountText.setText(totalCount + "-作品");
        gridView = (GridView) findViewById(R.id.gvMCollections);
        emptyText = (TextView) findViewById(R.id.tvNoMFavor);
        emptyImage = (ImageView) findViewById(R.id.ivNoMFavor);
        selectAllIcon = (ImageView) findViewById(R.id.ivCSelect);
        selectAllText = (TextView) findViewById(R.id.tvMCAllSelect);
        backButton = (ImageButton) findViewById(R.id.ibMCBack);
        editButton = (Button) findViewById(R.id.btnMCompile);
        deleteText = (TextView) findViewById(R.id.tvMCAllDelete);
        chooseLayout = (RelativeLayout) findViewById(R.id.llMCChoose);
        selectAllLayout = (RelativeLayout) findViewById(R.id.rlCAllSelect);
        fileNameText.setText(fileName);
    }

    // 给adapter填充数据
    private void bindAdapter(List<NewModel> models) {
        // A new adapter replaces any previous one each time page one loads, including the reload
        // after a delete.
        adapter = new FavoriteModelAdapter(this, models);
        gridView.setAdapter(adapter);
    }

    /**
     * Adjusts checkedCount by one per call and refreshes the delete label and select-all icon from
     * it. For example, with 3 models and 2 checked, a select makes the count 3, which equals the
     * size and marks everything selected.
     */
    public static void updateDeleteButton(boolean isSelected){
        deleteText.setTextColor(0xfffe2923);
        if(isSelected){
            checkedCount++;
            deleteText.setEnabled(true);
            deleteText.setText("删除(" + checkedCount + ")");
            if(checkedCount == models.size()){
                allSelected = true;
                selectAllIcon.setImageResource(R.drawable.select);
            }
        } else {
            allSelected = false;
            checkedCount--;
            // On reaching zero the label is dimmed and shows no count, and the select-all icon is
            // left as it was.
            if(checkedCount == 0){
                deleteText.setTextColor(0xff999999);
                deleteText.setText("删除");
            } else if(checkedCount<models.size()){
                selectAllIcon.setImageResource(R.drawable.noselect);
                deleteText.setText("删除(" + checkedCount + ")");
            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // 设置加载更多内容监听
        ScrollListener listener = new ScrollListener(loadMoreListener);
        gridView.setOnScrollListener(listener);
        // 设置每个项目的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Outside edit mode a tap opens the detail screen; in edit mode it toggles that
                // model's check instead.
                if (!adapter.editMode) {
                    // 进入模型详情
                    needRemove = false;
                    Intent intent = new Intent(CollectionActivity.this, ModelDetailActivity.class);
                    // Saved so onActivityResult knows which entry to drop if the detail screen
                    // asks for removal.
                    clickedPosition = position;
                    intent.putExtra("uuid", models.get(position).getmUuid());
                    intent.putExtra("modelId", models.get(position).getmId());
                    intent.putExtra("modelImg", models.get(position).getmImg());
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } else {
                    // 处于编辑模式，点击选中
                    if (models.get(position).isCheck()) { // 已选中，则取消选中
                        models.get(position).setCheck(false);
                        checkedCount--;
                    } else { // 未选中，则选中
                        checkedCount++;
                        models.get(position).setCheck(true);
                    }
                    deleteText.setText("删除(" + checkedCount + ")");
                    deleteText.setTextColor(0xfffe2923);
                    // With 4 models, checking the fourth gives 4 == size, so the icon turns to
                    // selected; unchecking one of them gives 3 and the icon reverts.
                    if (checkedCount == models.size()) { // 已全选
                        allSelected = true;
                        selectAllIcon.setImageResource(R.drawable.select);
                    } else if (checkedCount == 0) { // 全没选
                        allSelected = false;
                        deleteText.setTextColor(0xff999999);
                        deleteText.setText("删除");
                        selectAllIcon.setImageResource(R.drawable.noselect);
                    } else {
                        allSelected = false;
                        selectAllIcon.setImageResource(R.drawable.noselect);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 滚动到底部加载更多监听
    ScrollListener.LoadCallback loadMoreListener = new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            // With totalPages 3: page 2 is fetched, then page 3, and after that page is 4, so no
            // further request is sent.
            if (page > totalPages) {
                // 已达最后一页
                return;
            }
            if (loading) {
                // 正在执行自动加载
                return;
            }
            // Set before the request so repeated scroll callbacks cannot send the same page twice;
            // nextPageHandler clears it on both success and failure.
            loading = true;
            collectionService.listFavorModels(page, fileId, nextPageHandler);
        }
    };

    // 第一页请求回调
    AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // 获取当前页，总页数
            try {
                String jsonStr = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(jsonStr);
                int resultCode = json.getInt("code");
                if (resultCode == 200) {
                    // Discards the previous list, so a reload after a delete starts from an empty
                    // set before page one is parsed.
                    models = new ArrayList<NewModel>();
                    // Moves page from 1 to 2, so the first load-more asks for the second page.
                    page++;
                    totalPages = json.getInt("totalPage");
                    totalCount = json.getInt("totalCount");
                    modelCountText.setText(totalCount + "-作品");
                    // Zero pages means the folder is empty: the placeholder is shown and the grid
                    // hidden.
                    if (totalPages == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        models = new ArrayList<NewModel>();
                    } else {
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        // The models come from the response's data array and replace the list the
                        // adapter is built on.
                        models = ApiJsonParser.parseModels(json.getJSONArray("data"));
                        bindAdapter(models);
                    }
                } else if (resultCode == 10001) {
                    // 程序需要强制更新
                    UiMessages.showUpdateDialog(CollectionActivity.this, json.getString("url"));
                } else {
                    // Any code other than 200 or 10001 is shown to the user as an error and leaves
                    // the list unchanged.
                    UiMessages.showErrorCode(resultCode);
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
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    // 加载更多内容请求回调
    AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String jsonStr = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(jsonStr);
                int resultCode = json.getInt("code");
                if (resultCode == 200) {
                    // Advanced only on success, so a page that failed is requested again on the
                    // next scroll.
                    page++;
                    JSONArray modelArray = json.getJSONArray("data");
                    List<NewModel> morelist = ApiJsonParser.parseModels(modelArray);
                    // New models are appended after the existing ones, keeping grid positions of
                    // earlier items stable.
                    models.addAll(morelist);
                    adapter.notifyDataSetChanged();
                } else if (resultCode == 10001) {
                    // 程序需要强制更新
                    UiMessages.showUpdateDialog(CollectionActivity.this, json.getString("url"));
                } else {
                    UiMessages.showErrorCode(resultCode);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                // Runs even when parsing throws, so a bad response does not block all later page
                // loads.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // 允许失败后再次加载
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    // 删除回调
    AsyncHttpResponseHandler deleteHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                String jsonStr = new String(bytes, "utf-8");
                JSONObject json = new JSONObject(jsonStr);
                int resultCode = json.getInt("code");
                if (resultCode == 200) {
                    // 重新从网络加载数据
                    Toast.makeText(CollectionActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    // Resetting to 1 before the reload lets firstPageHandler advance it to 2 as on
                    // first open.
                    page = 1;
                    // The whole list is fetched again instead of removing the deleted items
                    // locally.
                    collectionService.listFavorModels(1, fileId, firstPageHandler);
                } else {
                    UiMessages.showErrorCode(resultCode);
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
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            UiMessages.showSlowNetworkToast();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 1){ // 对应模型详情页
            if(needRemove){
                // clickedPosition indexes the list as it was when the item was tapped.
                models.remove(clickedPosition);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibMCBack:
                finish();
                break;
            case R.id.btnMCompile:
                // 点击编辑，设置编辑状态取反，更新界面
                allSelected = false;
                checkedCount = 0;
                deleteText.setTextColor(0xff999999);
                deleteText.setText("删除");
                if (adapter == null) {
                    return;
                }
                adapter.editMode = !adapter.editMode;
                if (adapter.editMode) { // 点击编辑
                    // With an empty list editMode is still toggled on, but the button label and
                    // hidden chooser make it look unchanged.
                    if (models.size() == 0) { // 无内容时，点击编辑无效
                        editButton.setText("编辑");
                        chooseLayout.setVisibility(View.GONE);
                    } else { // 有内容，点击编辑后出现完成和全选
                        editButton.setText("完成");
                        chooseLayout.setVisibility(View.VISIBLE);
                    }
                } else { // 点击完成，所有模型取消选中，按钮恢复为编辑
                    // Leaving edit mode clears every check so the next edit session starts with
                    // nothing selected.
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).setCheck(false);
                    }
                    selectAllIcon.setImageResource(R.drawable.noselect);
                    editButton.setText("编辑");
                    chooseLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.rlCAllSelect :
                deleteText.setTextColor(0xfffe2923);
                // The count is rebuilt from zero. For example, with 5 models, selecting all leaves
                // checkedCount at 5 and the label showing 删除(5).
                checkedCount = 0;
                // Only acts in edit mode; otherwise the label color change above is all that
                // happens.
                if (adapter.editMode){
                    if(!allSelected){
                        for(int i = 0; i < models.size(); i++){
                            models.get(i).setCheck(true);
                            checkedCount++;
                        }
                        selectAllIcon.setImageResource(R.drawable.select);
                        allSelected = true;
                        deleteText.setText("删除(" + checkedCount + ")");
                        deleteText.setTextColor(0xfffe2923);
                    } else {
                        for (int i=0; i<models.size(); i++){
                            models.get(i).setCheck(false);
                        }
                        checkedCount = 0;
                        allSelected = false;
                        deleteText.setText("删除");
                        deleteText.setTextColor(0xff999999);
                        selectAllIcon.setImageResource(R.drawable.noselect);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tvMCAllDelete:
                checkedCount = 0;
                deleteText.setTextColor(0xff999999);
                deleteText.setText("删除");
                // Each checked id is put in front of the existing string. If models with ids 7 and
                // 9 are checked in that order, the result is "9,7,".
                selectedIds = "";
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).isCheck()) {
                        selectedIds = models.get(i).getmId() + "," + selectedIds;
                    }
                }
                // Nothing checked means no request is sent; the counter and label have already
                // been reset above.
                if (selectedIds.equals("")) {
                    return;
                }
                // The UI leaves edit mode right away without waiting for the server; deleteHandler
                // reloads the list once the delete succeeds.
                collectionService.deleteFavorModels(selectedIds, fileId, deleteHandler);
                editButton.setText("编辑");
                chooseLayout.setVisibility(View.GONE);
                selectAllIcon.setImageResource(R.drawable.noselect);
                allSelected = false;
                if (adapter != null) {
                    // Guarded because the adapter exists only after a non-empty first page has
                    // loaded.
                    adapter.editMode = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
