/*
 * Binds each course in the list to a row showing its name, a watched-over-total progress string
 * and a rounded cover image. A row layout is inflated only when the list view passes in no
 * recycled view. Its child views are then looked up once, kept in a holder and stored as the
 * view's tag, so later calls only rebind data.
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
import com.obsanex.shinecloudapp.entity.Course;

import java.util.List;

/**
 * 我的课程列表适配器
 */
public class LearnCourseAdapter extends BaseAdapter {

    Activity activity;
    List<Course> courses;
    LayoutInflater inflater;

    public LearnCourseAdapter(Activity _activity, List<Course> _courses) {
        activity = _activity;
        courses = _courses;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot rather than the course.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CourseHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.adapter_learncourse,null);
            holder = new CourseHolder();
            holder.nameText = view.findViewById(R.id.tvLCName);
            holder.progressText = view.findViewById(R.id.tvLCProgress);
            holder.coverImage = view.findViewById(R.id.ivLCImg);
            view.setTag(holder);
        }
        // The holder is read from the tag on both paths: a fresh view has just had it set, and a
        // recycled one still carries the one set when it was inflated.
        holder = (CourseHolder) view.getTag();
        Course course = courses.get(i);
        holder.nameText.setText(course.getCourseLname());
        // For example, 3 seen of 10 total renders as "3/10".
        holder.progressText.setText(course.getCourseLseeNum()+"/"+course.getCourseLallNum());
        // The course's image path is appended to a fixed host. The image is cropped to fill the
        // view and given corners of radius 4.
        imageloader.ImageLoader.with(activity).load("https://course.example"+course.getCourseLimg()).apply(new imagerequest.ImageOptions()
                .transform(new imagetransform.CenterCropTransform(), new imagetransform.RoundedCornersTransform(4)))
                .into(holder.coverImage);
        return view;
    }

    class CourseHolder {

        TextView nameText;
        TextView progressText;
        ImageView coverImage;
    }
}
