/*
 * Search entry screen. It loads saved keywords from AppDatabaseHelper, shows up to the first 20 as
 * tappable tags in a FlowViewGroup, and accepts a new keyword from the soft keyboard. Both a
 * tapped tag and a typed search open SearchResultActivity with the keyword as "element" and the
 * incoming "type", then close this screen. onCreate assigns the views in initViews before
 * bindListeners attaches handlers to them, and only then loads the history and shows it. New
 * keywords go into both the in-memory list and the store, unless they are already in the list.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.FlowViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.util.UiMessages;

import app.db.AppDatabaseHelper;

//搜索界面
public class SearchHistoryActivity extends Activity{
	EditText searchInput;//搜索框
	TextView cancelButton;
	ImageView clearButton;
	String keyword;
	TextView historyTitle;//历史标题
	FlowViewGroup historyContainer;//历史列表
	/**
	 * Read from the launching Intent (default 0) and forwarded unchanged to SearchResultActivity
	 * by both search paths.
	 */
	int type;//需要查找的类型
	
	
	TextView emptyHint;//无历史
	
	CloudApiClient cloudService;
	
	
	AppDatabaseHelper historyStore;//搜索历史存储
	/**
	 * Replaced in onCreate by the list the store returns; keywords typed on this screen are
	 * appended to it.
	 */
	List<String> history = new ArrayList<String>();//存储历史内容
	List<String> displayedHistory = new ArrayList<String>();//存储要显示的历史内容
	
	//显示历史记录
	private void showHistory() {
		// Copies at most the first 20 entries. With 35 stored keywords, indices 0–19 are shown;
		// with 5, all five are shown.
		if(history.size() > 20){
			for(int i = 0; i < 20; i++){
				displayedHistory.add(history.get(i));
			}
		}else{
			for(int i = 0; i < history.size(); i++){
				displayedHistory.add(history.get(i));
			}
		}
		
		for(int i = 0; i < displayedHistory.size(); i++){//创建Item，并根据列表内容定义其文字
			TextView item = (TextView)LayoutInflater.from(SearchHistoryActivity.this).inflate(R.layout.item_flow,historyContainer,false);
			item.setText(displayedHistory.get(i));
			// Captured as final so each click listener looks up its own entry when tapped.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchHistoryActivity.this,SearchResultActivity.class);
					intent.putExtra("element", displayedHistory.get(position));
					// History items pass "type", as a keyboard search does.
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
			});
			historyContainer.addView(item);
		}
	}
	//监听事件
	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//软键盘搜索键
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the action id reported for an Enter key, so pressing Enter searches
				// as well.
				if(actionId==EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL){
					keyword = searchInput.getText().toString();
					// Empty input shows a toast and returns false, so the event is not consumed.
					// Text made only of spaces passes this check.
					if("".equals(keyword)){
						UiMessages.showToast("请输入搜索关键字");
						return false;
					}
					// A keyword already in the list is not inserted again, so the store keeps its
					// earlier timestamp.
					if (!history.contains(keyword)) {
						history.add(keyword);
						historyStore.insertSearchHistory(keyword,System.currentTimeMillis());
					}
					Intent intent1 = new Intent(SearchHistoryActivity.this,SearchResultActivity.class);
					intent1.putExtra("element", keyword);
					intent1.putExtra("type", type);
					startActivity(intent1);
					finish();
					return true;
				}
				return false;
			}
		});
		//清空历史
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shown list and the stored history, then hides the tag container. The
				// title and clear button keep their current visibility.
				displayedHistory.clear();
				historyStore.clearSearchHistory();
				historyContainer.setVisibility(View.GONE);
			}
		});
	}
	//初始化
	private void initViews() {
		searchInput = (EditText)findViewById(R.id.etSearch);
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		// Keeps the soft keyboard open so the focused search box can take input straight away.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		cancelButton = (TextView)findViewById(R.id.cancel);
		clearButton = (ImageView) findViewById(R.id.ivClear);
		
		historyContainer = (FlowViewGroup) findViewById(R.id.flowViewGroup);
		historyTitle = (TextView)findViewById(R.id.tvHS);
		
		emptyHint = (TextView)findViewById(R.id.tvNoh);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
		// The shared client is used here for the status-bar styling.
		cloudService = CloudApiClient.getInstance();
		cloudService.setTransparentStatusBar(SearchHistoryActivity.this);
		historyStore = new AppDatabaseHelper(SearchHistoryActivity.this);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		initViews();
		bindListeners();
		
		/*
		 *读取关键字
		 *如果没有,则显示无历史记录
		 *如果有,则显示
		 */
		history = historyStore.getSearchHistory();
		// The empty hint and the title with its clear button are never shown together. showHistory
		// still runs in the empty case and adds no tags.
		if (history.size() == 0) {//无历史记录
			historyTitle.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			
			emptyHint.setVisibility(View.VISIBLE);
		}else {
			historyTitle.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
			
			emptyHint.setVisibility(View.GONE);
		}
		
		showHistory();
	}
}
