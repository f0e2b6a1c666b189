/*
 * Screen that asks for a set of runtime permissions and returns to its caller with RESULT_GRANTED
 * once all of them are held. Callers launch it through start, which puts the permission list in
 * the intent; onCreate refuses any other launch. Each resume re-checks the permissions while
 * shouldCheck is set, and a denial shows a non-cancelable dialog that either quits with
 * RESULT_QUIT or opens the app's system settings, after which the next resume checks again.
 */
package com.mivara.deyijia.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.mivara.deyijia.R;
import com.umeng.analytics.MobclickAgent;

public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "com.mivara.deyijia.permission.extra_permission";
    private static final String PACKAGE_SCHEME = "package:";
    /**
     * Request code for the permission request made inside this screen, separate from the code the
     * caller passes to start.
     */
    private static final int REQUEST_CODE = 0;

    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_QUIT = 1;
    private PermissionChecker checker;

    /**
     * False only between a denied request and the next resume, so that resume skips one check and
     * the denied dialog stays up instead of a new request replacing it.
     */
    private boolean shouldCheck;

    //    权限已全部授予，返回结果并关闭
    private void finishWithGranted(){
        setResult(RESULT_GRANTED);
        finish();
    }
    //    获取用户请求的权限
    private String [] getRequestedPermissions(){
        Intent intent = getIntent();
        return intent.getStringArrayExtra(EXTRA_PERMISSIONS);
    }
    //    用户是否授予了权限
    private boolean allGranted(@NonNull int [] grantResult){
        // A single denial fails the whole set. An empty array counts as not granted.
        if (grantResult.length == 0) {
            return false;
        }
        for(int result : grantResult) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissions(String ... permissions){
        ActivityCompat.requestPermissions(this,permissions, REQUEST_CODE);
    }

    private void showDeniedDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.help);
        dialog.setMessage(R.string.string_help_text);
        dialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {   // 退出程序
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_QUIT);
                // Reports the process end to analytics before finishing; the caller decides what
                // to do with RESULT_QUIT.
                MobclickAgent.onKillProcess(PermissionsActivity.this);
                finish();
            }
        });
        dialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {  // 用户设置
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void start(Activity activity, int requestCode, String ... permissions){
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // The caller gets RESULT_GRANTED or RESULT_QUIT back under requestCode in its
        // onActivityResult.
        ActivityCompat.startActivityForResult(activity, intent, requestCode,null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window this call
        // builds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setTheme(R.style.BaseThemeV26);
        }
        super.onCreate(savedInstanceState);
        if(getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)){
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        setContentView(R.layout.activity_permissions);
        checker = new PermissionChecker(this);
        shouldCheck = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A mismatched request code is handled the same way as a denial.
        if(requestCode == REQUEST_CODE && allGranted(grantResults)){
            shouldCheck = true;
            finishWithGranted();
        }else {
            shouldCheck = false;
            showDeniedDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after returning from settings, so granting the permissions there finishes
        // the screen on return.
        if(shouldCheck){
            String [] permissions = getRequestedPermissions();
            if(checker.lacksPermissions(permissions)){
                requestPermissions(permissions);
            }else {
                finishWithGranted();
            }
        }else {
            // Re-arms the check for the following resume.
            shouldCheck = true;
        }
    }

    private void openAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_SCHEME + getPackageName()));
        startActivity(intent);
    }

}
