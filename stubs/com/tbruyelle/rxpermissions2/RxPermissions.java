/*
 * Stand-in for RxPermissions 0.10.x (com.tbruyelle.rxpermissions2.RxPermissions) on RxJava 2. It
 * shows no system dialog: each permission is answered, when the Observable is subscribed, from
 * ContextCompat.checkSelfPermission (granted comes back granted; a denied one carries the
 * activity's shouldShowRequestPermissionRationale). Own code, only the members the app calls.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class RxPermissions {

	private final FragmentActivity mActivity;
	private final Fragment mFragment;

	public RxPermissions(FragmentActivity activity) {
		mActivity = activity;
		mFragment = null;
	}

	public RxPermissions(Fragment fragment) {
		mActivity = null;
		mFragment = fragment;
	}

	private Activity activity() {
		return mActivity != null ? mActivity : mFragment.requireActivity();
	}

	/** One Permission per name, in the order given. */
	public Observable<Permission> requestEach(final String... permissions) {
		return Observable.defer(new Callable<ObservableSource<Permission>>() {
			@Override
			public ObservableSource<Permission> call() {
				Activity activity = activity();
				List<Permission> list = new ArrayList<Permission>(permissions.length);
				for (String permission : permissions) {
					boolean granted = ContextCompat.checkSelfPermission(activity, permission)
							== PackageManager.PERMISSION_GRANTED;
					boolean rationale = !granted
							&& ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
					list.add(new Permission(permission, granted, rationale));
				}
				return Observable.fromIterable(list);
			}
		});
	}

	/** One Permission for all the names: granted when each is, with a rationale when any has one. */
	public Observable<Permission> requestEachCombined(final String... permissions) {
		return requestEach(permissions).toList().map(list -> {
			StringBuilder names = new StringBuilder();
			boolean granted = true;
			boolean rationale = false;
			for (Permission permission : list) {
				names.append(names.length() == 0 ? "" : ", ").append(permission.name);
				granted &= permission.granted;
				rationale |= permission.shouldShowRequestPermissionRationale;
			}
			return new Permission(names.toString(), granted, rationale);
		}).toObservable();
	}
}
