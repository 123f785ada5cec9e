/*
 * Static helpers for the child-lock and exam features: scheduling and cancelling the free-time
 * warn and lock broadcasts, mapping practice-mode and subject ids to display names, list and
 * answer checks over exam beans, a dp to px conversion and a VIP level code. Only the two alarm
 * methods pair up: cancelFreeTimeAlarm must rebuild the same intents that scheduleFreeTimeAlarm
 * used, or its alarms are not found.
 */
package com.velnomex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.receiver.FreeLockReceiver;
import com.velnomex.receiver.FreeWarnReceiver;

import java.util.List;

public class ToolUtils {
	/**
	 * 设置闹钟，在必要时提示儿童留存时间并锁定屏幕
	 * @param context
	 * @param freeTime 允许儿童留存的整分钟数
	 */
	public static void scheduleFreeTimeAlarm(Context context, int freeTime) {
        Log.i("ToolUtils", "freeTime=" + freeTime);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        //设置在留存时间结束前5分钟启动的闹钟
        if (freeTime > 5) {
            Intent warnIntent = new Intent(context, FreeWarnReceiver.class);  
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier warn PendingIntent, so
            // calling this again moves the alarm rather than adding one.
            PendingIntent warnPendingIntent = PendingIntent.getBroadcast(context, 0, warnIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // RTC does not wake the device, so the warning is held until the device next wakes;
            // the lock alarm below uses RTC_WAKEUP.
            am.setExact(AlarmManager.RTC, System.currentTimeMillis() + (freeTime - 5) * 60 * 1000, warnPendingIntent);            
        }
        
        //设置在儿童留存时间结束时启动的闹钟
        Intent lockIntent = new Intent(context, FreeLockReceiver.class);  
        PendingIntent lockPendingIntent = PendingIntent.getBroadcast(context, 0, lockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The product is computed in int, so freeTime must stay below 35,792 minutes for the
        // trigger time to remain positive.
        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + freeTime * 60 * 1000, lockPendingIntent);        
	}

	/**
	 * 取消留存时间闹钟
	 * @param context
	 */
	public static void cancelFreeTimeAlarm(Context context) {
        Log.i("ToolUtils", "cancelLockAlarm()");

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent warnIntent = new Intent(context, FreeWarnReceiver.class);  
        // The same receiver class and request code 0 as in scheduleFreeTimeAlarm yield an equal
        // intent, which is what lets AlarmManager.cancel find the alarm.
        PendingIntent warnPendingIntent = PendingIntent.getBroadcast(context, 0, warnIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(warnPendingIntent);

        Intent lockIntent = new Intent(context, FreeLockReceiver.class);  
        PendingIntent lockPendingIntent = PendingIntent.getBroadcast(context, 0, lockIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(lockPendingIntent);        
	}

    /**
     * 根据练习模式Key获取模式名称
     */
    public static String getPracticeModeName(int practiceModeKey) {
        String practiceModeName = "";

        // Keys 1 to 7 map to names; any other key returns an empty string.
        switch (practiceModeKey) {
        case 1:
            practiceModeName = "同步练习";
            break;
        case 2:
            practiceModeName = "智能练习";
            break;
        case 3:
            practiceModeName = "边学边练";
            break;
        case 4:
            practiceModeName = "重点练习";
            break;
        case 5:
            practiceModeName = "难点练习";
            break;
        case 6:
            practiceModeName = "易错练习";
            break;
        case 7:
            practiceModeName = "专项练习";
            break;
        default:
            break;
        }
        return practiceModeName;
    }
    
	/**
	 * 获取学科名称
	 * @param subjectId 学科ID（7语文，8数学，9英语）
	 * @return
	 */
	public static String getSubjectName(int subjectId) {
		String subjectName = "";
		// Same subject codes as PaperUtils.parsePaper; unknown ids give an empty string.
		switch (subjectId) {
		case 7:
			subjectName = "语文";
			break;
		case 8:
			subjectName = "数学";
			break;
		case 9:
			subjectName = "英语";
			break;
		default:
			break;
		}
		return subjectName;
	}
    
    /**
     * 判断列表数据集是否为空
     * @param list
     * @return
     */
    public static boolean isListEmpty(List<?> list) {
        // Null and empty both count as empty, so callers can pass an unset list.
        if (list == null || list.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断两个列表中是否有任何一项被标记
     * @param detailBeans
     * @param practiceBeans
     * @return
     */
    public static boolean hasAnyFlagged(List<PracticeDetailBean> detailBeans, List<PracticeBean> practiceBeans) {
        // Returns at the first smartPractice flag found, checking the detail list before the
        // practice list; two null or empty lists give false.
        if (!ToolUtils.isListEmpty(detailBeans)) {
            for (PracticeDetailBean detailBean : detailBeans) {
                if (detailBean.smartPractice) {
                    return true;
                }
            }
        }
        
        if (!ToolUtils.isListEmpty(practiceBeans)) {
            for (PracticeBean practiceBean : practiceBeans) {
                if (practiceBean.smartPractice) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * 把所有的答案都清空
     * @param paper
     */
    public static void clearAnswers(PaperBean paper) {
        if (paper == null) {
            return;
        }
        
        List<ExerciseBean> chineseExercises = paper.getChineseExercises();
        if (!ToolUtils.isListEmpty(chineseExercises)) {
            for (ExerciseBean exerciseBean : chineseExercises) {
                List<OptionBean> options = exerciseBean.getOptions();
                for (OptionBean optionBean : options) {
                    // -1 marks an option as unanswered, matching isFirstItemUnmarked, which skips
                    // answers below 0.
                    optionBean.setAnswer(-1);
                }
            }
        }
        
        List<ExerciseBean> mathExercises = paper.getMathExercises();
        if (!ToolUtils.isListEmpty(mathExercises)) {
            for (ExerciseBean exerciseBean : mathExercises) {
                List<OptionBean> options = exerciseBean.getOptions();
                for (OptionBean optionBean : options) {
                    optionBean.setAnswer(-1);
                }
            }
        }
        
        List<ExerciseBean> englishExercises = paper.getEnglishExercises();
        if (!ToolUtils.isListEmpty(englishExercises)) {
            for (ExerciseBean exerciseBean : englishExercises) {
                List<OptionBean> options = exerciseBean.getOptions();
                for (OptionBean optionBean : options) {
                    optionBean.setAnswer(-1);
                }
            }
        }
    }

    /**
     * 获取年级学期文本描述
     * @param childBean
     * @return
     */
    public static String getSemesterText(ChildBean childBean) {
        StringBuffer sb = new StringBuffer();
        sb.append(childBean.gradeName)
          .append("   ")
          .append(childBean.semester.equals("UP") ? "上学期" : "下学期");
          
        return sb.toString();
    }

    /**
     * 判断List中所有元素的加和是否为0
     * 
     * @param remains
     * @return
     */
    public static boolean isAllZero(List<Integer> remains) {
        boolean isAllZero = false;
        int sum = 0;
        
        // Only the sum is checked, so an empty list or values such as 3 and -3 also return true.
        for (int value : remains) {
            sum += value;
        }
        
        if (sum == 0) {
            isAllZero = true;
        }
        
        return isAllZero;
    }

    /**
     * 取第一个答案不小于0的选项，以该答案为下标，判断对应选项的结果是否为0。
     * @param exOptions
     * @return <code>true</code> 结果为0<code>false</code> 结果不为0或没有已作答的选项
     */
    public static boolean isFirstItemUnmarked(List<OptionBean> exOptions) {
        boolean unmarked = false;
        
        if (exOptions == null || exOptions.size() == 0) {
            return unmarked;
        }
        
        int firstFoundedIndex = -1;
        for (OptionBean tempOption : exOptions) {
            // The first option with an answer of 0 or more stops the scan; its answer value, not
            // its position, becomes the index looked up next.
            if (tempOption.getAnswer() >= 0) {
                firstFoundedIndex = tempOption.getAnswer();
                break;
            }
        }
        
        if (firstFoundedIndex >= 0) {
            // Example: answers -1, 2, -1 give index 2, and the result is whether option 2 has
            // optionResult 0; a list with no answers returns false.
            OptionBean firstFoundedOption = exOptions.get(firstFoundedIndex);
            unmarked = firstFoundedOption.optionResult == 0 ? true : false;
        }
        
        return unmarked;
    }

    /**
     * 根据手机分辨率从dp转为px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 10.5 dp at
        // density 3.0 gives 31.5 + 0.5 = 32.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据用户的VIP状态，返回不同的状态码：3为svip，2为vip，1为shareVip，其余为0
     * @param user
     * @return
     */
    public static int getStatusType(UserBean user) {
        // Starts at 1 so the shareVip case needs no branch; svip outranks vip, which outranks
        // shareVip, so svip 0, vip 0, shareVip 1 stays 1.
        int status = 1;
        
        if (user.svip == 1) {
            status = 3;
        } else if (user.vip == 1) {
            status = 2;
        } else if (user.shareVip != 1) {
            status = 0;
        }
        
        return status;
    }
}
