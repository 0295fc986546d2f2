/*
 * Binds a list of question and answer entries to rows, with a like toggle on each row. getView
 * reuses row views through an IssueHolder tag and fills each one from the IssueEntity at that
 * position. The HTML body is passed through formatContent so its images scale to the row before a
 * WebView shows it. A like click sends one of four CloudApiClient requests, chosen by entry type
 * and current like state. That request's handler updates the same shared list entry and calls
 * notifyDataSetChanged, so the next bind shows the new icon and count.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import imagetransform.CircleCropTransform;
import imagerequest.ImageOptions;
import imageloader.ImageLoader;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.IssueEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.ItemListview;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueAdapter extends BaseAdapter {
	/**
	 * This is the caller's list object, not a copy. The like handlers change its entries in place,
	 * and later binds read those changes back.
	 */
	List<IssueEntity> issues;
	Activity activity;
	LayoutInflater inflater;
	CloudApiClient cloudService;
	
	public IssueAdapter(Activity activity, List<IssueEntity> issues) {
		this.issues = issues;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		cloudService = CloudApiClient.getInstance();
	}
	
	// 改变图片尺寸
	private String formatContent(String content) {
		// Jsoup wraps the fragment in a full html/head/body document, and toString returns that
		// whole document, which the WebView then loads. Every img gets width 100% and height auto,
		// so a 1200 px image shrinks to the row width and keeps its aspect ratio. Content with no
		// img is only reparsed.
		Document doc = Jsoup.parse(content);
		Iterator<Element> elements = doc.getElementsByTag("img").iterator();
		while (elements.hasNext()) {
			elements.next().attr("width", "100%").attr("height", "auto");
		}
		return doc.toString();
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// Child views are looked up once per inflated row and cached as the view's tag. Everything
		// below is rebound on every call, because a recycled row still shows its previous item.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_issue_answer, null);
			IssueHolder issueHolder = new IssueHolder();
			issueHolder.headImage = (ImageView) view.findViewById(R.id.ivAuthorHead);
			issueHolder.contentView = (WebView) view.findViewById(R.id.tvAuthorContent);
			issueHolder.authorNameText = (TextView) view.findViewById(R.id.tvAuthorName);
			issueHolder.timeText = (TextView) view.findViewById(R.id.tvAuthrTime);
			issueHolder.answerList = (ItemListview) view.findViewById(R.id.lvAnswer);
			issueHolder.likeLayout = (RelativeLayout) view.findViewById(R.id.rlGivethumbNum);
			issueHolder.likeIcon = (ImageView) view.findViewById(R.id.ivGivethumbNum);
			issueHolder.likeCountText = (TextView) view.findViewById(R.id.tvGivethumbNum);
			issueHolder.issueLayout1 = (RelativeLayout) view.findViewById(R.id.rlIssue1);
			issueHolder.issueLayout2 = (RelativeLayout) view.findViewById(R.id.rlIssue2);
			view.setTag(issueHolder);
		}
		
		IssueHolder holder= (IssueHolder) view.getTag();		
		// Type 0 hides both issue layouts, type 1 shows only the first, and any other value shows
		// both.
		if (issues.get(i).getType() == 0) {//answer
			holder.issueLayout1.setVisibility(View.GONE);
			holder.issueLayout2.setVisibility(View.GONE);
		}else if (issues.get(i).getType() == 1) {
			holder.issueLayout1.setVisibility(View.VISIBLE);
			holder.issueLayout2.setVisibility(View.GONE);
		}else {
			holder.issueLayout1.setVisibility(View.VISIBLE);
			holder.issueLayout2.setVisibility(View.VISIBLE);
		}
		
		// 显示头像
		String url ="https://model.example/model/getHeader?author=" + issues.get(i).getuName();
		// The avatar is requested with the author name appended to the query string, then
		// circle-cropped into headImage.
		ImageLoader.with(activity).load(url).apply(ImageOptions.circleCropOptions(new CircleCropTransform())).into(holder.headImage);
		holder.authorNameText.setText(issues.get(i).getUserNikename());
		// 改变图片尺寸
		holder.contentView.loadDataWithBaseURL(null, formatContent(issues.get(i).getContent()), "text/html", "utf-8", null);
		holder.timeText.setText(AppDataUtils.formatDateTimeSlash(issues.get(i).getTime()));
		// Appending an empty string turns the count into text. A bare int passed to setText would
		// be read as a string resource id.
		holder.likeCountText.setText(issues.get(i).getLikeNum()+"");
		
		// Only 0 counts as not liked; any other value shows the liked icon.
		if (issues.get(i).getLike()==0) {
			// 未点赞
			holder.likeIcon.setImageResource(R.drawable.issuenoliked);
		}else {
			// 已点赞
			holder.likeIcon.setImageResource(R.drawable.issueliked);
		}
		
		// Every bind sets a new listener, replacing the one left from the row's previous item. The
		// like flag is read at click time, so after a successful like the next click sends an
		// unlike. Type 0 entries use the answer endpoints and all other types use the comment
		// endpoints. Each request gets a handler for the same position.
		holder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (issues.get(i).getType()==0) {
					if (issues.get(i).getLike()==0) {
						cloudService.saveAnswerLike(issues.get(i).getId(),createLikeHandler(i));				
					}else {
						cloudService.deleteAnswerLike(issues.get(i).getId(), createUnlikeHandler(i));
					}
				}else {
					if (issues.get(i).getLike()==0) {
						cloudService.saveCommentLike(issues.get(i).getId(),createLikeHandlerAlt(i));				
					}else {
						cloudService.deleteCommentLike(issues.get(i).getId(), createUnlikeHandlerAlt(i));
					}
				}
			}
		});
		
		return view;
	}
	
	/**
	 * On a code 200 reply the entry at position is marked liked and its count goes up by one, for
	 * example from 5 to 6. notifyDataSetChanged then redraws the rows with the new icon and
	 * number. Other codes go to showErrorCode. A body that is not JSON or has no int code is only
	 * logged, and the entry stays as it was.
	 */
	private AsyncHttpResponseHandler createLikeHandler(final int position){
		return new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody, "utf-8");
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.getInt("code");
					if(code == 200){
						issues.get(position).setLike(1);
						issues.get(position).setLikeNum(issues.get(position).getLikeNum()+1);
						IssueAdapter.this.notifyDataSetChanged();
					}else{
						UiMessages.showErrorCode(code);
					}
				}
				catch (JSONException e) {
					ExceptionLogger.printJsonException(e);
				} catch (UnsupportedEncodingException e) {
					ExceptionLogger.printEncodingException(e);
				}
				catch (Exception ex) {
					ExceptionLogger.printException(ex);
				}
			}

			// Every HTTP failure, whatever its status, shows the same slow network toast and
			// leaves the like state unchanged.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UiMessages.showSlowNetworkToast();
			}
		};
	}
	
	/**
	 * Reverse of createLikeHandler: on code 200 the flag is set back to 0 and one is subtracted
	 * from the count, for example 6 becomes 5.
	 */
	private AsyncHttpResponseHandler createUnlikeHandler(final int position) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody, "utf-8");
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.getInt("code");
					if (code == 200) {// 0表示未点赞，1表示已点赞
						issues.get(position).setLike(0);
						issues.get(position).setLikeNum(issues.get(position).getLikeNum()-1);
						IssueAdapter.this.notifyDataSetChanged();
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
	}
	
	/**
	 * Same steps as createLikeHandler, used for entries whose type is not 0.
	 */
	private AsyncHttpResponseHandler createLikeHandlerAlt(final int position){
		return new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody, "utf-8");
					JSONObject jsonObj = new JSONObject(content);					
					int code = jsonObj.getInt("code");
					if(code == 200){
						issues.get(position).setLike(1);
						issues.get(position).setLikeNum(issues.get(position).getLikeNum()+1);
						IssueAdapter.this.notifyDataSetChanged();
					}else{
						UiMessages.showErrorCode(code);
					}
				}
				catch (JSONException e) {
					ExceptionLogger.printJsonException(e);
				} catch (UnsupportedEncodingException e) {
					ExceptionLogger.printEncodingException(e);
				}
				catch (Exception ex) {
					ExceptionLogger.printException(ex);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UiMessages.showSlowNetworkToast();
			}
		};
	}
	
	/**
	 * Same steps as createUnlikeHandler, used for entries whose type is not 0.
	 */
	private AsyncHttpResponseHandler createUnlikeHandlerAlt(final int position) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody, "utf-8");
					JSONObject jsonObj = new JSONObject(content);
					int code = jsonObj.getInt("code");
					if (code == 200) {// 0表示未点赞，1表示已点赞
						issues.get(position).setLike(0);
						issues.get(position).setLikeNum(issues.get(position).getLikeNum()-1);
						IssueAdapter.this.notifyDataSetChanged();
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
	}

	@Override
	public int getCount() {
		return issues.size();// 返回item的总数
	}

	@Override
	public Object getItem(int position) {
		return issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just list positions, so they carry no identity beyond the current order.
		return position;
	}

	/**
	 * Holds one row's child views and is stored as that row's tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	class IssueHolder {
		ImageView headImage;
		WebView contentView;
		TextView authorNameText;
		TextView timeText;
		RelativeLayout likeLayout;
		ImageView likeIcon;
		TextView likeCountText;
		ItemListview answerList;
		RelativeLayout issueLayout1;
		RelativeLayout issueLayout2;		
	}
}
