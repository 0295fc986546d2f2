/*
 * Edits one invoice header handed over by the list screen. onCreate reads the serialized
 * InvoiceHeadEntity from the intent extra "invoiceHeadEntity". initViews fills the form from it
 * and shows or hides the required-field markers by its paper flag. When confirm is pressed, the
 * six inputs are checked for blanks according to that flag and sent through
 * CloudApiClient.updateInvoiceDetail, and saveHandler reads the JSON reply. The entity must be
 * read before initViews and setListeners run, since both dereference it.
 */
package com.obsanex.shinecloudapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceHeadEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import java.io.UnsupportedEncodingException;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BillEditHeadActivity extends Activity {
	
	ImageButton backButton;
	Button billTypeButton,confirmButton;
	EditText invoiceTitleInput,taxPayerInput,addressInput,phoneInput,bankInput,bankCountInput;
	TextView signLabel1,signLabel2,signLabel3,signLabel4;  
	
	CloudApiClient service;
	InvoiceHeadEntity  invoiceHeadEntity ;
	/**
	 * Set once in initViews from the entity and passed unchanged with every update, so this screen
	 * never changes the invoice type.
	 */
	int isPaper;
	String invoiceTitle,taxPayerNumber,regAddress,regPhone,bank,bankCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_edit_head);
		
		service = CloudApiClient.getInstance();
		Intent intent = getIntent();
		// Must come before initViews and setListeners, because both read invoiceHeadEntity
		// directly; if the extra is absent this is null and they fail.
		invoiceHeadEntity = (InvoiceHeadEntity) intent.getSerializableExtra("invoiceHeadEntity"); 
		
		initViews();
		setListeners();
	}
	
   private void setListeners(){
	backButton.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		finish();
		}
	});
	
    confirmButton.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// The inputs are read again on every click, so the values sent are whatever is on screen
		// at that moment; a blank box yields "", which the checks below compare against.
		invoiceTitle = invoiceTitleInput.getText().toString();
		taxPayerNumber = taxPayerInput.getText().toString();
		regAddress = addressInput.getText().toString();
		regPhone = phoneInput.getText().toString();
		bank = bankInput.getText().toString();
		bankCount = bankCountInput.getText().toString();
	    //普通发票	
		if(invoiceHeadEntity.getIsPaper()==0){
			// Type 0 requires only title and tax number; the four other fields may be empty and
			// are still sent, as "", in the same call.
			if(invoiceTitle.equals("")||taxPayerNumber.equals("")){
				Toast toast = Toast.makeText(BillEditHeadActivity.this, "请填写数据", Toast.LENGTH_LONG);
		    	toast.show();	
			}
			else{
				// The server record is chosen by the entity's id, so edits replace the existing
				// header rather than adding a new one.
				service.updateInvoiceDetail(invoiceHeadEntity.getId(), isPaper, invoiceTitle, taxPayerNumber, regAddress, regPhone, bank, bankCount, saveHandler);
			}
		}	
		//增值税发票	
		else{
			// Every type other than 0 requires all six fields; the check compares against ""
			// without trimming, so a box holding only spaces passes.
			if(invoiceTitle.equals("")||taxPayerNumber.equals("")||regAddress.equals("")||regPhone.equals("")||bank.equals("")||bankCount.equals("")){
				Toast toast = Toast.makeText(BillEditHeadActivity.this, "请填写数据", Toast.LENGTH_LONG);
		    	toast.show();	
			}
			else{
				service.updateInvoiceDetail(invoiceHeadEntity.getId(), isPaper, invoiceTitle, taxPayerNumber, regAddress, regPhone, bank, bankCount, saveHandler);
			}
		} 
      }
     });
    }	
    /**
     * Decodes the body as UTF-8 and reads "code": 200 shows a success toast and leaves the screen
     * open, and any other code goes to UiMessages.showErrorCode. Parse and encoding errors are
     * only logged, so the user sees no message for them.
     */
    AsyncHttpResponseHandler saveHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String content;
			try {
				content = new String(responseBody, "utf-8");
				JSONObject result = new JSONObject(content);
				int code = result.getInt("code");
				if (code==200) {
					Toast toast = Toast.makeText(BillEditHeadActivity.this, "编辑成功", Toast.LENGTH_LONG);
			    	toast.show();		
				} else {
					UiMessages.showErrorCode(code);
				}
			}catch (JSONException e) {
				ExceptionLogger.printJsonException(e);
			} catch (UnsupportedEncodingException e) {
				ExceptionLogger.printEncodingException(e);
			} catch (Exception e){
				ExceptionLogger.printException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Any transport failure, whatever its status code, gets the same slow-network toast,
			// and the form keeps its input for another try.
			UiMessages.showSlowNetworkToast();
		}
	};
   
