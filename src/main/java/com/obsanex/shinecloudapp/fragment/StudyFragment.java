/*
 * Shows one GridView that holds either tech articles (listMode 0, one column) or courses (listMode
 * 2, two columns), with keyword search, a sort popup, a label popup for articles and a multi-field
 * filter popup for courses. Each user action writes its choice into fields, resets page to 1 and
 * calls a CloudApiClient search method with a "list" handler, which replaces the backing list and
 * builds a new adapter. Scrolling calls onLoadMore, which requests the next page through a "more"
 * handler that appends to the same list. The fields page, totalCount and isLoading are shared
 * between these handlers. onCreateView starts the label and classification requests that the two
 * filter popups read from later.
 */
package com.obsanex.shinecloudapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.CourseDetailActivity;
import com.obsanex.shinecloudapp.activity.MainActivity;
import com.obsanex.shinecloudapp.activity.OfflineCourseDetailActivity;
import com.obsanex.shinecloudapp.activity.TechArticleDetailActivity;
import com.obsanex.shinecloudapp.entity.Article;
import com.obsanex.shinecloudapp.entity.Course;
import com.obsanex.shinecloudapp.entity.CourseClasssify;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import app.adapter.CourseAdapter;
import app.adapter.SpinnerAdapter;
import app.adapter.SpinnerLabelAdapter;
import app.adapter.TechArticleAdapter;
import app.adapter.TypeSpinnerAdapter;

