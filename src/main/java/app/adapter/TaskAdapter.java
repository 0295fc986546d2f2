/*
 * Lists tasks with an app-type icon, a name, a colored status and a total cost. updateTaskStatus
 * lets callers push a new status for a task id and redraw the list. getView maps the status
 * through TaskStatusFormatter and the app type through AppDataUtils.appIconMap.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Task;

import app.util.AppDataUtils;
import app.status.TaskStatusFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<Task> tasks;
    /**
     * Holds the task most recently bound by getView and is overwritten on every row.
     */
    Task currentTask;

    public TaskAdapter(Activity activity, List<Task> tasks) {
        this.tasks = tasks;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the status on every task whose id equals jId and refreshes the list after each match.
     */
    public void updateTaskStatus(String jId, String status) {
        for (Task task : tasks) {
            if (task.getJ_id().equals(jId)) {
                task.setStatus(status);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_task, null);
            TaskItemHolder holder = new TaskItemHolder();
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivTType);
            holder.nameView = (TextView) convertView.findViewById(R.id.tName);
            holder.statusView = (TextView) convertView.findViewById(R.id.tStatus);
            holder.costView = (TextView) convertView.findViewById(R.id.tCost);
            convertView.setTag(holder);
        }
        TaskItemHolder holder = (TaskItemHolder) convertView.getTag();
        currentTask = tasks.get(position);
        // App types missing from appIconMap fall back to the default favicon16 icon.
        if (AppDataUtils.appIconMap.get(currentTask.getApp_type()) == null) {
            holder.typeIcon.setImageResource(R.drawable.favicon16);
        } else {
            holder.typeIcon.setImageResource(AppDataUtils.appIconMap.get(currentTask.getApp_type()));
        }
        holder.nameView.setText(currentTask.getName());

        // Color and text both come from the same raw status, so they stay consistent.
        holder.statusView.setTextColor(TaskStatusFormatter.getStatusColor(currentTask.getStatus()));
        holder.statusView.setText(TaskStatusFormatter.getStatusText(currentTask.getStatus()));
        // Base and add-on costs are parsed as doubles, summed and shown with three decimals and at
        // least one integer digit. For example, "1.2" + "0.05" gives "1.250" and "0" + "0" gives
        // "0.000". Both strings must be numeric, or parseDouble throws.
        DecimalFormat df = new DecimalFormat("######0.000");
        String cost = df.format((Double.parseDouble(currentTask.getJ_cost())
                + Double.parseDouble(currentTask.getJ_addons_cost())));
        holder.costView.setText(cost + "");

        return convertView;
    }

    class TaskItemHolder {
        ImageView typeIcon;
        TextView nameView;
        TextView statusView;
        TextView costView;
    }

}
