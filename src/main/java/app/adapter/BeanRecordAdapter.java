/*
 * Fills a ListView with transaction records from a BeanRecordEntity, one row per DataBean, showing
 * amount, trade id, a description and trade time in the adapter_transactiondetail layout. getView
 * reuses recycled rows through a holder stored as the view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.BeanRecordEntity;

import java.util.List;

public class BeanRecordAdapter extends BaseAdapter {
    List<BeanRecordEntity.DataBeanX.DataBean> records;
    Activity activity;
    LayoutInflater inflater;
    public BeanRecordAdapter(Activity activity,List<BeanRecordEntity.DataBeanX.DataBean> beanlist){
        this.records=beanlist;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only filled when a new row is inflated. In every case the holder
        // actually used is the one read back from the tag below.
        RecordViewHolder holder=new RecordViewHolder();
        if (convertView==null){
            convertView=inflater.inflate(R.layout.adapter_transactiondetail,null);
            holder.amountView=(TextView)convertView.findViewById(R.id.tvTDMoney);
            holder.idView=(TextView)convertView.findViewById(R.id.tvTDNum);
            holder.descView=(TextView)convertView.findViewById(R.id.tvTDProgress);
            holder.timeView=(TextView)convertView.findViewById(R.id.tvTDTime);
            convertView.setTag(holder);
        }
        holder=(RecordViewHolder)convertView.getTag();
        holder.amountView.setText(records.get(position).getDealAmount());
        // When the trade description is the empty string, the row shows the trade type in its
        // place, so the description slot is never left blank for such records.
        if (records.get(position).getTradeDesc().equals("")){
            holder.descView.setText(records.get(position).getTradeType());
        }else{
            holder.descView.setText(records.get(position).getTradeDesc());
        }
        holder.timeView.setText(records.get(position).getTradeTime());
        holder.idView.setText(records.get(position).getTradeId());
        return convertView;
    }



    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just list positions, so they do not follow an item when the list changes.
        return position;
    }

    class RecordViewHolder{
        TextView amountView;
        TextView idView;
        TextView descView;
        TextView timeView;
    }
}
