/*
 * Binds coupon tickets to rows and picks one of three layouts by ticket type. Types 1 and 2 use a
 * membership-card layout, type 12 uses an animation coupon layout, and every other type uses a
 * general coupon layout. In every layout the action button ends up disabled with the used label.
 * The two coupon layouts also have a collapsible introduction whose open state is kept on the
 * entity as ticketOpen, so it survives rows being rebuilt. A tap flips that state and updates the
 * row's views directly.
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

/**
 * description：优惠券适配器
 *
 */
public class TicketAdapter extends BaseAdapter {

    List<TicketEntity> tickets;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Holds only the ticket from the latest getView call. The click listener reads the list at tap
     * time instead of this field.
     */
    TicketEntity currentTicket;

    public TicketAdapter(Activity activity, List<TicketEntity> tickets) {
        this.activity = activity;
        this.tickets = tickets;
        inflater = LayoutInflater.from(activity);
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
        return position;
    }

    /**
     * 列表项的控件缓存
     */
    class TicketHolder {
        TextView typeView, extraView, nameView, moneyView, timeView, introView, typeNameView;
        ImageView arrowView,typeIcon;

        RelativeLayout introLayout;

        Button actionButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        currentTicket = tickets.get(position);
        // Every call inflates a new row and holder without consulting convertView, which lets each
        // ticket type use its own layout.
        TicketHolder holder = new TicketHolder();
        View view = null;
        // The ticket type chooses the layout. For example, type 2 takes this branch, type 12 takes
        // the next, and type 6 or any other value takes the last.
        if (currentTicket.getTicketType() == 1 || currentTicket.getTicketType() == 2) {
            view = inflater.inflate(R.layout.adapter_get_model_chit, null);
            holder.typeView = view.findViewById(R.id.tvTicketType);
            holder.introView = view.findViewById(R.id.ticketIntro);
            holder.typeIcon= view.findViewById(R.id.ivVipModel);
            holder.actionButton=view.findViewById(R.id.btn_VIPget);
            view.setTag(holder);
            holder.typeView.setText(currentTicket.getTypeName());
            holder.introView.setText(currentTicket.getTicketIntroduce());
            // The two card types differ only in their icon: type 1 shows the month card image and
            // type 2 the season card image.
            if(currentTicket.getTicketType()==1){
                holder.typeIcon.setImageResource(R.drawable.monthcard);
            }else {
                holder.typeIcon.setImageResource(R.drawable.seasoncard);
            }
            // The card button ends disabled, with the used label, grey text and the unused-ticket
            // background.
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText("已使用");
            holder.actionButton.setTextColor(0xff666666);
            holder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
            // This layout has no collapsible intro area, so the expand/collapse binding below is skipped.
            return view;
        }else if(currentTicket.getTicketType() == 12){//点券（动画选择券）赋值
            view = inflater.inflate(R.layout.adapter_animation_chit, null);
            holder.typeNameView = view.findViewById(R.id.textViewA4444);
            holder.timeView = view.findViewById(R.id.tvATickeTime);
            holder.nameView = view.findViewById(R.id.tvATicketName);
            holder.introView = view.findViewById(R.id.tvATicketIntro);
            holder.moneyView = view.findViewById(R.id.tvATicketMoney);
            holder.typeView = view.findViewById(R.id.tvATicketType);
            holder.actionButton = view.findViewById(R.id.btn_getATicket);
            holder.introLayout = view.findViewById(R.id.rlATicketIntro);
            holder.arrowView = view.findViewById(R.id.ivAIsUpOrDown);

            view.setTag(holder);
            holder.typeNameView.setText(currentTicket.getTypeName());
            holder.typeView.setText(currentTicket.getTicketNewName());
            holder.nameView.setText(currentTicket.getTicketName());
            holder.timeView.setTextColor(0xff666666);
            holder.actionButton.setText("去使用");
            holder.actionButton.setBackgroundResource(R.drawable.shape_tobeused_ticket);
            holder.introView.setText(currentTicket.getTicketIntroduce());
            holder.moneyView.setText(currentTicket.getRealMoney());
            // A start time of 0 is shown as the long-term label. Otherwise the start and end times
            // are each formatted to the minute and joined with a hyphen.
            if (currentTicket.getStartTime() == 0) {
                holder.timeView.setText("长期有效");
            } else {
                holder.timeView.setText(AppDataUtils.formatDateMinute(currentTicket.getStartTime()) + "-" + AppDataUtils.formatDateMinute(currentTicket.getEndTime()));
            }

            // These calls run last in this branch, so the button's final state is disabled, with
            // the used label, white text and the unused-ticket background, whatever was set on it
            // above.
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText("已使用");
            holder.actionButton.setTextColor(0xffffffff);
            holder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
        } else {
            view = inflater.inflate(R.layout.adapter_tobeused_ticket, null);
            holder.typeView = view.findViewById(R.id.tv_tobeusedTicketType);
            holder.nameView = view.findViewById(R.id.tv_tobeusedName);
            holder.moneyView = view.findViewById(R.id.tv_tobeUsedTicketMoney);
            holder.typeNameView = view.findViewById(R.id.textView444);
            holder.extraView = view.findViewById(R.id.textView4444);
            holder.introView = view.findViewById(R.id.tv_tobeusedTicketIntro);
            holder.timeView = view.findViewById(R.id.tv_tobeusedTime);
            holder.actionButton = view.findViewById(R.id.btn_tobeusedTicket);
            //可折叠的介绍区域
            holder.introLayout = view.findViewById(R.id.rlRTTicketIntro);
            holder.arrowView = view.findViewById(R.id.ivRTIsUpOrDown);
            view.setTag(holder);

            holder.typeView.setText(currentTicket.getTicketNewName());
            holder.nameView.setText(currentTicket.getTicketName());
            holder.introView.setText(currentTicket.getTicketIntroduce());
            // Type 6 is shown as free: the money label reads free and both type-name text views
            // are hidden. Any other type shows both views, with the type name in the extra view,
            // and the real money amount.
            if (currentTicket.getTicketType() == 6) {
                holder.moneyView.setText("免费");
                holder.typeNameView.setVisibility(View.GONE);
                holder.extraView.setVisibility(View.GONE);
            } else {
                holder.typeNameView.setVisibility(View.VISIBLE);
                holder.extraView.setVisibility(View.VISIBLE);
                holder.extraView.setText(currentTicket.getTypeName());
                holder.moneyView.setText(currentTicket.getRealMoney());
            }

            if (currentTicket.getStartTime() == 0) {
                holder.timeView.setText("长期有效");
            } else {
                holder.timeView.setText(AppDataUtils.formatDateMinute(currentTicket.getStartTime()) + "-" + AppDataUtils.formatDateMinute(currentTicket.getEndTime()));
            }

            holder.actionButton.setEnabled(false);
            holder.actionButton.setText("已使用");
            holder.actionButton.setTextColor(0xffffffff);
            holder.actionButton.setBackgroundResource(R.drawable.shape_noused_ticket);
        }

