/*
 * Displays the order screen. onCreate inflates the layout, findViews looks up the back button, the
 * order list and the no-order text, and bindListeners wires only the back button, whose click
 * calls finish().
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.view.CustomListView;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity {
	// 列表
	CustomListView orderList;
	// 返回按钮
	ImageButton backButton;
	// 没有订单提示
	TextView noOrderText;

	/*************************************************************************
	 ** 名称: onCreate
	 ** 功能: 创建活动时调用
	 ** 入参: savedInstanceState 最近存储的实例状态
	 ** 出参: 无
	 *************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// 获取视图对象
		findViews();
		// 绑定监听器
		bindListeners();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout;
	 * bindListeners relies on backButton being set here.
	 */
	private void findViews() {
		backButton = (ImageButton) findViewById(R.id.ibMOBack);
		orderList = (CustomListView) findViewById(R.id.lvMyOrder);
		noOrderText = (TextView) findViewById(R.id.tvNoOrderData);
	}

	/*************************************************************************
	** 名称: bindListeners
	** 功能: 给对象绑定监听事件
	** 入参: 无
	** 出参: 无
	*************************************************************************/
	private void bindListeners() {
		/*------------ 返回按钮 ------------*/
		backButton.setOnClickListener(new View.OnClickListener() {
			// Finishing this activity returns to the screen below it in the back stack.
			@Override
			public void onClick(View v) {
				// 结束当前活动
				finish();
			}
		});
	}
}
