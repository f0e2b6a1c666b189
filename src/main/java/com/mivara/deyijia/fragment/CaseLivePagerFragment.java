/*
 * Shows a single pager page inflated from its layout, keeping a cached root view and the "tag"
 * argument supplied through newInstance.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragment;

public class CaseLivePagerFragment extends BaseFragment {

    private View rootView;
    private LayoutInflater layoutInflater;
    private String tag;

    public static CaseLivePagerFragment newInstance(String tag){
        Bundle args = new Bundle();
        args.putString("tag", tag);
        CaseLivePagerFragment fragment = new CaseLivePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was created through newInstance.
        tag = getArguments().getString("tag");
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused; it is detached from any previous parent so
        // the pager can attach it again.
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
