/*
 * Binds a list of tickets to coupon rows for a ListView, showing each ticket's name, type name and
 * an amount whose form depends on the ticket type. Each row view is inflated once and its child
 * views are cached in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TicketEntity;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<TicketEntity> tickets;

    public CouponAdapter(Activity activity, List<TicketEntity> tickets) {
        this.tickets = tickets;
        this.activity = activity;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle; only then is the layout inflated
        // and its holder built.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_dialog_couponget, null);
            CouponHolder holder = new CouponHolder();
            holder.moneyView = (TextView) convertView.findViewById(R.id.tvDiaCouponMoney);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvDiaCouponName);
            holder.typeView = (TextView) convertView.findViewById(R.id.tvDiaCouponType);
            holder.unitView = (TextView) convertView.findViewById(R.id.textView45);
            convertView.setTag(holder);
        }
        CouponHolder holder = (CouponHolder) convertView.getTag();
        TicketEntity ticket = tickets.get(position);
        holder.nameView.setText(ticket.getTicketName());
        // Type 12 shows the real money with the unit label hidden, type 6 shows the fixed text 免费
        // with no unit, and every other type shows the money with the unit. Each branch sets the
        // unit visibility because a recycled row keeps whatever its last binding left.
        if (ticket.getTicketType() == 12) {
            holder.moneyView.setText(ticket.getRealMoney());
            holder.unitView.setVisibility(View.GONE);
        } else if (ticket.getTicketType() == 6) {
            holder.unitView.setVisibility(View.GONE);
            holder.moneyView.setText("免费");
        } else {
            holder.moneyView.setText(ticket.getRealMoney());
            holder.unitView.setVisibility(View.VISIBLE);
        }
        holder.typeView.setText(ticket.getTypeName());

        return convertView;
    }

    class CouponHolder {
        TextView moneyView;
        TextView nameView;
        TextView typeView;
        TextView unitView;
    }

}
