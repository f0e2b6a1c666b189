/*
 * Shows a merchant's shop details in a bottom sheet covering three quarters of the screen height.
 * onCreate inflates the layout and looks up a row layout and a text view for each detail.
 * showShopInfo then fills them from a MerchantShopDatas, hiding each row whose source value is
 * empty so that only present details are shown. The views are only found in onCreate, so
 * showShopInfo must run after the dialog has been created, for example after show(). The close
 * button is the only control, and it just dismisses.
 */
package com.mivara.deyijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.data.MerchantShopDatas;
import com.mivara.deyijia.data.MerchatDetailData;

import java.util.List;

/**
 * 商家店铺详情
 *
 */
public class MerchantShopDialog extends Dialog {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Each row layout pairs with the text view of the same prefix below it; the layout's
     * visibility is toggled and the text is set.
     */
    private LinearLayout serviceLayout, priceLayout, welfareLayout, areaLayout, styleLayout,goodLayout;
    private View rootView;
    private TextView serviceText, priceText, welfareText, areaText, styleText,goodText;
    private MerchatDetailData detail;

    public MerchantShopDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * A null data leaves every row as it was. Each text field follows the same rule:
     * TextUtils.isEmpty treats null and "" alike and hides the row, otherwise the row is shown and
     * its text replaced. Calling again with new data therefore both fills and hides rows
     * correctly.
     */
    public void showShopInfo(MerchantShopDatas data) {
        if (data != null) {
            if (TextUtils.isEmpty(data.service_type)) {
                serviceLayout.setVisibility(View.GONE);
            } else {
                serviceLayout.setVisibility(View.VISIBLE);
                serviceText.setText(data.service_type);
            }
            if (TextUtils.isEmpty(data.price_range)) {
                priceLayout.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                priceText.setText(data.price_range);
            }
            if (TextUtils.isEmpty(data.discount)) {
                welfareLayout.setVisibility(View.GONE);
            } else {
                welfareLayout.setVisibility(View.VISIBLE);
                welfareText.setText(data.discount);
            }
            if (TextUtils.isEmpty(data.district)) {
                areaLayout.setVisibility(View.GONE);
            } else {
                areaLayout.setVisibility(View.VISIBLE);
                areaText.setText(data.district);
            }
            if (TextUtils.isEmpty(data.style_title)) {
                styleLayout.setVisibility(View.GONE);
            } else {
                styleLayout.setVisibility(View.VISIBLE);
                styleText.setText(data.style_title);
            }
            if (TextUtils.isEmpty(data.goodat_tech)){
                goodLayout.setVisibility(View.GONE);
            }else {
                goodLayout.setVisibility(View.VISIBLE);
                goodText.setText(data.goodat_tech);
            }
            // The branch row is driven by the list, not by branch_count, and a null or empty list
            // hides it.
            List<MerchantShopDatas.BranchData> branches = data.mBranchData;
            if (branches != null && branches.size() > 0) {
                shopLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder sp = new SpannableStringBuilder();
                // The first line is branch_count with a unit suffix, followed by one line per
                // branch made of the name directly followed by the address.
                sp.append(data.branch_count+"家\n");
                for (int i = 0 ; i < branches.size();i++){
                    MerchantShopDatas.BranchData branch = branches.get(i);
                    // The last branch gets no trailing newline. With branch_count 2 and branches
                    // (A, X) and (B, Y), the text becomes "2家\nAX\nBY".
                    if (i == branches.size()-1){
                        sp.append(branch.shop_name + branch.shop_address);
                    }else {
                        sp.append(branch.shop_name + branches.get(i).shop_address + "\n");
                    }

                }
                shopText.setText(sp);
            } else {
                shopLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(data.intro)) {
                infoLayout.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.VISIBLE);
                infoText.setText(data.intro);
            }
            if (TextUtils.isEmpty(data.benefits_txt)) {
                serviceInfoLayout.setVisibility(View.GONE);
            } else {
                serviceInfoLayout.setVisibility(View.VISIBLE);
                serviceInfoText.setText(data.benefits_txt);
            }

        }
    }

    /**
     * Declared here but assigned in onCreate like the row fields above.
     */
    private LinearLayout shopLayout, infoLayout, serviceInfoLayout;
    private TextView shopText, infoText, serviceInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merchant_detail_shop);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        serviceLayout = (LinearLayout) findViewById(R.id.ll_type_service);
        serviceText = (TextView) findViewById(R.id.tv_type_service);
        priceLayout = (LinearLayout) findViewById(R.id.ll_type_price);
        priceText = (TextView) findViewById(R.id.tv_type_price);
        welfareLayout = (LinearLayout) findViewById(R.id.ll_type_welfare);
        welfareText = (TextView) findViewById(R.id.tv_type_welfare);
        areaLayout = (LinearLayout) findViewById(R.id.ll_type_area);
        areaText = (TextView) findViewById(R.id.tv_type_area);
        styleLayout = (LinearLayout) findViewById(R.id.ll_type_style);
        styleText = (TextView) findViewById(R.id.tv_type_style);
        goodLayout = (LinearLayout) findViewById(R.id.ll_type_good);
        goodText = (TextView) findViewById(R.id.tv_type_good);
        shopLayout = (LinearLayout) findViewById(R.id.ll_type_shop);
        shopText = (TextView) findViewById(R.id.tv_type_shop);
        infoLayout = (LinearLayout) findViewById(R.id.ll_type_info);
        infoText = (TextView) findViewById(R.id.tv_type_info);
        serviceInfoLayout = (LinearLayout) findViewById(R.id.ll_service_info);
        serviceInfoText = (TextView) findViewById(R.id.tv_service_info);
        //===========布局===========
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Height is 75% of App.screenHeight, so 1920 px gives 1440 px; width is the full screen
        // width.
        params.height = (int) (App.screenHeight * 0.75);
        params.width = App.screenWidth;
        getWindow().setAttributes(params);//===========布局===========
    }


}
