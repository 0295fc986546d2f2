/*
 * Binds collected courses to rows that reuse the favorites layout, each with a name, a cover image
 * and a selection marker. The public editMode flag decides on each bind whether the marker area
 * shows. A click on the marker flips the course's check flag, swaps the icon and reports the new
 * value to StudyCollectionActivity.updateCourseSelection.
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
import com.obsanex.shinecloudapp.activity.StudyCollectionActivity;
import com.obsanex.shinecloudapp.entity.Course;

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import imagerequest.ImageOptions;
import imageloader.ImageLoader;

import java.util.List;

public class StudyCollectionAdapter extends  BaseAdapter {
    Activity activity;
    List<Course> courses;
    LayoutInflater inflater;
    /**
     * Read on every bind, so a change shows only after the list is redrawn.
     */
    public boolean editMode;


    public StudyCollectionAdapter(Activity activity, List<Course> courses) {
        this.activity = activity;
        this.courses = courses;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Shares adapter_modelfavor with DesignFavorAdapter, so both look up the same view
            // ids.
            convertView = inflater.inflate(R.layout.adapter_modelfavor, null);
            CollectionItemHolder holder = new CollectionItemHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvCCollectionname);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.ivCCollection);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.ivCSelect);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rlCSelect);
            convertView.setTag(holder);
        }
        final CollectionItemHolder holder = (CollectionItemHolder) convertView.getTag();
        final Course course = courses.get(position);
        holder.nameView.setText(course.getcName());
        // Both visibility branches are needed because recycled rows keep their last setting.
        if (editMode){
            holder.selectLayout.setVisibility(View.VISIBLE);
        }else{
            holder.selectLayout.setVisibility(View.GONE);
        }
        // The marker is redrawn from the course's own flag, which therefore holds the selection
        // across scrolling.
        if(course.isCheck()){
            holder.selectIcon.setBackgroundResource(R.drawable.collectionselect);
        }else{
            holder.selectIcon.setBackgroundResource(R.drawable.colletionnoselect);
        }

        // The listener captures this bind's course and holder and is replaced when the row is
        // rebound to another course.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(course.isCheck()){
                    course.setCheck(false);
                    holder.selectIcon.setBackgroundResource(R.drawable.colletionnoselect);
                }else{
                    course.setCheck(true);
                    holder.selectIcon.setBackgroundResource(R.drawable.collectionselect);
                }
                StudyCollectionActivity.updateCourseSelection(course.isCheck());
            }
        });
        // The course image path is relative and gets a fixed host prefix before loading. The image
        // is then center-cropped and rounded by 14.
        String imgPath = "https://ke.example" + course.getcImg();
        ImageLoader.with(activity).load(imgPath).apply(new ImageOptions().transform(new CenterCropTransform(),
                new RoundedCornersTransform(14))).into(holder.coverImage);

        return convertView;
    }

    /**
     * Caches the four child views looked up when the row was inflated.
     */
    class CollectionItemHolder {
        TextView nameView;
        ImageView coverImage;
        ImageView selectIcon;
        RelativeLayout selectLayout;
    }
}
