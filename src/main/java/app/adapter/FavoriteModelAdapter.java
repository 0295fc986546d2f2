/*
 * Lists favorite NewModel items with a name and a rounded image, plus a per-row check area that
 * appears only while the public editMode flag is set. The checked state lives on each NewModel, so
 * it survives row recycling. Tapping the check area flips that state, swaps the icon in place and
 * reports the new state to CollectionActivity.updateDeleteButton. A change to editMode takes
 * effect only when rows are rebound, such as after notifyDataSetChanged.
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
import com.obsanex.shinecloudapp.activity.CollectionActivity;
import com.obsanex.shinecloudapp.entity.NewModel;

import imageloader.ImageLoader;
import imagerequest.ImageOptions;
import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;

import java.util.List;

public class FavoriteModelAdapter extends BaseAdapter {

    Activity activity;
    List<NewModel> models;
    LayoutInflater inflater;
    /**
     * Read on every getView; the owner sets it and then refreshes the list.
     */
    public boolean editMode;

    public FavoriteModelAdapter(Activity activity, List<NewModel> models) {
        this.activity = activity;
        this.models = models;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_modelfavor, null);
            FavoriteViewHolder newHolder = new FavoriteViewHolder();
            newHolder.nameView = (TextView) convertView.findViewById(R.id.tvCCollectionname);
            newHolder.imageView = (ImageView) convertView.findViewById(R.id.ivCCollection);
            newHolder.checkImage = (ImageView) convertView.findViewById(R.id.ivCSelect);
            newHolder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.rlCSelect);
            convertView.setTag(newHolder);
        }
        final FavoriteViewHolder holder = (FavoriteViewHolder) convertView.getTag();
        // Declared final so the click listener below can reach the model bound to this row.
        final NewModel model = models.get(position);
        holder.nameView.setText(model.getmName());
        if (editMode) {
            holder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }
        if (model.isCheck()) {
            holder.checkImage.setBackgroundResource(R.drawable.collectionselect);
        } else {
            holder.checkImage.setBackgroundResource(R.drawable.colletionnoselect);
        }
        // A new listener is set on every bind, so a recycled row always toggles the model it
        // currently shows, not the one it showed before.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isCheck()) {
                    model.setCheck(false);
                    holder.checkImage.setBackgroundResource(R.drawable.colletionnoselect);
                } else {
                    model.setCheck(true);
                    holder.checkImage.setBackgroundResource(R.drawable.collectionselect);
                }
                // Only the state of this one model is passed on; the activity decides what that
                // means for its delete button.
                CollectionActivity.updateDeleteButton(model.isCheck());
            }
        });
        // The image is center-cropped first, then given corners of radius 14.
        ImageLoader.with(activity).load(model.getmImg())
                .apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(14))).into(holder.imageView);
        return convertView;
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

    class FavoriteViewHolder {
        TextView nameView;
        ImageView checkImage;
        RelativeLayout checkLayout;
        ImageView imageView;
    }
}
