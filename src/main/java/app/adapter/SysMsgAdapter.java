/*
 * Renders system messages with a type title and icon, a time, HTML content and a selection
 * checkbox for edit mode. Titles and icons come from AppDataUtils maps keyed by message type. For
 * balance-shortfall and coupon messages, tapping the content opens a charge or coupon screen; all
 * other types keep their HTML links but lose the underline. The checked state lives on each
 * message entity, and every toggle is reported to MsgActivity.resetSysSelection with the new
 * state.
 */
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppDataUtils;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.ChitActivity;
import com.obsanex.shinecloudapp.activity.DowndotChargeActivity;
import com.obsanex.shinecloudapp.activity.MsgActivity;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;

import java.util.List;

public class SysMsgAdapter extends BaseAdapter {
    List<UserMsgEntity> messages;
    Activity activity;
    LayoutInflater inflater;

    /**
     * Read only in getView, so the checkboxes appear or disappear on the next redraw after this
     * changes.
     */
    public boolean editMode;

    public SysMsgAdapter(Activity activity, List<UserMsgEntity> messages) {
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
     * Copies the text into a SpannableString and swaps each URLSpan for a NoUnderlineUrlSpan over
     * the same range with the same URL. Links keep working but draw without an underline. It must
     * run after the HTML text is set, because it rebuilds from the current text.
     */
    private void makeLinksUnderlineFree(TextView textView) {
        Spannable spannable = new SpannableString(textView.getText());
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new NoUnderlineUrlSpan(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // This fresh holder is filled and stored only when a row is inflated; the holder used
        // below always comes from the view tag.
        SysMsgHolder holder = new SysMsgHolder();
        final UserMsgEntity message = messages.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_sysmsg, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_sysmsg_img);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rlxxx1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkboxSM);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_sysmsg_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_sysmsg_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_sysmsg_progress);
            convertView.setTag(holder);
        }

        final SysMsgHolder holder2 = (SysMsgHolder) convertView.getTag();

        // Types with no title entry fall back to "其他类型" and a default icon. A type that has a
        // title must also have an entry in informIconMap, since that value is passed to
        // setImageResource as an int.
        if (AppDataUtils.informTitleMap.get(message.getType()) == null) {
            holder2.statusView.setText("其他类型");
            holder2.iconView.setImageResource(R.drawable.modelcheck);
        } else {
            holder2.statusView.setText(AppDataUtils.informTitleMap.get(message.getType()));
            holder2.iconView.setImageResource(AppDataUtils.informIconMap.get(message.getType()));
        }

        holder2.timeView.setText(message.getCreateTime());

        // LinkMovementMethod lets taps on the HTML links open them; without it the link spans
        // would not respond to taps.
        holder2.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        holder2.contentView.setText(Html.fromHtml(message.getContent()));

        if (!message.getType().equals("INFORM_BALANCE_NOTENOUGH") && !message.getType().equals("INFORM_MODEL_COUPON_DOWN")) {
            holder2.contentView.setLinkTextColor(activity.getResources().getColor(R.color.color666));
            makeLinksUnderlineFree(holder2.contentView);
            // Clearing the listener matters because a recycled row may still hold the tap handler
            // of a balance or coupon message.
            holder2.contentView.setOnClickListener(null);
        } else {
            holder2.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getType().equals("INFORM_BALANCE_NOTENOUGH")) {
                        Intent intent = new Intent(activity, DowndotChargeActivity.class);//模型余额不足
                        intent.putExtra("chargeType", 0);
                        activity.startActivity(intent);
                    } else if (message.getType().equals("INFORM_MODEL_COUPON_DOWN")) {
                        Intent intent = new Intent(activity, ChitActivity.class);//下载卡券
                        activity.startActivity(intent);
                    }
                }
            });
        }

        if (editMode) {
            holder2.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder2.checkBox.setVisibility(View.GONE);
        }
        // The checked state and the background both follow the entity flag, so a recycled row
        // shows this message's state, not the previous one's.
        holder2.checkBox.setChecked(message.isCheck());

        if (message.isCheck()) {
            holder2.checkBox.setBackgroundResource(R.drawable.select);
        } else {
            holder2.checkBox.setBackgroundResource(R.drawable.noselect);
        }

        holder2.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag on the message itself, so the choice survives scrolling, then
                // reports the new state.
                if (message.isCheck()) {
                    message.setCheck(false);
                    holder2.checkBox.setBackgroundResource(R.drawable.noselect);
                } else {
                    message.setCheck(true);
                    holder2.checkBox.setBackgroundResource(R.drawable.select);
                }
                MsgActivity.resetSysSelection(message.isCheck());
            }
        });

        return convertView;
    }

    private class NoUnderlineUrlSpan extends URLSpan {

        public NoUnderlineUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            // The parent sets the link colour and underline first; turning the underline off
            // afterwards keeps the colour.
            paint.setUnderlineText(false);
        }


    }

    class SysMsgHolder {
        RelativeLayout container;
        CheckBox checkBox;
        ImageView iconView;
        TextView statusView;
        TextView timeView;
        TextView contentView;
    }
}
