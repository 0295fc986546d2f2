/*
 * Lists voucher usage records, one row per ChitEntity showing the task name, cost and time of use,
 * with the views kept in a holder on each recycled row.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ChitEntity;

import java.util.List;

public class ChitUseRecordAdapter extends BaseAdapter {

    List<ChitEntity> chits;
    LayoutInflater inflater;
    Activity activity;
    public ChitUseRecordAdapter(Activity activity, List<ChitEntity> chits){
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ChitUseHolder holder = null;

        // The first use inflates the row and keeps its three text views; later calls take them
        // back from the tag.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.adapter_chit_userecord,null);
            holder = new ChitUseHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tvCUTaskName);
            holder.timeText = (TextView)convertView.findViewById(R.id.tvCUTaskTime);
            holder.costText = (TextView)convertView.findViewById(R.id.tvCUTaskCost);
            convertView.setTag(holder);
        }else{
            holder = (ChitUseHolder)convertView.getTag();
        }
        ChitEntity chit = chits.get(position);

        // Name, cost and time are shown exactly as the entity returns them, with no formatting.
        holder.nameText.setText(chit.getChitUseName());
        holder.costText.setText(chit.getChitUsecost());
        holder.timeText.setText(chit.getChitUseTime());

        return convertView;
    }
    /**
     * Cached views of one usage row.
     */
    class ChitUseHolder{
        TextView nameText;
        TextView timeText;
        TextView costText;
    }
}
