/*
 * Supplies the rows of a sort-option drop-down, each showing a label and a tick icon. The row at
 * the selected position gets a highlight colour and a visible icon. setSelectedPosition only
 * stores the index, so the change shows on the next redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    /**
     * Defaults to 0, so the first option is marked until a caller sets another.
     */
    private int selectedPosition;

    /**
     * Takes a raw List; every element must be a String, since getView passes it to setText as one.
     */
    public SpinnerAdapter(Context context, List items) {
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


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final SpinnerHolder holder;

        if (convertView == null) {
            holder = new SpinnerHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_spinner, null);
            holder.textView = (TextView) view.findViewById(R.id.tvSortItem);
            holder.iconView = (ImageView) view.findViewById(R.id.ivSortSelect);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SpinnerHolder) view.getTag();
        }
        holder.textView.setText(items.get(position));

        if (selectedPosition == position) {
            holder.textView.setTextColor(0xFFFF6F00);
            holder.iconView.setVisibility(View.VISIBLE);

        } else {
            holder.textView.setTextColor(0xFF555555);
            // INVISIBLE keeps the icon's space, so labels line up whether or not their row is
            // selected.
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class SpinnerHolder {
        TextView textView;
        ImageView iconView;
    }
}
