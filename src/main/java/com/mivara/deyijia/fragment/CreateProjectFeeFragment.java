/*
 * Shows one step of project creation in which fee labels and percentage strings are turned into
 * fee amounts based on the price held by the CreateProjectActivity. The activity reference is set
 * by newInstance or recovered in onCreate. onCreateView inflates the layout and binds the views
 * once. showContract must run after that, because it writes the labels and then calls showFees to
 * fill the amounts and the total. Pressing the next button sends the four displayed fee strings
 * back to the activity through setFeeArray.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CreateProjectActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.util.ViewUtils;

import java.text.DecimalFormat;

public class CreateProjectFeeFragment extends BaseFragment implements View.OnClickListener {

    private View fragmentView;

    private View rootView;

    private LayoutInflater layoutInflater;

    private ImageView imageView;

    private TextView infoText;

    private TextView sumTag;

    private TextView sumText;

    private TextView sumUnitText;

    private TextView orderNumText;

    private View feeFourRow;

    private Button nextButton;

    private TextView feeFour;

    private TextView feeFourTag;

    private TextView feeThree;

    private TextView feeThreeTag;

    private TextView feeTwo;

    private TextView feeTwoTag;

    private TextView feeOne;

    private TextView feeOneTag;

    private CreateProjectActivity activity;

    /**
     * Pattern gives at least one integer digit and exactly two decimals, e.g. 12.5 becomes "12.50"
     * and 0.456 becomes "0.46" (DecimalFormat rounds half-even by default).
     */
    DecimalFormat moneyFormat = new DecimalFormat("#####0.00");

    // 按百分比计算各项费用并显示
    private void showFees(String[] fees) {

        // The price string must parse as a float, or Float.valueOf throws NumberFormatException;
        // each fee is price × percent / 100, e.g. price "20000" with fee "30" gives 6000.00.
        float priceVal = Float.valueOf(activity.getPrice());

        // The fees array must hold at least three entries; the fourth is optional and checked
        // separately below.
        float feeOneVal = priceVal * Float.valueOf(fees[0]) / 100;
        feeOne.setText(moneyFormat.format(feeOneVal));

        float feeTwoVal = priceVal * Float.valueOf(fees[1]) / 100;
        feeTwo.setText(moneyFormat.format(feeTwoVal));

        float feeThreeVal = priceVal * Float.valueOf(fees[2]) / 100;
        feeThree.setText(moneyFormat.format(feeThreeVal));

        // With no fourth percentage, feeFour keeps whatever text it already had.
        if (fees.length > 3) {
            float feeFourVal = priceVal * Float.valueOf(fees[3]) / 100;
            feeFour.setText(moneyFormat.format(feeFourVal));
        }

        // The total shows the price string exactly as the activity returns it, not the sum of the
        // computed fees and not passed through moneyFormat.
        sumText.setText(activity.getPrice());
    }

    private void bindViews() {
        feeOneTag = fragmentView.findViewById(R.id.fee_1_tag);
        feeOne = fragmentView.findViewById(R.id.fee_1);

        feeTwoTag = fragmentView.findViewById(R.id.fee_2_tag);
        feeTwo = fragmentView.findViewById(R.id.fee_2);

        feeThreeTag = fragmentView.findViewById(R.id.fee_3_tag);
        feeThree = fragmentView.findViewById(R.id.fee_3);

        feeFourTag = fragmentView.findViewById(R.id.fee_4_tag);
        feeFour = fragmentView.findViewById(R.id.fee_4);

        // Container for the fourth label and value, shown or hidden by showContract.
        feeFourRow = fragmentView.findViewById(R.id.fee_4_rl);

        sumTag = fragmentView.findViewById(R.id.sum_tag);
        sumText = fragmentView.findViewById(R.id.sum);
        sumUnitText = fragmentView.findViewById(R.id.sum_un);
        orderNumText = fragmentView.findViewById(R.id.order_num_tv);

        imageView = fragmentView.findViewById(R.id.image);
        infoText = fragmentView.findViewById(R.id.text_info);

        imageView.setImageResource(R.drawable.ic_create_two);

        nextButton = fragmentView.findViewById(R.id.create_next);
        // Applies the secondary typeface to the labels, values, total, order number, info text and
        // the next button.
        ViewUtils.setSecondaryTypeface(feeOneTag, feeOne, feeTwoTag, feeTwo, feeThreeTag, feeThree, feeFour,
                feeFourTag, orderNumText, sumTag, infoText, sumText, sumUnitText, sumTag, sumText, sumUnitText, nextButton);

        nextButton.setOnClickListener(this);
    }

    /**
     * The activity is stored directly on the instance while the arguments bundle stays empty, so
     * after the system recreates the fragment the reference comes from onCreate instead.
     */
    public static CreateProjectFeeFragment newInstance(CreateProjectActivity createProjectActivity) {
        CreateProjectFeeFragment fragment = new CreateProjectFeeFragment();
        fragment.activity = createProjectActivity;
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the reference only when newInstance did not and the host really is a
        // CreateProjectActivity; otherwise activity stays null.
        if (activity == null && getActivity() instanceof CreateProjectActivity) {
            activity = (CreateProjectActivity) getActivity();
        }
    }

    public void showContract(String proName, String orderNum, String[] feeDes, String[] fees) {

        // The info string is formatted with one less than the number of descriptions, e.g. four
        // descriptions give 3.
        infoText.setText(getString(R.string.create_two_str, feeDes.length - 1));
        orderNumText.setText("合同号：" + orderNum);

        // feeDes must hold at least three entries, matching the three fixed rows.
        feeOneTag.setText(feeDes[0]);
        feeTwoTag.setText(feeDes[1]);
        feeThreeTag.setText(feeDes[2]);

        // The fourth row's visibility follows the length of feeDes, while showFees decides on the
        // fourth amount from the length of fees, so the two arrays are expected to match.
        if (feeDes.length > 3) {
            feeFourRow.setVisibility(View.VISIBLE);
            feeFourTag.setText(feeDes[3]);
        } else {
            feeFourRow.setVisibility(View.GONE);
        }

        showFees(fees);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so bindViews runs only once and the bound fields
        // stay valid when the view is requested again.
        if (fragmentView == null) {
            layoutInflater = inflater;
            fragmentView = layoutInflater.inflate(R.layout.fragment_create_pro2, null);
            bindViews();
        }

        // 缓存的rootView需要判断是否已经被加开了，如果已经被加开了，先将其移除
        ViewGroup parent = (ViewGroup) fragmentView.getParent();
        if (parent != null) {
            parent.removeView(fragmentView);
        }

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_next) {
            // feeFour's text is sent even when the fourth row is hidden, so it carries whatever
            // text that view holds.
            activity.setFeeArray(new String[]{feeOne.getText().toString(), feeTwo.getText().toString(),
                    feeThree.getText().toString(), feeFour.getText().toString()});
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only defers to the superclass; visibility changes trigger nothing here.
        super.setUserVisibleHint(isVisibleToUser);
    }

}
