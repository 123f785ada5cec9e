/*
 * Tracks the app's open activities on one shared stack: they are pushed when created and removed
 * when destroyed or finished. Callers read the newest or oldest entry and finish one, all, or
 * every one but the newest. The stack is only created on the first push, so each reader checks for
 * null first.
 */
package com.velnomex.base;

import android.app.Activity;

import java.util.Stack;

//记录创建了多少个界面
public class AppManager {
	/**
	 * Static, so every caller shares one stack; the oldest entry is at the bottom and the newest
	 * at the top.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Finishes with no transition animation, then drops the activity from the stack; does nothing
	 * before the first push or for a null activity.
	 */
	public void finishActivity(Activity activity) {
		if ((activityStack != null) && (activity != null)) {
			activity.finish();
			//方法用来设定两个Activity显示和消失时的过渡动画
			activity.overridePendingTransition(0, 0);
			activityStack.remove(activity);
		}
	}

	// 获取栈顶Activity（堆栈中最后一个压入的）
	public Activity getTopActivity() {
		Activity activity = null;
		if ((activityStack != null) && (!activityStack.isEmpty()))
			activity = activityStack.lastElement();
		return activity;
	}

	//获取第一个activity
	public Activity getBottomActivity() {
		Activity activity = null;
		if ((activityStack != null) && (!activityStack.isEmpty()))
			activity = activityStack.firstElement();
		return activity;
	}

	//新建的activity加进来
	public void pushActivity(Activity activity) {
		if (activityStack == null)
			activityStack = new Stack<>();
		activityStack.add(activity);
	}

	// 销毁的activity移出去
	public void removeActivity(Activity activity) {
		if (activityStack != null)
			activityStack.remove(activity);
	}

	// 移除所有的activity
	public void finishAllActivities() {
		if (activityStack != null) {
			// Ends because each pass finishes the top entry, and finishing also removes it from
			// the stack.
			while (!activityStack.empty()) {
				Activity localActivity = getTopActivity();
				finishActivity(localActivity);
			}
		}
	}

	public void finishOtherActivities() {
		Activity localActivity = getTopActivity();
//		有一个界面,就不操作了,这个界面就是现在的
		while (activityStack.size() != 1) {
			Activity a = getBottomActivity();
			if (a != localActivity)
				finishActivity(a);
		}
	}
}