import listener.ScrollListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyFragment extends Fragment implements OnClickListener {
    /**
     * 0 while articles are shown and 2 while courses are shown; item clicks, search and the sort
     * popup branch on it, and any other value makes an item click do nothing.
     */
    int listMode;
    TextView techArticleTab;
    TextView courseTab;
    View techIndicator;
    View courseIndicator;
    TextView filterTab;
    RelativeLayout labelLayout;
    TextView labelTab;
    ImageView labelIcon;
    EditText searchEdit;
    GridView gridView;
    TechArticleAdapter articleAdapter;
    private List<Article> articles;
    CourseAdapter courseAdapter;
    List<Course> courses;
    CloudApiClient studyService;
    /**
     * Filled by the list handlers, from "count" for articles and from "total" for courses, and
     * compared with page in onLoadMore using ten items per page.
     */
    int totalCount; // all entries count of a specific list

    /**
     * Holds whichever popup was opened last, because the confirm and item listeners inside each
     * popup dismiss it through this field.
     */
    PopupWindow popupWindow;
    TextView emptyView;
    TextView noTicketView;

    /**
     * The next page number to request. Every successful list or more handler increments it, so it
     * is 2 once the first page has arrived.
     */
    int page = 1;
    /**
     * Set in onLoadMore and cleared only by the two "more" handlers, so a scroll event can't send
     * a second page request while one is still pending.
     */
    boolean isLoading;

    /**
     * Rebuilt on every sort-tab click to suit the current mode before showFilterPopup reads it.
     */
    private List<String> sortOptions;
    /**
     * Row highlighted in the sort popup; onCreateView sets it to -1 and both tab clicks set it to
     * 0.
     */
    private int filterIndex;

    /************************* tech article label popup window filter *********/
    List<Article> labelList;
    /**
     * Selected label ids joined with commas by the label popup's confirm button, or "" after
     * switching to the article tab.
     */
    String labelIds = "";

    /************************* course filter *********/
    int categoryType, categoryIndex = -1;
    /**
     * Row chosen in the course popup's software grid, kept so the popup highlights it again when
     * reopened.
     */
    int softwareIndex;
    /**
     * Row chosen in the level grid; indexes levelNames and levelValues.
     */
    int levelIndex;
    /**
     * Row chosen in the learning-mode grid; indexes sortNames and sortValues.
     */
    int sortIndex;
    /**
     * The three price flags are independent toggles, so any combination can be sent to
     * searchCourses.
     */
    boolean freeOnly;
    boolean chargeOnly;
    boolean saleOnly;
    /**
     * For articles 2 and 1 map to the two sort rows; for courses it is the sort row plus one. The
     * article tab resets it to 2 and the course tab to 1.
     */
    int sortType = 2;
    /**
     * Updated only when the search box reports IME_ACTION_DONE, so text typed without confirming
     * is not used by later requests.
     */
    String keyword = "";
    /**
     * These four are null until the course popup sets them and are passed unchanged to
     * searchCourses.
     */
    String categoryId;
    String softwareId;
    String typeValue;
    String levelValue;
    String sortValue;

    /**
     * Each values array lines up index by index with its names array, and index 0 holds "" for the
     * "全部" entry.
     */
    String[] typeValues;
    String[] typeNames;
    String[] levelValues;
    String[] levelNames;
    String[] sortValues;
    String[] sortNames;
    /*************** end filter ***************/

    List<String> softwareNames;
    List<String> softwareIds;
    List<String> designSubIds; // 存放设计子类的ID
    List<String> designSubNames; // 存放设计子类的name
    /**
     * Each sub-category name list lines up with its id list, so a grid position taken from one is
     * valid in the other.
     */
    List<String> softwareSubNames;
    List<String> softwareSubIds;

    /**
     * Called by ScrollListener when the grid nears its end; it picks the endpoint from the
     * selected tab and uses the "more" handlers so results are appended.
     */
    ScrollListener.LoadCallback scrollListener = new ScrollListener.LoadCallback() {
        @Override
        public void onLoadMore() {
            // every page has already been requested
            if (page > totalCount / 10 + 1) {
                return;
            }
            // Skips the call while an earlier page request is still pending; the more handlers
            // clear the flag on success, on error and on failure.
            if (isLoading) {
                return;
            }
            isLoading = true;
            // Tests the tab's selected state rather than listMode; both tab clicks and
            // onCreateView set the two together.
            if (techArticleTab.isSelected()) {
                studyService.searchArticles(labelIds, keyword, page, sortType, 0, articleMoreHandler);
            } else {
                studyService.searchCourses(page, keyword, categoryId, softwareId, levelValue, typeValue, sortValue, freeOnly, chargeOnly, saleOnly, sortType, courseMoreHandler);
            }
        }
    };


    /**
     * Hides the soft keyboard using the window token of the view that fired the editor action.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A new adapter is built over the list it is given; articleMoreHandler later appends to the
     * articles field and notifies this adapter, so the list passed here must be that field.
     */
    private void setArticleAdapter(List<Article> a) {
        articleAdapter = new TechArticleAdapter(getActivity(), a);
        gridView.setAdapter(articleAdapter);
    }

    /**
     * Same pairing as the article adapter: courseMoreHandler appends to the courses field and
     * notifies courseAdapter.
     */
    private void setCourseAdapter(List<Course> c) {
        courseAdapter = new CourseAdapter(getActivity(), c);
        gridView.setAdapter(courseAdapter);
    }

    /**
     * Fills the fixed course-filter choices that showCoursePopup displays and its grid listeners
     * index into.
     */
    private void initFilterData() {
        typeValues = new String[]{"", "software", "designTheory"};
        typeNames = new String[]{"全部", "软件教程", "设计原理"};
        levelValues = new String[]{"", "zeroBasis", "haveBasis", "highOrder"};
        levelNames = new String[]{"全部", "初阶", "进阶", "高阶"};
        sortValues = new String[]{"", "systematicCourse", "separatePoint"};
        sortNames = new String[]{"全部", "系统课程", "单独知识点"};
    }

    /**
     * Needs findViews to have run first; onCreateView calls it last, after the first list request
     * has been sent.
     */
    private void bindListeners() {
        filterTab.setOnClickListener(this);
        labelLayout.setOnClickListener(this);
        techArticleTab.setOnClickListener(this);
        courseTab.setOnClickListener(this);

        ScrollListener listener = new ScrollListener(scrollListener);
        gridView.setOnScrollListener(listener);

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes courses, the list behind the current course adapter. The
                // access-count call is sent without waiting, and the detail screen is chosen by
                // getIsOnline: "1" opens the online detail and anything else the offline one.
                if (listMode == 2) {   // select course
                    studyService.addCourseAccessCount(courses.get(position).getcId(), courseDetailHandler);
                    Intent intent;
                    if (courses.get(position).getIsOnline().equals(
                            "1"))// online course
                        intent = new Intent(getActivity(),
                                CourseDetailActivity.class);
                    else
                        // offline course
                        intent = new Intent(getActivity(),
                                OfflineCourseDetailActivity.class);
                    intent.putExtra("cid", courses.get(position).getcId());
                    startActivity(intent);
                } else if (listMode == 0) {  // select tech article
                    // The view-count request is sent first, and the detail screen starts at once
                    // without waiting for its reply.
                    studyService.incrementArticleViewCount(articles.get(position).getaUuid(), articleDetailHandler);
                    final Intent intent = new Intent(getActivity(), TechArticleDetailActivity.class);
                    intent.putExtra("uuid", articles.get(position).getaUuid());

                    startActivity(intent);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action runs a search; other actions return false so the editor
                // keeps its own handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    keyword = searchEdit.getText().toString();
                    // keyword has already been overwritten with "" at this point, so later paging
                    // and filter requests send an empty keyword until a new search is made.
                    if (keyword.equals("")) {
                        UiMessages.showToast("请输入搜索关键字");
                        return false;
                    }
                    // Text containing an emoji shows the empty view and sends no request, and the
                    // keyboard stays open.
                    if (containsEmoji(keyword)) {
                        emptyView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);

                        // A new search restarts at page 1 and keeps the current sortType.
                        page = 1;
                        if (listMode == 0) {
                            studyService.searchArticles(labelIds, keyword, page, sortType, 0, articleListHandler);
                        } else
                            studyService.searchCourses(1, keyword, categoryId, softwareId, levelValue, typeValue, sortValue, freeOnly, chargeOnly, saleOnly, sortType, courseListHandler);
                        hideKeyboard(v);
                    }
                    // Returning true consumes the done action after a search or an emoji
                    // rejection.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Looks up every view used by the listeners and handlers; it must run before bindListeners and
     * before any network reply arrives.
     */
    private void findViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.tvSNoResult);
        filterTab = (TextView) view.findViewById(R.id.tvStudyFilter);
        labelLayout = (RelativeLayout) view.findViewById(R.id.rlStudyLable);
        labelIcon = (ImageView) view.findViewById(R.id.ivStudyLable);
        labelTab = (TextView) view.findViewById(R.id.tvStudyLable);
        techArticleTab = (TextView) view.findViewById(R.id.tvTechArticle);
        courseTab = (TextView) view.findViewById(R.id.tvCourse);
        techIndicator = view.findViewById(R.id.lineTech);
        courseIndicator = view.findViewById(R.id.lineCourse);

        gridView = (GridView) view.findViewById(R.id.gvStudy);
        noTicketView = (TextView) view.findViewById(R.id.tvnoTicket);

        searchEdit = (EditText) view.findViewById(R.id.etStudySearch);

    }

    /**
     * Receives labelList, and each label's selected flag is stored on the Article object itself,
     * so choices stay marked when the popup is reopened.
     */
    private void showLabelPopup(final List<Article> label) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popView = inflater.inflate(R.layout.articleclass_pop_window, null);
        GridView gridList = (GridView) popView.findViewById(R.id.gvArticleCclassify);
        Button delLable = (Button) popView.findViewById(R.id.btnArticleDelete);
        Button sureLable = (Button) popView.findViewById(R.id.btnArticleSure);
        final SpinnerLabelAdapter labelAdapter = new SpinnerLabelAdapter(getActivity(), label);
        gridList.setAdapter(labelAdapter);
        gridList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap toggles one label; nothing is requested until the confirm button is
                // pressed.
                if (label.get(position).isLabelSelected())
                    label.get(position).setLabelSelected(false);
                else label.get(position).setLabelSelected(true);
                labelAdapter.notifyDataSetChanged();

            }
        });

        delLable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing restores the tab's grey text and plain icon and unmarks every label,
                // but sends no request and leaves labelIds as it was until the next confirm.
                labelTab.setTextColor(0xFF666666);
                labelIcon.setImageResource(R.drawable.label);
                for (int i = 0; i < label.size(); i++) {
                    if (label.get(i).isLabelSelected()) {
                        label.get(i).setLabelSelected(false);
                    }
                }
                labelAdapter.notifyDataSetChanged();
            }
        });

        sureLable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming restarts from page 1 and rebuilds the label id list from scratch. The
                // request keeps the current sortType.
                page = 1;
                labelIds = "";
                // Each selected id is put in front of the string so far: selecting ids 3 and then
                // 7 gives "3," and then "7,3,".
                for (int i = 0; i < label.size(); i++) {
                    if (label.get(i).isLabelSelected()) {
                        labelIds = label.get(i).getLableId() + "," + labelIds;
                    }
                }
                // A new article search is made only in article mode; the popup is dismissed in
                // either mode.
                if (listMode == 0) {
                    studyService.searchArticles(labelIds, keyword, page, sortType, 0, articleListHandler);
                }
                popupWindow.dismiss();
            }
        });

        // A focusable popup as wide as the screen and as tall as its content, anchored below the
        // label tab.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(labelTab);
    }

    /**
     * Reads sortOptions, which onClick fills for the current mode just before calling this method.
     */
    private void showFilterPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_pano_filter, null);
        ListView lv = (ListView) popupView.findViewById(R.id.lvPanofilter);
        final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), sortOptions);
        lv.setAdapter(adapter);
        // Highlights the row chosen last time, or row -1 on the first opening after onCreateView.
        adapter.setSelectedPosition(filterIndex);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapter.setSelectedPosition(position);
                filterTab.setText(sortOptions.get(position));
                filterIndex = position;
                adapter.notifyDataSetChanged();
                // Any new sort order restarts at page 1, and both requests below pass a literal 1
                // as the page.
                page = 1;
                if (listMode == 0) {

                    // Article rows map to sortType values in reverse: row 0 gives 2 and row 1
                    // gives 1.
                    if (position == 0) // 最新排序
                        sortType = 2;
                    else
                        // 最热排序
                        sortType = 1;
                    studyService.searchArticles(labelIds, keyword, 1, sortType, 0, articleListHandler);
                } else {
                    // Course rows 0, 1 and 2 give sortType 1, 2 and 3, so the default row matches
                    // the 1 that the course tab sets.
                    sortType = position + 1;
                    studyService.searchCourses(1, keyword, categoryId, softwareId, levelValue, typeValue, sortValue, freeOnly, chargeOnly, saleOnly, sortType, courseListHandler);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(filterTab);
    }

    /**
     * Builds the course filter popup from the current filter fields so it reopens with earlier
     * choices marked. The grid and toggle listeners only update fields; the confirm button alone
     * sends the search.
     */
    private void showCoursePopup() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.courseclass_pop_window, null);
        final Button free = (Button) popView.findViewById(R.id.btnCFree);
        // The three toggle buttons start with the selected state of their matching flags.
        if (freeOnly)
            free.setSelected(true);
        else free.setSelected(false);
        final Button charge = (Button) popView.findViewById(R.id.btnCCharge);
        if (chargeOnly)
            charge.setSelected(true);
        else
            charge.setSelected(false);
        final Button sale = (Button) popView.findViewById(R.id.btnCSale);
        if (saleOnly)
            sale.setSelected(true);
        else
            sale.setSelected(false);
        MyGridView classify = (MyGridView) popView.findViewById(R.id.gvCclassify); // 种类
        final MyGridView content = (MyGridView) popView.findViewById(R.id.gvcContent); // 种类子项
        GridView software = (MyGridView) popView.findViewById(R.id.gvCsoftware); // 使用软件
        GridView level = (MyGridView) popView.findViewById(R.id.gvCfitpeople); // 适合级别
        GridView sort = (MyGridView) popView.findViewById(R.id.gvCspecialty); // 学习方式
        Button sure = (Button) popView.findViewById(R.id.btnCourseSure); // 确定
        // The name arrays and lists are copied into new ArrayLists for the adapters.
        // The popup opens only after classifyHandler has filled the software and sub-category
        // lists.
        if (softwareNames == null) {
            // The label tab was already turned orange by onClick before this return, so it stays
            // highlighted even though no popup appears.
            return;
        }
        final TypeSpinnerAdapter classifyAdapter = new TypeSpinnerAdapter(getActivity(), new ArrayList(Arrays.asList(typeNames)));
        classify.setAdapter(classifyAdapter);
        classify.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A one-element array lets the classify listener swap in a new sub-category adapter,
        // because the anonymous listeners can only capture final locals.
        final TypeSpinnerAdapter[] contentAdapter = new TypeSpinnerAdapter[1];
        // categoryType 1 shows software sub-categories, 2 shows design sub-categories, and 0 shows
        // an empty grid.
        if (categoryType == 1) {
            contentAdapter[0] = new TypeSpinnerAdapter(getActivity(), new ArrayList(softwareSubNames));
        } else if (categoryType == 2) {
            contentAdapter[0] = new TypeSpinnerAdapter(getActivity(), new ArrayList(designSubNames));
        } else {
            List<String> temp = new ArrayList<String>();
            contentAdapter[0] = new TypeSpinnerAdapter(getActivity(), new ArrayList(temp));
        }
        content.setSelector(new ColorDrawable(Color.TRANSPARENT));
        content.setAdapter(contentAdapter[0]);
        contentAdapter[0].setSelectedPosition(categoryIndex);
        final TypeSpinnerAdapter softwareAdapter = new TypeSpinnerAdapter(getActivity(), new ArrayList(softwareNames));
        software.setAdapter(softwareAdapter);
        final TypeSpinnerAdapter levelAdapter = new TypeSpinnerAdapter(getActivity(), new ArrayList(Arrays.asList(levelNames)));
        level.setAdapter(levelAdapter);
        final TypeSpinnerAdapter sortAdapter = new TypeSpinnerAdapter(getActivity(), new ArrayList(Arrays.asList(sortNames)));
        sort.setAdapter(sortAdapter);
        // Selections are set after all adapters exist, using the stored indexes; categoryIndex -1
        // leaves the sub-category grid unmarked.
        classifyAdapter.setSelectedPosition(categoryType);
        softwareAdapter.setSelectedPosition(softwareIndex);
        levelAdapter.setSelectedPosition(levelIndex);
        sortAdapter.setSelectedPosition(sortIndex);

        classify.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a type drops any earlier sub-category choice so an id from another
                // type's list is not sent with the new type.
                categoryId = null;
                categoryType = i;
                categoryIndex = -1;
                if (i == 1) {
                    contentAdapter[0] = new TypeSpinnerAdapter(getActivity(), new ArrayList(softwareSubNames));
                    content.setAdapter(contentAdapter[0]);
                    content.setSelector(new ColorDrawable(Color.TRANSPARENT));
                } else if (i == 2) {
                    contentAdapter[0] = new TypeSpinnerAdapter(getActivity(), new ArrayList(designSubNames));
                    content.setAdapter(contentAdapter[0]);
                    content.setSelector(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    List<String> temp = new ArrayList<String>();
                    contentAdapter[0] = new TypeSpinnerAdapter(getActivity(), new ArrayList(temp));
                    categoryId = null;
                    content.setAdapter(contentAdapter[0]);
                    content.setSelector(new ColorDrawable(Color.TRANSPARENT));
                }
                // categoryIndex is -1 here, so the fresh sub-category grid starts with nothing
                // marked.
                contentAdapter[0].setSelectedPosition(categoryIndex);
                classifyAdapter.setSelectedPosition(categoryType);
                classifyAdapter.notifyDataSetChanged();
                // For example tapping row 1 sets typeValue to "software" and row 0 sets it to "".
                typeValue = typeValues[i];
            }
        });

        content.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the id list at the same position as the name grid that
                // categoryType picked.
                categoryIndex = position;
                contentAdapter[0].setSelectedPosition(position);
                contentAdapter[0].notifyDataSetChanged();
                if (categoryType == 1) {
                    categoryId = softwareSubIds.get(position);
                } else if (categoryType == 2) {
                    categoryId = designSubIds.get(position);
                } else {
                    categoryId = null;
                }
                // A chosen sub-category clears typeValue, so the request carries the category id
                // in place of the type; tapping a type again sets typeValue back.
                typeValue = null;
            }
        });

        software.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                softwareIndex = position;
                softwareAdapter.setSelectedPosition(position);
                softwareAdapter.notifyDataSetChanged();
                // Row 0 is the "全部" entry that classifyHandler added, whose id is "".
                softwareId = softwareIds.get(position);

            }
        });

        level.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelIndex = position;
                levelAdapter.setSelectedPosition(position);
                levelAdapter.notifyDataSetChanged();
                // For example row 2 sets levelValue to "haveBasis".
                levelValue = levelValues[position];
            }
        });

        sort.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortIndex = position;
                sortAdapter.setSelectedPosition(position);
                sortAdapter.notifyDataSetChanged();
                // For example row 1 sets sortValue to "systematicCourse".
                sortValue = sortValues[position];
            }
        });

        free.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state and freeOnly flip together, so the two always agree.
                if (free.isSelected()) {
                    free.setSelected(false);
                    freeOnly = false;
                } else {
                    free.setSelected(true);
                    freeOnly = true;
                }
            }
        });

        charge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (charge.isSelected()) {
                    charge.setSelected(false);
                    chargeOnly = false;
                } else {
                    charge.setSelected(true);
                    chargeOnly = true;
                }
            }
        });

        sale.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sale.isSelected()) {
                    sale.setSelected(false);
                    saleOnly = false;
                } else {
                    sale.setSelected(true);
                    saleOnly = true;
                }
            }
        });

        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends every stored filter value, plus the current keyword and sortType, as a
                // fresh page 1 search whose handler replaces the course list.
                popupWindow.dismiss();
                page = 1;
                studyService.searchCourses(1, keyword, categoryId, softwareId, levelValue, typeValue, sortValue, freeOnly, chargeOnly, saleOnly, sortType, courseListHandler);
            }
        });

        // Anchored below the label tab, the same anchor the article label popup uses.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(labelTab);
    }

    /**
     * Scans the UTF-16 chars of source and returns true at the first one in a listed emoji range;
     * an empty string gives false.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            // high surrogate: combine with the following low surrogate
            if ((0xd800 <= codePoint) && (codePoint <= 0xdbff)) {

                if (source.length() > 1) {

                    char low = source.charAt(i + 1);

                    // Rebuilds the code point from a surrogate pair: 0xD83D followed by 0xDE00
                    // gives 0x3D * 0x400 + 0x200 + 0x10000 = 0x1F600.
                    int codePoint1 = ((codePoint - 0xd800) * 0x400) + (low - 0xdc00) + 0x10000;

                    // Only the range 0x1D000 to 0x1F77F counts for supplementary characters. The
                    // loop does not skip the low surrogate, so the next pass tests it as a plain
                    // char, where no listed range matches it.
                    if ((0x1d000 <= codePoint1) && (codePoint1 <= 0x1f77f)) {

                        return true;

                    }

                }

            } else {

                // Single chars from 0x2100 to 0x27FF count, except 0x263B.
                if ((0x2100 <= codePoint) && (codePoint <= 0x27ff) && (codePoint != 0x263b)) {

                    return true;

                } else if ((0x2b05 <= codePoint) && (codePoint <= 0x2b07)) {

                    return true;

                } else if ((0x2934 <= codePoint) && (codePoint <= 0x2935)) {

                    return true;

                } else if ((0x3297 <= codePoint) && (codePoint <= 0x3299)) {

                    return true;

                } else if (((codePoint == 0xa9) || (codePoint == 0xae) || (codePoint == 0x303d) || (codePoint == 0x3030) || (codePoint == 0x2b55) || (codePoint == 0x2b1c) || (codePoint == 0x2b1b) || (codePoint == 0x2b50) || (codePoint == 0x231a))) {

                    return true;

                }

                // A char followed by U+20E3, the combining enclosing keycap, also counts, so a
                // digit plus that mark returns true.
                if (source.length() > 1) {

                    if (i < source.length() - 1) {

                        char next = source.charAt(i + 1);

                        if ((int) next == 0x20e3) {

                            return true;

                        }

                    }

                }

            }

        }

        // Reached only when no char matched any listed range or pairing.
        return false;

    }

    /**
     * Handles the two tab headers, the sort tab and the label area; other ids are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The article tab resets page, the label ids and the sort order to newest (sortType 2)
            // but keeps the keyword, then loads page 1 into one column.
            case R.id.tvTechArticle:  // 选择技术文章
                gridView.setNumColumns(1);
                listMode = 0;
                page = 1;
                labelIds = "";
                sortType = 2;
                filterIndex = 0;
                filterTab.setText("最新排序");
                techArticleTab.setSelected(true);
                courseTab.setSelected(false);
                techIndicator.setVisibility(View.VISIBLE);
                courseIndicator.setVisibility(View.INVISIBLE);
                studyService.searchArticles(labelIds, keyword, page, sortType, 0, articleListHandler);
                break;
            case R.id.tvCourse:        // 选择课程
                // The course tab keeps every earlier course filter value and the keyword, resets
                // the sort order to 1 and loads page 1 into two columns.
                gridView.setNumColumns(2);
                listMode = 2;
                page = 1;
                sortType = 1;
                filterIndex = 0;
                filterTab.setText("默认排序");
                techArticleTab.setSelected(false);
                courseTab.setSelected(true);
                techIndicator.setVisibility(View.INVISIBLE);
                courseIndicator.setVisibility(View.VISIBLE);
                studyService.searchCourses(1, keyword, categoryId, softwareId, levelValue, typeValue, sortValue, freeOnly, chargeOnly, saleOnly, 1, courseListHandler);
                break;
            case R.id.tvStudyFilter: { // 筛选排序
                // The option count matches the sortType mapping in showFilterPopup: two rows for
                // articles and three for courses.
                sortOptions = new ArrayList<String>();
                if (listMode == 0) {
                    sortOptions.add("最新排序");
                    sortOptions.add("最热排序");
                } else {
                    sortOptions.add("默认排序");
                    sortOptions.add("时间排序");
                    sortOptions.add("浏览量排序");
                }
                showFilterPopup();
                break;
            }
            case R.id.rlStudyLable: // 筛选标签
                // The label area turns orange and shows the chosen icon, then opens the label
                // popup for articles or the course filter popup for courses.
                labelTab.setTextColor(0xFFFF6C00);
                labelIcon.setImageResource(R.drawable.labeled);
                if (listMode == 0)
                    showLabelPopup(labelList);
                else
                    showCoursePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the filter arrays and views, starts the label and course-classification requests,
     * and loads the first page of the tab chosen by MainActivity.currentArticle. These replies
     * come back in any order, and the popups only use what has arrived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_study, null);
        isLoading = false;
        initFilterData();
        findViews(view);
        studyService = CloudApiClient.getInstance();
        studyService.listLabels(labelHandler);
        studyService.listCourseClassify(classifyHandler);
        page = 1;
        // -1 means no row is highlighted the first time the sort popup opens before a tab is
        // clicked.
        filterIndex = -1;
        if (MainActivity.currentArticle.equals("article")) {
            listMode = 0;
            techArticleTab.setSelected(true);
            techIndicator.setVisibility(View.VISIBLE);
            // The label ids and sort order are passed as literals that match the defaults of
            // labelIds and sortType.
            studyService.searchArticles("", keyword, page, 2, 0, articleListHandler);
        } else {
            gridView.setNumColumns(2);
            listMode = 2;
            courseTab.setSelected(true);
            courseIndicator.setVisibility(View.VISIBLE);
            studyService.searchCourses(1, keyword, categoryId, softwareId, levelValue, typeValue, sortValue, freeOnly, chargeOnly, saleOnly, 1, courseListHandler);
        }
        // Listeners are attached after the first request has been sent; its reply is delivered
        // later through the handler.
        bindListeners();
        return view;
    }

    /**
     * Handles every first-page article request: on code 200 it replaces articles, builds a new
     * adapter over it and bumps page so the next scroll asks for page 2. Code 10001 opens the
     * update dialog with the reply's url, and other codes are shown as error codes.
     */
    AsyncHttpResponseHandler articleListHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code == 200) {
                    articles = new ArrayList<Article>();
                    page++;
                    JSONObject data = new JSONObject(body.getString("data"));
                    // totalCount 0 hides the grid and shows the empty view, and no adapter is
                    // built in that case.
                    totalCount = data.getInt("count");
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        JSONArray items = data.getJSONArray("articles");
                        articles = ApiJsonParser.parseArticles(items);
                        setArticleAdapter(articles);
                        if (articleAdapter != null)
                            articleAdapter.notifyDataSetChanged();
                    }
                } else if (code == 10001) // 客户端版本过低
                {
                    UiMessages.showUpdateDialog(getActivity(), body.getString("url"));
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }

    };

    /**
     * Appends the next page to articles, which is the same list the current article adapter wraps,
     * and bumps page only on code 200.
     */
    AsyncHttpResponseHandler articleMoreHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code == 200) {
                    page++;
                    JSONObject data = new JSONObject(body.getString("data"));
                    JSONArray items = data.getJSONArray("articles");
                    articles.addAll(ApiJsonParser.parseArticles(items));
                    if (articleAdapter != null)
                        articleAdapter.notifyDataSetChanged();
                } else if (code == 10001) // 客户端版本过低
                {
                    UiMessages.showUpdateDialog(getActivity(), body.getString("url"));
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
                // Runs after success, after a server error code and after any parsing exception,
                // so a bad reply can't leave paging blocked.
                isLoading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            isLoading = false;
            UiMessages.showSlowNetworkToast();
        }

    };

    /**
     * The course version of the first-page handler: the total comes from "total" and the items
     * from the nested "data" array. It has no update-dialog branch, so code 10001 is shown like
     * any other error code.
     */
    AsyncHttpResponseHandler courseListHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code == 200) {
                    courses = new ArrayList<Course>();
                    page++;
                    JSONObject data = new JSONObject(body.getString("data"));
                    totalCount = data.getInt("total");
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        JSONArray items = data.getJSONArray("data");
                        courses = ApiJsonParser.parseCourses(items);
                        setCourseAdapter(courses);
                    }
                } else {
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
     * Appends the next course page to courses and notifies courseAdapter; an exception here,
     * including one from a missing adapter, is logged and isLoading is still cleared in finally.
     */
    AsyncHttpResponseHandler courseMoreHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code == 200) {
                    page++;
                    JSONObject data = new JSONObject(body.getString("data"));
                    JSONArray items = data.getJSONArray("data");
                    courses.addAll(ApiJsonParser.parseCourses(items));
                    courseAdapter.notifyDataSetChanged();
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            } finally {
                isLoading = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            isLoading = false;
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Receives the reply to the course access-count call; it only reports a non-200 code, since
     * the detail screen has already been opened.
     */
    AsyncHttpResponseHandler courseDetailHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code != 200) {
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
     * Only reports a non-200 code or a slow network; it changes no fragment state.
     */
    AsyncHttpResponseHandler simpleResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code != 200) {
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
     * Receives the reply to the article view-count call; like the course version it only reports a
     * non-200 code.
     */
    AsyncHttpResponseHandler articleDetailHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code != 200) {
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
     * Builds labelList from the "labels" array as Article objects that carry only a name and an
     * id; each success replaces the whole list, and the label popup reads it.
     */
    AsyncHttpResponseHandler labelHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                String response = new String(responseBody, "utf-8");
                JSONObject body = new JSONObject(response);
                int code = body.getInt("code");
                if (code == 200) {
                    labelList = new ArrayList<Article>();
                    JSONObject data = new JSONObject(body.getString("data"));
                    JSONArray items = data.getJSONArray("labels");
                    for (int i = 0; i < items.length(); i++) {
                        Article label = new Article();
                        JSONObject labelItem = (JSONObject) items.get(i);
                        label.setLabelName(labelItem.getString("name"));
                        label.setLableId(labelItem.getInt("id"));
                        labelList.add(label);
                    }
                } else if (code == 10001) // 客户端版本过低
                {
                    UiMessages.showUpdateDialog(getActivity(), body.getString("url"));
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Parses the classification reply with Gson into three pairs of name and id lists that the
     * course popup grids and their listeners index into. On a non-200 code the lists keep their
     * earlier values, so they stay null if no earlier call succeeded and the course popup then
     * won't open.
     */
    AsyncHttpResponseHandler classifyHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "utf-8");
                Gson gson = new Gson();
                CourseClasssify result = gson.fromJson(response, CourseClasssify.class);
                if (result.getCode() == 200) {
                    softwareNames = new ArrayList<String>();
                    softwareIds = new ArrayList<String>();
                    designSubNames = new ArrayList<String>();
                    designSubIds = new ArrayList<String>();
                    softwareSubNames = new ArrayList<String>();
                    softwareSubIds = new ArrayList<String>();
                    // Only the software list gets a leading "全部" entry with id "", so software row
                    // 0 clears the filter while the sub-category lists start straight with real
                    // entries.
                    softwareNames.add("全部");
                    softwareIds.add("");
                    for (CourseClasssify.DataBean.InfoBean.SoftwareListBean bean : result.getData().getInfo().getSoftwareList()) {
                        softwareNames.add(bean.getName());
                        softwareIds.add(bean.getId());
                    }
                    for (CourseClasssify.DataBean.InfoBean.DesignSubListBean bean : result.getData().getInfo().getDesignSubList()) {
                        designSubNames.add(bean.getName());
                        designSubIds.add(bean.getId());
                    }
                    // Names and ids are added in the same loop pass, which keeps each pair the
                    // same length and in the same order.
                    for (CourseClasssify.DataBean.InfoBean.SoftwareSubListBean bean : result.getData().getInfo().getSoftwareSubList()) {
                        softwareSubNames.add(bean.getName());
                        softwareSubIds.add(bean.getId());
                    }
                } else {
                    UiMessages.showErrorCode(result.getCode());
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