private void initViews(){
	
	//获取发票类型
	isPaper = invoiceHeadEntity.getIsPaper();
    backButton = (ImageButton) findViewById(R.id.ibBEHback);
    billTypeButton=(Button) findViewById(R.id.btnBillType);
	confirmButton=(Button) findViewById(R.id.btnEditHeadSure);
	invoiceTitleInput=(EditText) findViewById(R.id.etEditBillHead);
	taxPayerInput=(EditText) findViewById(R.id.etEditTaxPayer);
	addressInput=(EditText) findViewById(R.id.etEditHeadAddress);
	phoneInput=(EditText) findViewById(R.id.etEditHeadPhone);
	bankInput=(EditText) findViewById(R.id.etEditHeadbank);
	bankCountInput=(EditText) findViewById(R.id.etEditHeadbankNum);
	signLabel1=(TextView) findViewById(R.id.tvEHSign1);
	signLabel2=(TextView) findViewById(R.id.tvEHSign2);
	signLabel3=(TextView) findViewById(R.id.tvEHSign3);
	signLabel4=(TextView) findViewById(R.id.tvEHSign4);
	//发票类型按钮设置
	if(invoiceHeadEntity.getIsPaper()==0){
		// Type 0 hides the four marker labels, which matches the confirm check requiring only two
		// fields for it; every other type shows them.
		billTypeButton.setText("普通电子发票");
		signLabel1.setVisibility(View.INVISIBLE);
		signLabel2.setVisibility(View.INVISIBLE);
		signLabel3.setVisibility(View.INVISIBLE);
		signLabel4.setVisibility(View.INVISIBLE);	
	}
	else{
		billTypeButton.setText("增值税专用发票");
		signLabel1.setVisibility(View.VISIBLE);
		signLabel2.setVisibility(View.VISIBLE);
		signLabel3.setVisibility(View.VISIBLE);
		signLabel4.setVisibility(View.VISIBLE);	
	 }
	//输入框信息设置
	invoiceTitleInput.setText(invoiceHeadEntity.getInvoiceTitle());
	// Title and tax number are set straight from the entity. The four optional fields below first
	// check for null, so a missing value becomes an empty box; the "" branch sets the same empty
	// text.
	taxPayerInput.setText(invoiceHeadEntity.getIdentifyNumber());
	if(invoiceHeadEntity.getRegAddress()==null||invoiceHeadEntity.getRegAddress().equals("")){
       addressInput.setText("");
	}
	else{
		addressInput.setText(invoiceHeadEntity.getRegAddress());
	}
	if(invoiceHeadEntity.getRegPhone()==null||invoiceHeadEntity.getRegPhone().equals("")){
	       phoneInput.setText("");
		}
		else{
			phoneInput.setText(invoiceHeadEntity.getRegPhone());
		}
	if(invoiceHeadEntity.getBank()==null||invoiceHeadEntity.getBank().equals("")){
	       bankInput.setText("");
		}
		else{
			bankInput.setText(invoiceHeadEntity.getBank());
		}
	if(invoiceHeadEntity.getBankCount()==null||invoiceHeadEntity.getBankCount().equals("")){
	       bankCountInput.setText("");
		}
		else{
			bankCountInput.setText(invoiceHeadEntity.getBankCount());
		}
	
}

}
