/*
 * Base fragment that turns setUserVisibleHint calls into onVisible and onInvisible hooks, and
 * onVisible reruns loadData for subclasses to override. It also offers helpers that request
 * runtime permissions through RxPermissions and then open the scanner, the find-my-home screen or
 * the account book, or place a phone call. When a permission is refused and the system will no
 * longer ask, each helper shows the app's help dialog. hideKeyboard closes the soft keyboard for
 * whatever view holds focus.
 */
package com.mivara.deyijia.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookActivity;
import com.mivara.deyijia.activity.FindMyHomeActivity;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import io.reactivex.functions.Consumer;

public class BaseFragment extends Fragment {
    public static int MODE_PRIMARY = 1;
    public static int MODE_SECONDARY = 2;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it, so the branch follows the value just
        // passed in.
        if(getUserVisibleHint()){
            this.visibleToUser=true;
            onVisible();
        }else{
            this.visibleToUser=false;
            onInvisible();
        }
    }

    /**
     * Mirrors the last hint; setUserVisibleHint is the only code here that writes it.
     */
    public boolean visibleToUser;

    /**
     * 重又显示的时候触发
     */
    protected void onVisible(){
        // Runs on every switch to visible, not just the first, so loadData overrides must cope
        // with being called repeatedly.
        loadData();
    }

    protected  void loadData(){

    }

    /**
     * 不可见时触发
     */
    protected  void onInvisible(){

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    protected void hideKeyboard(){
        // With no focused view there is no window token and so no keyboard to hide; getActivity()
        // must be non-null, so call this only while attached.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressLint("CheckResult")
    public void openScanner(){
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits a single Permission for all three: granted only when every one
        // is granted, and shouldShowRequestPermissionRationale true if any one still allows a
        // rationale.
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            // Skips the launch when a scanner is already on the activity stack, so
                            // a repeat tap does not open a second one.
                            if(!ActivityStack.getInstance().containsActivity(CaptureActivity.class)) {
                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                                // The "scan" analytics event is logged only when the scanner is
                                // actually started.
                                MobclickAgent.onEvent(getActivity(), "scan");
                            }
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            // Reached when a permission is refused and none of them allows a
                            // rationale, meaning the system dialog will not appear again, so the
                            // help dialog is shown instead.
                            AppUtil.showHelpDialog(getActivity());
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void openFindMyHome(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            // Unlike openScanner, there is no activity-stack check and no custom
                            // transition here.
                            Intent intent = new Intent(getActivity(), FindMyHomeActivity.class);
                            getActivity().startActivity(intent);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.showHelpDialog(getActivity());
                        }
                    }
                });
    }

    /** 申请电话权限后拨打电话*/
    @SuppressLint("CheckResult")
    public void callPhone(String phoneNum){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            // ACTION_CALL dials straight away rather than opening the dialer,
                            // which is why CALL_PHONE is requested first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
                            startActivity(intent);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.showHelpDialog(getActivity());
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void openAccountBook(){
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach with one permission emits exactly one result, so this runs once per call.
        rxPermissions.requestEach(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            Intent intent = new Intent(getActivity(), AccountBookActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            AppUtil.showHelpDialog(getActivity());
                        }
                    }
                });
    }

    /**
     * Told by a paged fragment whether its content is scrolled to the top, so the host can let a
     * drag layout above the pager open only then.
     */
    public interface OnTopStateListener {
        /**
         * pageIndex says which page reports; isOnTop is true when that page's content is scrolled
         * to its top.
         */
        void onTopStateChanged(int pageIndex, boolean isOnTop);
    }
}
