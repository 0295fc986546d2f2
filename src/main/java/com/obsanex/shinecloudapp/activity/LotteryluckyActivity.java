/*
 * Runs a four-tab lottery screen. A tap on the recharge area asks the server for a draw; on
 * success a worker thread lights the tabs in turn, slowing down, and stopHandler then shows the
 * prize. Four AsyncHttpResponseHandler fields each handle one request: free-draw count, winners
 * list, personal records and draw. All four read code 200 as data, 10001 as an update prompt with
 * a url, and any other code as an error, except that the draw also treats 10000 as no chances left
 * today. The drawing flag, rewardId and spinPosition are shared by the draw reply, the spin thread
 * and the two Handlers. onCreate binds the views before sending the first requests, because every
 * reply writes to them.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.w_2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.LuckyEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;
import com.obsanex.shinecloudapp.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util.ApiJsonParser;
import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LuckyAdapter;
import app.adapter.LuckyRecordAdapter;

public class LotteryluckyActivity extends Activity {
    RelativeLayout backLayout;
    TextView tabFirst;
    TextView tabSecond;
    TextView tabThird;
    TextView tabFourth;
    /**
     * Shows freeDrawCount. freeCountHandler sets it, and it is rewritten locally after each
     * successful draw.
     */
    TextView freeDrawText;
    TextView infoText;
    /**
     * A tap sends a draw request unless a spin is running; see setListeners.
     */
    LinearLayout rechargeLayout;
    TextView recordText, personCountText;
    /**
     * Holds the winners list. Each winners reply gives it a new adapter.
     */
    MyListView luckList;
    CloudApiClient cloudService;

    /**
     * Prize id from the last draw reply. The spin loop's end depends on it, and stopHandler
     * receives rewardId - 2. So ids 3, 4, 5 and 6 become messages 1 to 4, and any other id lights
     * no tab and shows nothing when the spin stops.
     */
    int rewardId;
    /**
     * True from startSpin until stopHandler runs. The record and draw buttons refuse while it is
     * set.
     */
    boolean drawing;
    /**
     * rewardName feeds the prize dialog title. modelKey is read from the reply only when rewardId
     * is 1.
     */
    String rewardName, modelKey;

    /**
     * startSpin resets it to a value from 1 to 4, and after that only the spin thread advances it.
     * Position % 4 picks the tab, with a remainder of 0 meaning the fourth.
     */
    private int spinPosition = 6;//高亮item的索引
    /**
     * Taken from the server's num, then lowered by one locally on each successful draw.
     */
    private int freeDrawCount = 0;

    /**
     * Replaced by a freshly parsed list on each winners reply.
     */
    List<LuckyEntity> winners = new ArrayList<>();
    /**
     * Replaced on each non-empty record reply, before showRecordDialog reads it.
     */
    List<LuckyEntity> myRecords = new ArrayList<>();

    /**
     * Assigned each time the record dialog opens.
     */
    ListView recordList;

    /**
     * Gets the single end-of-spin message on the main thread, where the activity and this Handler
     * were created. It ends the draw, refetches the winners list, then lights the result tab and
     * shows the prize for messages 1 to 4.
     */
    private Handler stopHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A screen left during the spin shows no result.
            if (isDestroyed()) {
                return;
            }
            // Cleared before the switch, so both buttons work again even when msg.what matches no
            // case.
            drawing = false;
            cloudService.listLotteryWinners(winnersHandler);
            switch (msg.what) {
                // Message 1 comes from rewardId 3. It lights the first tab and opens prize dialog
                // type 3.
                case 1:
                    tabFirst.setSelected(true);
                    tabSecond.setSelected(false);
                    tabThird.setSelected(false);
                    tabFourth.setSelected(false);
                    showPrizeDialog(3);
                    break;
                case 2:
                    //判断是否抽中代金券
                    tabFirst.setSelected(false);
                    tabSecond.setSelected(true);
                    tabThird.setSelected(false);
                    tabFourth.setSelected(false);
                    // Type 4 is the only dialog whose button opens ChitActivity.
                    showPrizeDialog(4);
                    break;
                // Message 3 comes from rewardId 5. showPrizeDialog sends type 5 through its final
                // else branch.
                case 3:
                    tabFirst.setSelected(false);
                    tabSecond.setSelected(false);
                    tabThird.setSelected(true);
                    tabFourth.setSelected(false);
                    showPrizeDialog(5);
                    break;
                case 4:
                    //判断是否未抽中
                    tabFirst.setSelected(false);
                    tabSecond.setSelected(false);
                    tabThird.setSelected(false);
                    tabFourth.setSelected(true);
                    // Message 4 comes from rewardId 6 and shows only a toast, with no dialog.
                    Toast.makeText(LotteryluckyActivity.this, "没有抽到奖品", Toast.LENGTH_LONG).show();
                    break;
            }// case
        }
    };

    /**
     * Lights exactly the tab named by msg.what, 1 to 4, and clears the other three. The spin
     * thread sends one such message per step. Any other value leaves the tabs unchanged.
     */
    private Handler spinHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    tabFirst.setSelected(true);
                    tabSecond.setSelected(false);
                    tabThird. setSelected(false);
                    tabFourth.setSelected(false);
                    break;
                case 2:
                    tabFirst.setSelected(false);
                    tabSecond.setSelected(true);
                    tabThird.setSelected(false);
                    tabFourth.setSelected(false);
                    break;
                case 3:
                    tabFirst.setSelected(false);
                    tabSecond.setSelected(false);
                    tabThird.setSelected(true);
                    tabFourth.setSelected(false);
                    break;
                case 4:
                    tabFirst.setSelected(false);
                    tabSecond.setSelected(false);
                    tabThird.setSelected(false);
                    tabFourth.setSelected(true);
                    break;
            }// case
        }
    };

    /**
     * Fills the winners list and the count line. Both numbers in that line come from the same
     * array length, so 7 entries read as 7 participants and 7 winners.
     */
    AsyncHttpResponseHandler winnersHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The charset is given by name, which is why UnsupportedEncodingException has to
                // be caught below.
                String str = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(str);
                int code = obj.getInt("code");
                if(code == 200){
                    JSONArray data = obj.getJSONArray("data");
                    personCountText.setText("已有"+data.length()+"人参与抽奖，已有"+data.length()+"人中奖");
                    // Builds a new list and a new adapter instead of updating the previous
                    // adapter.
                    winners = ApiJsonParser.parseLuckyEntries(data,1);
                    LuckyRecordAdapter adapter = new LuckyRecordAdapter(LotteryluckyActivity.this, winners);
                    luckList.setAdapter(adapter);
                }else if(code == 10001){
                    UiMessages.showUpdateDialog(LotteryluckyActivity.this, obj.getString("url"));
                }else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Every transport failure ends in the same slow-network toast, whatever its status
            // code.
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Fetches this user's draw history and opens the record dialog only when at least one entry
     * comes back.
     */
    AsyncHttpResponseHandler recordHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(str);
                int code = obj.getInt("code");
                if(code == 200){
                    // Reading data with getString and parsing it again accepts it either as a
                    // nested object or as a JSON-encoded string.
                    JSONObject dataObj = new JSONObject(obj.getString("data"));
                    JSONArray records = dataObj.getJSONArray("lotteryHistory");
                    if(records.length()>0){
                        // Must be assigned before showRecordDialog, which builds its adapter from
                        // myRecords.
                        myRecords = ApiJsonParser.parseLuckyEntries(records,0);
                        showRecordDialog();
                    }else {
                        Toast.makeText(LotteryluckyActivity.this, "您还没有抽到奖品", Toast.LENGTH_LONG).show();
                    }
                }else if(code == 10001){
                    UiMessages.showUpdateDialog(LotteryluckyActivity.this, obj.getString("url"));
                }else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Sets the free-draw count once. Later draws lower it locally instead of asking the server
     * again.
     */
    AsyncHttpResponseHandler freeCountHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(str);
                int code = obj.getInt("code");
                if (code == 200) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    freeDrawCount = dataObj.getInt("num");
                    freeDrawText.setText("免费抽"+freeDrawCount+"次");
                } else if(code == 10001){
                    UiMessages.showUpdateDialog(LotteryluckyActivity.this, obj.getString("url"));
                }else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * On 200 it stores the prize, lowers the shown count and starts the spin. The result appears
     * only when the spin ends.
     */
    AsyncHttpResponseHandler drawHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String str = new String(responseBody, "utf-8");
                JSONObject obj = new JSONObject(str);
                int code = obj.getInt("code");
                if (code == 200) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    // rewardId and rewardName are stored before startSpin, because the spin thread
                    // and the prize dialog read them.
                    rewardId = dataObj.getInt("rewardId");
                    rewardName = dataObj.getString("rewardName");
                    if(rewardId == 1)
                        modelKey = dataObj.getString("modelKey");

                    // Example: a count of 3 becomes 2 and is shown at once, without a server
                    // request.
                    freeDrawCount--;
                    freeDrawText.setText("免费抽"+freeDrawCount+"次");

                    startSpin();
                } else if(code == 10000){
                    Toast.makeText(LotteryluckyActivity.this,"今天的抽奖机会已用完",Toast.LENGTH_LONG).show();
                } else if(code == 10001){
                    UiMessages.showUpdateDialog(LotteryluckyActivity.this, obj.getString("url"));
                } else {
                    UiMessages.showErrorCode(code);
                }
            } catch (JSONException e) {
                ExceptionLogger.printJsonException(e);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.printEncodingException(e);
            } catch (Exception e) {
                ExceptionLogger.printException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            UiMessages.showSlowNetworkToast();
        }
    };

    /**
     * Must run after setContentView. Every listener and reply handler uses the views found here.
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rlLLBack);
        recordText = (TextView) findViewById(R.id.tvPersonRecord);
        luckList = (MyListView) findViewById(R.id.lvLuck);
        personCountText = (TextView) findViewById(R.id.tvPersonNum);
        tabFirst = (TextView) findViewById(R.id.tvee1);
        tabSecond = (TextView) findViewById(R.id.tvee2);
        tabThird = (TextView) findViewById(R.id.tvee3);
        tabFourth = (TextView) findViewById(R.id.tvee4);
        freeDrawText = (TextView) findViewById(R.id.tvee9);
        infoText = (TextView) findViewById(R.id.tvccc5);
        rechargeLayout = (LinearLayout) findViewById(R.id.ll12d);

        // Starts with only the fourth tab lit, the same state stopHandler leaves for message 4.
        tabFirst.setSelected(false);
        tabSecond.setSelected(false);
        tabThird. setSelected(false);
        tabFourth.setSelected(true);
    }

    /**
     * Types 3 and 4 have their own body and button text. Any other value, including the 5 that
     * stopHandler sends, takes the final branch.
     */
    private void showPrizeDialog(final int prizeType) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        // show() comes first because AlertDialog installs its own layout when first shown. Setting
        // the window content afterwards replaces that layout.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.luck_other_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);// 设置对话框显示位置

        RelativeLayout closeLayout = (RelativeLayout) window.findViewById(R.id.rlLOClose);
        TextView title = (TextView) window.findViewById(R.id.tvOtherLuck);
        TextView content = (TextView) window.findViewById(R.id.tvOthercontent);
        Button confirmButton = (Button) window.findViewById(R.id.btnOtherGet);
        title.setText("恭喜您抽中\""+rewardName+"\"");
        if(prizeType == 3){
            content.setText("电脑端登录星河用户中心-券包-模型下载券查看");
            confirmButton.setText("确定");
        }else if(prizeType == 4){
            content.setText("去我的-代金券查看");
            confirmButton.setText("去查看");
        }else {
            content.setText("前往pc端官方账号个人主页学习");
            confirmButton.setText("确定");
        }

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Every branch ends with the cancel after the if chain. Type 4 first starts ChitActivity,
        // so the dialog closes as that screen opens.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prizeType == 3){
                    dialog.cancel();
                }else if(prizeType == 4){
                    Intent it = new Intent(LotteryluckyActivity.this, ChitActivity.class);
                    startActivity(it);

                }else{
                    dialog.cancel();
                }
                dialog.cancel();
            }
        });
    }

    //开始转动抽奖
    private void startSpin(){
        // Set before the thread starts so the record and draw buttons are blocked for the whole
        // spin.
        drawing = true;
        // nextInt(4) yields 0 to 3, so the first lit position is 1 to 4.
        spinPosition = 1+new Random().nextInt(4);//随机选取起始高亮位置

        // Runs off the main thread because it sleeps between steps. Tab changes go through
        // spinHandler, since views may only be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends once spinPosition reaches rewardId + 61, so the last tab lit is
                // (rewardId + 60) % 4. Example: rewardId 3 and start 2 give 62 steps, ending on
                // position 63, tab 3. It ends early once the screen is destroyed.
                int maxItem = rewardId+1;
                while(spinPosition<maxItem+60 && !isDestroyed()){
                    Message msg = new Message();
                    //设置当前子项选中
                    switch (spinPosition % 4){
                        case 0:
                            msg.what = 4;
                            break;
                        case 1:
                            msg.what = 1;
                            break;
                        case 2:
                            msg.what = 2;
                            break;
                        case 3:
                            msg.what = 3;
                            break;
                        case 4:
                            msg.what = 4;
                            break;
                    }
                    // Incremented before the delay test, so each delay is chosen by the next
                    // position.
                    spinPosition += 1;

                    spinHandler.sendMessage(msg);

                    // Delays by the incremented position: 100 ms below 40, 200 ms from 41 to 49,
                    // 300 ms from 51 to 59, and 400 ms for any other value.
                    if (spinPosition<40) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else if(spinPosition>40 && spinPosition<50){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else if(spinPosition>50 && spinPosition<60){
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent once after the loop, even when the loop stopped because the screen was
                // destroyed. In that case stopHandler returns without acting.
                Message m = new Message();
                m.what = rewardId-2;
                stopHandler.sendMessage(m);
            }
        }).start();
    }

    private void setListeners() {
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A draw request is sent only while no spin is running.
                if (drawing) {
                    Toast.makeText(LotteryluckyActivity.this, "请等待抽奖完成", Toast.LENGTH_LONG).show();
                    return;
                }
                cloudService.drawLottery(drawHandler);

                w_2.h(LotteryluckyActivity.this, "lottery", "充值后抽奖", 5);
            }
        });

        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is not fetched during a spin.
                if (drawing) {
                    Toast.makeText(LotteryluckyActivity.this, "请等待抽奖完成", Toast.LENGTH_LONG).show();
                } else {
                    cloudService.listLotteryRecords(recordHandler);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this screen. A running spin thread stops at its next isDestroyed check.
                finish();
            }
        });
    }

    /**
     * Lists myRecords in a dialog. In this file only recordHandler calls it, after storing a
     * non-empty history.
     */
    private void showRecordDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(LotteryluckyActivity.this, R.style.AlertDialogStyle).create();

        // Shown before setContentView for the same reason as in showPrizeDialog.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.person_luck_record);
        WindowManager.LayoutParams params = window.getAttributes();

        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);// 设置对话框显示位置

        RelativeLayout closeLayout = (RelativeLayout) window.findViewById(R.id.rlCloseLucky);
        recordList = (ListView) window.findViewById(R.id.lvPerRecord);

        LuckyAdapter adapter = new LuckyAdapter(LotteryluckyActivity.this, myRecords);
        recordList.setAdapter(adapter);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotterylucky);

        // Gets the shared API client that every request below uses.
        cloudService = CloudApiClient.getInstance();

        // Views first, then listeners, then requests, because the listeners and replies use the
        // views.
        initViews();
        setListeners();

        // The two requests run at the same time. Their replies fill the free-draw text and the
        // winners list separately, in whatever order they arrive.
        cloudService.listTodayLotteryChances(freeCountHandler);
        cloudService.listLotteryWinners(winnersHandler);
    }
}
