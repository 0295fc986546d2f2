/*
 * Shows a task's detail rows: frame range, draw time, a property value with a GHZ suffix, and the
 * sale cost. Rows are recycled through a holder in the view tag, and each bind reads one
 * TaskDetail by position.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TaskDetail;

import app.util.UiMessages;

import java.util.List;

public class TaskDetailAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<TaskDetail> details;
    /**
     * Holds the detail most recently bound by getView and is replaced on every row.
     */
    TaskDetail currentDetail;

    public TaskDetailAdapter(Activity activity, List<TaskDetail> details) {
        this.details = details;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_task_detail, null);
            TaskDetailHolder holder = new TaskDetailHolder();
            holder.frameView = (TextView) convertView.findViewById(R.id.tvRenderFrame);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvRenderTime);
            holder.propertyView = (TextView) convertView.findViewById(R.id.tvProperty);
            holder.costView = (TextView) convertView.findViewById(R.id.tvRenderCost);
            convertView.setTag(holder);
        }
        TaskDetailHolder holder = (TaskDetailHolder) convertView.getTag();
        currentDetail = details.get(position);
        // The range joins the begin and end frames with a hyphen, so 1 and 100 give "1-100".
        holder.frameView.setText(currentDetail.getJ_begin_frame()+"-"+currentDetail.getJ_end_frame());
        // Draw time is formatted by UiMessages.formatDuration rather than shown raw.
        holder.timeView.setText(UiMessages.formatDuration(currentDetail.getJ_draw_time()));
        // The property value is followed by GHZ, so 3.5 gives "3.5GHZ".
        holder.propertyView.setText(currentDetail.getJ_detail_nature()+"GHZ");

        // The sale cost is passed to setText unchanged, with no formatting.
        holder.costView.setText(currentDetail.getJ_sale_cost());
        return convertView;
    }

    /**
     * Caches the row's four text views.
     */
    class TaskDetailHolder {
        TextView frameView;
        TextView timeView;
        TextView propertyView;
        TextView costView;
    }

}
