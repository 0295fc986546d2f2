/*
 * Shows Article labels as list or spinner items, each drawn in a selected or unselected style
 * according to the label's own isLabelSelected flag. The selection state therefore lives in the
 * Article objects, and whoever changes it must refresh the adapter for the styles to update.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Article;

import java.util.List;

public class SpinnerLabelAdapter extends BaseAdapter {
    private Context context;
    private List<Article> labels;
    public SpinnerLabelAdapter(Context context, List<Article> labels) {
        this.context = context;
        this.labels = labels;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        if (convertView == null) {
            holder = new LabelViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.spiner_issue_item_layout, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        // Each branch sets both the text color and the background, so a recycled row never keeps
        // the style of the label it showed before.
        holder.labelView.setText(labels.get(position).getLabelName());
         if(labels.get(position).isLabelSelected()){
             holder.labelView.setTextColor(context.getResources().getColor(R.color.color6f));
             holder.labelView.setBackgroundResource(R.drawable.shape_item_select);
         }else{
             holder.labelView.setTextColor(context.getResources().getColor(R.color.color222));
             holder.labelView.setBackgroundResource(R.drawable.shape_item_noselect);
         }
        return convertView;
    }

    public class LabelViewHolder {
        public TextView labelView;
    }
    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