        // ticketOpen 1 means expanded, with the intro text shown and the up arrow. Any other value
        // collapses the intro and shows the down arrow. Reading the flag from the entity
        // re-applies the user's choice whenever the row is rebuilt.
        if (currentTicket.getTicketOpen() == 1) {//打开了
            holder.introView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.up);
        } else {//关闭了
            holder.introView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.down);
        }

        // The listener changes this row's views, so it needs an effectively final reference to the
        // holder.
        final TicketHolder clickHolder = holder;
        holder.introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket is fetched by position at tap time and its flag is flipped between 1
                // and 0. For example, a collapsed ticket (0) becomes 1 and its intro appears. The
                // views are updated directly, without notifyDataSetChanged.
                TicketEntity clickedTicket = tickets.get(position);
                if (clickedTicket.getTicketOpen() == 1) {//打开了->关闭
                    clickedTicket.setTicketOpen(0);
                    clickHolder.introView.setVisibility(View.GONE);
                    clickHolder.arrowView.setImageResource(R.drawable.down);
                } else {
                    clickedTicket.setTicketOpen(1);
                    clickHolder.introView.setVisibility(View.VISIBLE);
                    clickHolder.arrowView.setImageResource(R.drawable.up);
                }
            }
        });
        return view;
    }

}
