package com.mivara.deyijia.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the app still lacks any of a set of runtime permissions.
 */
public class PermissionChecker {
	private final Context context;

	public PermissionChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	/** True if at least one of permissions is not granted. */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				return true;
			}
		}
		return false;
	}

	private boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
	}
}
