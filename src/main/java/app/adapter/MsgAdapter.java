/*
 * Binds message entities to rows showing time and title. Each message's image is loaded into its
 * row with a center crop followed by rounded corners.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.Msg;

import imagetransform.CenterCropTransform;
import imagetransform.RoundedCornersTransform;
import imagerequest.ImageOptions;
import imageloader.ImageLoader;

import java.util.List;

/**
 * description：消息列表适配器
 *
 */

public class MsgAdapter extends BaseAdapter {

    List<Msg> messages;
    /**
     * Holds only the message bound by the most recent getView call, and each call overwrites it.
     */
    Msg currentMsg;
    Activity activity;
    LayoutInflater inflater;

    public MsgAdapter(Activity activity, List<Msg> messages) {
        this.activity = activity;
        this.messages = messages;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 列表项的控件缓存
     */
    class MsgHolder {
        TextView timeView, titleView;
        ImageView imageView;
    }

    /**
     * The TargetApi annotation only tells lint to check this method against API level M; it
     * changes nothing at runtime.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View getView(int position, View convertView, ViewGroup parent) {
        currentMsg = messages.get(position);
        // Each call inflates a new row without consulting convertView, so the holder set as the
        // tag is built fresh every time.
        MsgHolder holder = new MsgHolder();
        View view = inflater.inflate(R.layout.adapter_msg, null);
        holder.timeView = view.findViewById(R.id.tvMsgTime);
        holder.titleView = view.findViewById(R.id.tvMsgTitle);
        holder.imageView = view.findViewById(R.id.ivMsgImg);
        view.setTag(holder);
        holder.timeView.setText(currentMsg.getTime());
        holder.titleView.setText(currentMsg.getTitle());

        // The transforms run in order: first a crop to fill the view, then corners rounded with a
        // radius argument of 4.
        ImageOptions options = new ImageOptions().transform(new CenterCropTransform(),
                new RoundedCornersTransform(4));
        ImageLoader.with(activity).load(currentMsg.getImg()).apply(options).into(holder.imageView);
        return view;
    }

}
