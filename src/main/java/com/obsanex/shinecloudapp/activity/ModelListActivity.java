/*
 * Shows a paged grid of models from CloudApiClient, filtered by a keyword, a category, a style,
 * several 0/1 flags and a sort code, all held in activity fields. onCreate takes the starting kind
 * and flags from the intent, then requests the category tree (handled by classHandler) and the
 * first page (handled by modelListHandler). Each sort tab, each search and the filter dialog's
 * confirm button set pageNo back to 1 and send a new query through modelListHandler, which
 * replaces the list. Scrolling leads to loadNextPage, whose appendHandler adds the next page to
 * the same list. pageNo, totalPages and loading are shared by both list handlers and loadNextPage,
 * and the filter dialog reads the category lists that classHandler fills.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ModelType1;
import com.obsanex.shinecloudapp.entity.ModelType1.KvlistBean;
import com.obsanex.shinecloudapp.entity.ModelType1.StyleBean;
import com.obsanex.shinecloudapp.entity.NewModel;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import app.adapter.SimiModelAdapter;
import app.adapter.TypeSpinnerAdapter;

import listener.ScrollListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型列表页
 */
public class ModelListActivity extends Activity implements OnClickListener {

    GridView modelGrid;
    TextView recommendText, browseText, downloadsText, timeText;
    TextView filterText, emptyText;
    RelativeLayout recommendLayout, browseLayout, downloadsLayout, timeLayout, filterLayout;
    ImageButton backButton;
    EditText searchEdit;
    ImageView emptyImage;

    /**
     * Rows currently in the grid. The item click listener reads this list by grid position.
     * modelListHandler replaces it with a new parsed list, and appendHandler adds each later page
     * to it.
     */
    List<NewModel> models = new ArrayList<NewModel>();
    //记录类别id和类别名称
    List<String> bigClassNames = new ArrayList<>(), smallClassNames, thirdLevelNames;
    /**
     * The name and id lists run in parallel: index i of each describes the same class. Index 0 of
     * the big-class lists is "全部模型" with id 0. The small-class lists stay null until classHandler
     * succeeds and are rebuilt on each big-class click. The third-level lists are built on
     * small-class clicks.
     */
    List<Integer> bigClassIds = new ArrayList<>(), smallClassIds, thirdLevelIds;
    /**
     * Style names for the dialog grid. Index 0 is "全部", and choosing it sets styleName to null.
     * Other positions pass the name itself as styleName.
     */
    List<String> styleNames = new ArrayList<>();

    SimiModelAdapter modelAdapter;
    String sortType, keyword;

    /**
     * Keyed by kind id from the category response and filled once per kind in classHandler. The
     * map just below it is keyed by second-level id, and its entries are added whenever a kind's
     * value list is walked: in classHandler for the starting kind and on each big-class click.
     */
    public Map<Integer, List<KvlistBean.VListBean>> valueListsByKind;
    public Map<Integer, List<KvlistBean.VListBean.TListBean>> thirdListsByValue;
    /**
     * pageNo is the next page to request. A new query sets it to 1, and each successful response
     * adds one, so after page 1 arrives it is 2. totalPages comes from the last response. loading
     * is true while an append request is in flight.
     */
    int pageNo, totalPages;
    boolean loading;
    /**
     * kindId and valueId are set to 0 when the "全部" entry of their grid is chosen. All of these
     * ids are sent with every selectModels call.
     */
    int kindId, valueId, thirdId, formatId = 0;
    /**
     * Each flag is 0 or 1 and is toggled by its filter-dialog button. vipFlag and freeFlag start
     * from the intent extras "vip" and "freePrice", with a default of 0.
     */
    int vipFlag, freeFlag, chargeFlag, multispaceFlag;
    /**
     * Selected positions in the dialog's big-class, small-class and style grids. They are kept in
     * fields so that reopening the dialog marks the previous choice.
     */
    int bigClassIndex, smallClassIndex, styleIndex;
    /**
     * A null styleName means no style is chosen. The dialog preselects its software and renderer
     * buttons by substring matches on softwareName and rendererName.
     */
    String styleName, rendererName, softwareName;
    int exclusiveFlag = 0;
    int panoFlag = 0;

