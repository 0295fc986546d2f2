/*
 * Backs a list of course lessons where each row shows a numbered title and, for trial lessons, a
 * trial label. Rows are recycled through a holder stored in the view tag. One row, chosen by
 * setSelectedIndex, is drawn in a highlight colour and the rest in white.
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

public class CbCatalogAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<Course> courses;

    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until a
     * caller sets another index.
     */
    private int selectedIndex;

    public CbCatalogAdapter(Activity activity, List<Course> courses) {
        this.activity = activity;
        this.courses = courses;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Only stores the index and does not notify the list, so the new highlight appears on the next
     * redraw, for example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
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
        CbCatalogHolder cbCatalogHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_cb_catalog, null);

            cbCatalogHolder = new CbCatalogHolder();
            cbCatalogHolder.titleView = (TextView) convertView.findViewById(R.id.tvCBTitle);
            cbCatalogHolder.tryView = (TextView) convertView.findViewById(R.id.tvCBTry);

            // The holder kept in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(cbCatalogHolder);
        }
        cbCatalogHolder = (CbCatalogHolder) convertView.getTag();

        Course course = courses.get(position);
        // Numbering is one-based: position 0 with title "Intro" shows "1.Intro".
        cbCatalogHolder.titleView.setText((position + 1) + "." + course.getCourseCTitle());

        if (selectedIndex == position) {
            // The colour is set on both branches because a recycled row may still carry the
            // highlight of the row it showed before.
            cbCatalogHolder.titleView.setTextColor(activity.getResources().getColor(R.color.rightorange));
        } else {
            cbCatalogHolder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
        }

        // Only the exact string "1" shows the trial label; any other value hides it with GONE, so
        // it takes no space.
        if (course.getCourseCIsTry().equals("1")) {
            cbCatalogHolder.tryView.setVisibility(View.VISIBLE);
        } else {
            cbCatalogHolder.tryView.setVisibility(View.GONE);
        }

        return convertView;
    }


    class CbCatalogHolder {
        TextView titleView;
        TextView tryView;
    }
}
