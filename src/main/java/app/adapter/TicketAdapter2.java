/*
 * Shows claimable vouchers in one of three row layouts, picked by ticket type, and sends a claim
 * request when a row's button is pressed. The claim reply handler removes the ticket from the
 * shared list and refreshes the rows. For type 6 the ticket is first bound with a second request,
 * and only that second handler removes it and shows a dialog that closes itself. Render and type
 * 12 rows can fold their description, and the open flag is kept on the entity so it survives
 * redraws.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapter2 extends BaseAdapter{

	Activity activity;
	List<TicketEntity> tickets;
	LayoutInflater inflater;
	CloudApiClient cloudService;
	
	public TicketAdapter2(Activity activity, List<TicketEntity> tickets)
	{
		this.activity = activity;
		this.tickets = tickets;
		inflater = LayoutInflater.from(activity);
		cloudService = CloudApiClient.getInstance();
	}
	
	/**
	 * Shows a centered dialog with the given message and closes it two seconds later.
	 */
	public void showDialog(String name) {	
		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
		// show must come before setContentView: AlertDialog installs its own layout when first
		// shown, so content set earlier would be replaced.
		dialog.show();
		Window window = dialog.getWindow();		
		window.setContentView(R.layout.dialog_get_ticket);
		window.setGravity(Gravity.CENTER);
		TextView tvName = (TextView)window.findViewById(R.id.tv_getsuccess_ticket);
		tvName.setText(name);				
		// A Handler created with no arguments posts to the calling thread's looper. The dismiss
		// runs there after 2000 ms, even if the user has not touched the dialog.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentTicket = tickets.get(position);//当前代金券
		View view;
		// convertView is never reused, because the three layouts differ. Every call inflates a
		// fresh row and fills a new holder.
		TicketHolder holder = new TicketHolder();;
		// Types 1 and 2 use the VIP layout, with the month card picture for 1 and the season card
		// picture for 2. This layout has no description toggle.
		if(currentTicket.getTicketType() == 1 || currentTicket.getTicketType() == 2)
		{
			view = inflater.inflate(R.layout.adapter_get_model_chit, null);			
			holder.typeText = (TextView)view.findViewById(R.id.tvTicketType);
			holder.nameText = (TextView)view.findViewById(R.id.tvTicketName);
			holder.introText = (TextView)view.findViewById(R.id.ticketIntro);
			holder.vipImage = (ImageView)view.findViewById(R.id.ivVipModel);
			holder.getButton = (Button)view.findViewById(R.id.btn_VIPget);
			
			view.setTag(holder);
			holder.typeText.setText(currentTicket.getTypeName());
			holder.nameText.setText(currentTicket.getTicketName());
			holder.introText.setText(currentTicket.getTicketIntroduce());	
			if (currentTicket.getTicketType() == 1) {
				holder.vipImage.setImageResource(R.drawable.monthcard);
			}else {
				holder.vipImage.setImageResource(R.drawable.seasoncard);
			}								
			holder.getButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					// 百度统计自定义事件
					com.baidu.mobstat.StatService.onEvent(activity, "getChit", "领取代金券", 3);				
					// The ticket is looked up by position when the button is clicked.
					// createClaimHandler keeps that entity, so it can later remove the same object
					// even if positions have shifted.
					cloudService.saveCouponReceiveRecord(tickets.get(position).getTicketUuid(),createClaimHandler(position));
				}
			});
		}
		
		else if (currentTicket.getTicketType() == 12) {//动漫代金券
			view = inflater.inflate(R.layout.adapter_animation_chit, null);
			holder.moneyText = (TextView)view.findViewById(R.id.tvATicketMoney);
			holder.typeText = (TextView)view.findViewById(R.id.tvATicketType);
			holder.nameText = (TextView)view.findViewById(R.id.tvATicketName);
			holder.introText = (TextView)view.findViewById(R.id.tvATicketIntro);
			holder.getButton = (Button)view.findViewById(R.id.btn_getATicket);
			holder.introLayout = (RelativeLayout)view.findViewById(R.id.rlATicketIntro);
			holder.toggleArrow = (ImageView)view.findViewById(R.id.ivAIsUpOrDown);
			
			view.setTag(holder);
			holder.typeText.setText(currentTicket.getTypeName());
			// Going through Double.toString keeps the decimal text. For example, a rate of 0.2
			// gives 0.2 plus 1.0, so the row shows 1.2 and not a long binary fraction.
			BigDecimal rewardRate = new BigDecimal(Double.toString(currentTicket.getCouponRewardRate())); 
			BigDecimal one = new BigDecimal(Double.toString(1)); 
            holder.moneyText.setText(""+(rewardRate.add(one)));
			holder.nameText.setText(currentTicket.getTicketName());
			holder.introText.setText(currentTicket.getTicketIntroduce());
			holder.getButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 百度统计自定义事件
					com.baidu.mobstat.StatService.onEvent(activity, "getChit", "领取代金券", 3);				
					cloudService = CloudApiClient.getInstance();				
					cloudService.saveCouponReceiveRecord(tickets.get(position).getTicketUuid(),createClaimHandler(position));				
				}
			});
			
		}
		else {
			view = inflater.inflate(R.layout.adapter_render_chit, null);
			holder.nameText = (TextView)view.findViewById(R.id.tvRenderTicketName);
			holder.typeText = (TextView)view.findViewById(R.id.tvRenderTicketType);
			holder.moneyText = (TextView)view.findViewById(R.id.tvticketRenderMoney);
			holder.introText = (TextView)view.findViewById(R.id.tvTicketIntro);
			holder.getButton = (Button)view.findViewById(R.id.btn_getTicket);
			holder.introLayout = (RelativeLayout)view.findViewById(R.id.rlRenderTicketIntro);
			holder.toggleArrow = (ImageView)view.findViewById(R.id.ivRenderIsUpOrDown);
			
			view.setTag(holder);
			holder.nameText.setText(currentTicket.getTicketName());
			holder.typeText.setText(currentTicket.getTypeName());
			holder.introText.setText(currentTicket.getTicketIntroduce());
			holder.moneyText.setText(""+currentTicket.getTicketMoney());			
			//点击领取代金券
			holder.getButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 百度统计自定义事件
					com.baidu.mobstat.StatService.onEvent(activity, "getChit", "领取代金券", 3);				
					cloudService = CloudApiClient.getInstance();				
					cloudService.saveCouponReceiveRecord(tickets.get(position).getTicketUuid(),createClaimHandler(position));				
				}
			});
		}
		
		// introLayout is filled only by the type 12 and render layouts, so VIP rows return here
		// without a fold toggle.
		if (holder.introLayout == null) {
			return view;
		}
		// An open flag of 0 shows the description folded. Any other value shows it expanded with
		// the up arrow.
		if(tickets.get(position).getTicketOpen()==0)
		{
			holder.introText.setVisibility(View.GONE);//点击缩放时隐藏
			holder.toggleArrow.setImageResource(R.drawable.down);//向下的箭头
		}
		else
		{
			holder.introText.setVisibility(View.VISIBLE);
			holder.toggleArrow.setImageResource(R.drawable.up);
		}
		final TicketHolder captured = holder;
		
		// A click flips the entity's flag first and then the views. Because the flag lives on the
		// entity, the next getView, which always inflates fresh, restores the same state.
		holder.introLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				if(tickets.get(position).getTicketOpen() == 1){
					 tickets.get(position).setTicketOpen(0);
					 captured.introText.setVisibility(View.GONE);
					 captured.toggleArrow.setImageResource(R.drawable.down);
				}
				else{
					tickets.get(position).setTicketOpen(1);
					 captured.introText.setVisibility(View.VISIBLE);
					 captured.toggleArrow.setImageResource(R.drawable.up);
				}
			}
		});
		return view;
	}

	/**
	 * 将代金券发放到当前用户
	 */
	public AsyncHttpResponseHandler createGrantHandler(final TicketEntity ticket){
		// Handles the bindCoupon reply. On code 200 it shows the success dialog, takes the ticket
		// out of the list and redraws. Any other code shows a generic failure toast, and the
		// ticket stays listed so it can be claimed again.
		return new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody, "utf-8");
					JSONObject jsonObj = new JSONObject(content);		
					int code = jsonObj.getInt("code");
					if(code == 200){
						showDialog("代金券已发放到当前用户，可到我的-渲染代金券中查看");
						// remove(Object) drops the first entry equal to the captured entity. This
						// works even if the list order changed while the request was pending.
						tickets.remove(ticket);
						notifyDataSetChanged();
					}else{
						UiMessages.showToast("领取失败");
						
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
	 * getView sets this to the entity of the row being bound, so it always holds the last row
	 * bound, not the row that was clicked.
	 */
	TicketEntity currentTicket;
	/**
	 * 领取代金券
	 */
	public AsyncHttpResponseHandler createClaimHandler(final int position){
		// The entity is captured now, when the click happens. The handler's type checks and
		// removals therefore use the ticket as it was at click time.
		final TicketEntity ticket = tickets.get(position);
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody, "utf-8");
					JSONObject jsonObj = new JSONObject(content);		
					int code = jsonObj.getInt("code");
					if(code == 200){
						if(ticket.getTicketType() == 1 || ticket.getTicketType() == 2)
						{
							JSONObject json = new JSONObject(jsonObj.getString("data"));
							String userCouponUuid = json.getString("userCouponUuid");
						}
						//领取渲染代金券
						else if(ticket.getTicketType() == 6)
						{
							// For type 6, data holds a JSON string with userCouponUuid, which is
							// then bound through bindCoupon. The ticket leaves the list only when
							// that second request returns code 200 in createGrantHandler.
							JSONObject json = new JSONObject(jsonObj.getString("data"));
							String userCouponUuid = json.getString("userCouponUuid");
							currentTicket.setUserCouponUuid(userCouponUuid);
							cloudService.bindCoupon(userCouponUuid, createGrantHandler(ticket));	
						}
						
						else {
							// Types other than 1, 2 and 6 are finished by the claim alone. The
							// ticket is removed at once, a toast confirms it, and the rows are
							// redrawn.
							tickets.remove(ticket);
							UiMessages.showToast("领取成功，请尽快使用");
							notifyDataSetChanged();
						}
					}
					else{
						// A non-200 code keeps the ticket in the list.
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

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so removing a claimed ticket shifts the ids of every row after it.
		return position;
	}

	/**
	 * 代金券标签信息
	 *
	 */
	class TicketHolder
	{
		TextView moneyText;
		TextView typeText;
		TextView nameText;
		TextView introText;
		/**
		 * Only the type 12 and render layouts set introLayout and toggleArrow; for types 1 and 2
		 * they stay null. vipImage is set only by the types 1 and 2 layout.
		 */
		RelativeLayout introLayout;
		ImageView toggleArrow;//添加三角号
		Button getButton;//领取按钮
		ImageView vipImage;//VIP代金券图片
	}
}
