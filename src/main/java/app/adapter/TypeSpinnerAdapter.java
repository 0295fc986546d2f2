/*
 * Adapts a list of type names, drawing the item at selectedPosition in the accent colour on the
 * selected background and every other item grey on the unselected background. selectedPosition
 * defaults to 0, so the first item shows as selected until setSelectedPosition is called.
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

public class TypeSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int selectedPosition;
    public TypeSpinnerAdapter(Context context,List items){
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
     * Stores the index only; rows already shown change only after a refresh such as
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerHolder holder = null;
        // The label view is found once per inflated row and reused from the tag afterwards.
        if (convertView == null) {
            holder = new SpinnerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position));
        // Text colour and background are both reset in each branch so a recycled row never keeps
        // the previous item's selected look.
        if(selectedPosition == position){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.rightorange));
            holder.nameText.setBackgroundResource(R.drawable.shape_type_select);
        }else{
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color666));
            holder.nameText.setBackgroundResource(R.drawable.shape_type_noselect);
        }

        return convertView;
    }
    /**
     * Caches the single label of a row.
     */
    public class SpinnerHolder{
        public TextView nameText;
    }
}
