/*
 * Shows bills from an account book as warranty rows, each with a tag, remark and expiry date, and
 * styles every row by how close it is to expiring. The expiry state, the per-category position and
 * the changed flag all come from the hosting AccountBookGuaranteeActivity, so the adapter only
 * works when its Context is that activity; any other Context fails on the cast. Tapping a row
 * opens AddAccountBookActivity for that bill with request code 37.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookGuaranteeActivity;
import com.mivara.deyijia.activity.AddAccountBookActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.ViewUtils;

public class GuaranteeAdapter extends
		BaseRecyclerAdapter<GuaranteeAdapter.GuaranteeViewHolder, BillJson> {
	/**
	 * Looks up the row's views once and applies fonts: the secondary typeface for the text fields
	 * and the Arial typeface for the date.
	 */
	public class GuaranteeViewHolder extends RecyclerView.ViewHolder {

		private TextView time;
		private TextView name;
		private TextView introduce;
		private TextView status;
		private View itemLayout;

		public GuaranteeViewHolder(View itemView) {
			super(itemView);
			time = itemView.findViewById(R.id.time_text);
			name = itemView.findViewById(R.id.name_text);
			introduce = itemView.findViewById(R.id.introduce_text);
			status = itemView.findViewById(R.id.status_text);
			itemLayout = itemView.findViewById(R.id.item_layout);
			ViewUtils.setSecondaryTypeface(new TextView[]{name, introduce, status});
			time.setTypeface(App.arialTypeface);
		}
	}

	private Context context;
	private LayoutInflater inflater;

	public GuaranteeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindViewHolder(GuaranteeViewHolder holder, int position) {
		// The bill's expiry string is shown as it is and is also what the activity uses to work
		// out the row's state.
		final BillJson b = items.get(position);
		final String expireDate = b.getExpiretime();
		holder.name.setText(b.getTag());
		holder.introduce.setText(b.getRemark());
		holder.time.setText(expireDate);

		// The activity maps the date to 0 (not expired), -1 (expired) or 1 (about to expire).
		int expireState = ((AccountBookGuaranteeActivity) context)
				.getExpireState(expireDate);
		// A value outside these three cases changes nothing, so a recycled row keeps whatever
		// status and colours it was given before.
		switch (expireState) {
		case 0: // not expired
			holder.status.setVisibility(View.GONE);
			holder.time.setTextColor(context.getResources()
					.getColor(R.color.black9));
			holder.name.setTextColor(context.getResources()
					.getColor(R.color.gray14));
			break;
		case -1: // expired
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("已到期");
			holder.time.setTextColor(context.getResources()
					.getColor(R.color.gray20));
			holder.name.setTextColor(context.getResources()
					.getColor(R.color.gray20));
			holder.status
					.setBackgroundResource(R.drawable.guarantee_inventory_over_bg);
			break;
		case 1: // about to expire
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("即将到期");
			holder.time.setTextColor(context.getResources()
					.getColor(R.color.black9));
			holder.name.setTextColor(context.getResources()
					.getColor(R.color.gray14));
			holder.status
					.setBackgroundResource(R.drawable.guarantee_inventory_immediately_bg);
			break;
		}

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The editor opens only if no AddAccountBookActivity is already on the activity
				// stack, so quick repeated taps do not stack copies of it.
				if (!ActivityStack.getInstance().containsActivity(
						AddAccountBookActivity.class)) {
					Intent intent = new Intent(context,
							AddAccountBookActivity.class);
					intent.putExtra("bill_id", b.getBillid());
					// Passes the bill id and a position worked out by the activity from the bill's
					// category id; the changed flag is set before the editor starts, then it
					// slides in from the bottom.
					intent.putExtra(
							"category_position_in_list",
							((AccountBookGuaranteeActivity) context)
									.getBillCountByDate(b.getCategoryid()));
					((AccountBookGuaranteeActivity) context).setChanged(true);
					((AccountBookGuaranteeActivity) context)
							.startActivityForResult(intent, 37);
					((AccountBookGuaranteeActivity) context)
							.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_ani);
				}

			}
		});

	}

	/**
	 * The row is inflated against the RecyclerView without attaching, so its layout parameters
	 * match the list.
	 */
	@Override
	public GuaranteeViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		View view = inflater.inflate(R.layout.item_guarantee_inventory,
				viewGroup, false);
		GuaranteeViewHolder guaranteeViewHolder = new GuaranteeViewHolder(view);
		return guaranteeViewHolder;
	}

	/**
	 * One row per bill, with no header or footer.
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}
}
