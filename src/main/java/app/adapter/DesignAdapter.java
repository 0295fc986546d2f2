/*
 * Feeds design entries into a RecyclerView, each card showing a title, tags and a resized image.
 * The adapter itself is the click listener of every item view. It keeps the RecyclerView it is
 * attached to, maps a clicked view back to its adapter position, and passes the position and entry
 * to the listener set with setOnItemClickListener. Clicks therefore only resolve while the adapter
 * is attached.
 */
package app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imageloader.ImageLoader;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.DesignEntity;

import java.util.List;

public class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignHolder> implements View.OnClickListener {
    List<DesignEntity> designs;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; onClick needs it to turn a view into
     * a position.
     */
    RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    public DesignAdapter(Activity activity, List<DesignEntity> designs) {
        this.activity = activity;
        this.designs = designs;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // NO_POSITION comes back for a view whose position is not currently known, such as one
        // being removed, so such clicks are dropped. With no listener set, clicks do nothing.
        if (itemClickListener != null && position != RecyclerView.NO_POSITION)
            itemClickListener.onItemClick(recyclerView, v, position, designs.get(position));
    }

    @Override
    public void onBindViewHolder(final DesignHolder holder, int position) {
        holder.nameView.setText(designs.get(position).getTitle());
        holder.tagsView.setText(designs.get(position).getTags());
        // New layout params are set on each bind so the image spans the card's width and takes its
        // height from the loaded picture.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        holder.imageView.setLayoutParams(layoutParams);
        // The query suffix asks the image host for a copy resized to width 200 instead of the
        // full-size file.
        ImageLoader.with(activity).load(designs.get(position).getImgPath() + "?x-oss-process=image/resize,mfit,w_200").into(holder.imageView);

    }

    @Override
    public DesignAdapter.DesignHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.adapter_design, null);
        // One listener, this adapter, serves every item view and works out which item was tapped
        // from the view itself, so no per-position listener is needed.
        itemView.setOnClickListener(this);
        return new DesignHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return designs.size();
    }

    class DesignHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView tagsView;
        ImageView imageView;

        public DesignHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvDName);
            tagsView = (TextView) itemView.findViewById(R.id.tvDType);
            imageView = (ImageView) itemView.findViewById(R.id.ivDimg);
        }
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        // itemView 的点击事件
        void onItemClick(RecyclerView parent, View itemView, int position, DesignEntity data);
    }
}
