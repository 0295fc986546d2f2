/*
 * Shows a confirmation screen with two actions: the back button closes it, and the record link
 * opens BillingRecordActivity.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;

/**
 * 提交发票信息成功
 */
public class BillSuccessActivity extends Activity {

	ImageButton backButton;
	TextView recordButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_success);
		
		backButton = (ImageButton) this.findViewById(R.id.ibBSBack);
		recordButton = (TextView) this.findViewById(R.id.tvGoBillRecord);
		
		backButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				BillSuccessActivity.this.finish();
			}
		});
		
		recordButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// This screen closes after starting the records screen, so going back from the
				// records does not return here.
				Intent intent = new Intent(BillSuccessActivity.this,BillingRecordActivity.class);
				BillSuccessActivity.this.startActivity(intent);
				BillSuccessActivity.this.finish();
			}
		});

	}

}
