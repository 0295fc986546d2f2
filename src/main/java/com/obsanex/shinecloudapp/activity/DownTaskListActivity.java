/*
 * Shows the download tasks stored under one task name and lets the user select and delete them.
 * onCreate loads the rows from the database into the static DownloadCache.files list. The
 * FileDownAdapter displays that list and the click handlers change it in place, so every change is
 * followed by notifyDataSetChanged. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, passes progress and finish events to the adapter. chooseAllView and deleteAllView
 * are static so that updateDeleteButton can be called without an activity reference, which only
 * works once bindViews has set them.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

import java.lang.reflect.Field;

import app.adapter.FileDownAdapter;
import app.db.AppDatabaseHelper;
import app.util.DownloadCache;

public class DownTaskListActivity extends Activity {
    ImageButton backButton;
    private ListView taskListView;
    Button editButton;
    LinearLayout chooseLayout;
    static TextView chooseAllView;
    static TextView deleteAllView;
    FileDownAdapter adapter;
    String taskName;
    AppDatabaseHelper downloadDatabase;
    /**
     * Toggle for the select-all view: true means the next tap checks every item, false means the
     * next tap clears them all.
     */
    boolean allChecked=true;
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The assignment flips editMode and the if tests the new value. Entering edit mode
                // shows the selection bar; leaving it clears every isCheck flag so no selection
                // carries into the next edit session.
                if (adapter.editMode=!adapter.editMode){  //说明刚从不是编辑模式转向编辑模式
                    editButton.setText("取消");
                    chooseLayout.setVisibility(View.VISIBLE);
                }else{  //说明刚从编辑模式转向正常模式
                    for(int i=0;i<DownloadCache.files.size();i++){
                        DownloadCache.files.get(i).isCheck = false;
                    }
                    editButton.setText("编辑");
                    chooseLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
        chooseAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.editMode){
                    if (allChecked){ //选中全部
                        for(int i=0;i<DownloadCache.files.size();i++){
                            DownloadCache.files.get(i).isCheck = true;
                        }
                        chooseAllView.setText("取消全选");
                        allChecked=false;
                        deleteAllView.setTextColor(Color.parseColor("#ff4400"));
                        deleteAllView.setEnabled(true);

                    }else{ //取消全部选中
                        for(int i=0;i<DownloadCache.files.size();i++){
                            DownloadCache.files.get(i).isCheck = false;
                        }
                        allChecked=true;
                        chooseAllView.setText("全选");
                        deleteAllView.setTextColor(Color.parseColor("#888888"));
                        deleteAllView.setEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.editMode){
                    // Removing element i shifts the next element down into index i, so i is
                    // decremented to look at that index again. For example, with checked items at
                    // 0 and 1, removing 0 moves the old item 1 to index 0, and i-- makes the loop
                    // test it. Each removed task is also deleted from the database by its server
                    // path before leaving the list.
                    for(int i=0;i<DownloadCache.files.size();i++){
                        if (DownloadCache.files.get(i).isCheck){
                            downloadDatabase.deleteDownTask(DownloadCache.files.get(i).getSerPath());
                            DownloadCache.files.remove(i);
                            i--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    editButton.setText("编辑");
                    chooseLayout.setVisibility(View.GONE);
                    adapter.editMode=false;
                }
            }
        });
    }

    private void bindViews() {
        backButton=findViewById(R.id.ibTDLBack);
        taskListView=findViewById(R.id.taskLists);
        editButton=findViewById(R.id.btnDTLEdit);
        chooseLayout=findViewById(R.id.llChoose2);
        chooseAllView=findViewById(R.id.chooseAll2);
        deleteAllView=findViewById(R.id.deleteAll);
    }
    /**
     * Takes the new state of a single item's checkbox. A check enables the delete view at once. An
     * uncheck dims it only when no item in DownloadCache.files is still checked, returning early
     * at the first checked item found.
     */
    public static void updateDeleteButton(boolean isCheck){
        if (isCheck){
            deleteAllView.setTextColor(Color.parseColor("#ff4400"));
            deleteAllView.setEnabled(true);
        }else {
            for (int i=0;i<DownloadCache.files.size();i++){
                if (DownloadCache.files.get(i).isCheck){
                    return;
                }
            }
            deleteAllView.setTextColor(Color.parseColor("#888888"));
            deleteAllView.setEnabled(false);

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        // The reflective write to the decor view's status-bar colour field is best effort and any
        // exception is swallowed; the light-status-bar flag is applied either way so the
        // status-bar icons draw dark.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){ //改变状态栏颜色
            try {
                Field field = Class.forName("com.android.internal.policy.DecorView").getDeclaredField(
                        "mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(this.getWindow().getDecorView(), Color.WHITE);  //改为白色
            } catch (Exception e) {
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        downloadDatabase=new AppDatabaseHelper(this);
        Intent intent=getIntent();
        taskName=intent.getStringExtra("taskName");
        // The list is replaced by a fresh query for taskName before the adapter is built, so the
        // adapter and all handlers work on this same list instance.
        DownloadCache.files=downloadDatabase.getDownTasksByName(taskName);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("DOWNLODA_UPDATE");
        intentFilter.addAction("DOWNLODA_FINISH");
        // Paired with unregisterReceiver in onDestroy; both actions go to the one receiver below.
        registerReceiver(updateReceiver,intentFilter);
        // bindViews has to run before bindListeners because the listeners are attached to the
        // views it looks up.
        bindViews();
        bindListeners();
        adapter=new FileDownAdapter(this,DownloadCache.files);
        taskListView.setAdapter(adapter);


    }

    BroadcastReceiver updateReceiver=new BroadcastReceiver() { //接收广播
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update broadcast carries the server path and the current length as an int, which
            // is handed to the adapter as a float. A finish broadcast passes -1.0F in place of a
            // length.
            if ("DOWNLODA_UPDATE".equals((intent.getAction()))){
                String url=intent.getStringExtra("serPath");
                float size=(float)intent.getIntExtra("nowLen",0);
                adapter.updateFileSize(url,size);
            }else if("DOWNLODA_FINISH".equals(intent.getAction())){
                String url=intent.getStringExtra("serPath");
                adapter.updateFileSize(url,-1.0F);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }
    @Override
    protected void onStart() {
        super.onStart();
        //更新UI界面显示最新状态
        adapter.notifyDataSetChanged();
    }
}
