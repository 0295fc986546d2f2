/*
 * Lists the lottery rewards a user has won and lets them act on each one. Each LuckyEntity's
 * reward id is mapped to a display name through rewardNames, and its use button dispatches on that
 * id. Id 4 opens ChitActivity, and ids 3 and 5 open a message dialog. Ids 1 and 2 open a dialog
 * showing the entity's description as a key, with a button that copies it to the clipboard. Id 6
 * hides the button, and ids outside 1–6 get a null name and a button that does nothing when
 * clicked.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.ChitActivity;
import com.obsanex.shinecloudapp.entity.LuckyEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckyAdapter extends BaseAdapter {

    List<LuckyEntity>rewards;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Reward id to display name; id 6 is the only one whose use button is hidden.
     */
    public static Map<Integer,String> rewardNames;
    static{
        rewardNames = new HashMap<Integer,String>();
        rewardNames.put(1,"模型VIP年卡");
        rewardNames.put(2,"模型VIP月卡");
        rewardNames.put(3,"模型免费下载券");
        rewardNames.put(4,"5元渲染代金券");
        rewardNames.put(5,"云课堂官方课程免费学");
        rewardNames.put(6,"谢谢参与");
    }

    public LuckyAdapter(Activity activity, List<LuckyEntity> rewards){
        this.rewards = rewards;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public int getCount(){
        return rewards.size();
    }
    public Object getItem(int position){return rewards.get(position);}
    public long getItemId(int position){return position;}
    public View getView(final int position, View convertView, ViewGroup parent){
        LuckyHolder holder=null;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.adapter_person_lucky,null);
            holder = new LuckyHolder();
            holder.typeText = (TextView)convertView.findViewById(R.id.tvPLuckyType);
            holder.timeText = (TextView)convertView.findViewById(R.id.tvPLuckytime);
            holder.useButton = (TextView)convertView.findViewById(R.id.tvPLuckyUse);
            convertView.setTag(holder);
        }else{
            holder = (LuckyHolder)convertView.getTag();
        }
        final LuckyEntity reward = rewards.get(position);
        holder.typeText.setText(rewardNames.get(reward.getRewardId()));
        // Visibility is set in both branches because the row may be recycled from a reward with a
        // different id.
        if(reward.getRewardId()==6){
            holder.useButton.setVisibility(View.GONE);
        }else{
            holder.useButton.setVisibility(View.VISIBLE);
        }
        holder.timeText.setText(reward.getUpdateTime());
        // A new listener replaces the recycled one on each bind, so a click reads the reward at
        // this row's position.
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids 1 and 2 share one dialog, which picks its title from the id; id 6 and
                // unknown ids match no branch.
                if(rewards.get(position).getRewardId() == 4){
                    Intent intent = new Intent(activity,ChitActivity.class);
                    activity.startActivity(intent);
                }else if(rewards.get(position).getRewardId() == 3){
                    showOtherLuckDialog(3);
                }else if(rewards.get(position).getRewardId() == 5){
                    showOtherLuckDialog(5);
                }else if(rewards.get(position).getRewardId() == 1){
                    showModelCardDialog(rewards.get(position).getRewardId(),rewards.get(position).getDescription());
                }else if(rewards.get(position).getRewardId() == 2){
                    showModelCardDialog(rewards.get(position).getRewardId(),rewards.get(position).getDescription());
                }

            }
        });
        return convertView;
    }
    /**
     * Builds a message dialog whose text depends on type; both its close area and its button only
     * close it.
     */
    private void showOtherLuckDialog(int type){
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
        // show() runs before setContentView so the custom layout replaces the content the dialog
        // builds when first shown; the views below are then looked up in that window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.luck_other_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        RelativeLayout close = (RelativeLayout)window.findViewById(R.id.rlLOClose);
        TextView title = (TextView)window.findViewById(R.id.tvOtherLuck);
        TextView content = (TextView)window.findViewById(R.id.tvOthercontent);
        Button certain = (Button)window.findViewById(R.id.btnOtherGet);
        // Only 3 gets the download-voucher text; 5 or any other value gets the course text.
        if(type==3){
            title.setText("恭喜您抽中”云模型下载券“");
            content.setText("电脑端登录炫云用户中心-券包-模型下载券查看");
        }else{
            title.setText("恭喜您抽中”云课堂免费试学“");
            content.setText("前往pc端官方账号个人主页学习");
        }
        certain.setText("确定");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Shows the VIP card dialog: one title for type 1 and the other for any other type, with
     * modelKey as the body text.
     */
    private void showModelCardDialog(int type,String modelKey){
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.luck_model_card_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        RelativeLayout close = (RelativeLayout)window.findViewById(R.id.rlLMCardClose);
        TextView title = (TextView)window.findViewById(R.id.tvLMCard);
        TextView content = (TextView)window.findViewById(R.id.tvModelKey);
        Button certain = (Button)window.findViewById(R.id.btnCopyModelKey);
        if(type==1){
            title.setText("恭喜您抽中”模型VIP年卡“");
        }else{
            title.setText("恭喜您抽中”模型VIP月卡“");
        }
        content.setText(modelKey);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies modelKey as plain text to the system clipboard under the label "Label",
                // then closes the dialog.
                ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label",modelKey));
                dialog.dismiss();
            }
        });
    }


    /**
     * Views of one reward row; useButton is a TextView acting as a button.
     */
    class LuckyHolder{
        TextView typeText;
        TextView timeText;
        TextView useButton;
    }
}
