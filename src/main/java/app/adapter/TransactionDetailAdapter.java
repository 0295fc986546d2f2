/*
 * Fills a list of transaction details in one of two formats, chosen by the mode passed to the
 * constructor. Mode 1 shows the amount, a prefixed number, the income type looked up in
 * AppDataUtils.incomeTypeMap and a formatted time. Any other mode shows the amount, the tid, the
 * render time as stored and the render note. Rows use the adapter_transactiondetail layout and
 * reuse a holder kept in the view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TransactionDetailEntity;

import app.util.AppDataUtils;

import java.util.List;

public class TransactionDetailAdapter extends BaseAdapter {
    List<TransactionDetailEntity> entities;
    Activity activity;
    LayoutInflater inflater;
    /**
     * 1 selects the income-record format; every other value selects the render-record format.
     */
    int mode;
    public TransactionDetailAdapter(Activity activity,List<TransactionDetailEntity> entities,int mode){
        this.entities=entities;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
        this.mode=mode;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder only fills a freshly inflated row; the holder read back from the tag is
        // the one actually used.
        DetailViewHolder holder=new DetailViewHolder();
        if (convertView==null){
            convertView=inflater.inflate(R.layout.adapter_transactiondetail,null);
            holder.moneyView=(TextView)convertView.findViewById(R.id.tvTDMoney);
            holder.idView=(TextView)convertView.findViewById(R.id.tvTDNum);
            holder.progressView=(TextView)convertView.findViewById(R.id.tvTDProgress);
            holder.timeView=(TextView)convertView.findViewById(R.id.tvTDTime);
            convertView.setTag(holder);
        }
        holder=(DetailViewHolder)convertView.getTag();
        TransactionDetailEntity entity=entities.get(position);
        if (mode==1){
            holder.moneyView.setText(entity.getTdMoney()+"");
            holder.idView.setText("编号："+entity.getTdNum());
            // A category with no entry in the map, or one mapped to "", shows "/" instead.
            if (AppDataUtils.incomeTypeMap.get(entity.getTdCategory())==null||AppDataUtils.incomeTypeMap.get(entity.getTdCategory()).equals("")){
                holder.progressView.setText("/");
            }else{
                holder.progressView.setText(AppDataUtils.incomeTypeMap.get(entity.getTdCategory()));
            }
            holder.timeView.setText(AppDataUtils.formatDateTime(entity.getTdTime()));
        }else {
            holder.moneyView.setText(entity.getTdMoney()+"");
            holder.idView.setText(entity.getTid());
            holder.timeView.setText(entity.getRenderTime());
            // A null or empty note also shows "/", so both formats use the same placeholder.
            if (entity.getRenderTNote()==null||entity.getRenderTNote().equals("")){
                holder.progressView.setText("/");
            }else{
                holder.progressView.setText(entity.getRenderTNote());
            }
        }
        return convertView;
    }



    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class DetailViewHolder{
        TextView moneyView;
        TextView idView;
        TextView progressView;
        TextView timeView;
    }
}
