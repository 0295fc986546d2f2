/*
 * Binds course orders to list rows showing name, time, price, order number and a cover image.
 * getView recycles rows through a holder kept in the view's tag, adds a ￥ prefix to the price and
 * a 订单号： label to the order number, and loads the cover through ImageLoader.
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

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import imagerequest.ImageOptions;
import imageloader.ImageLoader;

import java.util.List;

public class CourseOrderAdapter extends BaseAdapter {
    List<Course> courses;
    LayoutInflater inflater;
    Activity activity;

    public CourseOrderAdapter(Activity activity, List<Course> courses) {
        this.activity = activity;
        this.courses = courses;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and findViewById run only for new rows; recycled rows reuse the holder
        // attached here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_courseorder, null);
            CourseOrderHolder holder = new CourseOrderHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.ivCOImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvCOName);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tvCOMoney);
            holder.orderNumView = (TextView) convertView.findViewById(R.id.tvCOOrderNum);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvCOTime);
            convertView.setTag(holder);
        }
        CourseOrderHolder holder = (CourseOrderHolder) convertView.getTag();
        final Course course = courses.get(position);
        holder.nameView.setText(course.getCourseOname());
        holder.timeView.setText(course.getCourseOtime());
        holder.moneyView.setText("￥" + course.getCourseOmoney());
        holder.orderNumView.setText("订单号：" + course.getCourseOmark());
        // The course supplies only a path, which is appended to a fixed host prefix; a path such
        // as /img/a.jpg becomes that host followed by /img/a.jpg.
        String coverImgUrl = "https://ke.example" + course.getCourseOimg();
        // The image is center-cropped first and then given corners rounded by 4, so the rounding
        // applies to the cropped result.
        ImageLoader.with(activity).load(coverImgUrl).apply(new ImageOptions().transform(new CenterCropTransform(),
                new RoundedCornersTransform(4))).into(holder.coverImage);

        return convertView;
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

    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    class CourseOrderHolder {
        ImageView coverImage;
        TextView nameView;
        TextView moneyView;
        TextView orderNumView;
        TextView timeView;
    }

}
