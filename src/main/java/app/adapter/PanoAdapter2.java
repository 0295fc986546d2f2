/*
 * Binds panorama entities to rows showing name, scene count, view count and a cover image. The
 * image is loaded through ImageLoader with a center crop and rounded corners. Row views are
 * recycled: the holder is built only when a row is first inflated and is read back from the tag on
 * every bind.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.PanoEntity;

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import imagerequest.ImageOptions;
import imageloader.ImageLoader;

import java.util.List;

/**
 * description：全景列表适配器
 *
 */
public class PanoAdapter2 extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    List<PanoEntity> panos;

    public PanoAdapter2(Activity activity, List<PanoEntity> panos) {
        this.panos = panos;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return panos.size();
    }

    @Override
    public Object getItem(int position) {
        return panos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 列表项的控件缓存
     */
    class PanoHolder {
        TextView nameView, viewCountView, sceneCountView;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_myhome_pano, null);
            PanoHolder holder = new PanoHolder();
            holder.nameView = convertView.findViewById(R.id.tvMYPname);
            holder.viewCountView = convertView.findViewById(R.id.tvMHPseeNum);
            holder.sceneCountView = convertView.findViewById(R.id.tvMHPScene);
            holder.imageView = convertView.findViewById(R.id.ivMHPimg);
            convertView.setTag(holder);
        }

        // Works for both new and recycled rows because every inflated row has its holder set as
        // the tag just above.
        PanoHolder holder = (PanoHolder) convertView.getTag();
        PanoEntity entity = panos.get(position);
        holder.nameView.setText(entity.getvName());
        holder.sceneCountView.setText("场景：" + entity.getSceneCount());
        ImageOptions options = (new ImageOptions()).transform(new CenterCropTransform(), new RoundedCornersTransform(4));
        // A new load starts on every bind, recycled rows included, using the same crop-then-round
        // options.
        ImageLoader.with(activity).load(entity.getvImg()).apply(options).into(holder.imageView);
        // The empty-string prefix passes text to setText; a bare int would be looked up as a
        // string resource id.
        holder.viewCountView.setText("" + entity.getVtourViewcount());
        return convertView;
    }
}
