/*
 * Shows downloaded and in-progress models with name, size and a thumbnail, and drives their
 * downloads by sending start, stop and delete intents to ShineCloudService. A row whose finished
 * value is 100 counts as complete and offers only a delete link, which opens a confirmation dialog
 * that removes the database record and the stored file. Any other row shows a progress bar plus
 * stop/start and delete buttons. updateProgress lets the caller push progress for a model id. Each
 * change to the list or to a model is followed by notifyDataSetChanged, so rows are redrawn from
 * the models.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Model;
import com.obsanex.shinecloudapp.service.ShineCloudService;

import app.db.ModelDownloadDatabase;
import app.db.ModelDownloadHolder;
import imageloader.ImageLoader;

import java.io.File;
import java.util.List;

public class ModelDownloadAdapter extends BaseAdapter {
    Activity activity;
    List<Model> models;
    LayoutInflater inflater;
    ModelDownloadDatabase downloadDao;
    SharedPreferences prefs;
    ModelDownloadHolder downloadHelper;
    public ModelDownloadAdapter(Activity activity, List<Model> models){
        this.activity=activity;
        this.models=models;
        inflater=LayoutInflater.from(activity);
        // Shared database access, used by the delete dialog to drop a model's record.
        downloadDao=ModelDownloadDatabase.getInstance(activity);
        // The "userInfo" preferences supply MODESTOREPATH, the folder under which models are
        // stored.
        prefs=activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        downloadHelper=new ModelDownloadHolder(activity);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelDownloadViewHolder holder;
        if (convertView==null) {
            holder=new ModelDownloadViewHolder();
            convertView = inflater.inflate(R.layout.adapter_mode_down, null);
            holder.sizeView=(TextView)convertView.findViewById(R.id.tvMdownSize);
            holder.nameView=(TextView)convertView.findViewById(R.id.tvMdownName);
            holder.deleteView=(TextView)convertView.findViewById(R.id.tvMdownDelete);
            holder.imageView=(ImageView)convertView.findViewById(R.id.ivModelDown);
            holder.progressBar=(ProgressBar)convertView.findViewById(R.id.pbModelDown);
            holder.stopButton=(Button)convertView.findViewById(R.id.btnDStop);
            holder.deleteButton=(Button)convertView.findViewById(R.id.btnDDelete);
            convertView.setTag(holder);
        }
        holder=(ModelDownloadViewHolder) convertView.getTag();
        final Model model=models.get(position);
        // Size is shown as stored plus an "MB" suffix, so 12 becomes "12MB".
        holder.sizeView.setText(model.getmSize()+"MB");
        holder.nameView.setText(model.getmName());
        //获取屏幕宽度
        Display display=activity.getWindowManager().getDefaultDisplay();
        int width=display.getWidth();
        // Appends an image-processing query parameter that asks the server for a copy resized to a
        // quarter of the screen width. For example, a 1080-pixel-wide screen requests w_270.
        ImageLoader.with(activity).load(model.getmImg()+"?x-oss-process=image/resize,w_"+width/4).into(holder.imageView);
        // finished holds a percentage; exactly 100 switches the row to its completed layout.
        if (model.getFinished()==100){
            holder.progressBar.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            // Completed rows have no progress controls; deleting them goes through a confirmation
            // dialog instead of the service.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(models,position);
                }
            });
        }else{
            holder.deleteView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.stopButton.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(model.getFinished());
            // isStart 1 means the download is running, so the button shows the stop icon; any
            // other value shows the start icon.
            if (model.getIsStart()==1){
                holder.stopButton.setBackgroundResource(R.drawable.stop);
            }else{
                holder.stopButton.setBackgroundResource(R.drawable.screen);
            }
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local isStart flag is flipped right after the intent is sent and the
                    // list is redrawn, so the icon changes without waiting for the service.
                    if (model.getIsStart()==1){
                        Intent stopIntent = new Intent(activity, ShineCloudService.class);
                        stopIntent.setAction("ACTION_MODEL_STOP");
                        stopIntent.putExtra("model", model);
                        activity.startService(stopIntent);
                        model.setIsStart(0);
                    }else{
                        Intent startIntent = new Intent(activity, ShineCloudService.class);
                        startIntent.setAction("ACTION_MODEL_START");
                        startIntent.putExtra("model", model);
                        activity.startService(startIntent);
                        model.setIsStart(1);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unfinished downloads are deleted without confirmation: the service receives
                    // the model and the row is removed from the list at once.
                    Intent imageIntent = new Intent(activity, ShineCloudService.class);
                    imageIntent.setAction("ACTION_MODEL_DELETE");
                    imageIntent.putExtra("model", model);
                    activity.startService(imageIntent);
                    // Removes the entry at the position captured when this row was bound.
                    models.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    private void showDeleteDialog(List<Model> models,int position){
        final Dialog alterDialog=new AlertDialog.Builder(activity,R.style.AlertDialogStyle).create();
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own content when first shown and would replace a layout set earlier.
        alterDialog.show();
        Window window=alterDialog.getWindow();
        window.setContentView(R.layout.dialogalert);
        window.setGravity(Gravity.CENTER);
        Button btnSure=(Button)window.findViewById(R.id.btnP);
        TextView tvTitle=(TextView)window.findViewById(R.id.alterTitle);
        tvTitle.setText("确定删除下载的模型？");
        TextView tvContent=(TextView)window.findViewById(R.id.alterContent);
        tvContent.setText("");
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the file extension from the last dot of the download path to its end; a
                // path ending in "chair.obj" gives ".obj".
                String type=models.get(position).getmDownPath().substring(models.get(position).getmDownPath().lastIndexOf("."),models.get(position).getmDownPath().length());
                int id=models.get(position).getmId();
                downloadDao.deleteModel(id);
                // An empty stored path falls back to the external storage root.
                String mName=prefs.getString("MODESTOREPATH", "");
                if(mName.equals("")){
                    mName= Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                // The local file name is the model name, then its id, then the extension. Name
                // "chair", id 12 and ".obj" give Models/chair12.obj under the base folder.
                File file = new File(mName+"/Models/", models.get(position).getmName()+models.get(position).getmId()+type);
                // Only a regular file is deleted; when no file is found, the record and the row
                // are still removed.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                models.remove(position);
                notifyDataSetChanged();
                alterDialog.dismiss();
            }
        });
        Button btnCancle=(Button)window.findViewById(R.id.btnN);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alterDialog.cancel();
            }
        });
    }



    /**
     * Updates the first model whose id matches and then stops; an unknown id changes nothing. A
     * progress of 100 marks the model complete, which switches its row to the completed layout on
     * the redraw.
     */
    public void updateProgress(int id,int progress){
        for (Model model:models){
            if (model.getmId()==id){
                if (progress==100){
                    model.setFinished(100);
                }else{
                    model.setFinished(progress);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class ModelDownloadViewHolder{
        TextView sizeView;
        TextView nameView;
        TextView deleteView;
        ImageView imageView;
        ProgressBar progressBar;
        Button stopButton;
        Button deleteButton;
    }
}
