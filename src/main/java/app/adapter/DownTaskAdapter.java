/*
 * Shows a download folder's entries with their name, size and download state, and lets the user
 * cancel an in-progress download or delete a finished one. Completion is read from
 * AppDatabaseHelper under the key accountDir + subDir + name, while the local file lives at
 * ShineCloudService.rootPath + baseDir + accountDir + subDir + name. State strings on each
 * TaskDown decide which controls appear: 下载 (download), 下载中 (downloading) and 下载完成 (finished).
 * Cancel and a confirmed delete both drop the database record, reset the state to 下载 and remove
 * the local file.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.DownTaskActivity;
import com.obsanex.shinecloudapp.entity.TaskDown;
import com.obsanex.shinecloudapp.service.ShineCloudService;

import app.db.AppDatabaseHelper;

import java.io.File;
import java.util.List;

public class DownTaskAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<TaskDown> downs;
    AppDatabaseHelper dbHelper;
    String accountDir, subDir, baseDir;
    /**
     * When true, non-directory rows show their selection checkbox; it is read on each bind.
     */
    public boolean showCheckbox = false;

    /**
     * The constructor takes subDir before accountDir, but every key and path joins them as
     * accountDir then subDir.
     */
    public DownTaskAdapter(Activity activity, List<TaskDown> downs, String subDir, String accountDir, String baseDir) {
        this.downs = downs;
        this.subDir = subDir;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        dbHelper = new AppDatabaseHelper(activity);
        this.accountDir = accountDir;
        this.baseDir = baseDir;
    }

    @Override
    public int getCount() {
        return downs.size();
    }

    @Override
    public Object getItem(int position) {
        return downs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marks every entry whose name equals fileName as 下载中, so the next bind shows its cancel
     * control.
     */
    public void markDownloading(String fileName) {
        for (TaskDown down : downs) {
            if (down.getfName().equals(fileName)) {
                down.setfState("下载中");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the full local path and deletes it only if it is an existing regular file, so
     * directories are left alone. Any exception is caught and ignored, and the caller gets no
     * result either way.
     */
    public void deleteLocalFile(String fileName) {
        try {
            File file = new File(ShineCloudService.rootPath + baseDir + accountDir + subDir + fileName);
            if (file.isFile()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /*
    * 更新UI
    * */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.task_down, null);
            final DownTaskHolder holder = new DownTaskHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvFName);
            holder.cancelView = (TextView) convertView.findViewById(R.id.tvCancel);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tvFSize);
            holder.folderIcon = (ImageView) convertView.findViewById(R.id.ivFodler);
            // Keeps the layout's original icon so that a recycled row that last showed a folder
            // can be switched back to the file icon below.
            holder.fileIcon = holder.folderIcon.getDrawable();
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivdeleteTask);

            holder.selectBox = (CheckBox) convertView.findViewById(R.id.checkbox_operate_data);

            convertView.setTag(holder);
        }
        final DownTaskHolder holder = (DownTaskHolder) convertView.getTag();
        final TaskDown item = downs.get(position);
        if (item != null) {
            // A finished flag of 1 in the database overrides the in-memory state: the item becomes
            // 下载完成, is unselected, and shows the delete icon instead of cancel.
            if (dbHelper.getFinishedByUrl(accountDir + subDir + item.getfName()) == 1) {
                item.setfState("下载完成");
                item.isCheck = false;
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.cancelView.setVisibility(View.GONE);
            } else {
                // A null state means the entry has no download yet. It is set to 下载 and its
                // checkbox is made non-clickable.
                if (item.getfState() == null) {
                    holder.selectBox.setClickable(false);
                    item.setfState("下载");
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.cancelView.setVisibility(View.GONE);
                } else if (item.getfState().equals("下载中")) {
                    holder.cancelView.setVisibility(View.VISIBLE);
                    item.isCheck = false;
                    holder.deleteIcon.setVisibility(View.GONE);
                } else {
                    holder.cancelView.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }
            holder.nameView.setText(item.getfName());
            holder.sizeView.setText(item.getfSize());

            // Cancel drops the database record, resets the item to 下载 and unselected, refreshes
            // the list, then removes any partial local file.
            holder.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dbHelper.deleteDownTask(accountDir + subDir + item.getfName());
                    item.setfState("下载");
                    item.setCheck(false);
                    holder.cancelView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    deleteLocalFile(item.getfName());
                }
            });
            holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, item, holder));

            if (showCheckbox) {
                holder.selectBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectBox.setVisibility(View.GONE);
            }
            // The checkbox's checked state and its background both come from item.isCheck, which
            // the branches above may have cleared.
            holder.selectBox.setChecked(item.isCheck);
            if (item.isCheck) {
                holder.selectBox.setBackgroundResource(R.drawable.select);
            } else {
                holder.selectBox.setBackgroundResource(R.drawable.noselect);
            }
            // A click flips isCheck and the background together and reports the new value to
            // DownTaskActivity.updateSelectionUi.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isCheck) {
                        item.isCheck = false;
                        holder.selectBox.setBackgroundResource(R.drawable.noselect);
                    } else {
                        item.isCheck = true;
                        holder.selectBox.setBackgroundResource(R.drawable.select);
                    }
                    DownTaskActivity.updateSelectionUi(item.isCheck);
                }
            });
            // getIsDir is compared with the string "true". Directory rows get the folder icon and
            // lose the delete icon and checkbox, overriding the visibility set earlier.
            if (downs.get(position).getIsDir().equals("true")) {
                holder.folderIcon.setImageResource(R.drawable.folder);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.GONE);
            } else {
                holder.folderIcon.setImageDrawable(holder.fileIcon);
            }
        }
        return convertView;
    }

    class DownTaskHolder {
        TextView nameView;
        TextView sizeView;
        TextView cancelView;
        ImageView folderIcon;
        Drawable fileIcon;
        ImageView deleteIcon;
        CheckBox selectBox;
    }

}
