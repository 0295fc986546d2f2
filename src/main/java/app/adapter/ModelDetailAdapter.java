/*
 * Feeds image URLs, with a parallel list of flags, into image rows sized to the screen width. The
 * flag at the same index decides the panorama marker: "noVr" hides it and any other value shows
 * it. Recycled rows skip inflation but still look up both image views on every call.
 */
package app.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obsanex.shinecloudapp.R;

import java.util.List;

public class ModelDetailAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Both lists are read with the same index, so panoFlags needs at least as many entries as
     * imageUrls.
     */
    List<String> imageUrls,panoFlags;

    public ModelDetailAdapter(Activity _activity, List<String> _imageUrls,List<String> _panoFlags) {
        activity = _activity;
        imageUrls = _imageUrls;
        panoFlags = _panoFlags;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_modeldetail, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.ivModeDetail);
        ImageView typeImageView = view.findViewById(R.id.panoImg);
        if(panoFlags.get(i).equals("noVr")){
            typeImageView.setVisibility(View.GONE);
        } else {
            typeImageView.setVisibility(View.VISIBLE);
        }
        //获取显示的像素宽度
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // The display width is added as a resize query. On a 1080-pixel-wide screen the URL gains
        // "?x-oss-process=image/resize,w_1080".
        imageloader.ImageLoader.with(activity).load(imageUrls.get(i)+"?x-oss-process=image/resize,w_"+width).into(imageView);

        return view;
    }

}
