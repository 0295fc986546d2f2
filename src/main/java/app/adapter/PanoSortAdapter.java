/*
 * Lists sort options and shades light grey the row whose text equals selectedValue, leaving the
 * others white. The match is exact string equality against each item, so a value that matches no
 * item marks no row.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

import java.util.List;

public class PanoSortAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    String selectedValue;
    public PanoSortAdapter(Context context,List items,String selectedValue){
        this.context = context;
        this.items = items;
        this.selectedValue = selectedValue;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedValue(String selectedValue){

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("ssssss",selectedValue);
        PanoSortHolder holder = null;
        // Row views are inflated once and kept in the tag holder for reuse.
        if (convertView == null) {
            holder = new PanoSortHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pano_spinner, null);
            holder.label = (TextView) convertView.findViewById(R.id.tvSortItem);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rlSortItem);
            convertView.setTag(holder);
        } else {
            holder = (PanoSortHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position));
        // Both branches set the background because recycled rows keep the previous colour; the
        // values are opaque ARGB.
        if(selectedValue.equals(items.get(position))){
            holder.container.setBackgroundColor(0xfff1f1f1);
        }else{
            holder.container.setBackgroundColor(0xffffffff);
        }

        return convertView;
    }
    /**
     * Cached views of one sort row; container carries the highlight background.
     */
    public class PanoSortHolder{
        TextView label;
        RelativeLayout container;
    }
}
