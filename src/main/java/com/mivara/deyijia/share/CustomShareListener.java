/*
 * Turns Umeng share results into short toasts and, for a successful QQ or Qzone share, sets a flag
 * on App.userManager instead of showing a toast. The context is held weakly, so the listener does
 * not keep an activity alive.
 */
package com.mivara.deyijia.share;

import android.content.Context;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.activity.CouponBagDetailActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

public class CustomShareListener implements UMShareListener {

    private WeakReference<Context> contextRef;

    public CustomShareListener(Context context) {
        super();
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(contextRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // With a throwable present, the error is reported as a missing client: QQ and Qzone get
        // the QQ message and every other platform gets the WeChat message.
        if (t != null) {
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                Toast.makeText(contextRef.get(), "请安装QQ客户端", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(contextRef.get(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            // Without a throwable, only these four platforms get a failure toast; other platforms
            // are ignored.
            if (platform == SHARE_MEDIA.QQ
                    || platform == SHARE_MEDIA.QZONE
                    || platform == SHARE_MEDIA.WEIXIN_CIRCLE
                    || platform == SHARE_MEDIA.WEIXIN) {
                Toast.makeText(contextRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Only QQ and Qzone results are handled; other platforms get no toast.
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
            // A goods share in progress takes priority over coupon mode, and either flag replaces
            // the success toast.
            if (GoodsDetailsActivity.isSharing()) {
                App.userManager.setGoodsCanBeKill(true);
                return;
            }
            if (CouponBagDetailActivity.isCouponMode()) {
                App.userManager.setCouponBagCanBeGet(true);
                return;
            }
            Toast.makeText(contextRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }
}
