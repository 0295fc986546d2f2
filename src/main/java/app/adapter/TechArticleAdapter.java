/*
 * Shows articles as rows with an HTML-rendered title, up to three labels, a formatted issue date
 * and a rounded, center-cropped cover image loaded by ImageLoader. Rows are recycled through a
 * holder kept as the view tag. Every field of the holder is rewritten on each bind, so no data
 * carries over from the previous article. There is no edit mode or selection state.
 */
package app.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import imageloader.ImageLoader;
import imagerequest.ImageOptions;
import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import app.util.AppDataUtils;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Article;

import java.util.List;

public class TechArticleAdapter extends BaseAdapter {
    Activity activity;
    List<Article> articles;
    LayoutInflater inflater;
    public TechArticleAdapter(Activity activity,List<Article> articles){
        this.articles=articles;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TechArticleViewHolder viewHolder;
        if (view==null){
            view=inflater.inflate(R.layout.adapter_techarticle,null);
            viewHolder=new TechArticleViewHolder();
            viewHolder.titleText=view.findViewById(R.id.tvTechTitle);
            viewHolder.label1Text=view.findViewById(R.id.tvTechLable1);
            viewHolder.label2Text=view.findViewById(R.id.tvTechLable2);
            viewHolder.label3Text=view.findViewById(R.id.tvTechLable3);
            viewHolder.timeText=view.findViewById(R.id.tvTechTime);
            viewHolder.articleImage=view.findViewById(R.id.ivTechArticle);
            view.setTag(viewHolder);
        }
        viewHolder=(TechArticleViewHolder)view.getTag();
        // The title goes through Html.fromHtml, so tags and entities in it are rendered rather
        // than shown as text.
        viewHolder.titleText.setText(Html.fromHtml(articles.get(i).getaTitle()));
        // The label list must be non-null, and its size chooses how many of the three label slots
        // are visible. For example, one label shows slot 1 and hides slots 2 and 3 while keeping
        // their space.
        if (articles.get(i).getLabelList().size()==0){
            viewHolder.label1Text.setVisibility(View.INVISIBLE);
            viewHolder.label2Text.setVisibility(View.INVISIBLE);
            viewHolder.label3Text.setVisibility(View.INVISIBLE);
        }else if (articles.get(i).getLabelList().size()==1){
            viewHolder.label1Text.setVisibility(View.VISIBLE);
            viewHolder.label1Text.setText(articles.get(i).getLabelList().get(0));
            viewHolder.label2Text.setVisibility(View.INVISIBLE);
            viewHolder.label3Text.setVisibility(View.INVISIBLE);
        }else if (articles.get(i).getLabelList().size()==2){
            viewHolder.label1Text.setVisibility(View.VISIBLE);
            viewHolder.label1Text.setText(articles.get(i).getLabelList().get(0));
            viewHolder.label2Text.setVisibility(View.VISIBLE);
            viewHolder.label2Text.setText(articles.get(i).getLabelList().get(1));
            viewHolder.label3Text.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.label1Text.setVisibility(View.VISIBLE);
            viewHolder.label1Text.setText(articles.get(i).getLabelList().get(0));
            viewHolder.label2Text.setVisibility(View.VISIBLE);
            viewHolder.label2Text.setText(articles.get(i).getLabelList().get(1));
            viewHolder.label3Text.setVisibility(View.VISIBLE);
            viewHolder.label3Text.setText(articles.get(i).getLabelList().get(2));
        }
        // The issue time is formatted as a date through AppDataUtils.
        viewHolder.timeText.setText(AppDataUtils.formatDate(articles.get(i).getIssueTime()));
        // A load starts on every bind, so a recycled image view is pointed at the new article's
        // cover; the corners are rounded after the center crop, with 14 passed as the radius.
        ImageLoader.with(activity).load(articles.get(i).getaImg()).apply(new ImageOptions()
                .transform(new CenterCropTransform(),new RoundedCornersTransform(14))).into(viewHolder.articleImage);
        return view;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class TechArticleViewHolder{
        TextView titleText;
        TextView label1Text;
        TextView label2Text;
        TextView label3Text;
        TextView timeText;
        ImageView articleImage;
    }
}
