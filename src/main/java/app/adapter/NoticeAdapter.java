package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.ChargeSelect1Activity;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;

import app.util.AppDataUtils;

import java.util.List;

/**
 * description：未读消息Adapter
 *
 */
public class NoticeAdapter extends BaseAdapter {
    List<UserMsgEntity> notices;
    Activity activity;
    LayoutInflater inflater;

    public NoticeAdapter(Activity activity, List<UserMsgEntity> notices) {
        this.activity = activity;
        this.notices = notices;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 列表项的控件缓存
     */
    class NoticeHolder {
        ImageView imageView;
        TextView statusView, timeView, progressView;
        RelativeLayout bgLayout, innerLayout;
    }

    /**
     * 让文本中的URL链接无下划线
     */
    private class NoUnderlineUrlSpan extends URLSpan {
        public NoUnderlineUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Replaces each URLSpan already in the text with a NoUnderlineUrlSpan over the same range and
     * URL. Plain text gains no links here. Text with no spans is set back unchanged.
     */
    private void linkifyUrls(TextView text) {
        Spannable spannable = new SpannableString(text.getText());
        URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : urls) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            spannable.setSpan(new NoUnderlineUrlSpan(urlSpan.getURL()), start, end, 0);
        }
        text.setText(spannable);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Placeholder. It is replaced by the tagged holder right after, so recycled rows keep
        // their original holder.
        NoticeHolder holder = new NoticeHolder();

        final UserMsgEntity noticeEntity = notices.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_noreadmsg, null);
            holder.imageView = convertView.findViewById(R.id.iv_nomsg_img);
            holder.bgLayout = convertView.findViewById(R.id.rlBg);
            holder.innerLayout = convertView.findViewById(R.id.rlxxx);
            holder.statusView = convertView.findViewById(R.id.tv_nomsg_status);
            holder.timeView = convertView.findViewById(R.id.tv_nomsg_time);
            holder.progressView = convertView.findViewById(R.id.tv_nomsg_progress);

            convertView.setTag(holder);
        }

        holder = (NoticeHolder) convertView.getTag();

        // Rows alternate: even positions get the framed background, odd ones plain white, each
        // with a matching inner frame.
        if (position % 2 == 0) {
            holder.bgLayout.setBackgroundResource(R.drawable.shape_noreadmsg_frame);
            holder.innerLayout.setBackgroundResource(R.drawable.shape_noreadimg2_frame);
        } else {
            holder.bgLayout.setBackgroundColor(0xffffffff);
            holder.innerLayout.setBackgroundResource(R.drawable.shape_noreadimg1_frame);
        }
        // Types missing from informTitleMap fall back to 其他类型 and a default icon. A type present
        // there must also be in informIconMap, since that value is unboxed for setImageResource.
        // getType() must be non-null.
        if (AppDataUtils.informTitleMap.get(noticeEntity.getType()) == null) {
            holder.statusView.setText("其他类型");
            holder.imageView.setImageResource(R.drawable.modelcheck);
        } else {
            holder.statusView.setText(AppDataUtils.informTitleMap.get(noticeEntity.getType()));
            holder.imageView.setImageResource(AppDataUtils.informIconMap.get(noticeEntity.getType()));
        }
        holder.timeView.setText(noticeEntity.getCreateTime());
        holder.timeView.setMovementMethod(LinkMovementMethod.getInstance());
        // msgType 1 is shown as plain text. Any other msgType is parsed as HTML, which is where
        // URL spans come from.
        if (noticeEntity.getMsgType() == 1) {
            holder.progressView.setText(noticeEntity.getContent());
        } else {
            holder.progressView.setText(Html.fromHtml(noticeEntity.getContent()));
        }
        //除了余额不足，其他类型都连接点击
        if (!noticeEntity.getType().equals("INFORM_BALANCE_NOTENOUGH")) {
            // Every type except balance-not-enough gets grey link colour and underline-free links.
            holder.progressView.setLinkTextColor(activity.getResources().getColor(R.color.color666));
            linkifyUrls(holder.progressView);
        } else {
            // A balance-not-enough notice opens the charge screen with chargeType 0 when its text
            // is tapped.
            holder.progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ChargeSelect1Activity.class);
                    intent.putExtra("chargeType", 0);
                    activity.startActivity(intent);
                }
            });
        }

        return convertView;
    }
}
