/*
 * Shows expired vouchers with their balance, range, validity period and type label. Each row's use
 * range text can be folded to one line or expanded. Rows are reused through a TimeoutHolder tag,
 * and the fold state is kept on each ChitEntity through its open flag. That flag is restored on
 * every bind and flipped by a tap on the arrow.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppDataUtils;

import com.obsanex.shinecloudapp.R;
import com.obsanex.shinecloudapp.entity.ChitEntity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeoutChitAdapter extends BaseAdapter{
	
	Boolean flag = Boolean.TRUE;
	Activity activity;
	List<ChitEntity> chits;
	LayoutInflater inflater;
	
	public TimeoutChitAdapter(Activity activity, List<ChitEntity> chits)
	{
		this.chits = chits;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TimeoutHolder holder;
		// Only a freshly inflated row looks up its children. Recycled rows reuse the cached
		// holder, and every field is rebound below.
		if(view == null)
		{
			view = inflater.inflate(R.layout.adapter_timeout_chit, null);
			holder = new TimeoutHolder();
			holder.moneyText = (TextView)view.findViewById(R.id.tvOutChitMoney);
			holder.typeText = (TextView)view.findViewById(R.id.tvOutChitType);
			holder.useRangeText = (TextView)view.findViewById(R.id.outchitUseRange);
			holder.effectiveTimeText = (TextView)view.findViewById(R.id.outeffectiveTime);
			holder.balanceText = (TextView)view.findViewById(R.id.tvOutAvailableBalance);
			holder.toggleArrow = (ImageView) view.findViewById(R.id.ivOutIsUpOrDown);
			view.setTag(holder);
		}
		holder = (TimeoutHolder)view.getTag();
		ChitEntity entity = chits.get(position);//get the ChitEntity
		// The balance is rounded to two places, half up. For example, 12.5 becomes 12.50 and shows
		// as ¥12.50.
		BigDecimal bg = new BigDecimal(entity.getChitMoney());
		String ss= bg.setScale(2, BigDecimal.ROUND_HALF_UP)+"";
		holder.balanceText.setText("¥"+ss);
		holder.moneyText.setText(entity.getChitSum());
		holder.useRangeText.setText(AppDataUtils.mapAppNames(entity.getApplyRange()));
		// Start and end times are joined with a hyphen exactly as the entity returns them.
		holder.effectiveTimeText.setText(entity.getActiveTime()+"-"+entity.getDeadTime());
		// This remark overrides the type name with a new user label. All other chits are labelled
		// from chitTypeNames.
		if(chits.get(position).getRemark().equals("首次任务渲染成功赠送")){
			holder.typeText.setText("新用户专享");
		}else {
		holder.typeText.setText(chitTypeNames.get(chits.get(position).getChitType()));
		}
		//还原折叠或展开状态
		if(chits.get(position).getChitOpen() == 1)
		{
			// setSingleLine(false) lifts the one-line limit so the whole range wraps.
			// setMaxLines(1) in the folded case shows only its first line.
			holder.useRangeText.setSingleLine(false);
			holder.toggleArrow.setImageResource(R.drawable.up);
		}
		else
		{
			holder.useRangeText.setMaxLines(1);
			holder.toggleArrow.setImageResource(R.drawable.down);
		}
		final TimeoutHolder captured = holder;
		// The flag is flipped on the entity before the views are changed, so a recycled row bound
		// later shows the state that was last chosen.
		holder.toggleArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(chits.get(position).getChitOpen() == 0)
				{
					chits.get(position).setChitOpen(1);
					captured.useRangeText.setSingleLine(false);
					captured.toggleArrow.setImageResource(R.drawable.up);
				}
				else
				{
					chits.get(position).setChitOpen(0);
					captured.useRangeText.setMaxLines(1);
					captured.toggleArrow.setImageResource(R.drawable.down);
				}
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		return chits.size();
	}

	@Override
	public Object getItem(int position) {
		return chits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//定义静态的代金券类型名称
	public static Map<String, String> chitTypeNames = new HashMap<String, String>();
	
	static{
		// Keys are chit type strings. Any other type gets null from get, so its label comes from
		// no entry here.
		chitTypeNames.put("COUPON_NORMAL_RENDE", "渲染代金券");
		chitTypeNames.put("COUPON_LARGE_STILL", "大图卡");
	}

	//过期代金券信息
	class TimeoutHolder
	{
		TextView moneyText;
		TextView typeText;
		TextView useRangeText;
		TextView effectiveTimeText;
		TextView balanceText;
		ImageView toggleArrow;	
	}
}
