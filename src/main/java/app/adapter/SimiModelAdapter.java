/*
 * Shows a list of models, each with a name and an image sized to half the screen width. Rows reuse
 * their views through a holder in the view tag. Each image request carries the target width so the
 * server returns a fill-cropped copy instead of the full file, which the loader then centre-crops
 * and rounds.
 */
package app.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import imageloader.ImageLoader;
import imagerequest.ImageOptions;
import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.NewModel;

import java.util.List;

public class SimiModelAdapter extends BaseAdapter {
    List<NewModel> models;
    Activity activity;
    LayoutInflater inflater;

    public SimiModelAdapter(Activity activity, List<NewModel> models) {
        this.models = models;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimiModelHolder simiModelHolder;
        // Only a new row looks up its views; recycled rows take the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_simi_model, null);

            simiModelHolder = new SimiModelHolder();
            simiModelHolder.nameView = (TextView) convertView.findViewById(R.id.tvSMname);
            simiModelHolder.imageView = (ImageView) convertView.findViewById(R.id.ivSMimg);
            convertView.setTag(simiModelHolder);
        } else {
            simiModelHolder = (SimiModelHolder) convertView.getTag();
        }
        NewModel model = models.get(position);
        simiModelHolder.nameView.setText(model.getmName());

        //获取屏幕尺寸
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The width is in pixels and is read on every bind: a 1080-pixel-wide display gives 540,
        // so the URL ends in "w_540".
        int width = display.getWidth() / 2;

        // The resize parameters are appended after "?", so getmImg must return a path without its
        // own query string.
        ImageLoader.with(activity)
                .load(model.getmImg() + "?x-oss-process=image/resize,m_fill,w_" + width)
                .apply(new ImageOptions()
                        .transform(new CenterCropTransform(), new RoundedCornersTransform(14))
                )
                .into(simiModelHolder.imageView);
        return convertView;
    }

    class SimiModelHolder {
        TextView nameView;
        ImageView imageView;
    }
}
