/*
 * Renders tickets with one of three row layouts chosen by ticket type: a membership card for types
 * 1 and 2, the animation chit layout for type 12, and the to-be-used layout for every other type.
 * Each call inflates a fresh row instead of reusing the recycled view, then fills a holder and
 * stores it as the tag. The two coupon layouts always end with a disabled "已过期" button. Their
 * intro section keeps its open state on the ticket itself, so a row rebuilt after scrolling shows
 * the same expanded or collapsed state.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;

import app.util.AppDataUtils;

import java.util.List;

public class TicketListAdapter extends BaseAdapter {

    Activity activity;
    List<TicketEntity> tickets;
    LayoutInflater inflater;
    /**
     * Set to the row being bound on every getView call; the intro toggle listener keeps its own
     * reference to the ticket of its row.
     */
    TicketEntity ticket;
    public TicketListAdapter(Activity _activity, List<TicketEntity> _tickets) {
        activity = _activity;
        tickets = _tickets;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return tickets.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ticket = tickets.get(i);
        // A new holder per call pairs with the fresh inflate below. Fields for views that a layout
        // lacks stay null.
        TicketHolder holder = new TicketHolder();
        TicketHolder clickHolder;
        // The card layout only has type, intro, image and button views. Its button is left as the
        // layout defines it.
        if (ticket.getTicketType() == 1 || ticket.getTicketType() == 2) {
            view = inflater.inflate(R.layout.adapter_get_model_chit, null);
            holder.typeText = (TextView) view.findViewById(R.id.tvTicketType);

            holder.introText = (TextView) view.findViewById(R.id.ticketIntro);
            holder.cardImage = (ImageView) view.findViewById(R.id.ivVipModel);
            holder.actionButton = (Button) view.findViewById(R.id.btn_VIPget);
            view.setTag(holder);
            // Reading the tag back returns the object just stored, so clickHolder and holder are
            // the same instance.
            clickHolder = (TicketHolder) view.getTag();
            clickHolder.typeText.setText(ticket.getTypeName());
            clickHolder.introText.setText(ticket.getTicketIntroduce());
            // Type 1 shows the month card image and type 2 the season card image.
            if (ticket.getTicketType() == 1) {
                clickHolder.cardImage.setImageResource(R.drawable.monthcard);
            } else {
                clickHolder.cardImage.setImageResource(R.drawable.seasoncard);
            }
        } else if(ticket.getTicketType() == 12){
            view = inflater.inflate(R.layout.adapter_animation_chit, null);

            holder.nameText = (TextView) view.findViewById(R.id.tvATicketName);
            holder.typeNameText = (TextView) view.findViewById(R.id.textViewA4444);
            holder.timeText = (TextView) view.findViewById(R.id.tvATickeTime);
            holder.introText = (TextView) view.findViewById(R.id.tvATicketIntro);
            holder.moneyText = (TextView) view.findViewById(R.id.tvATicketMoney);
            holder.typeText = (TextView) view.findViewById(R.id.tvATicketType);
            holder.actionButton = (Button) view.findViewById(R.id.btn_getATicket);
            holder.arrowImage = (ImageView) view.findViewById(R.id.ivAIsUpOrDown);
            holder.introLayout = (RelativeLayout) view.findViewById(R.id.rlATicketIntro);
            view.setTag(holder);
            clickHolder = (TicketHolder) view.getTag();
            clickHolder.typeNameText.setText(ticket.getTypeName());
            clickHolder.typeText.setText(ticket.getTicketNewName());
            clickHolder.nameText.setText(ticket.getTicketName());
            clickHolder.timeText.setTextColor(0xff666666);
            clickHolder.actionButton.setText("去使用");
            clickHolder.actionButton.setBackgroundResource(R.drawable.shape_tobeused_ticket);
            clickHolder.introText.setText(ticket.getTicketIntroduce());
            clickHolder.moneyText.setText(ticket.getRealMoney()); //设置优惠券金额
            // A start time of 0 is shown as "长期有效". Otherwise both ends are formatted by
            // AppDataUtils.formatDateMinute and joined with a hyphen.
            if (ticket.getStartTime() == 0) {
                clickHolder.timeText.setText("长期有效");
            } else {
                clickHolder.timeText.setText(AppDataUtils.formatDateMinute(ticket.getStartTime()) + "-" + AppDataUtils.formatDateMinute(ticket.getEndTime()));
            }
            // Whatever its dates, a type 12 row ends with a disabled "已过期" button. The "去使用" label
            // and background set above are replaced here.
            clickHolder.actionButton.setEnabled(false);
            clickHolder.actionButton.setText("已过期");
            clickHolder.actionButton.setTextColor(0xffffffff);
            clickHolder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
        }else{
            // Every type other than 1, 2 and 12 lands in the to-be-used layout.
            view = inflater.inflate(R.layout.adapter_tobeused_ticket, null);

            holder.typeText = (TextView) view.findViewById(R.id.tv_tobeusedTicketType);
            holder.typeNameText = (TextView) view.findViewById(R.id.textView4444);
            holder.nameText = (TextView) view.findViewById(R.id.tv_tobeusedName);
            holder.moneyText = (TextView) view.findViewById(R.id.tv_tobeUsedTicketMoney);
            holder.introText = (TextView) view.findViewById(R.id.tv_tobeusedTicketIntro);
            holder.timeText = (TextView) view.findViewById(R.id.tv_tobeusedTime);
            holder.actionButton = (Button) view.findViewById(R.id.btn_tobeusedTicket);
            holder.arrowImage = (ImageView) view.findViewById(R.id.ivRTIsUpOrDown);
            holder.introLayout = (RelativeLayout) view.findViewById(R.id.rlRTTicketIntro);

            view.setTag(holder);
            clickHolder = (TicketHolder) view.getTag();
            clickHolder.typeNameText.setText(ticket.getTypeName());
            clickHolder.typeText.setText(ticket.getTicketNewName());
            clickHolder.nameText.setText(ticket.getTicketName());
            clickHolder.introText.setText(ticket.getTicketIntroduce());
            clickHolder.moneyText.setText("" + ticket.getRealMoney());  //设置优惠券金额
            if (ticket.getStartTime() == 0) {
                clickHolder.timeText.setText("长期有效");
            } else {
                clickHolder.timeText.setText(AppDataUtils.formatDateMinute(ticket.getStartTime()) + "-" + AppDataUtils.formatDateMinute(ticket.getEndTime()));
            }
            // As with type 12, every ticket reaching this branch ends with a disabled button
            // marked expired.
            clickHolder.actionButton.setEnabled(false);
            clickHolder.actionButton.setText("已过期");
            clickHolder.actionButton.setTextColor(0xffffffff);
            clickHolder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
        }

        // The card layout has no intro toggle.
        if (clickHolder.introLayout == null || clickHolder.arrowImage == null) {
            return view;
        }
        // A ticketOpen of 1 means expanded: intro visible with the up arrow. Any other value
        // collapses it with the down arrow.
        if (ticket.getTicketOpen() == 1) {
            clickHolder.introText.setVisibility(View.VISIBLE);
            clickHolder.arrowImage.setImageResource(R.drawable.up);
        } else {
            clickHolder.introText.setVisibility(View.GONE);
            clickHolder.arrowImage.setImageResource(R.drawable.down);
        }
        // The final local is what lets the listener toggle this row's ticket. Reading the shared
        // field inside onClick would reach whichever ticket was bound last.
        final TicketEntity rowTicket = ticket;
        clickHolder.introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click flips the flag on the entity first and then updates the views, so a
                // later rebind of this row reproduces the state the user chose.
                if (rowTicket.getTicketOpen() == 1) {
                    rowTicket.setTicketOpen(0);
                    clickHolder.introText.setVisibility(View.GONE);
                    clickHolder.arrowImage.setImageResource(R.drawable.down);
                } else {
                    rowTicket.setTicketOpen(1);
                    clickHolder.introText.setVisibility(View.VISIBLE);
                    clickHolder.arrowImage.setImageResource(R.drawable.up);
                }

            }
        });
        return view;
    }


    class TicketHolder {

        TextView nameText, typeNameText, typeText, timeText, introText, moneyText;
        ImageView cardImage, arrowImage;
        Button actionButton;
        RelativeLayout introLayout;
    }
}
