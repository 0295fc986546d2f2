/*
 * Shows each string of a fixed array as one text row, inflating a row only when the list offers no
 * recycled view and keeping its text view in a holder set as the tag. The count, the items and the
 * ids all come straight from the array, so the array must not be null and its order is the row
 * order.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

public class StringArrayAdapter extends BaseAdapter{
    Activity activity;
    LayoutInflater inflater;
    String[] items;
    public StringArrayAdapter(Activity activity,String[] items){
        this.activity=activity;
        this.items=items;
        inflater = LayoutInflater.from(activity);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StringArrayViewHolder viewHolder;
        if (view==null){
            view = inflater.inflate(R.layout.layout, null);
            viewHolder= new StringArrayViewHolder();
            viewHolder.textView = view.findViewById(R.id.textView115);
            view.setTag(viewHolder);
        }

        viewHolder = (StringArrayViewHolder)view.getTag();
        // Overwrites the text on every bind so a recycled row shows the string for position i.
        viewHolder.textView.setText(items[i]);
        return view;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    class StringArrayViewHolder{
        TextView textView;
    }
}
