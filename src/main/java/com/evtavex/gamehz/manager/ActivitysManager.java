/*
 * Keeps one process-wide list of Activity objects in the order they were added and finishes chosen
 * ones on request. The single instance comes from getInstance, created lazily under a lock. Every
 * finish method walks from the last-added entry downward and only calls Activity.finish; entries
 * stay listed until removeActivity is called for them.
 */
package com.evtavex.gamehz.manager;

import android.app.Activity;

import java.util.LinkedList;

public class ActivitysManager {

    /**
     * Duplicates are allowed; index 0 holds the earliest added activity.
     */
    private LinkedList<Activity> activityLinkedList;
    private static ActivitysManager activitysManager;

    private ActivitysManager() {
        activityLinkedList = new LinkedList<>();
    }

    public static ActivitysManager getInstance() {
        if (activitysManager == null){
            synchronized (ActivitysManager.class){
                if (activitysManager == null){
                    activitysManager = new ActivitysManager();
                }
            }
        }
        return activitysManager;
    }

    public void addActivity(Activity activity){
        if (activity != null){
            activityLinkedList.add(activity);
        }
    }

    public void removeActivity(Activity activity){
        if (activity != null){
            if(activityLinkedList.contains(activity)){
                // remove(Object) drops only the first matching entry, so an activity added twice
                // stays listed once.
                activityLinkedList.remove(activity);
            }
        }
    }

    public void finishActivity(Activity activity){
        if (activity != null){
            activity.finish();
        }
    }

    /**
     * 出栈式销毁
     */
    public void finishAllActivitys(){
        for(int i = activityLinkedList.size()-1;i >= 0; i--){
            finishActivity(activityLinkedList.get(i));
        }
    }

    /**
     * 除了指定的Activity
     */
    public void finishAllActivitysExceptOne(Class activity){
        for(int i = activityLinkedList.size()-1;i>=0; i--){
            // Matching is by exact class name, so subclasses of the given class are finished and
            // every instance of that exact class is kept.
            if(!activityLinkedList.get(i).getClass().getName().equals(activity.getName())){
                finishActivity(activityLinkedList.get(i));
            }
        }
    }

    /**
     * 关闭Activity
     */
    public void finishActivityByClass(Class activity){
        for(int i = activityLinkedList.size()-1;i>=0; i--){
            Activity mActivity = activityLinkedList.get(i);
            // The loop stops at the first hit from the end, so only the most recently added
            // instance of that class is finished.
            if(mActivity.getClass().getName().equals(activity.getName())){
                finishActivity(mActivity);
                break;
            }
        }
    }

    /**
     * Finishes the activities lying strictly between activity and lowerActivity, where
     * lowerActivity sits lower in the list. When a class appears more than once, its lowest match
     * wins. Example: [A, B, C, D] with activity = D and lowerActivity = A gives start 2 and end 1,
     * so C then B are finished.
     */
    public void removeBetweenClassAndClass(Class activity, Class lowerActivity){
        int i = activityLinkedList.size()-1;
        int startIndex=-1;
        int endIndex=-1;
        for(; i>=0; i--){
            Activity mActivity = activityLinkedList.get(i);
            if(mActivity.getClass().getName().equals(activity.getName())){
                startIndex = i - 1;
            }else if(mActivity.getClass().getName().equals(lowerActivity.getName())){
                endIndex = i + 1;
            }
        }
        // An adjacent pair such as [A, D] gives start 0 and end 1; the difference is negative, so
        // nothing is finished.
        if(startIndex - endIndex >= 0){
            for (int j = startIndex;j>=endIndex;j--){
                finishActivity(activityLinkedList.get(j));
            }
        }
    }
}
