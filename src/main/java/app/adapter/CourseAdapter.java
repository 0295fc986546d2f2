/*
 * Binds a list of courses to rows showing the course name, a cover image and a free-or-paid badge.
 * Each row's views are found once and kept in a holder in the view tag. They are then refilled
 * from the course at that position on every call to getView. The cover is fetched by the image
 * loader from a fixed host prefix joined with the course's image path, cropped to fill and given
 * rounded corners.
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

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;

import java.util.List;

/**
 * 课程列表的Adapter
 */
public class CourseAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<Course> courses;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it at 0.
     */
    int layoutMode;

    public CourseAdapter(Activity activity, List<Course> courses) {
        this.activity = activity;
        this.courses = courses;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * kind is stored as layoutMode, which getView tests against 1.
     */
    public CourseAdapter(Activity activity, List<Course> courses, int kind) {
        this.activity = activity;
        this.courses = courses;
        inflater = LayoutInflater.from(activity);
        layoutMode = kind;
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
            // Inflating with a null parent means the inflater does not apply layout parameters
            // from the row's root element.
            convertView = inflater.inflate(R.layout.adapter_course, null);

            CourseHolder courseHolder = new CourseHolder();
            courseHolder.titleView = (TextView) convertView.findViewById(R.id.tvCname);
            courseHolder.imageView = (ImageView) convertView.findViewById(R.id.ivCimg);
            courseHolder.chargeIcon = (ImageView) convertView.findViewById(R.id.ivIsChargeCourse);

            convertView.setTag(courseHolder);
        }
        // A new row gets its holder just above, and a recycled row came from this method and so
        // carries one too.
        final CourseHolder holder = (CourseHolder) convertView.getTag();

        Course course = courses.get(position);
        holder.titleView.setText(course.getcName());

        if (layoutMode == 1) {
            // Centre-crop runs before the corner rounding with radius 14, so the corners are cut
            // from the already cropped image.
            ImageLoader.with(activity)
                    .load("https://courses.example" + course.getcImg())
                    .apply(new ImageOptions()
                            .transform(new CenterCropTransform(), new RoundedCornersTransform(14))
                    )
                    .into(holder.imageView);
        } else {
            ImageLoader.with(activity)
                    .load("https://courses.example" + course.getcImg())
                    .apply(new ImageOptions()
                            .transform(new CenterCropTransform(), new RoundedCornersTransform(14))
                    )
                    .into(holder.imageView);
        }

        // A price of exactly "0" shows the free badge; any other string, including "0.00", shows
        // the paid badge.
        if(course.getcPrice().equals("0")){
            holder.chargeIcon.setImageResource(R.drawable.courseitemfree);
        }else{
            holder.chargeIcon.setImageResource(R.drawable.courseitemcharge);
        }

        return convertView;
    }

    class CourseHolder {
        TextView titleView;
        ImageView imageView;
        ImageView chargeIcon;
    }
}
