/*
 * Binds invoice entities to bill rows that show state, creation time, trade type and amount, plus
 * a selection image. The public editMode flag decides whether that selector is visible. Selection
 * is stored in each entity's checked flag. Binding forces that flag for rows that cannot be
 * invoiced or must be chosen. Tapping a selectable row toggles the flag and reports the new value
 * through BillListActivity.updateCheckState.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.activity.BillListActivity;
import com.obsanex.shinecloudapp.entity.InvoiceEntity;

import java.util.List;

/**
 * description：我的账单Adapter
 *
 */

public class BillAdapter extends BaseAdapter {
    private List<InvoiceEntity> invoices;
    private Activity activity;
    /**
     * Read on every bind, so a change only appears once the rows are bound again, for example
     * after notifyDataSetChanged.
     */
    public boolean editMode;

    public BillAdapter(Activity activity, List<InvoiceEntity> invoices) {
        this.activity = activity;
        this.invoices = invoices;
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        return invoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A newly inflated row looks its views up once and stores them as the
        // tag, and a reused row reads them back from the tag.
        BillHolder holder = null;
        if (convertView == null) {
            holder = new BillHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_bill_item, null);
            holder.selectView = convertView.findViewById(R.id.ivBillSelect);
            holder.styleView = convertView.findViewById(R.id.tvBillStyle);
            holder.timeView = convertView.findViewById(R.id.tvBillTime);
            holder.stateView = convertView.findViewById(R.id.tvBillState);
            holder.moneyView = convertView.findViewById(R.id.tvBillMoney);
            convertView.setTag(holder);
        } else {
            holder = (BillHolder) convertView.getTag();
        }
        holder.stateView.setText(invoices.get(position).getState());
        holder.timeView.setText(invoices.get(position).getCreateTime());
        holder.styleView.setText(invoices.get(position).getTradeType());
        // Concatenating with an empty string gives setText text rather than a bare int, which
        // Android would treat as a resource id.
        holder.moneyView.setText("" + invoices.get(position).getDealAmount());

        if (editMode) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        // There are three cases. canInvoice 1 with mustChoice 0 can be toggled by the user.
        // canInvoice 1 with any other mustChoice is forced checked and disabled. Any other
        // canInvoice is forced unchecked and disabled. The forced cases write the checked flag
        // onto the entity while binding.
        if (invoices.get(position).getCanInvoice() == 1) {
            if (invoices.get(position).getMustChoice() == 0) {
                holder.selectView.setEnabled(true);
                if (invoices.get(position).isChecked()) {
                    holder.selectView.setBackgroundResource(R.drawable.collectionselect);
                } else {
                    holder.selectView.setBackgroundResource(R.drawable.billnoselect);
                }
                // The anonymous listener needs an effectively final reference. It is re-attached
                // on every bind, so a recycled row toggles the entity at the position it now
                // shows.
                final BillHolder finalHolder = holder;
                holder.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (invoices.get(position).isChecked()) {
                            invoices.get(position).setChecked(false);
                            finalHolder.selectView.setBackgroundResource(R.drawable.billnoselect);
                        } else {
                            invoices.get(position).setChecked(true);
                            finalHolder.selectView.setBackgroundResource(R.drawable.collectionselect);
                        }
                        // Sends the state after the toggle; for example, an unchecked row tapped
                        // once sends true.
                        BillListActivity.updateCheckState(invoices.get(position).isChecked());
                    }
                });
            } else {
                holder.selectView.setBackgroundResource(R.drawable.collectionselect);
                invoices.get(position).setChecked(true);
                holder.selectView.setEnabled(false);
            }
        } else {
            invoices.get(position).setChecked(false);
            holder.selectView.setBackgroundResource(R.drawable.noselect);
            holder.selectView.setEnabled(false);
        }

        return convertView;
    }

    /**
     * 列表项的控件缓存
     */
    public class BillHolder {
        public ImageView selectView;
        public TextView styleView;
        public TextView timeView;
        public TextView stateView;
        public TextView moneyView;
    }
}
