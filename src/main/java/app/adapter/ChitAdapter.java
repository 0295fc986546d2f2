/*
 * Lists vouchers (ChitEntity) using two row layouts: entries whose remark equals "首次任务渲染成功赠送" use
 * the new-user layout with the fixed label "新用户专享", and all others use the standard layout
 * labelled through chitTypeNames. Both layouts bind the same fields, and each row has an arrow
 * that expands or collapses the usable-range text. The expanded state lives on the entity as
 * chitOpen (1 open, anything else closed), so it survives row recycling and is applied again on
 * each getView. getItemViewType and getView test the same remark, so the list only hands back a
 * recycled row of the matching layout.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ChitEntity;

import app.util.AppDataUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChitAdapter extends BaseAdapter {

    List<ChitEntity>chits;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Maps server voucher type codes to display labels; a code not listed here looks up null.
     */
    public static Map<String,String> chitTypeNames;
    static{
        chitTypeNames = new HashMap<String,String>();
        chitTypeNames.put("COUPON_NORMAL_RENDE","渲染代金券");
        chitTypeNames.put("COUPON_LARGE_STILL","大图卡");
    }
    public ChitAdapter(Activity activity,List<ChitEntity> chits ){
        this.chits = chits;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return chits.size();
    }

    @Override
    public Object getItem(int position) {
        return chits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts; reporting the count lets the list keep a separate recycle pool for each.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the new-user voucher and type 1 everything else; this must stay in step with
        // the remark test in getView, or getView could receive a recycled row of the other layout.
        return chits.get(position).getRemark().equals("首次任务渲染成功赠送") ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChitHolder holder = null;
        // Same remark test as getItemViewType, so convertView here is a row of the new-user
        // layout.
        if(chits.get(position).getRemark().equals("首次任务渲染成功赠送")){
            if(convertView == null){
                convertView = inflater.inflate(R.layout.adapter_newuser_chit,null);
                holder = new ChitHolder();
                holder.sumText = (TextView)convertView.findViewById(R.id.tvChitMoney);
                holder.typeText = (TextView)(convertView.findViewById(R.id.tvChitType));
                holder.rangeText = (TextView)(convertView.findViewById(R.id.chitUseRange));
                holder.timeText = (TextView)(convertView.findViewById(R.id.effectiveTime));
                holder.balanceText = (TextView) convertView.findViewById(R.id.tvAvailableBalance);
                holder.arrowImage = (ImageView)(convertView.findViewById(R.id.ivIsUpOrDown));
                convertView.setTag(holder);
            }else{
                holder = (ChitHolder)convertView.getTag();
            }
            ChitEntity chit = chits.get(position);
            holder.sumText.setText(chit.getChitSum());
            // The balance gets a "¥" prefix; getChitSum is shown as returned.
            holder.balanceText.setText("¥"+chit.getChitMoney());
            holder.rangeText.setText(AppDataUtils.mapAppNames(chit.getApplyRange()));
            // Validity is start and end joined by a dash, e.g. values A and B show as "A-B".
            holder.timeText.setText(chit.getActiveTime()+"-"+chit.getDeadTime());
            holder.typeText.setText("新用户专享");
            // Apply the stored expand state again, because a recycled row may still show the
            // previous voucher's state.
            if(chits.get(position).getChitOpen()==1){
                holder.rangeText.setSingleLine(false);
                holder.arrowImage.setImageResource(R.drawable.up);
            }else{
                holder.rangeText.setMaxLines(1);
                holder.arrowImage.setImageResource(R.drawable.down);
            }
            // Final copy so the click listener can reach this row's views.
            final ChitHolder rowHolder = holder;
            holder.arrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag on the entity and updates the views directly, without
                    // notifyDataSetChanged; the flag keeps the state when the row is bound again.
                    if(chits.get(position).getChitOpen()==1){
                        chits.get(position).setChitOpen(0);
                        rowHolder.rangeText.setMaxLines(1);
                        rowHolder.arrowImage.setImageResource(R.drawable.down);
                    }else{
                        chits.get(position).setChitOpen(1);
                        rowHolder.rangeText.setSingleLine(false);
                        rowHolder.arrowImage.setImageResource(R.drawable.up);
                    }
                }
            });
        }else{
            // Standard voucher layout; the binding mirrors the branch above except for the type
            // label.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.adapter_chit,null);
                holder = new ChitHolder();
                holder.sumText = (TextView)convertView.findViewById(R.id.tvChitMoney);
                holder.typeText = (TextView)(convertView.findViewById(R.id.tvChitType));
                holder.rangeText = (TextView)(convertView.findViewById(R.id.chitUseRange));
                holder.timeText = (TextView)(convertView.findViewById(R.id.effectiveTime));
                holder.balanceText = (TextView) convertView.findViewById(R.id.tvAvailableBalance);
                holder.arrowImage = (ImageView)(convertView.findViewById(R.id.ivIsUpOrDown));
                convertView.setTag(holder);
            }else{
                holder = (ChitHolder)convertView.getTag();
            }
            ChitEntity chit = chits.get(position);
            holder.sumText.setText(chit.getChitSum());
            holder.balanceText.setText("¥"+chit.getChitMoney());
            holder.rangeText.setText(AppDataUtils.mapAppNames(chit.getApplyRange()));
            holder.timeText.setText(chit.getActiveTime()+"-"+chit.getDeadTime());
            // The label comes from chitTypeNames, keyed by the voucher's type code.
            holder.typeText.setText(chitTypeNames.get(chits.get(position).getChitType()));
            if(chits.get(position).getChitOpen()==1){
                holder.rangeText.setSingleLine(false);
                holder.arrowImage.setImageResource(R.drawable.up);
            }else{
                holder.rangeText.setMaxLines(1);
                holder.arrowImage.setImageResource(R.drawable.down);
            }
            final ChitHolder rowHolder = holder;
            holder.arrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chits.get(position).getChitOpen()==1){
                        chits.get(position).setChitOpen(0);
                        rowHolder.rangeText.setMaxLines(1);
                        rowHolder.arrowImage.setImageResource(R.drawable.down);
                    }else{
                        chits.get(position).setChitOpen(1);
                        rowHolder.rangeText.setSingleLine(false);
                        rowHolder.arrowImage.setImageResource(R.drawable.up);
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * Holds child views for both layouts, which share the same view ids.
     */
    class ChitHolder{
        TextView sumText;
        TextView typeText;
        TextView rangeText;
        TextView timeText;
        ImageView arrowImage;
        TextView balanceText;
    }
}
