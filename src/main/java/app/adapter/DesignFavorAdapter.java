/*
 * Binds favorited designs to rows with a title, a cover image and a selection marker. The public
 * editMode flag decides on each bind whether the marker area is shown. Each click on the marker
 * flips the entity's check flag, swaps the icon and reports the new state to
 * MyFavorActivity.updateSelectState so the activity can react.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.MyFavorActivity;
import com.obsanex.shinecloudapp.entity.DesignEntity;

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import imagerequest.ImageOptions;
import imageloader.ImageLoader;

import java.util.List;

public class DesignFavorAdapter extends BaseAdapter {
    Activity activity;
    List<DesignEntity> entities;
    LayoutInflater inflater;
    /**
     * Read on every bind, so changing it has no visible effect until the adapter redraws, for
     * example after notifyDataSetChanged.
     */
    public boolean editMode;


    public DesignFavorAdapter(Activity activity, List<DesignEntity> entities) {
        this.activity = activity;
        this.entities = entities;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_modelfavor, null);
            DesignFavorHolder holder = new DesignFavorHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvCCollectionname);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.ivCCollection);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.ivCSelect);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rlCSelect);
            convertView.setTag(holder);
        }
        final DesignFavorHolder holder = (DesignFavorHolder) convertView.getTag();
        final DesignEntity entity = entities.get(position);
        holder.titleView.setText(entity.getTitle());

        // Visibility is set in both branches because recycled rows keep their previous state.
        if (editMode){
            holder.selectLayout.setVisibility(View.VISIBLE);
        }else{
            holder.selectLayout.setVisibility(View.GONE);
        }
        // The icon is redrawn from the entity's stored check flag, so selections survive scrolling
        // and row reuse.
        if(entity.isCheck()){
            holder.selectIcon.setBackgroundResource(R.drawable.collectionselect);
        }else{
            holder.selectIcon.setBackgroundResource(R.drawable.colletionnoselect);
        }

        // A new listener is attached on each bind, replacing the one from the row's previous item.
        // It toggles the flag and the icon together, then passes the new state to the activity.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entities.get(position).isCheck()){
                    entities.get(position).setCheck(false);
                    holder.selectIcon.setBackgroundResource(R.drawable.colletionnoselect);
                }else{
                    entities.get(position).setCheck(true);
                    holder.selectIcon.setBackgroundResource(R.drawable.collectionselect);
                }
                MyFavorActivity.updateSelectState(entity.isCheck());
            }
        });
        // The image path is used as given, with no host prefix, and is then center-cropped and
        // rounded by 14.
        ImageLoader.with(activity).load(entity.getImgPath()).apply(new ImageOptions().transform(new CenterCropTransform(),
                new RoundedCornersTransform(14))).into(holder.coverImage);

        return convertView;
    }

    class DesignFavorHolder {
        TextView titleView;
        ImageView coverImage;
        ImageView selectIcon;
        RelativeLayout selectLayout;
    }
}
