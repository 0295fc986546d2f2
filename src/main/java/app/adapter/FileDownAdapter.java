/*
 * Lists download folders with their downloaded size, total size and, in edit mode, a checkbox.
 * Progress arrives through updateFileSize, which rewrites a folder's displayed size and refreshes
 * the list. Checkbox clicks toggle the folder's isCheck flag and report the new value to
 * DownTaskListActivity.updateDeleteButton.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.DownTaskListActivity;
import com.obsanex.shinecloudapp.entity.FileDown;

import java.util.List;

public class FileDownAdapter  extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<FileDown> files;
    /**
     * When true, each row shows its checkbox; the change takes effect on the next bind.
     */
    public boolean editMode;

    public FileDownAdapter(Activity activity, List<FileDown> files) {
        this.files = files;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * @param downSize 为 -1 时显示总大小
     */
    public void updateFileSize(String ftpPath, float downSize) {
        // Finds the first folder whose server path equals ftpPath; the break leaves any later
        // matches unchanged.
        for (FileDown folder : files) {
            if (folder.getSerPath().equals(ftpPath)) {
                // The sentinel -1 restores the total-size text. Any other value is shown in KB, so
                // 512.5f becomes "512.5KB" and 512f becomes "512.0KB".
                if (downSize == -1) {
                    folder.setSize(folder.getAllSize());
                } else {
                    folder.setSize(downSize + "KB");
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_task_lists, null);
            FileDownHolder holder = new FileDownHolder();
            holder.folderNameView = (TextView) convertView.findViewById(R.id.tvFolderName);
            holder.nowSizeView = (TextView) convertView.findViewById(R.id.tvNowSize);
            holder.allSizeView = (TextView) convertView.findViewById(R.id.tvAllSize);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);
        }
        FileDownHolder holder = (FileDownHolder) convertView.getTag();
        final FileDown file = files.get(position);
        holder.folderNameView.setText(file.getfName());
        // Current and total sizes sit side by side, with the total prefixed by / so the pair reads
        // as a fraction.
        holder.nowSizeView.setText(file.getSize());
        holder.allSizeView.setText("/" + file.getAllSize());

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Reapplies the stored flag so a recycled checkbox does not keep the previous folder's
        // tick.
        holder.checkBox.setChecked(file.isCheck);

        // The checkbox toggles its own checked state on click; the listener flips isCheck to match
        // and tells the activity.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.isCheck) {
                    file.isCheck = false;
                } else {
                    file.isCheck = true;
                }
                DownTaskListActivity.updateDeleteButton(file.isCheck);
            }
        });

        return convertView;
    }

    class FileDownHolder {
        TextView folderNameView;
        TextView nowSizeView;
        TextView allSizeView;
        CheckBox checkBox;
    }

}
