/*
 * Static system queries and helpers: checks for running processes and services, the usage-stats
 * app-op, listing non-system installed apps, launching another app or a PendingIntent, and
 * estimating the text color of the default notification layout. The color path runs getTitleColor,
 * which picks getLargestTextColor or getDefaultTitleColor by context type; both build a throwaway
 * notification view and walk it with traverseViews. isTitleNotNearBlack then measures that color
 * against black via isColorSimilar. getDefaultTitleColor passes its result out of an anonymous
 * visitor through the static cachedTextColor, so that field is shared across calls.
 */
package com.velnomex.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnomex.base.AppManager;
import com.velnomex.base.BaseActivity;
import com.velnomex.lockscreen.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemUtils {
    
    /**
     * Written from inside the visitor in getDefaultTitleColor, since the anonymous class cannot
     * assign a local; it is never reset, so a call that finds no placeholder text returns the
     * color from an earlier call, or 0 on the first.
     */
    private static int cachedTextColor = 0;
    
    /**
     * 根据进程名检测进程是否已运行
     * @param context
     * @param processName 进程名
     * @return
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // Exact, case-sensitive match against each running process name; the loop stops at the
        // first hit.
        for (ActivityManager.RunningAppProcessInfo rapi : list) {
            if (processName.equals(rapi.processName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * 判断服务是否已开启
     * 
     * @param context
     * @param serviceName
     *            要检测的服务类的完全限定类名
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean running = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 10000 is only the upper bound on how many running services the system returns.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(10000);

        if (!TextUtils.isEmpty(serviceName) && runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                // Compares the fully qualified class name, so a caller must pass the name with its
                // package, not the simple class name.
                if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                    running = true;
                    break;
                }
            }
        }

        return running;
    }
    
    /**
     * 获取当前进程的名字
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();  
        if (runningAppProcesses == null) {
            return currentProcessName;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {  
            // 根据进程的信息获取当前进程的名字  
            if (android.os.Process.myPid() == runningAppProcessInfo.pid && runningAppProcessInfo.processName != null) {  
                currentProcessName = runningAppProcessInfo.processName;
                break;
            }  
        }  
      
        // 返回当前进程名  
        return currentProcessName;
    }
    
    /**
     * Android5.0检测是否打开应用访问情况
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // return false.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
    }
    
    /**
     * 获取手机已安装的用户应用程序
     * @param context
     * @return
     */
    public static List<AppInfo> getUserPackages(Context context) {
        Log.d("SystemUtils", "getUsePackages start " + DateTimeUtil.getCurrentDateTime());
        
        List<AppInfo> usePackages = new ArrayList<AppInfo>();
        
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);  //获取手机内所有应用
        for (PackageInfo packageInfo : packageInfos) {
            // Skips this app itself and any package with FLAG_SYSTEM set, which includes system
            // apps that were later updated.
            if (!packageInfo.packageName.equals(context.getPackageName()) && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {  //排除系统应用
                AppInfo appInfo = new AppInfo();
                // Label and icon are loaded through PackageManager for each app, which is the slow
                // part that the start and end log lines bracket.
                appInfo.setAppName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setVersionName(packageInfo.versionName);
                appInfo.setVersionCode(packageInfo.versionCode);
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                usePackages.add(appInfo);
            }
        }
        
        Log.d("SystemUtils", "getUsePackages end " + DateTimeUtil.getCurrentDateTime());
        
        return usePackages;
    }
    
    /**
     * 启动一个应用程序
     * @param context
     * @param appPackageName
     */
    public static void launchApp(Context context, String appPackageName) {
    	Log.i("SystemUtils", "appPackageName=" + appPackageName);
        if (!TextUtils.isEmpty(appPackageName)) {
        	// The top activity's allow-back flag is raised before control leaves for the other app
        	// and lowered again only in the exception path.
        	BaseActivity ba = (BaseActivity)AppManager.getInstance().getTopActivity();
        	if (ba != null) {
        		ba.setAllowBack(true);
        	}
    		Intent intent;
    		try {
    			// Returns null when the package has no launcher activity or is not installed, in
    			// which case only an error is logged.
    			intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
    	        if (intent != null) {
    	            // NEW_TASK lets startActivity work when context is not an Activity.
    	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            context.startActivity(intent);
    	        } else {
    	        	Log.e("SystemUtils", "intent == null");
    	        }
    		} catch (Exception e) {
    			e.printStackTrace();
    			if (ba != null) {
    				ba.setAllowBack(false);
    			}
    			ToastUtils.showToast(context, "没有安装");
    		}
        }
    }
    
    /**
     * 通过PendingIntent启动一个Activity
     * @param context
     * @param activityClass
     */
    public static void sendPendingActivity(Context context, Class<?> activityClass) {
        PendingIntent contentIntent = null;
        Intent intent = new Intent(context, activityClass);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent for the same
        // activity class and replaces its extras; send() then fires it at once.
        contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断通知标题颜色是否离黑色很远
     * 
     * @param activity
     *            上下文
     * @return <code>true</code>标题颜色离黑色很远,<code>false</code>标题颜色离黑色很接近
     */
    public static boolean isTitleNotNearBlack(Context activity) {
        int titleColor = getTitleColor(activity);
        int nearBlackColor = Color.BLACK;
        // 判断title颜色的深浅是否接近黑色
        boolean isNearBlack = isColorSimilar(nearBlackColor, titleColor);
        return !isNearBlack;
    }
    
    /**
     * 判断两个颜色是否相似
     * @param baseColor
     *            颜色1
     * @param otherColor
     *            颜色2
     * @return <code>true</code>颜色1与颜色2相似,<code>false</code>颜色1与颜色2不相似
     */
    public static boolean isColorSimilar(int baseColor, int otherColor) {
        int simpleDistance = 180;
        // OR-ing in 0xff000000 forces full alpha, so alpha never affects the result; only the red,
        // green and blue channels are compared.
        int baseRed = Color.red(baseColor | 0xff000000);
        int baseGreen = Color.green(baseColor | 0xff000000);
        int baseBlue = Color.blue(baseColor | 0xff000000);
    
        int otherRed = Color.red(otherColor | 0xff000000);
        int otherGreen = Color.green(otherColor | 0xff000000);
        int otherBlue = Color.blue(otherColor | 0xff000000);
    
        // Euclidean distance in RGB space, from 0 up to about 441.7; 180 is the cut-off below
        // which the two colors count as similar.
        double distance = Math.sqrt((baseRed - otherRed) * (baseRed - otherRed) + (baseGreen - otherGreen) * (baseGreen - otherGreen) + (baseBlue - otherBlue) * (baseBlue - otherBlue));
    
        return distance < simpleDistance;
    }
    
    /**
     * 提取通知默认布局中字号最大的文字颜色，有可能提取的颜色和实际的颜色有所偏差。
     * 
     * @param activity
     *            上下文
     * @return 文字颜色
     */
    public static int getLargestTextColor(android.content.Context activity) {
        int color;
    
        // 取得通知默认内容视图的布局ID
        int layoutId = new NotificationCompat.Builder(activity).build().contentView.getLayoutId();
    
        // 加载该布局
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, null);
        // 查找资源id为android.R.id.title的标题控件
        TextView title = (TextView) vg.findViewById(android.R.id.title);
    
        if (title == null) {
            // 遍历所有TextView，取得字号最大的文本框，并返回字体颜色
            final List<TextView> textViews = new ArrayList<TextView>();
            traverseViews(vg, new ViewVisitor() {
                
                @Override
                public void onVisit(View v) {
                    if (v instanceof TextView) {
                        textViews.add((TextView) v);
                    }
                }
            });
    
            // Starting below any real text size makes the first TextView win the first comparison;
            // the strict > keeps the earliest view on ties.
            float maxSize = Integer.MIN_VALUE;
            int maxIndex = 0;
            for (int i = 0, size = textViews.size(); i < size; i++) {
                TextView textView = textViews.get(i);
                float textSize = textView.getTextSize();
                // 查取最大的文本
                if (textSize > maxSize) {
                    maxSize = textSize;
                    maxIndex = i;
                }
            }
            color = textViews.get(maxIndex).getCurrentTextColor();
        } else {
            color = title.getCurrentTextColor();
        }
    
        return color;
    }
    
    /**
     * 提取通知默认标题的文字颜色，有可能提取的颜色和实际的颜色有所偏差。
     * 
     * @param activity
     *            上下文
     * @return 标题文字颜色
     */
    public static int getDefaultTitleColor(Context activity) {
        int color;
        // 创建一个带占位标题的通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
        // The placeholder title is set so the title view can be recognised by its text when it
        // lacks the android.R.id.title id.
        builder.setContentTitle("DUMMY_TITLE");
        // 将通知的内容视图转换为view对象
        ViewGroup group = (ViewGroup) builder.build().contentView.apply(activity, new FrameLayout(activity));
        // 查找资源id为android.R.id.title的标题控件
        TextView title = (TextView) group.findViewById(android.R.id.title);
    
        if (title == null) {
            // 遍历所有控件，获取显示占位标题的控件
            traverseViews(group, new ViewVisitor() {
                @Override
                public void onVisit(View v) {
                    if (v instanceof TextView) {
                        TextView textView = (TextView) v;
                        // The visitor does not stop at a match, so if several views show the
                        // placeholder, the last one visited sets the color.
                        if ("DUMMY_TITLE".equals(textView.getText().toString())) {
                            cachedTextColor = textView.getCurrentTextColor();
                        }
                    }
                }
            });
    
            // 设置cachedTextColor为title的颜色
            color = cachedTextColor;
        } else {
            color = title.getCurrentTextColor();
        }
    
        return color;
    }
    
    /**
     * Callback for traverseViews, called once for each view in the tree.
     */
    private interface ViewVisitor {
        void onVisit(View view);
    }
    
    /**
     * 递归访问view
     * 
     * @param view
     *            view控件
     * @param visitor
     *            控件对应的访问者
     */
    private static void traverseViews(View view, ViewVisitor visitor) {
        if (view == null || visitor == null) {
            return;
        }
    
        // Pre-order depth-first walk: a parent is visited before its children, and children in
        // index order.
        visitor.onVisit(view);
    
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                traverseViews(vg.getChildAt(i), visitor);
            }
        }
    }
    
    /**
     * 提取通知标题颜色
     * @param context
     * @return
     */
    public static int getTitleColor(Context context) {
        int titleColor;
        // AppCompatActivity contexts take the largest-text path; any other context takes the
        // placeholder-title path.
        if (context instanceof AppCompatActivity) {
            titleColor = getLargestTextColor(context);
        } else {
            titleColor = getDefaultTitleColor(context);
        }
        return titleColor;
    }
}
