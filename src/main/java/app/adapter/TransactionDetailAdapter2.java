/*
 * Lists coin transaction records, with each row showing an amount, an order number, a formatted
 * creation time and a detail line. Rows are inflated only when no recycled view is given. The
 * holder is always read back from the view tag before binding.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppDataUtils;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.DownCoinRecord;

import java.util.List;

public class TransactionDetailAdapter2 extends BaseAdapter{
    Activity activity;
    LayoutInflater inflater;
    List<DownCoinRecord.DataBean.ResultsBean> records;
    public TransactionDetailAdapter2(Activity activity, List<DownCoinRecord.DataBean.ResultsBean> records){
        this.records=records;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A holder is built on every call, but only the one stored as the tag is used; for a
        // recycled row this new one is dropped.
        TransactionDetailViewHolder viewHolder=new TransactionDetailViewHolder();
        if (view==null){
            view=inflater.inflate(R.layout.adapter_transactiondetail,null);
            viewHolder.moneyText=view.findViewById(R.id.tvTDMoney);
            viewHolder.numberText=view.findViewById(R.id.tvTDNum);
            viewHolder.progressText=view.findViewById(R.id.tvTDProgress);
            viewHolder.timeText=view.findViewById(R.id.tvTDTime);
            view.setTag(viewHolder);
        }
        viewHolder=(TransactionDetailViewHolder)view.getTag();
        // Values are passed to setText as the record returns them; only the time goes through
        // AppDataUtils.formatDateTime.
        viewHolder.moneyText.setText(records.get(i).getObsanexBean());
        viewHolder.numberText.setText(records.get(i).getOrderNumber());
        viewHolder.timeText.setText(AppDataUtils.formatDateTime(records.get(i).getCreateTime()));
        viewHolder.progressText.setText(records.get(i).getDetail());
        return view;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }
    class TransactionDetailViewHolder{
        TextView moneyText;
        TextView numberText;
        TextView progressText;
        TextView timeText;
    }
}
