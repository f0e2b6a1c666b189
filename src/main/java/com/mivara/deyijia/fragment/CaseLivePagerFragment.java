package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragment;

/**
 * Page that shows item_caselive_pager and keeps the "tag" string from its arguments.
 */
public class CaseLivePagerFragment extends BaseFragment {

    private View rootView;
    private LayoutInflater layoutInflater;
    private String tag;

    public static CaseLivePagerFragment newInstance(String tag){
        Bundle args = new Bundle();
        // Stored under "tag" and read back in O0.
        args.putString("tag", tag);
        CaseLivePagerFragment fragment = new CaseLivePagerFragment();
        fragment.d2(args);
        return fragment;
    }

    @Override
    public void O0(@androidx.annotation.o0 Bundle savedInstanceState) {
        super.O0(savedInstanceState);
        tag = y().getString("tag");
    }

    @androidx.annotation.o0
    @Override
    public View S0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused. It is detached from any previous parent before it is returned.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.item_caselive_pager, null);
            this.layoutInflater = inflater;
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {

    }

}
