/*
 * Lists collected articles with a title, up to three labels, an issue date and a rounded cover
 * image, plus a check image shown only when the public editMode flag is set. Each row reads its
 * Article by position. Toggling the check image flips the article's checked flag in the shared
 * list and reports the new state to StudyCollectionActivity. Because the flag lives on the
 * Article, the selection survives scrolling and row reuse, and the caller can read the list to
 * find the chosen articles.
 */
package app.adapter;

import android.app.Activity;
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
import com.obsanex.shinecloudapp.activity.StudyCollectionActivity;
import com.obsanex.shinecloudapp.entity.Article;

import java.util.List;

public class StudyCollectionAdapter2 extends BaseAdapter {
    Activity activity;
    List<Article> articles;
    LayoutInflater inflater;
    public boolean editMode;
    public StudyCollectionAdapter2(Activity activity, List<Article> articles){
        this.articles=articles;
        this.activity=activity;
        inflater=LayoutInflater.from(activity);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        StudyCollectionViewHolder viewHolder;
        if (view==null){
            view=inflater.inflate(R.layout.adapter_techarticle_collection,null);
            viewHolder=new StudyCollectionViewHolder();
            viewHolder.titleText=view.findViewById(R.id.tvSCTechTitle);
            viewHolder.label1Text=view.findViewById(R.id.tvSCTechLable1);
            viewHolder.label2Text=view.findViewById(R.id.tvSCTechLable2);
            viewHolder.label3Text=view.findViewById(R.id.tvSCTechLable3);
            viewHolder.timeText=view.findViewById(R.id.tvSCTechTime);
            viewHolder.articleImage=view.findViewById(R.id.ivSCTechArticle);
            viewHolder.checkImage=view.findViewById(R.id.cbSCTechArticle);
            view.setTag(viewHolder);
        }
        viewHolder=(StudyCollectionViewHolder)view.getTag();
        viewHolder.titleText.setText(articles.get(i).getaTitle());
        // Every branch sets the visibility of all three label views, so a reused row never keeps
        // labels from an earlier article; INVISIBLE rather than GONE keeps their space in the
        // layout.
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
        viewHolder.timeText.setText(AppDataUtils.formatDate(articles.get(i).getIssueTime()));
        // The image is first center-cropped to the view, then rounded with 14 passed as the
        // radius, in that order.
        ImageLoader.with(activity).load(articles.get(i).getaImg()).apply(new ImageOptions()
                .transform(new CenterCropTransform(),new RoundedCornersTransform(14))).into(viewHolder.articleImage);
        if (editMode){
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkImage.setVisibility(View.GONE);
        }
        // The background is reset from the data on every bind, matching the toggle in the listener
        // below.
        if (articles.get(i).isChecked()){
            viewHolder.checkImage.setBackgroundResource(R.drawable.collectionselect);
        }else {
            viewHolder.checkImage.setBackgroundResource(R.drawable.colletionnoselect);
        }
        // Copied into a final local so the anonymous listener can reach this row's holder.
        final StudyCollectionViewHolder finalViewHolder1 = viewHolder;
        viewHolder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the captured position i, so the listener must be replaced on each bind, as
                // it is, to stay tied to the article the row now shows.
                if (articles.get(i).isChecked()){
                    articles.get(i).setChecked(false);
                    finalViewHolder1.checkImage.setBackgroundResource(R.drawable.colletionnoselect);
                }else {
                    articles.get(i).setChecked(true);
                    finalViewHolder1.checkImage.setBackgroundResource(R.drawable.collectionselect);
                }
                // Reports the state after the toggle, so the activity sees true when an article
                // has just been selected.
                StudyCollectionActivity.updateArticleSelection(articles.get(i).isChecked());
            }
        });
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

    class StudyCollectionViewHolder{
        TextView titleText;
        TextView label1Text;
        TextView label2Text;
        TextView label3Text;
        TextView timeText;
        ImageView articleImage;
        ImageView checkImage;
    }
}
