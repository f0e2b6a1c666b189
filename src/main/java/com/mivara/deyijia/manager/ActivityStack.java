/*
 * Tracks the app's open activities in one static stack, with the newest at the top, so other code
 * can look up the current or previous screen, finish screens by class or all at once, and shut the
 * app down. The stack is created lazily by push, so most other methods need push to have run
 * first; only getCurrentActivity, hasActivities and isTopActivity check for a null stack.
 * Finishing through finishActivity and finishAll also removes the entries, which keeps the stack
 * in step with the screens that are still open.
 */
package com.mivara.deyijia.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.mivara.deyijia.activity.HomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

public class ActivityStack {

    /**
     * Static and public, so the same list is shared by every caller and by the single instance.
     */
    public static Stack<Activity> stack;

    private static class InstanceHolder{
        private static ActivityStack INSTANCE = new ActivityStack();
    }

    public static ActivityStack getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private ActivityStack(){}

    /**
     * Finishes every tracked screen, clears notices, kills the package's background processes,
     * reports the kill to analytics and then ends the VM; an exception at any step silently skips
     * every step after it.
     */
    public void exitApp(Context context){
        try{
            finishAll();

            NoticeManager.getInstance().clearNotices();

            ActivityManager activityManager =
                    (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(context.getPackageName());
            MobclickAgent.onKillProcess(context);
            System.exit(0);
        }catch (Exception e){}
    }

    public void push(Activity activity){
        // Created on the first push, which is why the methods without a null check fail before any
        // activity has been pushed.
        if(stack == null){
            stack = new Stack<Activity>();
        }
        if(!containsActivity(activity.getClass())){
            stack.add(activity);
        }else {
            stack.remove(activity.getClass());
            stack.add(activity);
        }
    }

    /**
     * Throws NoSuchElementException when the stack is empty.
     */
    public Activity getTopActivity(){
        return stack.lastElement();
    }

    public void finishActivity(Activity activity){
        if(activity != null && containsActivity(activity.getClass())) {
            stack.remove(activity);
            activity.finish();
        }
    }

    public void finishTopActivity(){
        Activity activity = stack.lastElement();
        finishActivity(activity);
    }

    public void finishActivitiesByClass(Class<?> cls){
        // Walks from the top down, so removing index i shifts only entries that were already
        // visited.
        for(int i = stack.size() - 1;i >= 0;i--){
            if(stack.get(i).getClass().equals(cls)){
                finishActivity(stack.get(i));
            }
        }
    }

    public void finishAllExceptHome(){
        int size = stack.size();
        for(int i = 0;i < size;i++)
        {
            if(!(stack.get(i) instanceof HomeActivity)&&(stack.get(i) != null))
                stack.get(i).finish();
        }
    }

    public void finishActivities(Class<?> ... clzs){
        for(int i = 0;i < clzs.length;i++){
            finishActivitiesByClass(clzs[i]);
        }
    }

    public void finishAll(){
        while (!stack.isEmpty()){
            Activity activity = stack.pop();
            if(activity != null){
                activity.finish();
            }
        }
    }

    /**
     * Scans from the bottom, so when several instances of cls are present the oldest one is
     * returned.
     */
    public Activity getActivity(Class<?> cls){
        int size = stack.size();
        for(int i = 0;i < size;i++)
        {
            if(stack.get(i).getClass().equals(cls))
                return stack.get(i);
        }
        return null;
    }

    public Activity getPreviousActivity(){
        // Second from the top; it needs at least two entries, or get throws.
        return stack.get(stack.size() - 2);
    }

    public Activity getCurrentActivity(){
        if(stack == null)
            return null;
        return stack.peek();
    }

    public boolean hasActivities(){
        return stack != null && stack.size() > 0;
    }

    public boolean containsActivity(Class<?> cls){
        int size = stack.size();
        for(int i = 0;i < size;i++)
        {
            if(stack.get(i).getClass().equals(cls))
                return true;
        }
        return false;
    }

    public boolean isTopActivity(Class<?> cls){
        if(stack == null)
            return false;
        return stack.peek().getClass().equals(cls);
    }

    public void removeActivity(Activity activity){
        if(activity != null && containsActivity(activity.getClass())){
            stack.remove(activity);
        }
    }
}
