/*
 * Binds invoice head entities to rows showing the title, identification number and invoice kind,
 * and recycles row views through a holder stored as the tag.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.InvoiceHeadEntity;

import java.util.List;

/**
 * description：发票抬头列表Adapter
 *
 */
public class InvoiceHeadAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Shared with the caller rather than copied. getCount and getView read it live, so the
     * caller's changes appear after a refresh.
     */
    List<InvoiceHeadEntity> heads;

    public InvoiceHeadAdapter(Activity activity, List<InvoiceHeadEntity> heads) {
        this.activity = activity;
        this.heads = heads;
    }

    @Override
    public int getCount() {
        return heads.size();
    }

    @Override
    public Object getItem(int position) {
        return heads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row looks up its three text views once and stores them as the tag, and a
        // recycled row reuses them.
        InvoiceHolder holder = null;
        if (convertView == null) {
            holder = new InvoiceHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_bill_invoice, null);
            holder.nameView = convertView.findViewById(R.id.tv_invoice_name);
            holder.numberView = convertView.findViewById(R.id.tv_invoice_num);
            holder.typeView = convertView.findViewById(R.id.tv_invoice_type);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceHolder) convertView.getTag();
        }

        holder.nameView.setText(heads.get(position).getInvoiceTitle());
        holder.numberView.setText(heads.get(position).getIdentifyNumber());
        // isPaper 0 gives the electronic ordinary invoice label. Any other value, such as 1, gives
        // the VAT special invoice label.
        if (heads.get(position).getIsPaper() == 0) {
            holder.typeView.setText("电子普通发票");
        } else {
            holder.typeView.setText("增值税专用发票");
        }

        return convertView;
    }

    /**
     * 列表项的控件缓存
     */
    public class InvoiceHolder {
        public TextView nameView, numberView, typeView;
    }
}
