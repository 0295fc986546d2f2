/*
 * Shows selectable top-up amounts, each with its original price struck through next to the price
 * after discount, and highlights the one row chosen by index. getCount reports one fewer than the
 * list size, so the last Money in the list is never shown.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Money;

import java.util.List;

/**
 * 用于选择金额的Adapter，显示原价与优惠后的价格
 */


public class MoneyAdapter extends BaseAdapter {

    private Context context;
    private List<Money> moneys;
    /**
     * Index of the highlighted row. It starts at 1, so the second amount is highlighted until
     * setSelectedPosition is called.
     */
    private int selected;

    public MoneyAdapter(Context context, List moneys) {
        this.context = context;
        this.moneys = moneys;
        selected=1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyViewHolder holder;
        if (convertView == null) {
            holder = new MoneyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_money, null);
            holder.amountView=(TextView)convertView.findViewById(R.id.tvmoney);
            holder.originalPriceView=(TextView)convertView.findViewById(R.id.tvRenderCharge);
            holder.realPriceView=(TextView)convertView.findViewById(R.id.tvChargeReal);
            holder.renderLayout=(RelativeLayout)convertView.findViewById(R.id.rlMoneyRender);
            convertView.setTag(holder);
        } else {
            holder = (MoneyViewHolder) convertView.getTag();
        }
        holder.amountView.setText(moneys.get(position).getAmount()+"");
        holder.originalPriceView.setText("¥"+moneys.get(position).getAmount());
        // Strike-through marks this first price as the original one.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The real price is the amount minus the discount; an amount of 100 with a discount of 20
        // shows "¥80".
        holder.realPriceView.setText("¥"+(moneys.get(position).getAmount()-moneys.get(position).getDiscounts()));
        if (selected==position){
            holder.renderLayout.setBackgroundResource(R.drawable.btn_shape_check_true);
            holder.amountView.setSelected(true);
            holder.realPriceView.setSelected(true);
        }else{
            holder.amountView.setSelected(false);
            holder.realPriceView.setSelected(false);
            holder.renderLayout.setBackgroundResource(R.drawable.btn_shape_check_false);
        }
        return convertView;
    }

    /**
     * Only stores the index; the highlight moves when rows are next redrawn, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selected){
        this.selected=selected;
    }

    public class MoneyViewHolder {
        public TextView amountView;
        public TextView originalPriceView;
        public TextView realPriceView;
        public RelativeLayout renderLayout;
    }

    @Override
    public int getCount() {
        // With a list of 5 entries, only indices 0 to 3 are shown.
        return moneys.size()-1;
    }

    @Override
    public Object getItem(int position) {
        return moneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
