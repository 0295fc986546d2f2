/*
 * Shows the billing and frame details of one subtask, using the list and index passed in the
 * intent by the subtask list screen. onCreate sets a light status bar on Android 7.0 and later,
 * binds the views and the back button, and reads the taskdetails and position extras. showDetail
 * then fills the text fields from the selected entry. The charge way drives both the property text
 * and the billing-method label, and the promotion-ids string is split into the rows of a list
 * view.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.TaskDetail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.UiMessages;

import app.adapter.StringArrayAdapter;

public class TaskFrameDetailActivity extends Activity {

    TextView startFrameText;
    TextView endFrameText;
    TextView renderStatusText;
    TextView renderTimeText;
    TextView propertyText;
    TextView unitPriceText;
    TextView renderChargeText;
    TextView onsalePriceText;
    TextView billingMethodText;

    ListView listView;
    ImageButton backButton;

    StringArrayAdapter adapter;
    String promIds[];

    List<TaskDetail> taskDetails = new ArrayList<TaskDetail>();
    int position;

    private void bindViews() {
        backButton = (ImageButton)findViewById(R.id.ib_framedetail);
        startFrameText = (TextView)findViewById(R.id.tvDStartFrame);
        endFrameText = (TextView)findViewById(R.id.tvDEndFrame);
        renderStatusText = (TextView)findViewById(R.id.tvDRenderStatus);
        renderTimeText = (TextView)findViewById(R.id.tvDRenderTime);
        propertyText =(TextView)findViewById(R.id.tvDProperty);
        unitPriceText = (TextView)findViewById(R.id.tvDUnitPrice);
        renderChargeText = (TextView)findViewById(R.id.tvDRenderCharge);
        onsalePriceText = (TextView)findViewById(R.id.tvDOnsalePrice);
        billingMethodText = (TextView)findViewById(R.id.tvBillingmethod) ;
        listView =(ListView) findViewById(R.id.listView);

    }

    /**
     * Every field comes from taskDetails.get(position), so position must be a valid index into the
     * list passed in; an out-of-range value throws here.
     */
    private void showDetail() {

        startFrameText.setText(taskDetails.get(position).getJ_begin_frame());

        endFrameText.setText(taskDetails.get(position).getJ_end_frame());

        renderStatusText.setText(taskDetails.get(position).getJ_detail_status());

        renderTimeText.setText(UiMessages.formatDuration(taskDetails.get(position).getJ_draw_time()));

        // The charge way must be non-null here. The prepaid way shows a slash in place of the
        // performance figure; any other way shows the detail nature followed by GHZ, so 2.4
        // displays as 2.4GHZ.
        if(taskDetails.get(position).getJ_charge_way().equals("CHARGE_PREPAID")) {

            propertyText.setText("/");
        } else {

            propertyText.setText(taskDetails.get(position).getJ_detail_nature() + "GHZ");
        }


        // Each price shows the raw value followed by the yuan character.
        unitPriceText.setText(taskDetails.get(position).getJ_unit_cost() + "元");
        renderChargeText.setText(taskDetails.get(position).getJ_need_cost() + "元");
        onsalePriceText.setText(taskDetails.get(position).getJ_sale_cost() + "元");
        billingMethodText.setText(chargeWayLabel(taskDetails.get(position).getJ_charge_way()));

        // The promotion ids arrive joined by ### in one string, and each piece becomes one row;
        // for example a###b yields the rows a and b.
        promIds = taskDetails.get(position).getUt_prom_ids().split("###");
        adapter = new StringArrayAdapter(this, promIds);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_frame_detail);

        // Reflection sets the status bar colour to white through a private DecorView field, and
        // any failure is ignored. The light-status-bar flag then draws dark icons on that
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.WHITE); //改为白色
            } catch (Exception e) {
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        bindViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        taskDetails = (ArrayList<TaskDetail>) intent.getSerializableExtra("taskdetails");
        // position defaults to 0 when the extra is absent.
        position = intent.getIntExtra("position", 0);
        showDetail();
    }

    /**
     * Maps a charge-way code to its display label. Unrecognised codes fall back to the unknown
     * label, and the two GHz-based codes share one label. A null argument throws, because a switch
     * on a String dereferences it.
     */
    private String chargeWayLabel(String chargeWay) {
        switch (chargeWay) {
            case "CHARGE_PIECE": return "件";
            case "CHARGE_HOUR_SLAVE": return "时间x单价";
            case "CHARGE_HOUR_THREAD": return "时间x线程数x单价";
            case "CHARGE_HOUR_GPU_GHZ": return "时间x性能x单价";
            case "CHARGE_HOUR_CPU_CORE": return "时间x核数x单价";
            case "CHARGE_HOUR_CPU_GHZ": return "时间x性能x单价";
            case "CHARGE_HOUR_CPU": return "时间x处理器颗数x单价";
            case "CHARGE_PREPAID": return "按张计费";
            default: return "未知";
        }
    }
}
