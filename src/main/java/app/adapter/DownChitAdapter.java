/*
 * Binds a list of voucher records to list rows, reusing recycled rows through a holder stored as
 * the view tag. The constructor fixes one state code for the whole adapter, so every row shares
 * the same background image. The title depends on each record's category, and the time line joins
 * the start and end times.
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
import com.obsanex.shinecloudapp.entity.DownChitEntity;

import java.util.List;

public class DownChitAdapter extends BaseAdapter{
    Activity activity;
    List<DownChitEntity.DataBean> data;
    LayoutInflater inflater;
    /**
     * Picks the background for all rows: 0 and 1 each select their own image, and any other value
     * falls through to the third.
     */
    int state;
    public DownChitAdapter(Activity activity,List<DownChitEntity.DataBean> data,int state){
        this.data=data;
        this.activity=activity;
        this.state=state;
        inflater=LayoutInflater.from(activity);
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DownChitViewHolder viewHolder;
        if (view==null){
            view=inflater.inflate(R.layout.adapter_down_chit,null);
            viewHolder=new DownChitViewHolder();
            viewHolder.timeText=view.findViewById(R.id.tvDownChitTime);
            viewHolder.titleText=view.findViewById(R.id.tvDownChitTitle);
            viewHolder.backImage=view.findViewById(R.id.ivDownChitBack);
            view.setTag(viewHolder);
        }
        // Read back from the tag on both paths, so a fresh row and a recycled one are bound the
        // same way.
        viewHolder=(DownChitViewHolder)view.getTag();
        if (state==0){
            viewHolder.backImage.setImageResource(R.drawable.downchitback);
        }else if (state==1){
            viewHolder.backImage.setImageResource(R.drawable.downchittimeoutback);
        }else {
            viewHolder.backImage.setImageResource(R.drawable.downchitnouseback);
        }
        // Only category 2 gets the member-model title; every other category, including unknown
        // ones, gets the general title.
        if (data.get(i).getCategory()==2){
            viewHolder.titleText.setText("会员模型下载劵");
        }else {
            viewHolder.titleText.setText("模型通用下载劵");
        }
        // Joined with a hyphen as given, so start "A" and end "B" become "A-B"; no date formatting
        // is applied.
        viewHolder.timeText.setText(data.get(i).getStartTime()+"-"+data.get(i).getEndTime());
        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    class DownChitViewHolder{
        TextView titleText;
        TextView timeText;
        ImageView backImage;
    }
}