    CloudApiClient service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_list);
        // The client comes from getInstance, and every request in this activity goes through this
        // one reference.
        service = CloudApiClient.getInstance();
        service.setTransparentStatusBar(this);
        valueListsByKind = new HashMap<>();
        thirdListsByValue = new HashMap<>();
        Intent intent = getIntent();
        // With no "kid" extra, kindId is 0 and bigClassIndex keeps its default of 0, the "全部模型"
        // entry.
        kindId = intent.getIntExtra("kid", 0);
        vipFlag = intent.getIntExtra("vip", 0);
        freeFlag = intent.getIntExtra("freePrice", 0);
        // Turns the incoming kind id into a position in the big-class grid, which the filter
        // dialog uses to mark its selected entry. For example, kid 4 selects position 2. A kind id
        // not listed here leaves position 0.
        if (kindId == 4) {
            bigClassIndex = 2;
        } else if (kindId == 1) {
            bigClassIndex = 1;
        } else if (kindId == 5) {
            bigClassIndex = 3;
        } else if ((kindId == 9)) {
            bigClassIndex = 7;
        } else if ((kindId == 10)) {
            bigClassIndex = 8;
        } else if ((kindId == 6)) {
            bigClassIndex = 4;
        } else if ((kindId == 8)) {
            bigClassIndex = 6;
        } else if ((kindId == 7)) {
            bigClassIndex = 5;
        }
        // bindViews must run first, because bindListeners attaches listeners to the fields it
        // assigns; the other order would throw a NullPointerException.
        bindViews();
        bindListeners();

        // Both requests are asynchronous. The model list does not wait for the categories, and the
        // filter dialog reads whatever lists classHandler has filled so far.
        service.getModelCategories(classHandler);
        // pageNo 1 and sort "a1" match the recommend tab that bindViews preselects. keyword is
        // still null, so the handlers use the non-search parser.
        pageNo = 1;
        sortType = "a1";
        service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                softwareName, rendererName, sortType, modelListHandler);
    }

    private void bindViews() {
        searchEdit = (EditText) findViewById(R.id.etMLSearch);
        modelGrid = (GridView) findViewById(R.id.gvModels);
        backButton = (ImageButton) findViewById(R.id.ivMListBack);
        emptyText = (TextView) findViewById(R.id.tvNoModel);
        emptyImage = (ImageView) findViewById(R.id.ivNoModel);
        filterLayout = (RelativeLayout) findViewById(R.id.rlModelFilter);
        filterText = (TextView) findViewById(R.id.tvModelFilter);

        recommendText = (TextView) findViewById(R.id.tvMLRecomment);
        timeText = (TextView) findViewById(R.id.tvMLTime);
        downloadsText = (TextView) findViewById(R.id.tvMLDownloads);
        browseText = (TextView) findViewById(R.id.tvMLBrowse);
        // Preselected to match the initial sortType "a1" that onCreate sends.
        recommendText.setSelected(true);
        recommendLayout = (RelativeLayout) findViewById(R.id.rlMLRecomment);
        timeLayout = (RelativeLayout) findViewById(R.id.rlMLTime);
        downloadsLayout = (RelativeLayout) findViewById(R.id.rlMLDownloads);
        browseLayout = (RelativeLayout) findViewById(R.id.rlMLBrowse);
    }

    /**
     * 为控件绑定监听器
     */
    private void bindListeners() {
        recommendLayout.setOnClickListener(this);
        browseLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        downloadsLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // ScrollListener receives the callback that calls loadNextPage, which is the only way
        // later pages are requested.
        ScrollListener scrollListener = new ScrollListener(loadMoreListener);
        modelGrid.setOnScrollListener(scrollListener);

        modelGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(ModelListActivity.this,
                        ModelDetailActivity.class);
                // position indexes models, so this relies on the grid's adapter showing the same
                // list in the same order.
                intent.putExtra("uuid", models.get(position).getmUuid());
                intent.putExtra("modelId", models.get(position).getmId());
                intent.putExtra("modelImg", models.get(position).getmImg());
                startActivity(intent);
            }
        });
        searchEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus is turned back on here because a finished search turns the field
                // unfocusable. Without this, the field could not take focus or show the keyboard
                // again.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                // 显示软键盘
                InputMethodManager imm = (InputMethodManager) searchEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        });
        searchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int keyId,
                                                  KeyEvent keyEvent) {
                        searchEdit.setFocusable(true);
                        searchEdit.setFocusableInTouchMode(true);
                        searchEdit.requestFocus();
                        // IME_NULL is the action id Android passes when the Enter key triggers the
                        // action, so a hardware Enter also searches.
                        if (keyId == EditorInfo.IME_ACTION_SEARCH
                                || keyId == EditorInfo.IME_NULL) {
                            // An empty entry shows a toast and returns false, so the focus and
                            // keyboard stay. No request is sent in that case.
                            keyword = searchEdit.getText().toString();
                            if (keyword.equals("")) {
                                Toast.makeText(ModelListActivity.this,
                                        "请输入搜索内容", Toast.LENGTH_LONG).show();
                                return false;
                            } else {
                                // A new keyword starts again from page 1, and modelListHandler
                                // replaces the list. Once keyword is non-null, it is also sent
                                // with later sort and filter queries, and both list handlers
                                // switch to the search parser.
                                pageNo = 1;
                                service.selectModels(keyword, pageNo, styleName,
                                        kindId, valueId, thirdId, formatId,
                                        freeFlag, chargeFlag, vipFlag, exclusiveFlag,
                                        panoFlag, multispaceFlag, softwareName, rendererName,
                                        sortType, modelListHandler);
                            }
                            // After a search, the field drops focus and the keyboard is hidden.
                            // Returning true consumes the action.
                            searchEdit.setFocusable(false);
                            hideKeyboard(v);
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(View view) {
        // Hides the keyboard through the window token of the given view, here the TextView that
        // raised the editor action.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示模型列表数据
     */
    private void showModels(List<NewModel> models) {
        // A new adapter is made on every call, so the grid always shows exactly the given list.
        // appendHandler relies on this adapter existing when it calls notifyDataSetChanged.
        modelAdapter = new SimiModelAdapter(ModelListActivity.this, models);
        modelGrid.setAdapter(modelAdapter);
    }

    /**
     * Handles the first page of any new query. The result replaces models and the adapter, and
     * totalPages is refreshed for loadNextPage. Failures only show a toast, and this handler never
     * touches loading.
     */
    AsyncHttpResponseHandler modelListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject jResponse = new JSONObject(responseStr);
                int code = jResponse.getInt("code");
                if (code == 200) {
                    // Advanced before parsing, so after page 1 the next scroll asks for page 2.
                    pageNo++;
                    // getString returns either the text or the serialized form of a nested object,
                    // and it is parsed again as an object either way.
                    JSONObject jPage = new JSONObject(jResponse.getString("page"));
                    totalPages = jPage.getInt("totalPage");
                    // With no records, the empty text and image replace the grid, and models keeps
                    // its previous contents.
                    if (jPage.getInt("totalRecord") == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        modelGrid.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        modelGrid.setVisibility(View.VISIBLE);
                        JSONArray jResults = jPage.getJSONArray("results");
                        // The search parser also needs the top-level "discount" value. If it is
                        // missing, the resulting JSONException falls to the generic catch, and no
                        // list is shown.
                        if (keyword != null) {
                            double discount = jResponse.getDouble("discount");
                            models = ApiJsonParser.parseSearchModels(jResults, discount);
                        } else {
                            models = ApiJsonParser.parseModels(jResults);
                        }
                        showModels(models);
                        modelAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any code other than 200 is passed to UiMessages.showErrorCode, and nothing
                    // in the grid changes.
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
     * Handles the pages after the first. It adds the parsed results to the existing models list
     * and refreshes the adapter that showModels created. Every outcome clears loading, so the next
     * scroll event can request again.
     */
    AsyncHttpResponseHandler appendHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "utf-8");
                JSONObject jResponse = new JSONObject(responseStr);
                int code = jResponse.getInt("code");
                if (code == 200) {
                    // Counts the page as loaded. For example, with totalPages 3, after pages 1 to
                    // 3 pageNo is 4, and loadNextPage stops.
                    pageNo++;
                    JSONObject jPage = new JSONObject(jResponse.getString("page"));
                    totalPages = jPage.getInt("totalPage");
                    JSONArray jResults = jPage.getJSONArray("results");
                    if (keyword != null) {
                        double discount = jResponse.getDouble("discount");
                        models.addAll(ApiJsonParser.parseSearchModels(jResults, discount));
                    } else {
                        models.addAll(ApiJsonParser.parseModels(jResults));
                    }
                    // No new adapter is made, so the grid keeps its scroll position and shows the
                    // added rows.
                    modelAdapter.notifyDataSetChanged();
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
                // Cleared in finally, so parse errors and bad codes also release the guard;
                // otherwise loadNextPage would return early for good.
                loading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // pageNo is not advanced on failure, so the next scroll trigger asks for the same page
            // again.
            loading = false;
            UiMessages.showSlowNetworkToast();
        }
    };
    /**
     * Builds the filter dialog's category data once from the category response. Gson maps the body
     * into ModelType1. Kinds fill bigClassNames, bigClassIds and valueListsByKind, styles fill
     * styleNames, and the starting kind's values fill the small-class lists and thirdListsByValue.
     * The lists are appended to, not cleared, so a second call would duplicate entries.
     */
    AsyncHttpResponseHandler classHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseString = new String(responseBody, "utf-8");
                ModelType1 modelType1 = new Gson()
                        .fromJson(
                                responseString,
                                ModelType1.class);
                // "全部模型" with id 0 is added before the code check, so index 0 exists even when the
                // response reports an error.
                bigClassNames.add("全部模型");
                bigClassIds.add(0);// 所有大类id是0
                if (modelType1.getCode() == 200) {
                    for (KvlistBean kind : modelType1.getKvlist()) {
                        bigClassNames.add(kind.getKName());
                        bigClassIds.add(kind.getKId());
                        // Storing each kind's value list by id lets a later big-class click
                        // rebuild the small-class grid without another request.
                        valueListsByKind.put(kind.getKId(), kind.getVList());
                    }

                    // "全部" sits at index 0, so a style at grid position p is styleNames.get(p).
                    // For example, position 1 is the first style from the response.
                    styleNames.add("全部");
                    for (StyleBean style : modelType1.getStyle()) {
                        styleNames.add(style.getName());
                    }

                    // Created here, so the small-class and third-level lists stay null until a
                    // response with code 200 arrives.
                    smallClassNames = new ArrayList<>();
                    smallClassIds = new ArrayList<>();
                    thirdLevelIds = new ArrayList<>();
                    thirdLevelNames = new ArrayList<>();
                    // When the starting kindId has no value list, for example because it matches
                    // no kind in the response, the small-class grid shows only "全部".
                    if (valueListsByKind.get(kindId) != null) {
                        smallClassNames.add("全部");
                        smallClassIds.add(0);// 全部的id是0
                        // Besides the name and id, each value's third-level list is stored under
                        // its vId. The small-class click handler looks it up there.
                        for (int i = 0; i < valueListsByKind.get(kindId).size(); i++) {// 根据进入列表的类别找到二级分类名称

                            smallClassNames.add(valueListsByKind
                                    .get(kindId).get(i)
                                    .getValue());
                            smallClassIds.add(valueListsByKind
                                    .get(kindId).get(i)
                                    .getVId());
                            thirdListsByValue.put(
                                    valueListsByKind.get(kindId)
                                            .get(i).getVId(),
                                    valueListsByKind.get(kindId)
                                            .get(i).gettList());
                        }
                    } else {
                        smallClassNames.add("全部");
                        smallClassIds.add(0);// 全部的id是0
                    }
                } else if (modelType1.getCode() != 10001) {
                    // Code 10001 shows no message. Any other code besides 200 is passed to
                    // showErrorCode.
                    UiMessages.showErrorCode(modelType1.getCode());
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

    ScrollListener.LoadCallback loadMoreListener = new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    /**
     * 加载列表的下一页数据
     */
    private void loadNextPage() {
        // The guard is set before the page check, so only one append request is in flight at a
        // time. It is cleared again right away when no page is sent.
        if (loading) {
            return;
        } else {
            loading = true;
        }
        // Stops once every page has been loaded. Before the first response, totalPages is 0 and
        // pageNo is 1, so nothing is requested then either.
        if (pageNo > totalPages) {
            loading = false;
            return;
        } else {
            service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                    freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                    softwareName, rendererName, sortType, appendHandler);
        }
    }

    /**
     * Puts the drawable with resource id rid on the right side of tView, replacing any other
     * compound drawables.
     */
    public void setRightDrawable(TextView tView, int rid) {
        Resources res = getResources();
        Drawable rightButton = res.getDrawable(rid);
        // setCompoundDrawables uses the drawable's bounds as they are. Without setBounds, the
        // drawable would have zero size and not appear.
        rightButton.setBounds(0, 0, rightButton.getMinimumWidth(), rightButton.getMinimumHeight());
        tView.setCompoundDrawables(null, null, rightButton, null);

    }

    @Override
    public void onClick(View v) {
        // The four sort tabs follow one pattern: select their own text and clear the other three,
        // set sortType, reset pageNo to 1, and query through modelListHandler so the list is
        // replaced.
        switch (v.getId()) {
            case R.id.ivMListBack:
                finish();
                break;
            case R.id.rlModelFilter:
                // The filter tab switches to its icon and orange text when opened. Nothing here
                // switches them back.
                setRightDrawable(filterText, R.drawable.filter);
                filterText.setTextColor(getResources().getColor(R.color.rightorange));
                showFilterDialog();
                break;
            // "a2" is kept in sortType, so later searches, filter queries and appended pages use
            // the same order.
            case R.id.rlMLTime:
                recommendText.setSelected(false);
                browseText.setSelected(false);
                downloadsText.setSelected(false);
                timeText.setSelected(true);
                sortType = "a2";
                pageNo = 1;
                service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                        freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                        softwareName, rendererName, sortType, modelListHandler);
                break;
            case R.id.rlMLRecomment:
                recommendText.setSelected(true);
                browseText.setSelected(false);
                downloadsText.setSelected(false);
                timeText.setSelected(false);
                sortType = "a1";
                pageNo = 1;
                service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                        freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                        softwareName, rendererName, sortType, modelListHandler);
                break;
            case R.id.rlMLBrowse:
                recommendText.setSelected(false);
                browseText.setSelected(true);
                downloadsText.setSelected(false);
                timeText.setSelected(false);
                sortType = "a3";
                pageNo = 1;
                service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                        freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                        softwareName, rendererName, sortType, modelListHandler);
                break;
            case R.id.rlMLDownloads:
                recommendText.setSelected(false);
                browseText.setSelected(false);
                downloadsText.setSelected(true);
                timeText.setSelected(false);
                sortType = "a4";
                pageNo = 1;
                service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                        freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                        softwareName, rendererName, sortType, modelListHandler);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom dialog with the category, style and flag filters. Grid clicks and flag
     * buttons write straight to the activity fields, and only the confirm button sends a query.
     * Dismissing the dialog any other way keeps the changed fields, and the next sort-tab or
     * search query uses them.
     */
    @SuppressWarnings("deprecation")
    private void showFilterDialog() {
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a content view set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .create();
        dialog.show();
        final Window windowDialog = dialog.getWindow();
        windowDialog
                .setContentView(R.layout.gridview_pop_window);
        WindowManager.LayoutParams layoutParams = windowDialog
                .getAttributes();
        // Full width, wrapped height and bottom gravity make the window span the screen bottom.
        layoutParams.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        windowDialog.setAttributes(layoutParams);
        windowDialog.setGravity(Gravity.BOTTOM);

        final MyGridView bigClassGrid = (MyGridView) windowDialog.findViewById(R.id.gvBigClass);
        final MyGridView smallClassGrid = (MyGridView) windowDialog
                .findViewById(R.id.gvSmallClassWindow);
        final GridView styleGrid = (MyGridView) windowDialog.findViewById(R.id.gvStyleWindow);

        Button maxButton = (Button) windowDialog.findViewById(R.id.btnMAX);
        // The buttons are preselected from the current fields each time the dialog opens: software
        // and renderer by substring, the flags by value 1.
        if (softwareName != null && softwareName.contains("MAX")) {
            maxButton.setSelected(true);
        } else {
            maxButton.setSelected(false);
        }
        Button sketchUpButton = (Button) windowDialog.findViewById(R.id.btnSketchUp);
        if (softwareName != null && softwareName.contains("SketchUp")) {
            sketchUpButton.setSelected(true);
        } else {
            sketchUpButton.setSelected(false);
        }
        Button vrayButton = (Button) windowDialog.findViewById(R.id.btnVRay);
        if (rendererName != null && rendererName.contains("VRay")) {
            vrayButton.setSelected(true);
        } else {
            vrayButton.setSelected(false);
        }
        Button coronaButton = (Button) windowDialog.findViewById(R.id.btnCorona);
        if (rendererName != null && rendererName.contains("Corona")) {
            coronaButton.setSelected(true);
        } else {
            coronaButton.setSelected(false);
        }
        // Each flag button starts selected only when its flag is exactly 1.
        Button vipButton = (Button) windowDialog.findViewById(R.id.btnVIP);
        if (vipFlag == 1) {
            vipButton.setSelected(true);
        } else {
            vipButton.setSelected(false);
        }
        Button chargeButton = (Button) windowDialog.findViewById(R.id.btnCharge);
        if (chargeFlag == 1) {
            chargeButton.setSelected(true);
        } else {
            chargeButton.setSelected(false);
        }
        Button freeButton = (Button) windowDialog.findViewById(R.id.btnFree);
        if (freeFlag == 1) {
            freeButton.setSelected(true);
        } else {
            freeButton.setSelected(false);
        }
        Button exclusiveButton = (Button) windowDialog.findViewById(R.id.btnExclusive);
        if (exclusiveFlag == 1) {
            exclusiveButton.setSelected(true);
        } else {
            exclusiveButton.setSelected(false);
        }
        Button panoButton = (Button) windowDialog.findViewById(R.id.btnPano);
        if (panoFlag == 1) {
            panoButton.setSelected(true);
        } else {
            panoButton.setSelected(false);
        }

        Button multispaceButton = (Button) windowDialog.findViewById(R.id.btnMultispace);
        if (multispaceFlag == 1) {
            multispaceButton.setSelected(true);
        } else {
            multispaceButton.setSelected(false);
        }

        Button sureButton = (Button) windowDialog.findViewById(R.id.btnModelSure);

        // The styleNames, bigClassNames and smallClassNames lists come from classHandler, and the
        // saved indexes mark the earlier choice.
        final TypeSpinnerAdapter styleAdapter = new TypeSpinnerAdapter(
                ModelListActivity.this, styleNames);
        styleGrid.setAdapter(styleAdapter);
        styleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        styleAdapter.setSelectedPosition(styleIndex);

        final TypeSpinnerAdapter bigAdapter = new TypeSpinnerAdapter(
                ModelListActivity.this, bigClassNames);
        bigClassGrid.setAdapter(bigAdapter);
        bigClassGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        bigAdapter.setSelectedPosition(bigClassIndex);

        // Held in a one-element array so the final variable captured by the click listeners can
        // point at a replaced adapter.
        final TypeSpinnerAdapter[] smallAdapter = {new TypeSpinnerAdapter(
                ModelListActivity.this, smallClassNames)};
        smallClassGrid.setAdapter(smallAdapter[0]);
        smallClassGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        smallAdapter[0].setSelectedPosition(smallClassIndex);

        // Choosing a big class sets kindId from the parallel bigClassIds list and rebuilds the
        // small-class lists and adapter. For example, position 2 gives bigClassIds.get(2), the
        // second kind from the response, since index 0 is "全部模型".
        bigClassGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                bigClassIndex = position;
                bigAdapter.setSelectedPosition(position);
                bigAdapter.notifyDataSetChanged();
                // A new big class starts with its second-level filter on "全部".
                valueId = 0;
                smallClassIndex = 0;

                // Position 0 is "全部模型": kindId becomes 0, and the small grid offers only "全部" with
                // id 0.
                if (position == 0) {
                    smallClassNames = new ArrayList<>();
                    kindId = 0;
                    smallClassNames = new ArrayList<>();
                    smallClassIds = new ArrayList<>();
                    smallClassNames.add("全部");
                    smallClassIds.add(0);
                    smallAdapter[0] = new TypeSpinnerAdapter(
                            ModelListActivity.this, smallClassNames);
                    smallClassGrid.setAdapter(smallAdapter[0]);
                } else {
                    kindId = bigClassIds.get(position);
                    smallClassNames = new ArrayList<>();
                    smallClassIds = new ArrayList<>();
                    smallClassNames.add("全部");
                    smallClassIds.add(0);
                    // The null check runs in the loop condition, so a kind without a value list
                    // leaves only "全部".
                    for (int i = 0; valueListsByKind.get(kindId) != null && i < valueListsByKind.get(kindId)
                            .size(); i++) {// 根据大类的id找到二级分类名称

                        smallClassNames.add(valueListsByKind
                                .get(kindId).get(i).getValue());
                        smallClassIds.add(valueListsByKind
                                .get(kindId).get(i).getVId());
                        // Stores each value's third-level list by vId, so a later small-class
                        // click can find it.
                        thirdListsByValue.put(
                                valueListsByKind.get(kindId)
                                        .get(i).getVId(),
                                valueListsByKind.get(kindId)
                                        .get(i).gettList());
                    }
                    smallAdapter[0] = new TypeSpinnerAdapter(
                            ModelListActivity.this, smallClassNames);
                    smallClassGrid.setAdapter(smallAdapter[0]);
                }
            }
        });

        // Choosing a small class sets valueId from the parallel smallClassIds list. Position 0 is
        // "全部" and gives valueId 0. For other positions, the third-level lists are rebuilt from
        // thirdListsByValue.
        smallClassGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                smallClassIndex = position;
                smallAdapter[0].setSelectedPosition(position);
                smallAdapter[0].notifyDataSetChanged();

                if (position == 0) {
                    valueId = 0;
                    thirdLevelNames = new ArrayList<>();
                } else {
                    valueId = smallClassIds.get(position);
                    thirdLevelIds = new ArrayList<>();
                    thirdLevelNames = new ArrayList<>();
                    // This reads the entry stored when this big class's values were walked. The
                    // lists get "全部" with id 0 first, and only when the value has third-level
                    // entries.
                    if (thirdListsByValue.get(valueId).size() != 0) {
                        thirdLevelNames.add("全部");
                        thirdLevelIds.add(0);
                        for (int i = 0; i < thirdListsByValue
                                .get(valueId).size(); i++) {// 根据二级分类的id找到三级分类名称
                            thirdLevelNames
                                    .add(thirdListsByValue
                                            .get(valueId).get(i)
                                            .gettValue());
                            thirdLevelIds.add(thirdListsByValue
                                    .get(valueId).get(i).gettId());
                        }
                    }
                }
            }
        });

        styleGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                styleIndex = position;
                styleAdapter.setSelectedPosition(position);
                styleAdapter.notifyDataSetChanged();

                // Position 0 is "全部" and clears the style filter. Other positions send the style's
                // name.
                if (position == 0) {
                    styleName = null;
                } else {
                    styleName = styleNames.get(position);
                }
            }
        });

        maxButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!maxButton.isSelected()) {
                    maxButton.setSelected(true);
                } else {
                    maxButton.setSelected(false);
                }
            }
        });
        sketchUpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!sketchUpButton.isSelected()) {
                    sketchUpButton.setSelected(true);
                } else {
                    sketchUpButton.setSelected(false);
                }
            }
        });
        vrayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!vrayButton.isSelected()) {
                    vrayButton.setSelected(true);
                } else {
                    vrayButton.setSelected(false);
                }
            }
        });
        coronaButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!coronaButton.isSelected()) {
                    coronaButton.setSelected(true);
                } else {
                    coronaButton.setSelected(false);
                }
            }
        });
        // The flag buttons from here on keep their flag equal to the button's selected state: 1
        // when selected, 0 when not. The change is sent only with the next query.
        vipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!vipButton.isSelected()) {
                    vipButton.setSelected(true);
                    vipFlag = 1;
                } else {
                    vipButton.setSelected(false);
                    vipFlag = 0;
                }
            }
        });
        freeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!freeButton.isSelected()) {
                    freeButton.setSelected(true);
                    freeFlag = 1;
                } else {
                    freeButton.setSelected(false);
                    freeFlag = 0;
                }
            }
        });
        chargeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!chargeButton.isSelected()) {
                    chargeButton.setSelected(true);
                    chargeFlag = 1;
                } else {
                    chargeButton.setSelected(false);
                    chargeFlag = 0;
                }
            }
        });

        panoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!panoButton.isSelected()) {
                    panoButton.setSelected(true);
                    panoFlag = 1;
                } else {
                    panoButton.setSelected(false);
                    panoFlag = 0;
                }
            }
        });
        exclusiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!exclusiveButton.isSelected()) {
                    exclusiveButton.setSelected(true);
                    exclusiveFlag = 1;
                } else {
                    exclusiveButton.setSelected(false);
                    exclusiveFlag = 0;
                }
            }
        });

        multispaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!multispaceButton.isSelected()) {
                    multispaceButton.setSelected(true);
                    multispaceFlag = 1;
                } else {
                    multispaceButton.setSelected(false);
                    multispaceFlag = 0;
                }
            }
        });


        // Sends one query with every current field, starting from page 1, so modelListHandler
        // replaces the list. Then the dialog closes.
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                service.selectModels(keyword, pageNo, styleName, kindId, valueId, thirdId, formatId,
                        freeFlag, chargeFlag, vipFlag, exclusiveFlag, panoFlag, multispaceFlag,
                        softwareName, rendererName, sortType, modelListHandler);
                dialog.cancel();
            }
        });
    }
}
