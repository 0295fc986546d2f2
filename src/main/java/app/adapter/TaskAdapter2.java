/*
 * Renders task rows with an app-type icon, a name, a submit time and a status whose text and color
 * come from TaskStatusFormatter. Each bind stores the task for position i in the currentTask field
 * and reads from it. The field therefore holds whichever task was bound last and is meaningful
 * only during getView.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.status.TaskStatusFormatter;
import app.util.AppDataUtils;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Task;

import java.util.List;

public class TaskAdapter2 extends BaseAdapter {

    Activity activity;
    List<Task> tasks;
    /**
     * Overwritten by each getView call and not tied to any particular row.
     */
    Task currentTask;
    LayoutInflater inflater;
    public TaskAdapter2(Activity activity,List<Task> tasks){
        this.tasks=tasks;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
    }
    @TargetApi(23)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TaskViewHolder viewHolder;
        if (view==null){
            view=inflater.inflate(R.layout.adapter_h_task,null);
            viewHolder=new TaskViewHolder();
            viewHolder.typeIcon=(ImageView)view.findViewById(R.id.ivhType);
            viewHolder.nameText=view.findViewById(R.id.thName);
            viewHolder.statusText=view.findViewById(R.id.thStatus);
            viewHolder.timeText=view.findViewById(R.id.thTime);
            view.setTag(viewHolder);
        }
        viewHolder=(TaskViewHolder)view.getTag();
        currentTask=tasks.get(i);
        // App types missing from the icon map get a default icon; the map is consulted twice, once
        // to test and once to read.
        if (AppDataUtils.appIconMap.get(currentTask.getApp_type())==null){
            viewHolder.typeIcon.setImageResource(R.drawable.favicon16);
        }else {
            viewHolder.typeIcon.setImageResource(AppDataUtils.appIconMap.get(currentTask.getApp_type()));
        }

        viewHolder.nameText.setText(currentTask.getName());
        // Color and text are both derived from the same status value, so the two always describe
        // one status.
        viewHolder.statusText.setTextColor(TaskStatusFormatter.getStatusColor(currentTask.getStatus()));
        viewHolder.statusText.setText(TaskStatusFormatter.getStatusText(currentTask.getStatus()));
        // The submit time is shown as the raw string, with no formatting through AppDataUtils.
        viewHolder.timeText.setText(currentTask.getJ_sub_time());
        return view;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class TaskViewHolder{
        ImageView typeIcon;
        TextView nameText;
        TextView statusText;
        TextView timeText;
    }
}
