/*
 * Shows a list of invoice application records, one row per BillRecordEntity, and lets the user
 * withdraw a record whose state is "已申请". getView fills a reused row with a record's fields and
 * styles the state label by state. For a withdrawable row, a click on the delete text calls
 * CloudApiClient.applyInvoiceRefund with the invoice id and a handler built by
 * createCancelHandler. On a response with code 200 the handler rewrites that record's state to
 * "已撤回" and refreshes the adapter, so the row is redrawn in the withdrawn style with the delete
 * text hidden. The records list is the caller's own list and is changed in place.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.BillRecordEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BillRecordAdapter extends BaseAdapter{

    private Activity activity;
    private List<BillRecordEntity>records;
    /**
     * Shared client from CloudApiClient.getInstance(), used here only for the withdraw request.
     */
    CloudApiClient invoiceService;

    public BillRecordAdapter(Activity activity, List<BillRecordEntity>records){
        this.activity = activity;
        this.records = records;
        invoiceService = CloudApiClient.getInstance();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever records is changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BillRecordHolder holder = null;
        // Rows are inflated once and reused: the holder keeps the child views in the row's tag so
        // later calls skip findViewById.
        if(convertView == null){
            holder = new BillRecordHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_bill_record,null);
            holder.titleText = (TextView)convertView.findViewById(R.id.tv_head_name);
            holder.stateText = (TextView)convertView.findViewById(R.id.tv_state);
            holder.deleteText = (TextView)convertView.findViewById(R.id.tv_invoice_delete);
            holder.moneyText = (TextView)convertView.findViewById(R.id.tv_invoice_money);
            holder.numText = (TextView)convertView.findViewById(R.id.tv_invoice_num);
            holder.timeText = (TextView)convertView.findViewById(R.id.tv_invoice_time);
            holder.typeText = (TextView)convertView.findViewById(R.id.tv_invoice_type);
            convertView.setTag(holder);
        }else{
            holder = (BillRecordHolder)convertView.getTag();
        }
        holder.typeText.setText(records.get(position).getIsPaper());
        holder.timeText.setText(records.get(position).getApplyTime());
        holder.numText.setText(records.get(position).getInvoiceId());
        holder.moneyText.setText("￥"+records.get(position).getInvoiceAmount());
        holder.titleText.setText(records.get(position).getInvoiceTitle());
        holder.stateText.setText(records.get(position).getState());
        // Every branch sets visibility, colour and background, because a recycled row keeps
        // whatever the previous record left; any state other than the two literals falls into the
        // last style.
        if(records.get(position).getState().equals("已申请")){
            holder.stateText.setTextColor(Color.parseColor("#ffffff"));
            holder.stateText.setBackgroundResource(R.drawable.shape_bill_record_bg1);
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the position at bind time and sends that record's
                    // invoice id.
                    invoiceService.applyInvoiceRefund(records.get(position).getInvoiceId(),createCancelHandler(position));
                }
            });
        }else if(records.get(position).getState().equals("已撤回")){
            holder.deleteText.setVisibility(View.GONE);
            holder.stateText.setBackgroundResource(R.drawable.shape_bill_record_bg3);
            holder.stateText.setTextColor(Color.parseColor("#999999"));
        }else{
            holder.deleteText.setVisibility(View.GONE);
            holder.stateText.setTextColor(Color.parseColor("#ff6f00"));
            holder.stateText.setBackgroundResource(R.drawable.shape_bill_record_bg2);
        }

        return convertView;
    }

    /**
     * Builds the handler for one withdraw request; position is the index at click time, so the
     * update relies on records keeping the same order until the response arrives.
     */
    public AsyncHttpResponseHandler createCancelHandler(final int position){
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try{
                    // The body is read as UTF-8 JSON: {"code":200,...} marks the record withdrawn,
                    // while {"code":500,"data":"msg"} only shows msg as a toast.
                    String responseJson = new String(responseBody, "utf-8");
                    JSONObject jsonObject = new JSONObject(responseJson);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        records.get(position).setState("已撤回");
                        // Refreshing makes getView restyle this row through its "已撤回" branch.
                        notifyDataSetChanged();
                    } else {
                        UiMessages.showToast(jsonObject.getString("data"));
                    }

                }catch(JSONException e){
                    // Parse errors, the encoding error and any other exception are each logged
                    // separately, and the record is left unchanged.
                    ExceptionLogger.printJsonException(e);
                } catch (UnsupportedEncodingException e) {
                    ExceptionLogger.printEncodingException(e);
                }catch (Exception e){
                    ExceptionLogger.printException(e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Any transport or HTTP failure shows one generic network message; the record
                // state stays as it was.
                UiMessages.showSlowNetworkToast();
            }
        };
    }
    /**
     * Child views of one row, stored as the row's tag.
     */
    public class BillRecordHolder{
        public TextView titleText;
        public TextView stateText;
        public TextView typeText;
        public TextView timeText;
        public TextView numText;
        public TextView moneyText;
        public TextView deleteText;
    }
}
