/*
 * Shows feedback messages with their reply, a type label and icon, and a selection checkbox that
 * appears only in edit mode. The caller sets the public editMode flag and refreshes the list, and
 * getView then shows or hides the checkbox on each row. Clicking a checkbox toggles the check flag
 * on the message object itself, updates the checkbox background and reports the new state to
 * MsgActivity. Selection therefore lives in the list data rather than in the views.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppDataUtils;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.MsgActivity;
import com.obsanex.shinecloudapp.entity.UserMsgEntity;

import java.util.List;

public class FeedbackMsgAdapter extends BaseAdapter{
    Activity activity;
    LayoutInflater inflater;
    List<UserMsgEntity> messages;
    /**
     * Read on every bind, so a change takes effect only after the list is redrawn.
     */
    public boolean editMode;

    public FeedbackMsgAdapter(Activity activity, List<UserMsgEntity> messages){
        this.activity=activity;
        this.messages=messages;
        inflater=LayoutInflater.from(activity);
    }
    @Override
    @TargetApi(23)
    public View getView(int i, View view, ViewGroup viewGroup) {
        final UserMsgEntity message=messages.get(i);
        // Used only when no recycled view is passed; for a recycled row the holder comes from the
        // tag below.
        FeedbackMsgViewHolder newHolder=new FeedbackMsgViewHolder();
        if (view==null){
            view=inflater.inflate(R.layout.adapter_feedbackmsg,null);
            newHolder.checkBox=view.findViewById(R.id.checkboxFM);
            newHolder.typeImage=view.findViewById(R.id.iv_feedback_img);
            newHolder.replyText=view.findViewById(R.id.tv_feedback_reply);
            newHolder.timeText=view.findViewById(R.id.tv_feedback_time);
            newHolder.typeText=view.findViewById(R.id.tv_feedback_type);
            newHolder.contentText=view.findViewById(R.id.tv_feedback_content);
            view.setTag(newHolder);

        }
        final FeedbackMsgViewHolder viewHolder=(FeedbackMsgViewHolder)view.getTag();
        viewHolder.timeText.setText(message.getCreateTime());

        // Types missing from the title map fall back to a generic label and icon; otherwise the
        // title and the icon both come from lookups keyed by the same type.
        if (AppDataUtils.informTitleMap.get(message.getType())==null){
            viewHolder.typeText.setText("其他类型");
            viewHolder.typeImage.setImageResource(R.drawable.modelcheck);
        }else {
            viewHolder.typeText.setText(AppDataUtils.informTitleMap.get(message.getType()));
            viewHolder.typeImage.setImageResource(AppDataUtils.informIconMap.get(message.getType()));
        }
        viewHolder.replyText.setText("回复我："+message.getReply());
        viewHolder.contentText.setText("问题："+message.getContent());
        if (editMode){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // Both the checked state and the background are set from the message on every bind, so a
        // recycled row never shows the previous message's selection.
        viewHolder.checkBox.setChecked(message.isCheck());
        if (message.isCheck()){
            viewHolder.checkBox.setBackgroundResource(R.drawable.select);
        }else {
            viewHolder.checkBox.setBackgroundResource(R.drawable.noselect);
        }
        // A new listener is attached on each bind and captures this row's message and holder, so a
        // click on a reused row toggles the item currently shown, not the one the row was first
        // built for.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.isCheck()){
                    message.setCheck(false);
                    viewHolder.checkBox.setBackgroundResource(R.drawable.noselect);
                }else{
                    message.setCheck(true);
                    viewHolder.checkBox.setBackgroundResource(R.drawable.select);
                }
                // Passes the state after the toggle: an unchecked message clicked once reports
                // true.
                MsgActivity.resetFeedbackSelection(message.isCheck());
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    class FeedbackMsgViewHolder {
        CheckBox checkBox;
        ImageView typeImage;
        TextView timeText;
        TextView typeText;
        TextView replyText;
        TextView contentText;
    }
}
