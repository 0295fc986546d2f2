/*
 * Shows invoice recipient emails as rows, each with a delete button and a selection marker.
 * Tapping delete sends a request through the shared CloudApiClient instance. The handler from
 * createDeleteHandler removes the entry from the backing list and refreshes the rows only when the
 * JSON reply carries code 200. The highlighted row is the one at selectedPos, which is set from
 * outside through setSelectedPos.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceHeadEntity;
import com.obsanex.shinecloudapp.service.CloudApiClient;

import app.util.ExceptionLogger;
import app.util.UiMessages;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：发票邮箱列表Adapter
 *
 */
public class InvoiceEmailAdapter extends BaseAdapter {
    private Context context;
    private List<InvoiceHeadEntity> emails;
    CloudApiClient apiClient;

    /**
     * The list reference is stored as given, so removals made by the delete handler change the
     * caller's list as well.
     */
    public InvoiceEmailAdapter(Context context, List emails) {
        this.context = context;
        this.emails = emails;
        apiClient = CloudApiClient.getInstance();
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public Object getItem(int position) {
        return emails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmailHolder holder = null;
        if (convertView == null) {
            holder = new EmailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bill_email, null);
            holder.deleteView = convertView.findViewById(R.id.tvEmailDelete);
            holder.nameView = convertView.findViewById(R.id.tvSortItem);
            holder.selectView = convertView.findViewById(R.id.ivSortSelect);
            convertView.setTag(holder);
        } else {
            holder = (EmailHolder) convertView.getTag();
        }

        holder.nameView.setText(emails.get(position).getEmail());
        // A new listener is attached on each bind, so a recycled row targets the position it is
        // now showing.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is given the position captured at tap time. It removes the email
                // that was at that index once the server confirms.
                apiClient.deleteInvoiceRecipient(emails.get(position).getEmailId(), createDeleteHandler(position));
            }
        });
        // Only one position can equal selectedPos, so at most one row is highlighted. Every other
        // row gets the default color and an INVISIBLE marker, which still takes up its space in
        // the layout.
        if (selectedPos == position) {
            //选中
            holder.nameView.setTextColor(0xFFFF6F00);
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            //不选中
            holder.nameView.setTextColor(0xFF555555);
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 列表项的控件缓存
     */
    public class EmailHolder {
        ImageView selectView;
        TextView nameView, deleteView;
    }


    /**
     * 创建删除接收发票邮箱的响应
     */
    public AsyncHttpResponseHandler createDeleteHandler(final int position) {
        // The entity is captured here and later removed as an object, not by index. The same entry
        // is therefore removed even if indices shift before the reply arrives, and remove does
        // nothing if it is already gone.
        final InvoiceHeadEntity item = emails.get(position);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The String constructor that takes a charset name declares
                    // UnsupportedEncodingException, which needs its own catch. A body that is not
                    // JSON, or that lacks an integer code, ends in JSONException.
                    String result = new String(responseBody, "utf-8");
                    Log.i("ssssssss", result);
                    JSONObject obj = new JSONObject(result);
                    final int resultCode = obj.getInt("code");
                    if (resultCode == 200) {
                        emails.remove(item);
                        notifyDataSetChanged();
                        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                    } else {
                        UiMessages.showErrorCode(resultCode);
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
                // Transport failures and non-2xx statuses arrive here, and the list is left as it
                // was.
                UiMessages.showSlowNetworkToast();
            }
        };
        return handler;
    }

    /**
     * Defaults to 0, so the first row is shown as selected until setSelectedPos is called.
     */
    private int selectedPos;

    /**
     * Only stores the index. Rows pick it up on their next bind, so a redraw is needed before the
     * change is visible.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }
}
