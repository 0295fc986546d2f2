/*
 * Shows a list of Article items in a RecyclerView. The item at index 3 gets a separate layout and
 * is left unbound, while every other row shows a title, HTML content, a formatted issue time and a
 * cropped, rounded image. getItemViewType picks view type 1 for index 3 and 2 for all others,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the views. Each
 * created row view uses the adapter itself as its click listener. onClick maps the view back to
 * its adapter position through the attached RecyclerView and hands the Article at that position to
 * the registered OnArticleClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Article;

import app.util.AppDataUtils;
import imageloader.ImageLoader;
import imagerequest.ImageOptions;
import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;

import java.util.List;

public class ArticleRecyclerAdapter extends RecyclerView.Adapter<ArticleRecyclerAdapter.ArticleViewHolder> implements View.OnClickListener {
    Activity activity;
    List<Article> articles;
    LayoutInflater inflater;
    RecyclerView recyclerView;
    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnArticleClickListener listener;

    public ArticleRecyclerAdapter(Activity activity, List<Article> articles) {
        this.activity = activity;
        this.articles = articles;
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that onClick can turn a clicked view into a position;
        // onDetachedFromRecyclerView sets it back to null.
        this.recyclerView=recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView=null;
    }

    @Override
    public void onClick(View v) {
        // Relies on the RecyclerView kept in onAttachedToRecyclerView. NO_POSITION comes back when
        // the view is no longer tied to an adapter position, for example during a removal, and
        // such clicks are ignored. The index-3 row reaches the listener like any other row.
        int position=recyclerView.getChildAdapterPosition(v);
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(recyclerView, v, position,articles.get(position));
        }

    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // position 3 uses the "more" layout and is not bound
        if (position!=3){
            // Content is parsed as HTML so its markup shows as styled text rather than raw tags.
            holder.contentView.setText(Html.fromHtml(articles.get(position).getaContent()));
            holder.titleView.setText(articles.get(position).getaTitle());
            holder.timeView.setText(AppDataUtils.formatDate(articles.get(position).getIssueTime()));
            // The image is first center-cropped to the view and then given rounded corners of
            // radius 7, in that order.
            ImageLoader.with(activity).load(articles.get(position).getaImg())
                    .apply(new ImageOptions().transform(new CenterCropTransform(), new RoundedCornersTransform(7))).into(holder.imageView);
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        // viewType 1 comes from getItemViewType only for position 3.
        if (viewType == 1) {
            convertView = inflater.inflate(R.layout.adapter_archarticlemore, null);
        } else {
            convertView = inflater.inflate(R.layout.adapter_archarticle, null);
        }
        // One shared listener serves all rows; onClick works out which item was hit.
        convertView.setOnClickListener(this);
        return new ArticleViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 3) {
            return 1;
        }
        return 2;
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView authorView;
        TextView timeView;
        ImageView imageView;
        ImageView headView;

        /**
         * authorView and headView are looked up here, but onBindViewHolder never sets them.
         */
        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.articleTitle);
            timeView = (TextView) itemView.findViewById(R.id.articleTime);
            contentView = (TextView) itemView.findViewById(R.id.articleContent);
            authorView = (TextView) itemView.findViewById(R.id.articleName);
            imageView = (ImageView) itemView.findViewById(R.id.articleImg);
            headView = (ImageView) itemView.findViewById(R.id.articleHead);
        }
    }

    public interface OnArticleClickListener{
        void onItemClick(RecyclerView parent, View view, int position, Article article);
    }

    public void setOnArticleClickListener(OnArticleClickListener listener) {
        this.listener = listener;
    }
}
