/*
 * Shows a static service layout with no data or listeners; the root view is inflated on first
 * request and reused afterwards.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseFragment;

public class ServiceFragment extends BaseFragment {
    private View rootView;
    private LayoutInflater inflater;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.merchant_main_service_item, null);
            this.inflater = inflater;
            initViews();
        }
        // A reused view may still be attached to its old container, and a View can have only one
        // parent, so it is removed before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

}
