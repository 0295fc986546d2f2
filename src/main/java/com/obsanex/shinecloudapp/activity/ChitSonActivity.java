/*
 * Lists the user's coupons under three tabs (unused, expired, used) and pages through them with a
 * load-more list. onCreate or a tab click sets pageNumber to 1 and requests through
 * firstPageHandler, which replaces the list and adapter. Scrolling to the list's end calls onLoad,
 * which records the tab and page it asks for and requests through nextPageHandler, which appends.
 * The fields chitType, pageNumber and loading tie the two paths together, and loading keeps
 * load-more requests to one at a time.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.DownChitEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.CustomListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DownChitAdapter;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;

public class ChitSonActivity extends Activity {
	ImageButton backButton;
	Button unusedTabButton, expiredTabButton, usedTabButton;
	TextView modelText, countText, emptyText;
	CustomListView chitListView;
	ImageView introImage;
	
	CloudApiClient chitService;
	
	List<DownChitEntity.DataBean> chitData;
	/**
	 * chitType is the selected tab: 0 unused, 1 expired, 2 used. onCreate never sets it, so the
	 * int default 0 matches the unused tab that initViews selects. pageNumber is the page the next
	 * request asks for.
	 */
	int pageNumber, chitType;
	/**
	 * Copies of chitType and pageNumber taken when a load-more request is sent, so nextPageHandler
	 * can tell whether its reply still fits the shown list.
	 */
	int loadingPage, loadingType;
	DownChitAdapter chitAdapter;	
	/**
	 * True while a load-more request is in flight. nextPageHandler clears it on every outcome.
	 */
	boolean loading = false;
	
	/**
	 * Handles the first page of a tab. On code 200 it raises pageNumber so the next load asks for
	 * the following page, shows the total count, and rebuilds the list.
	 */
	AsyncHttpResponseHandler firstPageHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String info = new String(response, "utf-8");
				DownChitEntity entity = new Gson().fromJson(info, DownChitEntity.class);
				if(entity.getCode() == 200) {
					pageNumber++;
					countText.setText(entity.getCount() + "张");//显示总数量
					
					// A fresh empty list, so chitData is not null even when the count is zero and
					// the list is hidden.
					chitData = new ArrayList<DownChitEntity.DataBean>();
					if(entity.getCount() == 0) {//无任何优惠券
						emptyText.setVisibility(View.VISIBLE);						
						chitListView.setVisibility(View.GONE);
					}else {
                        // Either way the footer of an earlier load-more is finished; the list asks
                        // for the next page again whenever it is scrolled to its end.
                        if (entity.getCount() > 10) {
                            chitListView.loadComplete();
                        } else {
                            chitListView.loadComplete();
                        }
                        emptyText.setVisibility(View.GONE);
						chitListView.setVisibility(View.VISIBLE);
						chitData = entity.getData();
						// A new adapter for each first page, built with the current chitType so
						// the rows match the selected tab.
						chitAdapter = new DownChitAdapter(ChitSonActivity.this, chitData, chitType);
						chitListView.setAdapter(chitAdapter);
					}
				}else {
					// Non-200 codes are shown to the user. Parse or encoding failures below are
					// only logged, which leaves the old list on screen.
					UiMessages.showErrorCode(entity.getCode());
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			}			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable e) {
			UiMessages.showSlowNetworkToast();
		}
	};
	
	/**
	 * Handles load-more replies: it appends the page to chitData and refreshes chitAdapter.
	 */
	AsyncHttpResponseHandler nextPageHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String info = new String(response, "utf-8");
				DownChitEntity entity = new Gson().fromJson(info, DownChitEntity.class);
				if(entity.getCode() == 200) {
					// A reply for a tab or page that is no longer shown is dropped.
					if (loadingType != chitType || loadingPage != pageNumber) {
						// Example: page 2 of unused was requested (loadingType 0, loadingPage 2),
						// then the expired tab was clicked, setting chitType 1 and pageNumber 1.
						// The late reply fails the check and is not appended, and the finally
						// block still clears loading.
						return;
					}
					pageNumber++;					
					chitData.addAll(entity.getData());
					chitAdapter.notifyDataSetChanged();
				}else {
					UiMessages.showErrorCode(entity.getCode());
				}
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e) {
				ExceptionLogger.printException(e);
			} finally {
				// Runs on every outcome, including dropped replies and exceptions, so a later
				// scroll can request again.
				loading = false;
			}			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable e) {
			loading = false;
			UiMessages.showSlowNetworkToast();
		}
	};
	
	private void setListeners() {
		introImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChitSonActivity.this, TicketUseIntroductionActivity.class);
				startActivity(intent);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
      chitListView.setonLoadListener(new CustomListView.OnLoadListener() {
          @Override
          public void onLoad() {
              // The footer is hidden at once in both branches. A scroll while a request is pending
              // does nothing more.
              if (loading) {
                  chitListView.loadComplete();
              } else {
                  chitListView.loadComplete();
                  loading = true;
                  // Remember which tab and page this request is for.
                  loadingType = chitType;
                  loadingPage = pageNumber;
                 // The API type argument comes from the selected tab: unused 1, expired 3, used 2.
                 // These are not the same numbers as chitType.
                 if (unusedTabButton.isSelected()) {
                     chitService.listTickets(1, pageNumber, nextPageHandler);
                 } else if(expiredTabButton.isSelected()) {
                     chitService.listTickets(3, pageNumber, nextPageHandler);
                 } else {
                     chitService.listTickets(2, pageNumber, nextPageHandler);
                 }
              }
          }
      });
		
		unusedTabButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chitType = 0;//未使用
				unusedTabButton.setSelected(true);
				expiredTabButton.setSelected(false);
				usedTabButton.setSelected(false);
				
				//获取第一页的数据
				pageNumber = 1;
				// pageNumber is reset before the request so that firstPageHandler raises it to 2.
				// The footer is finished in case a load-more was showing.
				chitListView.loadComplete();
				chitService.listTickets(1, pageNumber, firstPageHandler);
			}
		});
		
		expiredTabButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chitType = 1;//已过期
				unusedTabButton.setSelected(false);
				expiredTabButton.setSelected(true);
				usedTabButton.setSelected(false);
				
				//获取第一页的数据
				pageNumber = 1;
				chitListView.loadComplete();
				chitService.listTickets(3, pageNumber, firstPageHandler);
			}
		});
		
		usedTabButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chitType = 2;//已使用
				unusedTabButton.setSelected(false);
				expiredTabButton.setSelected(false);
				usedTabButton.setSelected(true);
				
				//获取第一页的数据
				pageNumber = 1;
				chitListView.loadComplete();
				chitService.listTickets(2, pageNumber, firstPageHandler);
			}
		});
	}
	
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibChitSonBack);		
		unusedTabButton = (Button) findViewById(R.id.btnUserChit1);
		unusedTabButton.setSelected(true);//默认选择未使用的优惠券
		expiredTabButton = (Button) findViewById(R.id.btnOutTimeChit1);
		usedTabButton = (Button) findViewById(R.id.btnBeUesdChit1);
		modelText = (TextView) findViewById(R.id.tvModelDownChit1);
		countText = (TextView) findViewById(R.id.tvModelDownChitNum1);
		emptyText = (TextView) findViewById(R.id.tvNoChit1);
		chitListView = (CustomListView) findViewById(R.id.lvActiveChit1);
		introImage = (ImageView) findViewById(R.id.ivIntro);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chit_son);
		
		// Views must be found before setListeners runs and before any reply arrives, since both
		// the listeners and the handlers write to them.
		initViews();
		pageNumber = 1;//第一页
		chitService = CloudApiClient.getInstance();		
		chitService.listTickets(1, pageNumber, firstPageHandler);//默认显示未使用的优惠券		
		
		setListeners();		
	}

}
