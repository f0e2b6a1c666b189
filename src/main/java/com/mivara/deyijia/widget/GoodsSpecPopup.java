/*
 * A full-screen popup for picking a product specification and a quantity before submitting. The
 * tags shown are the given tag list minus its first entry, and the tag at position p maps to spec
 * index p + 1; index -1 (nothing picked) displays spec 0. updateSpec fills price, stock, image and
 * the quantity control's bounds from the chosen spec. The submit button hands price, quantity,
 * model and spec index to a SpecSubmitListener. Showing and dismissing each run a slide animation
 * on the inner layout before the PopupWindow's own update or dismiss runs.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class GoodsSpecPopup extends PopupWindow implements View.OnClickListener {

	private View contentView, matchBackground;
	private Context context;
	private TextView priceText, remainText, goodsParameter, selectAmountText, restrictionText;
	private View goodsLayout;
	private TagListView tagView;
	private LinearLayout addSubContainer,alertCloseLayout;
	private Button submitButton;
	private AddAndSubView quantityView;
	private SpecSubmitListener listener;
	private boolean animating = false;
	private boolean noSpec = false;
	private double price;
	private String model;
	/**
	 * -1 means no spec is selected; otherwise this is an index into specs, one more than the tag
	 * position.
	 */
	private int selectedSpecIndex = -1;
	private ArrayList<DiscountGoods.SpecArr> specs;
	private RelativeLayout imageLayout;
	private int stock;
	private int purchaseLimit;
	private RoundedImageView image;

	public interface SpecSubmitListener {
		public void onSpecSubmit(String price, int quantity, String model, int specIndex);
	}

	public GoodsSpecPopup(Context context, View anchor, SpecSubmitListener listener, ArrayList<DiscountGoods.SpecArr> specs, ArrayList<String
			> tags, int specIndex, ArrayList<String> valus, int quantity, int limit) {
		this.context = context;
		this.listener = listener;
		this.specs = specs;
		this.purchaseLimit = limit;
		// The caller's list is copied, so dropping its first entry below leaves it unchanged; tags
		// must not be empty, as remove(0) would throw.
		ArrayList<String> tagSpecs = new ArrayList(tags);
		if (specIndex != -1)
			selectedSpecIndex = specIndex;
		else
			selectedSpecIndex = -1;
		tagSpecs.remove(0);
		contentView = LayoutInflater.from(context).inflate(R.layout.goods_detail_popwindow, null);
		matchBackground = contentView.findViewById(R.id.view_match_bg);
		goodsLayout = contentView.findViewById(R.id.goods_pop_layout);
		priceText = contentView.findViewById(R.id.price_text);
		remainText = contentView.findViewById(R.id.remain_text);
		goodsParameter = contentView.findViewById(R.id.goods_parameter);
		tagView = contentView.findViewById(R.id.join_tags_view);
		selectAmountText = contentView.findViewById(R.id.select_amount_text);
		addSubContainer = contentView.findViewById(R.id.add_sub_view);
		alertCloseLayout = contentView.findViewById(R.id.alert_close_layout);
		submitButton = contentView.findViewById(R.id.submit_btn);
		imageLayout = contentView.findViewById(R.id.image_layout);
		image = contentView.findViewById(R.id.image);
		restrictionText = contentView.findViewById(R.id.tvRestriction);

		ViewUtils.setSecondaryTypeface(new TextView[]{priceText, remainText, goodsParameter, selectAmountText, submitButton, restrictionText});
		// Starts at 1 and takes the caller's quantity only when it is positive.
		quantityView = new AddAndSubView(context, 1);
		if (quantity > 0)
			quantityView.setNum(quantity);
		addSubContainer.addView(quantityView);
		submitButton.setOnClickListener(this);
		alertCloseLayout.setOnClickListener(this);
		matchBackground.setOnClickListener(this);
		tagView.setCanOnlySelectOne(true);
		// With only the first tag present there is nothing to choose. Spec 0 is applied with the
		// normal stock and limit rules, and submit is allowed without a selection.
		if (tagSpecs.size() == 0) {
			noSpec = true;
			goodsParameter.setVisibility(View.GONE);
			tagView.setVisibility(View.GONE);
			selectSpec(-1);
			quantityView.setEnabled(true);
		} else {
			if (selectedSpecIndex != -1) {
				selectSpec(selectedSpecIndex);
			} else {
				updateSpec(-1, true);
			}
			goodsParameter.setVisibility(View.VISIBLE);
			tagView.setVisibility(View.VISIBLE);
			// The initial selection is passed as a tag position: spec index 3 selects tag 2, and
			// -1 becomes -2.
			tagView.addTagsWithSelection(tagSpecs, valus, false, selectedSpecIndex -1, new TagViewLite.OnTagClickListener() {
				@Override
				public void onTagClick(View view, String tag, boolean selected) {
					if (selected) {
						// Converting the tag position back to a spec index keeps selectedSpecIndex
						// consistent with what onSpecSubmit reports.
						selectedSpecIndex = tagView.getSelectedPosition() + 1;
						selectSpec(selectedSpecIndex);
					} else {
						selectedSpecIndex = -1;
						updateSpec(-1, true);
					}
				}
			}, R.layout.item_trends_filter_tag, false);
		}

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		//设置弹出窗体可点击
		setFocusable(true);
	
		setOutsideTouchable(true);
		setContentView(contentView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void selectSpec(int index) {
		updateSpec(index, false);
	}

	/**
	 * With forceDisable, only price, stock and image are refreshed and the quantity control is
	 * switched off; this is how the unselected state still shows spec 0's details. Otherwise the
	 * current quantity is clamped to stock and then to the purchase limit. For example, stock 10,
	 * limit 3 and quantity 2 give bounds 1 to min(10, 3) = 3, and 2 is kept.
	 */
	private void updateSpec(int index, boolean forceDisable) {
		DiscountGoods.SpecArr spec = specs.get(index == -1 ? 0 : index);
		price = spec.getPrice();
		stock = spec.getStock();
		model = spec.getModel();
		priceText.setText(AppUtil.formatDecimal(price));
		remainText.setText("库存：" + String.valueOf(stock));
		if (forceDisable) {
			quantityView.setEnabled(false);
		} else {
			if (stock <= 0) {
				quantityView.setEnabled(false);
				quantityView.setMaxNum(0);
				quantityView.setMinNum(0);
			} else {
				quantityView.setMaxNum(stock);
				quantityView.setMinNum(1);
			}
			int oldNum = quantityView.getNum();
			if (stock <= 0) {
				oldNum = 0;
			} else if (oldNum > stock) {
				oldNum = stock;
			}

			// A quantity above the purchase limit is passed back unchanged, but the control is
			// locked and its maximum is set to the limit.
			if(oldNum > purchaseLimit){
				quantityView.setMinNum(0);
				quantityView.setMaxNum(purchaseLimit);
				quantityView.setEnabled(false);
				quantityView.setNum(oldNum);
			}else {
				int max = Math.min(stock, purchaseLimit);
				quantityView.setEnabled(true);
				quantityView.setMinNum(1);
				quantityView.setMaxNum(max);
				quantityView.setNum(oldNum);
			}

			quantityView.setEditTextEnable(true);
			// The restriction note is hidden when more than one item may be bought and shown for a
			// limit of 1 or less.
			if (purchaseLimit > 1){
				restrictionText.setVisibility(View.GONE);
			}else {
				restrictionText.setVisibility(View.VISIBLE);
				restrictionText.setText("该商品限购" + purchaseLimit+"件");
			}
		}
		String imageUrl = spec.getImage();
		ImageLoader2.displayImage(image, imageUrl);
		// The listener is replaced on each spec change, so a tap opens the current spec's image as
		// a single-image list at position 0.
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PhotoViewActivity.class);
				DataPhotoView dataPhotoView = new DataPhotoView();
				ArrayList<String> strings = new ArrayList<>();
				strings.add(imageUrl);
				dataPhotoView.setImageLists(strings);
				dataPhotoView.setPosition(0);
				dataPhotoView.setIsHide(true);
				intent.putExtra("DataPhotoViewDatas", dataPhotoView);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void dismiss() {
		animating = true;
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				// The real dismiss is posted rather than run inside onAnimationEnd, so the window
				// is removed only after the animation callback has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						GoodsSpecPopup.super.dismiss();
					}
				});
			}
		});
		contentView.findViewById(R.id.goods_pop_layout).startAnimation(animation);
	}
	
	public void showAt(View anchor){
		// Calling update() after showing is what plays the slide-in animation.
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
		update();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.submit_btn) {
			// When specs exist the user must pick one first; in the no-spec case selectedSpecIndex
			// stays -1 and is passed through as is.
			if (!this.noSpec && this.selectedSpecIndex < 0) {
				Toast.makeText(context, "请选择商品参数", Toast.LENGTH_SHORT).show();
				return;
			}
			listener.onSpecSubmit(String.valueOf(this.price), quantityView.getNum(), this.model, selectedSpecIndex);
			dismiss();
		} else if (view.getId() == R.id.alert_close_layout) {
			dismiss();
		} else if (view.getId() == R.id.view_match_bg) {
			dismiss();
		}
	}

	@Override
	public void update() {
		animating = true;
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						GoodsSpecPopup.super.update();
					}
				});
			}
		});
		contentView.findViewById(R.id.goods_pop_layout).startAnimation(animation);
	}
}
