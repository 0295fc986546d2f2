/*
 * Lists tickets the user may use, choosing among three row layouts by type, with the button
 * reflecting whether the current time lies inside the ticket's validity window. For type 12, an
 * enabled button opens AnimationChitActivity with the ticket. Other coupon types open
 * TicketActivity, except type 6, whose button asks the server through CloudApiClient to bind the
 * coupon. The handler from createReceiveHandler then removes that row from the shared list and
 * refreshes the adapter when the reply code is 200. Intro sections toggle an open flag kept on
 * each ticket.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.AnimationChitActivity;
import com.obsanex.shinecloudapp.activity.TicketActivity;
import com.obsanex.shinecloudapp.entity.TicketEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import app.util.AppDataUtils;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UsableTicketAdapter extends BaseAdapter {

    Activity activity;
    List<TicketEntity> tickets;
    LayoutInflater inflater;
    /**
     * The shared client instance, used only for the type 6 bind request.
     */
    CloudApiClient ticketService;

    public UsableTicketAdapter(Activity _activity, List<TicketEntity> _tickets) {
        activity = _activity;
        tickets = _tickets;
        inflater = LayoutInflater.from(activity);
        ticketService = CloudApiClient.getInstance();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view does not call getView against it.
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public Object getItem(int i) {
        return tickets.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A fresh holder and a freshly inflated view on every call mean no listener or state from
        // another row carries over.
        final UsableTicketHolder holder = new UsableTicketHolder();
        UsableTicketHolder clickHolder;
        // Types 1 and 2 show a card whose button is always disabled, with grey "去使用" text and no
        // listener.
        if (tickets.get(i).getTicketType() == 1 || tickets.get(i).getTicketType() == 2) {

            view = inflater.inflate(R.layout.adapter_get_model_chit, null);

            holder.typeText = (TextView) view.findViewById(R.id.tvTicketType);

            holder.introText = (TextView) view.findViewById(R.id.ticketIntro);
            holder.cardImage = (ImageView) view.findViewById(R.id.ivVipModel);
            holder.actionButton = (Button) view.findViewById(R.id.btn_VIPget);
            view.setTag(holder);
            clickHolder = (UsableTicketHolder) view.getTag();
            clickHolder.typeText.setText(tickets.get(i).getTypeName());
            clickHolder.introText.setText(tickets.get(i).getTicketIntroduce());
            if (tickets.get(i).getTicketType() == 1) {
                clickHolder.cardImage.setImageResource(R.drawable.monthcard);
            } else {
                clickHolder.cardImage.setImageResource(R.drawable.seasoncard);
            }
            clickHolder.actionButton.setEnabled(false);
            clickHolder.actionButton.setText("去使用");
            clickHolder.actionButton.setTextColor(0xff666666);
            clickHolder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
        } else if(tickets.get(i).getTicketType() == 12){
            view = inflater.inflate(R.layout.adapter_animation_chit,null);

            holder.timeText = (TextView)view.findViewById(R.id.tvATickeTime);
            holder.nameText = (TextView) view.findViewById(R.id.tvATicketName);
            holder.introText = (TextView) view.findViewById(R.id.tvATicketIntro);
            holder.moneyText = (TextView) view.findViewById(R.id.tvATicketMoney);
            holder.typeText = (TextView) view.findViewById(R.id.tvATicketType);
            holder.typeNameText = (TextView) view.findViewById(R.id.textViewA4444);
            holder.actionButton = (Button) view.findViewById(R.id.btn_getATicket);
            // The label is set once here. The branches below change only enabled state, colour,
            // background and listener.
            holder.actionButton.setText("去使用");
            holder.introLayout = (RelativeLayout) view.findViewById(R.id.rlATicketIntro);
            holder.arrowImage = (ImageView) view.findViewById(R.id.ivAIsUpOrDown);
            view.setTag(holder);
            clickHolder = (UsableTicketHolder) view.getTag();
            clickHolder.typeNameText.setText(tickets.get(i).getTypeName());
            clickHolder.typeText.setText(tickets.get(i).getTicketNewName());
            clickHolder.nameText.setText(tickets.get(i).getTicketName());
            clickHolder.introText.setText(tickets.get(i).getTicketIntroduce());
            clickHolder.moneyText.setText(tickets.get(i).getRealMoney()); //设置优惠券金额
            if (tickets.get(i).getStartTime() == 0) {
                clickHolder.timeText.setText("长期有效");
            } else {
                clickHolder.timeText.setText(AppDataUtils.formatDateMinute(tickets.get(i).getStartTime()) + "-" + AppDataUtils.formatDateMinute(tickets.get(i).getEndTime()));
            }
            // Usable means start <= now <= end, both ends inclusive, so the times must be epoch
            // milliseconds like System.currentTimeMillis. A start of 0, shown as "长期有效", always
            // passes the start check, leaving endTime alone to decide.
            if (tickets.get(i).getEndTime() >= System.currentTimeMillis() && tickets.get(i).getStartTime() <= System.currentTimeMillis()) {
                //可使用状态
                clickHolder.actionButton.setEnabled(true);
                clickHolder.actionButton.setTextColor(0xffffffff);
                clickHolder.actionButton.setBackgroundResource(R.drawable.shape_btngetchit);
                // The listener is attached only in the usable case. Since the row view is new on
                // each call, a disabled row has no listener at all.
                clickHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ticket is passed under the key "tobeAUsedTicket", so TicketEntity
                        // must be a type that putExtra accepts.
                        Intent intent = new Intent(activity,AnimationChitActivity.class);
                        intent.putExtra("tobeAUsedTicket",tickets.get(i));
                        activity.startActivity(intent);
                    }
                });

            } else {
                //不可使用状态
                clickHolder.actionButton.setEnabled(false);
                clickHolder.actionButton.setTextColor(0xff666666);
                clickHolder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
            }
        } else {

            view = inflater.inflate(R.layout.adapter_tobeused_ticket, null);

            holder.typeNameText = (TextView) view.findViewById(R.id.textView4444);
            holder.typeText = (TextView) view.findViewById(R.id.tv_tobeusedTicketType);
            holder.nameText = (TextView) view.findViewById(R.id.tv_tobeusedName);
            holder.moneyText = (TextView) view.findViewById(R.id.tv_tobeUsedTicketMoney);
            holder.moneyUnitText = (TextView) view.findViewById(R.id.textView444);
            holder.introText = (TextView) view.findViewById(R.id.tv_tobeusedTicketIntro);
            holder.timeText = (TextView) view.findViewById(R.id.tv_tobeusedTime);
            holder.actionButton = (Button) view.findViewById(R.id.btn_tobeusedTicket);
            holder.actionButton.setText("去使用");
            holder.introLayout = (RelativeLayout) view.findViewById(R.id.rlRTTicketIntro);
            holder.arrowImage = (ImageView) view.findViewById(R.id.ivRTIsUpOrDown);
            view.setTag(holder);
            clickHolder = (UsableTicketHolder) view.getTag();
            clickHolder.typeNameText.setText(tickets.get(i).getTypeName());
            clickHolder.typeText.setText(tickets.get(i).getTicketNewName());
            clickHolder.nameText.setText(tickets.get(i).getTicketName());
            clickHolder.introText.setText(tickets.get(i).getTicketIntroduce());
            // Type 6 is shown as free: the amount reads "免费" and the unit label is hidden. Other
            // types show the real money with the unit visible.
            if (tickets.get(i).getTicketType() == 6) {
                clickHolder.moneyText.setText("免费");
                clickHolder.moneyUnitText.setVisibility(View.GONE);
            } else {
                clickHolder.moneyUnitText.setVisibility(View.VISIBLE);
                clickHolder.moneyText.setText(tickets.get(i).getRealMoney());  //设置优惠券金额
            }
            if (tickets.get(i).getStartTime() == 0) {
                clickHolder.timeText.setText("长期有效");
            } else {
                clickHolder.timeText.setText(AppDataUtils.formatDateMinute(tickets.get(i).getStartTime()) + "-" + AppDataUtils.formatDateMinute(tickets.get(i).getEndTime()));
            }
            // This uses the same inclusive validity window as the type 12 branch.
            if (tickets.get(i).getEndTime() >= System.currentTimeMillis() && tickets.get(i).getStartTime() <= System.currentTimeMillis()) {
                //可使用状态
                clickHolder.actionButton.setEnabled(true);
                clickHolder.actionButton.setTextColor(0xffffffff);
                clickHolder.actionButton.setBackgroundResource(R.drawable.shape_btngetchit);
                clickHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For type 6 the click sends a bind request with the ticket's
                        // tobeUsedTicketUuid instead of opening a screen. The handler is built for
                        // this position so a success can remove the row.
                        if (tickets.get(i).getTicketType() == 6) {
                            ticketService.bindCoupon(tickets.get(i).getTobeUsedTicketUuid(), createReceiveHandler(i));
                        } else {
                            // Other usable types open TicketActivity with the ticket under
                            // "tobeUsedTicket".
                            Intent intent = new Intent(activity, TicketActivity.class);
                            intent.putExtra("tobeUsedTicket", tickets.get(i));
                            activity.startActivity(intent);
                        }
                    }
                });

            } else {
                //不可使用状态
                clickHolder.actionButton.setEnabled(false);
                clickHolder.actionButton.setTextColor(0xff666666);
                clickHolder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
            }
        }

        // The card branch never assigns these two views, so its rows stop here without an intro
        // toggle.
        if (clickHolder.arrowImage == null || clickHolder.introLayout == null) {
            return view;
        }
        // A ticketOpen of 1 shows the intro with the up arrow. Any other value hides it with the
        // down arrow.
        if (tickets.get(i).getTicketOpen() == 1) {
            clickHolder.introText.setVisibility(View.VISIBLE);
            clickHolder.arrowImage.setImageResource(R.drawable.up);
        } else {
            clickHolder.introText.setVisibility(View.GONE);
            clickHolder.arrowImage.setImageResource(R.drawable.down);
        }
        // On each click the listener reads tickets.get(i), so it toggles the entry at index i at
        // that moment. The flag on the entity keeps the state across rebinds.
        clickHolder.introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tickets.get(i).getTicketOpen() == 1) {
                    tickets.get(i).setTicketOpen(0);
                    clickHolder.introText.setVisibility(View.GONE);
                    clickHolder.arrowImage.setImageResource(R.drawable.down);
                } else {
                    tickets.get(i).setTicketOpen(1);
                    clickHolder.introText.setVisibility(View.VISIBLE);
                    clickHolder.arrowImage.setImageResource(R.drawable.up);
                }

            }
        });


        return view;
    }

    /**
     * Builds the response handler for a bind request. The position is the row index captured when
     * the button was clicked.
     */
    public AsyncHttpResponseHandler createReceiveHandler(final int position) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The body is decoded as UTF-8 and parsed as JSON. A malformed body or a
                    // missing "code" key throws JSONException, which is only logged and leaves the
                    // list unchanged.
                    String str = new String(bytes, "utf-8");
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Removing from the adapter's own list and notifying makes the list view
                        // rebind its rows, so rows after the removed one pick up their shifted
                        // indexes.
                        tickets.remove(position);
                        notifyDataSetChanged();
                    } else {
                        // Any code other than 200 keeps the row and shows "领取失败".
                        UiMessages.showToast("领取失败");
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only shows the slow network toast, and the row stays.
                UiMessages.showSlowNetworkToast();
            }
        };
    }

    class UsableTicketHolder {

        /**
         * moneyUnitText is assigned only in the to-be-used layout branch, which is also the only
         * branch that reads it.
         */
        TextView nameText, timeText, typeText, typeNameText, introText ,moneyText ,moneyUnitText;
        ImageView cardImage, arrowImage;
        Button actionButton;
        RelativeLayout introLayout;

    }
}
