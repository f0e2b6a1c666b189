/*
 * Keeps pending Notices in a stack, one per type as matched by Notice.equals, and tells the owning
 * HomeActivity to refresh its trends view when the set changes. The most recently constructed
 * manager is published through a static field. getInstance hides that manager once the weakly held
 * activity has been collected. Every method that touches the stack is synchronized on the
 * instance. Lookups by type build a probe Notice carrying only belongTo.
 */
package com.mivara.deyijia.manager;

import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.data.Notice;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class NoticeManager {
    /**
     * Held weakly so the manager does not keep a destroyed HomeActivity alive.
     */
    private WeakReference<HomeActivity> activityRef;
    /**
     * Created on the first updateNotice. While it is null, every reader treats the store as empty.
     */
    private Stack<Notice> notices;
    private static NoticeManager instance;

    public NoticeManager(HomeActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Each construction overwrites the static instance, so the latest HomeActivity's manager
        // is the one returned.
        instance = this;
    }

    /**
     * 返回当前实例，所属 HomeActivity 已回收时返回 null
     * @return NoticeManager
     */
    public static NoticeManager getInstance() {
        if (instance == null || instance.activityRef == null || (null != instance.activityRef && null == instance.activityRef.get())) {
            return null;
        }
        return instance;
    }

    /**
     * A total_num above 0 adds the notice, or updates the stored count. For types 0–2 with an
     * unchanged count it updates new_time instead. A total_num of 0 or less removes the stored
     * entry. Example: stored count 3 and incoming 5 sets 5 and refreshes; incoming 0 removes the
     * entry and refreshes.
     */
    public synchronized void updateNotice(Notice notice) throws Exception {
        if (notice == null) return;
        int belongTo = notice.getBelongTo();
        // Valid types are 0 to urls.length - 1; anything else throws before the stack is touched.
        if (belongTo < 0 || belongTo > Notice.urls.length - 1) {
            throw new Exception("Notice 类型 为空，存储失败");
        }
        if (notices == null) {
            notices = new Stack<>();
        }
        boolean shouldRefresh = false;
        if (notice.getTotal_num() > 0) {
            int index = notices.indexOf(notice);
            if (index >= 0) {
                Notice stackNotice = notices.get(index);
                if (stackNotice.getTotal_num() != notice.getTotal_num()) {
                    stackNotice.setTotal_num(notice.getTotal_num());
                    shouldRefresh = true;
                }
                else if (notice.getBelongTo() <= 2 && !notice.getNew_time().equals(stackNotice.getNew_time())) {
                    stackNotice.setNew_time(notice.getNew_time());
                    shouldRefresh = true;
                }
            }
            else {
                // The caller's object itself is stored, so later changes the caller makes to it
                // show up in the stack.
                notices.add(notice);
                shouldRefresh = true;
            }
        }
        else {
            int index = notices.indexOf(notice);
            if (index >= 0) {
                shouldRefresh = true;
                notices.remove(index);
            }
        }
        int size = notices.size();
        // refreshTrends(true) while any notice remains. A size above urls.length means the
        // one-per-type rule broke.
        if (size <= Notice.urls.length && shouldRefresh && null != activityRef && null != activityRef.get()) {
            activityRef.get().refreshTrends(size > 0);
        }
        else if (size > Notice.urls.length){
            throw new Exception("noticeStack size > Notice.urls.length");
        }
    }

    /**
     * 遍历消息队列，根据传入的belongTo为消息类型返回消息索引
     * @param belongTo 消息类型
     * @return int
     */
    public synchronized int findIndex(int belongTo) {
        if (null == notices) {
            return -1;
        }
        Notice specNotice = new Notice();
        specNotice.setBelongTo(belongTo);
        boolean contains = notices.contains(specNotice);
        if (contains) {
            return notices.indexOf(specNotice);
        }
        else {
            return -1;
        }
    }

    /**
     * 根据传入的消息类型从消息堆栈中获取消息拷贝
     * @param belongTo 消息类型
     * @return Notice
     */
    public synchronized Notice getNotice(int belongTo) {
        if (belongTo < 0 || belongTo > Notice.urls.length - 1) {
            return null;
        }
        if (null == notices) {
            return null;
        }
        int index = findIndex(belongTo);
        if (index != -1) {
            // Hands out a new Notice built from the stored one rather than the stored object.
            return new Notice(notices.get(index));
        }
        return null;
    }

    public synchronized boolean hasNotices() {
        if (notices != null) {
            return notices.size() > 0;
        }
        else {
            return false;
        }
    }

    public synchronized boolean containsNotice(Notice notice) {
        if (notices == null) {
            return false;
        }
        for (int i = 0, j = notices.size(); i < j; i++) {
            if (notices.get(i).equals(notice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * refreshTrends(false) fires only when there was something to clear.
     */
    public synchronized void clearNotices() {
        if (null != notices && notices.size() > 0) {
            for (Notice notice : notices) {
            }
            notices.clear();

            if (null != activityRef && null != activityRef.get()) {
                activityRef.get().refreshTrends(false);
            }
        }
    }

    /**
     * Unlike updateNotice, this removal does not call refreshTrends, so the activity is not
     * notified.
     */
    public synchronized void removeNotice(int belongTo) {
        if (notices == null) return;
        Notice specNotice = new Notice();
        specNotice.setBelongTo(belongTo);
        int index = notices.indexOf(specNotice);
        if (index >= 0) {
            notices.remove(index);
        }
    }
}
