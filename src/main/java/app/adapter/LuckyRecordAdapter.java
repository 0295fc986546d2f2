/*
 * Shows winning records as rows of a masked user name, "抽中" plus the reward name, and the update
 * time. Rows reuse recycled views through a holder kept in the view tag. maskUserName hides the
 * middle of each name before display.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.LuckyEntity;

import java.util.List;

/**
 * 中奖记录列表适配器
 */
public class LuckyRecordAdapter extends BaseAdapter {

    Activity activity;
    List<LuckyEntity> luckyEntries;
    LayoutInflater inflater;

    public LuckyRecordAdapter(Activity _activity, List<LuckyEntity> _luckyEntries) {
        luckyEntries = _luckyEntries;
        activity = _activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * 对用户名脱敏
     */
    public String maskUserName(String userPhone){
        // Indexes 3 through 6 become '*', so "abcdefghijk" becomes "abc****hijk". A string of
        // three or fewer characters comes back unchanged, and a five-character one like "abcde"
        // becomes "abc**". A null argument throws NullPointerException here.
        char [] charPhone= userPhone.toCharArray();
        for (int i=0;i<charPhone.length;i++){
            if(i>2 && i<7){
                charPhone[i] = '*';
            }
        }
        return String.valueOf(charPhone);
    }

    @Override
    public int getCount() {
        return luckyEntries.size();
    }

    @Override
    public Object getItem(int i) {
        return luckyEntries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LuckyHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_lucky, null);
            holder = new LuckyHolder();
            holder.nameText = view.findViewById(R.id.tvLuckyName);
            holder.typeText = view.findViewById(R.id.tvLuckyType);
            holder.timeText = view.findViewById(R.id.tvLuckyTime);

            view.setTag(holder);
        }

        // The holder comes from the tag whether the view was just inflated or recycled, so only
        // the data binding below runs for every row.
        holder = (LuckyHolder) view.getTag();
        LuckyEntity entity = luckyEntries.get(i);
        holder.nameText.setText(maskUserName(entity.getUserName()));
        holder.typeText.setText("抽中"+entity.getRewardName());
        holder.timeText.setText(entity.getUpdateTime());

        return view;
    }

    class LuckyHolder {
        TextView nameText;
        TextView typeText;
        TextView timeText;
    }
}
