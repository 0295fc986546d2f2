/*
 * Fills lesson rows for a course catalogue with a title, a duration and a trial label, reusing row
 * views through a holder in the view tag. Titles without a colon get a "课时" prefix and a one-based
 * lesson number. The duration string is read as seconds and turned into clock-style text by
 * formatDuration. That method writes the hours part itself and hands the rest to appendTimeParts.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Course;

import java.util.List;

public class CourseCatalogAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<Course> courses;

    public CourseCatalogAdapter(Activity activity, List<Course> courses) {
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
            convertView = inflater.inflate(R.layout.adapter_course_catalog, null);

            CourseCatalogHolder courseCatalogHolder = new CourseCatalogHolder();
            courseCatalogHolder.titleView = (TextView) convertView.findViewById(R.id.tvCatalogTitle);
            courseCatalogHolder.timeView = (TextView) convertView.findViewById(R.id.tvCatalogTime);
            courseCatalogHolder.tryView = (TextView) convertView.findViewById(R.id.tvCatalogTry);

            convertView.setTag(courseCatalogHolder);
        }
        CourseCatalogHolder catalogHolder = (CourseCatalogHolder) convertView.getTag();

        Course course = courses.get(position);

        // Both the ASCII colon and the full-width colon count, so titles that already carry their
        // own label are shown unchanged.
        if (course.getCourseCTitle().contains(":") || course.getCourseCTitle().contains("：")) {
            catalogHolder.titleView.setText(course.getCourseCTitle());
        } else {
            // Example: position 2 with title "Intro" becomes "课时3：Intro".
            catalogHolder.titleView.setText("课时" + (position + 1) + "：" + course.getCourseCTitle());
        }

        catalogHolder.timeView.setText(course.getCourseCTime());
        // The time string must parse as a number. The cast to long drops any fraction, so "90.7"
        // becomes 90 and shows as "01:30".
        catalogHolder.timeView.setText(formatDuration((long)Double.parseDouble(course.getCourseCTime())));

        // Only "1" shows the trial label; anything else hides it with GONE.
        if (course.getCourseCIsTry().equals("1")) {
            catalogHolder.tryView.setVisibility(View.VISIBLE);
        } else {
            catalogHolder.tryView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class CourseCatalogHolder {
        TextView titleView;
        TextView timeView;
        TextView tryView;
    }
    /**
     * Appends the two remaining fields, each padded to two digits: second is the value passed in,
     * and sec is the leftover seconds, the remainder modulo 3600 and then modulo 60.
     */
    private static void appendTimeParts(long remainder, int second, StringBuffer time) {
        //余下为秒
        int sec = (int) (remainder % 3600 % 60);
        time.append(second < 10 ? "0" + second + ":" : "" + second + ":");

        time.append(sec < 10 ? "0" + sec : "" + sec);

    }
    public static String formatDuration(long duration) {
        StringBuffer time = new StringBuffer();


        // Example: 3725 gives hour 1, then 3725 % 3600 / 60 = 2 and 125 % 60 = 5, so "01:02:05".
        // An input of 125 skips the hour and gives "02:05". Hours of 100 or more are printed in
        // full without padding.
        if (duration >= 3600) {
            int hour = (int) (duration / 3600);
            time.append(hour < 10 ? "0" + hour + ":" : "" + hour + ":");
            int second = (int) (duration % 3600 / 60);
            appendTimeParts(duration, second, time);
        } else {
            int second = (int) (duration % 3600 / 60);
            appendTimeParts(duration, second, time);
        }

        return time.toString();
    }

}
