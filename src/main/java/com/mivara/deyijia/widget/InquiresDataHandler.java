/*
 * Handler that saves or reloads a stored InquiresData on a worker thread and reports back through
 * an InquiryCallback. saveInquires posts MSG_SAVE. handleMessage then starts a thread that stores
 * non-null data under the key "InquiresData" via App.userManager, or reads that key when the data
 * is null, and posts MSG_LOAD back to this handler. MSG_LOAD, or any other what, hands msg.obj to
 * the callback.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivara.deyijia.App;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.util.DeyiUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class InquiresDataHandler extends Handler {

    private WeakReference<Context> contextRef;
    public static final int MSG_SAVE = 0;
    public static final int MSG_LOAD = 1;
    private DeyiUtils.InquiryCallback callback;

    /**
     * The implicit Handler() super call binds to the constructing thread's Looper, so the callback
     * runs on that thread, which must have a Looper.
     */
    public InquiresDataHandler(Context context, DeyiUtils.InquiryCallback callback) {
        contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }

    public void saveInquires(InquiresData data) {
        Message msg = obtainMessage();
        msg.what = MSG_SAVE;
        msg.obj = data;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SAVE) {
            final InquiresData data = (InquiresData) msg.obj;
            System.out.println("loadHomeDataNew 20");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("loadHomeDataNew 21");
                    if (data != null) {
                        Type type = new TypeToken<InquiresData>() {
                        }.getType();
                        // data is the caller's own object, so its modify flag is cleared there as
                        // well before it is stored.
                        data.setModify(false);
                        App.userManager.setObject("InquiresData", data, type);
                        // After a save, MSG_LOAD carries no obj, so the callback receives null
                        // rather than the saved data.
                        sendEmptyMessage(MSG_LOAD);
                    } else {
                        System.out.println("loadHomeDataNew 22");
                        Type type = new TypeToken<InquiresData>() {
                        }.getType();
                        Message msg = obtainMessage();
                        msg.what = MSG_LOAD;
                        msg.obj = App.userManager.getObject("InquiresData", type);
                        sendMessage(msg);
                    }
                }
            }).start();
        } else {
            System.out.println("loadHomeDataNew 23");
            // The context is held weakly and is only tested here: if it has been collected, a
            // non-null callback still gets null.
            Context context = contextRef.get();
            if (context != null) {
                if (msg.obj == null) {
                    callback.onInquirySelected(null);
                } else {
                    callback.onInquirySelected((InquiresData) msg.obj);
                }
            } else if (callback != null) {
                callback.onInquirySelected(null);
            }
        }
    }
}
