/*
 * Lays out an order-detail screen as one RecyclerView list: position 0 is a header with the
 * delivery address and shipment rows, the last position is a footer with payment status or a tips
 * banner, and each position in between shows one entry of the inherited items list as a supplier
 * group rendered through a nested OrderListAdapter. Data arrives through setAddressAndDeliveries,
 * showFundDetail or showFundOrders, and the base class's add methods. A non-null fundDetail
 * switches group and footer rendering to the fund data. The static read-only flag is shared by
 * every instance and holder, and changes which controls are shown and whether the header reacts to
 * clicks.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AddressActivity;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.AddressListData;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseRecyclerAdapter<OrderDetailAdapter.OrderViewHolder, DiscountGoods.Product>{

	/**
	 * Static, so the static nested OrderViewHolder can read it in its constructor and click
	 * listener. It is shared by all adapter instances: the constructor resets it to false, and the
	 * show methods set it to true.
	 */
	private static boolean isReadOnly = false;
	private LayoutInflater inflater;
	private Context context;

	private AddressListData addressData;
	private ArrayList<DiscountGoods.Delivery> deliveries;

	private FundDetailData  fundDetail;

	/**
	 * Points at the remark view of the group row bound most recently in editable mode; it stays
	 * null until such a row is bound.
	 */
	public TextView remarkEdit;
	/**
	 * Overwritten by every group bind with that group's tips; the footer reads it when it is not
	 * read-only, so it reflects whichever group was bound last.
	 */
	private String tips;


	public ArrayList<DiscountGoods.Product> selectedProducts = new ArrayList<>();

	public OrderDetailAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Resets the shared flag so a new screen starts editable, even if an earlier adapter left
		// it read-only.
		isReadOnly = false;
	}

	/**
	 * Clears the header data, the fund detail and the base items, but leaves isReadOnly, tips and
	 * selectedProducts unchanged.
	 */
	public void resetData() {

		addressData = null;
		deliveries = null;
		fundDetail = null;
		clearItems();
	}

	public ArrayList<DiscountGoods.Product> getSelectedProducts() {
		return selectedProducts;
	}

	/**
	 * Requires an address to have been set; with addressData null this throws
	 * NullPointerException.
	 */
	public String getAddressId() {
		return addressData.getId();
	}



	/**
	 * Binds by view type: 0 is the header, 2 the footer, and 1 a group whose data is
	 * items[position - 1].
	 */
	@Override
	public void onBindViewHolder(OrderViewHolder holder, final int position) {

		int type = getItemViewType(position);
		if(type == 0) {

			if(addressData != null) {
				holder.noAddressContent.setVisibility(View.GONE);
				holder.hasAddressContent.setVisibility(View.VISIBLE);
				
				holder.consigneeText.setText(addressData.getConsignee());
				holder.mobileText.setText(addressData.getMobile());
				// When there is no long address, the fallback joins province, city, region and
				// address with no separators.
				String address = addressData.getLongDetailAddress();
				if (!TextUtils.isEmpty(address)) {
					holder.addressText.setText(address);
				} else {
					address = addressData.getProvince()+addressData.getCity()+addressData.getRegion()+addressData.getAddress();
					holder.addressText.setText(address);
				}
				// In read-only mode the arrow is made invisible rather than gone, so the row keeps
				// its layout width.
				if(isReadOnly) {
					holder.rightArrow.setVisibility(View.INVISIBLE);
				} else {
					holder.rightArrow.setVisibility(View.VISIBLE);
				}
			} else {
				holder.noAddressContent.setVisibility(View.VISIBLE);
				holder.hasAddressContent.setVisibility(View.GONE);
				if(isReadOnly) {
					holder.rightArrow.setVisibility(View.INVISIBLE);
				} else {
					holder.noAddressContent.setVisibility(View.VISIBLE);
					holder.hasAddressContent.setVisibility(View.GONE);
					holder.rightArrow.setVisibility(View.VISIBLE);
				}
			}
			
			// A null or empty deliveries list hides the whole shipment block.
			if(deliveries != null && deliveries.size()>0) {
				
				holder.expressLayout.setVisibility(View.VISIBLE);
				
				int size = deliveries.size();
				int curSize = holder.expressItems.getChildCount();
				
				// A recycled holder may hold rows from an earlier bind, so surplus rows are
				// dropped. For example, 3 existing rows and 2 deliveries give removeViews(2, 1).
				if(curSize > size) {
					holder.expressItems.removeViews(size, curSize-size);
				}

				for(int i = 0; i < size; i++) {
					LinearLayout expressItem;
					TextView expressName;
					TextView expressNum;
					TextView expressTime;

					// reuse the rows that are already there, inflate the missing ones
					if(i < curSize) {
						expressItem = (LinearLayout) holder.expressItems.getChildAt(i);
						expressName = (TextView) expressItem.findViewById(R.id.express_name);
						expressNum = (TextView) expressItem.findViewById(R.id.express_num);
						expressTime = (TextView) expressItem.findViewById(R.id.express_time);
					} else {
						// The typeface is applied only when a row is inflated; reused rows already
						// carry it.
						expressItem = (LinearLayout) View.inflate(context, R.layout.item_express_layout, null);
						holder.expressItems.addView(expressItem);
						expressName = (TextView) expressItem.findViewById(R.id.express_name);
						expressNum = (TextView) expressItem.findViewById(R.id.express_num);
						expressTime = (TextView) expressItem.findViewById(R.id.express_time);
						ViewUtils.setSecondaryTypeface(new TextView[] {expressName, expressNum, expressTime});
					}

					// Captured by the listener below. Each bind replaces the listener, so a long
					// press copies this row's current waybill number.
					final String orderId=deliveries.get(i).getDelivery_orderid();
					expressName.setText(deliveries.get(i).getDelivery_company());
					expressNum.setText("运单号：" + orderId);
					expressTime.setText("发货时间：" + deliveries.get(i).getReceipt_time());
					expressItem.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText("nember", orderId));
							Toast.makeText(context, "复制到了剪贴板", Toast.LENGTH_SHORT).show();
							// Returning false leaves the long-click unconsumed.
							return false;
						}
					});
				}
			} else {
				holder.expressLayout.setVisibility(View.GONE);
			}
			
		} else if(type == 1){
			// Minus one because position 0 is the header.
			DiscountGoods.Product product = items.get(position - 1);
			setTips(product.getTips());
			// The holder may be recycled with another group's goods, so the nested list is emptied
			// before it is refilled.
			if(holder.goodsAdapter.getItemCount()>0){
				holder.goodsAdapter.clearItems();
			}
			// Fund-detail branch. Crowd-funding type "2" hides the shop title and goods count and
			// hands the fund detail to the nested adapter. Otherwise order type "3" also uses the
			// fund detail, "1" uses the group's product list, and any other order type leaves the
			// nested list empty while still setting the count text.
			if(fundDetail!=null){
				String orderType = fundDetail.getOrder_type();
				
				holder.allPriceNumber.setText(AppUtil.formatNumberString(product.getDiscount_after()));

				if(fundDetail.getCrowd_funding_type().equals("2")) {

					holder.shopTitleLayout.setVisibility(View.GONE);
					holder.cartTotalText.setVisibility(View.GONE);
					holder.goodsAdapter.clearItems();
					holder.goodsAdapter.setFundDetail(fundDetail,position);
					if(TextUtils.isEmpty(fundDetail.getRemark())) {
						holder.remarkLayout.setVisibility(View.GONE);
						holder.topView.setVisibility(View.GONE);
					} else {
						holder.remarkEditText.setText(fundDetail.getRemark());
					}
				}else {

					holder.goodsAdapter.clearItems();
					if (orderType.equals("3")) {
						holder.goodsAdapter.setFundDetail(fundDetail,position);
						holder.shopTitleCb.setText(fundDetail.getSupplier_name());
						if (TextUtils.isEmpty(fundDetail.getRemark())) {
							holder.remarkLayout.setVisibility(View.GONE);
							holder.topView.setVisibility(View.GONE);
						} else {
							holder.remarkEditText.setText(fundDetail.getRemark());
						}
					} else if (orderType.equals("1")) {
						holder.goodsAdapter.setProducts(product.getProduct(),position);
						holder.shopTitleCb.setText(product.getSupplier_name());
						if (!TextUtils.isEmpty(product.getRemark())) {
							holder.remarkEditText.setText(product.getRemark());
						} else {
							holder.topView.setVisibility(View.GONE);
							holder.remarkLayout.setVisibility(View.GONE);
						}
					}
					holder.cartTotalText.setText(context.getString(R.string.cart_total_goods, product.getSelect_nums()));
				}
				holder.allPriceNumber.setText(AppUtil.formatNumberString(product.getDiscount_after()));
			}else{
				// Branch used without fund detail. An empty crowd-funding type adds nothing to the
				// nested list.
				String crowdFundingType =product.getCrowd_funding_type();
				if(!TextUtils.isEmpty(crowdFundingType)){
					if(crowdFundingType.equals("2")){
						holder.shopTitleLayout.setVisibility(View.GONE);

						// The group's buy count and type are copied onto the single goods entry
						// before it is added, so the nested row shows the quantity being bought.
						DiscountGoods.Product sureGoods = product.getGoods_sure_arr();
						sureGoods.setGoods_buy_count(product.getBuy_count());
						sureGoods.setCrowd_funding_type(product.getCrowd_funding_type());
						holder.goodsAdapter.addItem(sureGoods);
						holder.allPriceNumber.setText(AppUtil.formatNumberString(product.getDiscount_after()));
						holder.cartTotalText.setVisibility(View.GONE);
					}else{
						// Without a product list, the single goods_sure_arr entry is shown, and
						// the count text uses buy_count instead of select_nums.
						if(product.getProduct()==null){
							DiscountGoods.Product sureGoods = product.getGoods_sure_arr();
							sureGoods.setGoods_buy_count(product.getBuy_count());
							holder.goodsAdapter.addItem(sureGoods);
							holder.allPriceNumber.setText(AppUtil.formatNumberString(product.getDiscount_after()));
							holder.cartTotalText.setText(context.getString(R.string.cart_total_goods, product.
									getBuy_count()));
						}else{
							holder.goodsAdapter.addItems(product.getProduct());
							holder.allPriceNumber.setText(AppUtil.formatNumberString(product.getDiscount_after()));
							holder.cartTotalText.setText(context.getString(R.string.cart_total_goods, product.getSelect_nums()));
						}
						holder.shopTitleCb.setText(product.getSupplier_name());
					}

				}

			}

			// Picks the discount amount. With discount_price "5" and discounted_money empty, it
			// uses "5". With discount_price "5" and discounted_money "3", it picks nothing and the
			// row is hidden. With discount_price empty or "0", it uses discounted_money. Non-empty
			// values must parse as numbers or Double.valueOf throws.
			String discountName = product.getDiscount_name();
			String discountPrice = null;
			if(!TextUtils.isEmpty(product.getDiscount_price()) && Double.valueOf(product.getDiscount_price()) > 0) {
				if(TextUtils.isEmpty(product.getDiscounted_money())) {
					discountPrice = product.getDiscount_price();
				}
			} else {
				discountPrice =product.getDiscounted_money();
			}
			// The discount row needs both a name and an amount above zero.
			boolean isDiscount = !TextUtils.isEmpty(discountName) && !TextUtils.isEmpty(discountPrice) && Double.valueOf(discountPrice) > 0.0;
			if(!isDiscount) {
				holder.discountContent.setVisibility(View.GONE);
			} else {
				holder.discountContent.setVisibility(View.VISIBLE);
				holder.shopPrivilegeType.setText(discountName);
				holder.shopPrivilegeText.setText(AppUtil.formatNumberString(discountPrice));

			}

			// Read-only mode shows the remark as plain text on white and hides the remark prompt.
			if(isReadOnly) {
				holder.remarkEditText.setBackgroundColor(Color.WHITE);
				holder.remarkView.setVisibility(View.GONE);
			} else {
				// In editable mode the remark prompt is hidden whenever a discount row is shown.
				if (isDiscount) {
					holder.remarkView.setVisibility(View.GONE);
				} else {
					holder.remarkView.setVisibility(View.VISIBLE);
				}
				this.remarkEdit = holder.remarkEditText;
				holder.remarkEditText.setBackgroundResource(R.drawable.leave_a_message_edt_bg);
				// Outside these two types, the first entry of the product list supplies the
				// remark, or the single goods_sure_arr entry when there is no product list.
				if(product.getCrowd_funding_type().equals("2")||product.getOrder_type().equals("3")){
					String remark=product.getRemark();
					if(!TextUtils.isEmpty(remark)){
						holder.remarkEditText.setText(remark);
					}
				}else {

					// Assumes a non-null product list has at least one entry; when the list is
					// null, goods_sure_arr must be non-null.
					String remark = product.getProduct() != null ? product.getProduct().get(0).getRemark() : product.getGoods_sure_arr().getRemark();
					if (!TextUtils.isEmpty(remark)) {
						holder.remarkEditText.setText(remark);
					} else {
						// Clearing the text keeps a recycled holder from showing another group's
						// remark.
						holder.remarkEditText.setText("");
					}
				}
				// Passes the bind-time position and the trimmed current text to the host. The
				// context must be an OrderDetailActivity, or the cast throws ClassCastException.
				holder.remarkEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OrderDetailActivity)context).showRemarkInput(position,holder.remarkEditText.getText().toString().trim());
					}
				});
			}
		} else if(type == 2) {
			// Read-only mode shows the order-status footer. Status "0" hides the pay-way and
			// trading rows and shows the create time. Status "1" shows them with the running
			// number and the update time. Any other status leaves their visibility as it was.
			if(isReadOnly) {
				holder.bottomContent.setVisibility(View.VISIBLE);
				holder.crowdFundingBottom.setVisibility(View.GONE);
				if(fundDetail!=null) {
					String status= fundDetail.getStatus();
					if (status.equals("0")) {
						holder.payWayLayout.setVisibility(View.GONE);
						holder.tradingLayout.setVisibility(View.GONE);
						holder.timeText.setText(fundDetail.getCreate_time());
					} else if (status.equals("1")) {
						holder.payWayLayout.setVisibility(View.VISIBLE);
						holder.tradingLayout.setVisibility(View.VISIBLE);
						holder.dealIndentNumText.setText(fundDetail.getRunning_number());
						holder.timeText.setText(fundDetail.getUpdate_time());
					}

					if (fundDetail.getOrder_type().equals("3")) {
						holder.indentLayout.setVisibility(View.GONE);
					}
					holder.shoppingCartNumText.setText(fundDetail.getOrder_uniqid());
					holder.payStatusText.setText(fundDetail.getStatus_title());
					holder.modePaymentText.setText(fundDetail.getPay_title());

					// For crowd-funding type "2", the serial number appears only when the order
					// type is not "1" and the status is not "0". The price button opens the
					// funding deal by its id.
					if (fundDetail.getCrowd_funding_type().equals("2")) {

						if (fundDetail.getOrder_type().equals("1")) {
							holder.serialNumberLayout.setVisibility(View.GONE);
						} else if (status.equals("0")) {
							holder.serialNumberLayout.setVisibility(View.GONE);
						} else {
							holder.serialNumberLayout.setVisibility(View.VISIBLE);
							holder.serialNumberNum.setText(fundDetail.getDraw_number());
						}
						holder.indentLayout.setVisibility(View.GONE);
						holder.priceButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context, CrowdFundingActivity.class);
								intent.putExtra(CrowdFundingData.ID_DATA,fundDetail.getDeal_id());
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.slide_in_from_right,
										R.anim.no_ani);
							}
						});
					}
				}
			} else {
				// Editable mode hides the status footer and shows the tips banner only when the
				// last bound group had tips.
				holder.bottomContent.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(tips)){
					holder.crowdFundingBottom.setVisibility(View.VISIBLE);
					holder.infoText.setText(tips);
				}else {
					holder.crowdFundingBottom.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Adds one for the header and one for the footer, so an empty list still shows 2 rows. With 3
	 * groups the count is 5: header at 0, groups at 1–3, footer at 4.
	 */
	@Override
	public int getItemCount() {
		return items.size()+1+1;
	}
	
	/**
	 * Depends on getItemCount, so the footer type always lands on the last position.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == 0) {
			return 0;
		} else if(position == getItemCount()-1) {
			return 2;
		} else {
			return 1;
		}
	}
	
	/**
	 * Writes the static field, so it affects every adapter instance. Holders already created keep
	 * the visibility choices their constructor made with the earlier value.
	 */
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
	/**
	 * Appends the fund's orders as groups rather than replacing the current ones; resetData clears
	 * them.
	 */
	public void showFundOrders(FundDetailData fundDetail) {
		setReadOnly(true);
		this.fundDetail = fundDetail;
		addItems(fundDetail.getOrders());
	}
	/**
	 * A crowd-funding order shows every order in the fund. Otherwise a single group is built from
	 * the fund detail through DiscountGoods.Product.newProduct.
	 */
	public void showFundDetail(FundDetailData fundDetail ,boolean crowdFundingOrder) {
		if(crowdFundingOrder){
			showFundOrders(fundDetail);
		}else {
			setReadOnly(true);
			this.fundDetail = fundDetail;
			DiscountGoods.Product product = DiscountGoods.Product.newProduct(fundDetail);
			addItem(product);
		}
	}
	
	/**
	 * Replaces the list reference instead of copying its entries.
	 */
	public void setSelectedProducts(ArrayList<DiscountGoods.Product> products){
		this.selectedProducts = products;
	}
	
	public void setTips(String tips) {
		this.tips = tips;
	}
	
	/**
	 * One holder class serves all three layouts. Only the fields of its own view type are looked
	 * up, and the rest stay null, so binding code must touch only the fields of the matching type.
	 */
	static class OrderViewHolder extends RecyclerView.ViewHolder {

		//order top
		private View topContent;
		private LinearLayout expressLayout;
		private TextView expressTag;
		private LinearLayout expressItems;

		private View noAddressContent;
		private TextView noAddressButton;
		private TextView noAddressText;
		private View hasAddressContent;
		private TextView consigneeText;
		private TextView mobileText;
		private TextView addressTag;
		private TextView addressText;
		//order 中间部分
		private RecyclerView orderShopList;
		private OrderListAdapter goodsAdapter;

		private TextView shopTitleCb;
		private TextView shopTitleTag;
		private TextView shopPrivilegeTag;
		private TextView shopPrivilegeUnit;
		private TextView shopPrivilegeType;
		private TextView shopPrivilegeText;
		private TextView cartTotalText;
		private TextView allPriceTag;
		private TextView allPriceNumber;
		private TextView remarkEditText;
		private TextView remarkText;
		private View remarkLayout;
		private View discountContent;
		private View rightArrow;
		private View  topView;
		private View bottomView;
		private View remarkView;
		private View shopTitleLayout;

		//底部数据
		private View bottomContent;
		private View indentLayout;
		private TextView titleText;
		private TextView infoText;
		private TextView openButton;
		private TextView statusText;
		private TextView payStatusText;
		private TextView indentTimeText;
		private TextView timeText;
		private View payWayLayout;
		private TextView payWayText;
		private TextView modePaymentText;
		private View tradingLayout;
		private TextView tradingNumText;
		private TextView dealIndentNumText;
		private TextView cartNumText;
		private TextView shoppingCartNumText;
		private View crowdFundingBottom;
		private View serialNumberLayout;
		private TextView serialNumberNum;
		private TextView serialNumberText;
		private Button priceButton;

		public OrderViewHolder(Context context,int viewType,View view) {
			super(view);
			if(viewType == 0) {
				topContent = view.findViewById(R.id.top_content);
				expressLayout = (LinearLayout) view.findViewById(R.id.express_layout);
				expressTag = (TextView) view.findViewById(R.id.express_tag);
				expressItems = (LinearLayout) view.findViewById(R.id.express_item);

				consigneeText = (TextView) view.findViewById(R.id.ad_name);
				mobileText = (TextView) view.findViewById(R.id.ad_phone);
				addressTag = (TextView) view.findViewById(R.id.ad_adress_tag);
				addressText = (TextView) view.findViewById(R.id.ad_adress);
				rightArrow = view.findViewById(R.id.right_arrow);
				
				noAddressText = (TextView) view.findViewById(R.id.no_address_tv);
				noAddressButton = (TextView) view.findViewById(R.id.no_address_btn);
				hasAddressContent = view.findViewById(R.id.has_address_content);
				noAddressContent = view.findViewById(R.id.no_address_content);
				
				// Ignored in read-only mode. A user who is logged in neither normally nor through
				// third-party login is sent to LoginActivity with request code 32; otherwise
				// AddressActivity opens with request code 38 and "show" set to true. Either screen
				// is skipped if it is already on the activity stack, but the slide transition is
				// still applied.
				topContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!isReadOnly) {
							if(!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
								if(!ActivityStack.getInstance().containsActivity(LoginActivity.class)){
									Intent intent = new Intent(context, LoginActivity.class);
									intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
									((Activity)context).startActivityForResult(intent, 32);
								}
							} else {
								if(!ActivityStack.getInstance().containsActivity(AddressActivity.class)) {
									Intent intent = new Intent(context, AddressActivity.class);
									intent.putExtra("show", true);
									((OrderDetailActivity)context).startActivityForResult(intent, 38);
								}
							}
							((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					}
				});
				
				ViewUtils.setSecondaryTypeface(new TextView[] {expressTag,consigneeText,mobileText,addressTag, addressText,noAddressText,noAddressButton});

			} else if (viewType == 1) {

				// Each holder gets its own nested list and OrderListAdapter. Binding empties and
				// refills that adapter rather than replacing it.
				if (orderShopList == null) {

					orderShopList = (RecyclerView) view.findViewById(R.id.order_shop_detail_item_view);
					orderShopList.setLayoutManager(new LinearLayoutManagerEx(context));
					orderShopList.setItemAnimator(new DefaultItemAnimator());
					orderShopList.setHasFixedSize(false);

					if (goodsAdapter == null) {
						goodsAdapter = new OrderListAdapter(context);
					}
					orderShopList.setAdapter(goodsAdapter);
				}

				remarkLayout = view.findViewById(R.id.remark_layout);
				remarkText = (TextView) view.findViewById(R.id.remark_text);
				remarkEditText = (TextView) view.findViewById(R.id.leave_a_message_edt);
				discountContent = view.findViewById(R.id.discount_content);
				topView = view.findViewById(R.id.top_view);
				remarkView = view.findViewById(R.id.remark_view);
				bottomView = view.findViewById(R.id.bootom_view);
				shopTitleLayout = view.findViewById(R.id.shop_title_layout);

				shopTitleTag = (TextView) view.findViewById(R.id.shop_title_cb_tag);
				shopTitleCb = (TextView) view.findViewById(R.id.shop_title_cb);
				shopPrivilegeTag = (TextView) view.findViewById(R.id.shop_privilege_tag);
				shopPrivilegeUnit = (TextView) view.findViewById(R.id.shop_privilege_tag_uni);
				shopPrivilegeText = (TextView) view.findViewById(R.id.shop_privilege_text);
				cartTotalText = (TextView) view.findViewById(R.id.cart_total_text);
				allPriceTag = (TextView) view.findViewById(R.id.all_price_tag);
				allPriceNumber = (TextView) view.findViewById(R.id.all_price_number_text);
				shopPrivilegeType = (TextView) view.findViewById(R.id.shop_privilege_type);

				ViewUtils.setSecondaryTypeface(new TextView[]{shopTitleCb, shopTitleTag, shopPrivilegeTag, shopPrivilegeUnit, shopPrivilegeText, remarkEditText, remarkText, cartTotalText, allPriceTag, shopPrivilegeType});
				allPriceNumber.setTypeface(App.arialTypeface);
				// The flag is read when the holder is created, so this choice is fixed for the
				// holder's lifetime even if setReadOnly is called later.
				if (isReadOnly) {
					cartTotalText.setVisibility(View.GONE);
				}

				// Editable mode hides the top and bottom spacer views.
				if (!isReadOnly) {
					topView.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
				}
			}else if(viewType==2){

				bottomContent = view.findViewById(R.id.bottom_content);
				payWayLayout=view.findViewById(R.id.pay_way_layout);
				tradingLayout=view.findViewById(R.id.trading_layout);
				serialNumberLayout=view.findViewById(R.id.serial_number_linearlayout);
				indentLayout=view.findViewById(R.id.indent_linearlayout);
				crowdFundingBottom=view.findViewById(R.id.crowd_funding_bottom_layout);
				serialNumberNum=(TextView)view.findViewById(R.id.serial_number_num_text);
				serialNumberText=(TextView)view.findViewById(R.id.serial_number_text);

				titleText = (TextView)view.findViewById(R.id.title_text);
				infoText = (TextView)view.findViewById(R.id.info_text);
				openButton = (TextView)view.findViewById(R.id.open_btn);
				statusText = (TextView)view.findViewById(R.id.status_text);
				payStatusText = (TextView)view.findViewById(R.id.pay_status_text);
				indentTimeText = (TextView)view.findViewById(R.id.indent_time_text);
				timeText=(TextView)view.findViewById(R.id.time);
				payWayText = (TextView)view.findViewById(R.id.pay_way_text);
				modePaymentText = (TextView)view.findViewById(R.id.mode_payment_text);
				tradingNumText=(TextView)view.findViewById(R.id.trading_num_text);
				dealIndentNumText=(TextView)view.findViewById(R.id.deal_indent_num_text);
				cartNumText=(TextView)view.findViewById(R.id.cart_num_text);
				shoppingCartNumText = (TextView)view.findViewById(R.id.shopping_cart_num_text);
				priceButton = (Button)view.findViewById(R.id.price_btn);

				// The status block starts visible, and binding hides it again in editable mode.
				bottomContent.setVisibility(View.VISIBLE);
				ViewUtils.setSecondaryTypeface(new TextView[]{statusText,payStatusText,payWayText,modePaymentText,
						openButton,infoText,titleText,indentTimeText,priceButton,tradingNumText,dealIndentNumText,cartNumText,
						shoppingCartNumText,timeText,serialNumberNum,serialNumberText});

			}
		}
	}

	@Override
	public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any other view type, but getItemViewType only returns 0, 1 or 2.
		OrderViewHolder holder = null;
		if(viewType == 0) {
			View view = inflater.inflate(R.layout.order_item_top, parent, false);
			holder = new OrderViewHolder(context,viewType,view);
		} else if(viewType == 1){
			View view = inflater.inflate(R.layout.order_item_normal, parent, false);
			holder = new OrderViewHolder(context,viewType,view);
		}else if(viewType==2){
			View view = inflater.inflate(R.layout.order_state_detail_item, parent, false);
			holder = new OrderViewHolder(context,viewType,view);
		}
		return holder;
	} 

	/**
	 * Keeps the deliveries list by reference and refreshes only the header row.
	 */
	public void setAddressAndDeliveries(AddressListData addressData, ArrayList<DiscountGoods.Delivery> deliveries) {
		this.addressData = addressData;
		this.deliveries = deliveries;
		notifyItemChanged(0);
	}
}
