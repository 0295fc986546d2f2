/*
 * Shows a row of filter labels in which one position is highlighted in the accent colour with its
 * underline visible, while the rest are grey with the underline hidden. The highlighted index is
 * held in selectedPosition, which starts at 0, so the first item is marked until
 * setSelectedPosition is called.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

import java.util.List;

public class PanoFilterAdapter extends BaseAdapter {

    private List<String>items;
    private Context context;
    private int selectedPosition;

    /**
     * items is taken as a raw List and read back as strings.
     */
    public PanoFilterAdapter(Context context,List items){
        this.context = context;
        this.items = items;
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

    /**
     * Only stores the index; shown rows change when the list next calls getView, e.g. after
     * notifyDataSetChanged. An index outside the list highlights nothing.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder = null;
        if(convertView == null){
            holder = new FilterHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pano_filter,null);
            holder.label = (TextView)convertView.findViewById(R.id.tvPFItem);
            holder.line = convertView.findViewById(R.id.filterLine);
            convertView.setTag(holder);
        }else{
            holder = (FilterHolder)convertView.getTag();
        }

        holder.label.setText(items.get(position));
        // Both branches set colour and underline because recycled rows carry the previous item's
        // styling; INVISIBLE keeps the line's space so labels don't shift.
        if(selectedPosition == position){
            holder.label.setTextColor(context.getResources().getColor(R.color.rightorange));
            holder.line.setVisibility(View.VISIBLE);
        }else{
            holder.label.setTextColor(context.getResources().getColor(R.color.color666));
            holder.line.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    /**
     * Child views of one filter row, kept in the row's tag.
     */
    public class FilterHolder{
        public TextView label;
        public View line;
    }
}
