/*
 * Lists ModelFile entries by file name, one text view per row, and reuses recycled rows through a
 * holder kept in the view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ModelFile;

import java.util.List;

public class ModelFileAdapter extends BaseAdapter {
    Activity activity;
    List<ModelFile> files;
    LayoutInflater inflater;
    public ModelFileAdapter(Activity activity,List<ModelFile> files){
        this.files=files;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // Only a newly inflated row gets a new holder. A recycled row already carries one as its
        // tag, and the line after this block reads it in both cases.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.adapter_modelfile,null);
            holder=new FileViewHolder();
            holder.fileNameView=(TextView)convertView.findViewById(R.id.tvCFileName);
            convertView.setTag(holder);
        }
        holder=(FileViewHolder)convertView.getTag();
        holder.fileNameView.setText(files.get(position).getFileName());
        return convertView;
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
        // Ids are list positions, not tied to the files themselves.
        return position;
    }

    public void setSelection(int position) {
    }

    class FileViewHolder{
        TextView fileNameView;
    }
}
