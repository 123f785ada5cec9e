/*
 * Static helpers for the exam screens: a phone-number pattern check, an mm:ss formatter for second
 * counts, a JSON paper parser that fills a PaperBean in one of two layouts chosen by API version,
 * and a six-character parent password check against a stored preference. The methods keep no state
 * and do not call each other.
 */
package com.velnomex.util;

import android.text.TextUtils;

import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.PaperBean;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperUtils {
    
    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobiles) {
        String telRegex = "^1\\d{10}$";// 第1位为数字1，后面是10位0～9的数字
        // Pattern.matches needs the whole string to match, so a 1 followed by exactly ten digits
        // passes, while a leading space or a twelfth digit fails.
        return Pattern.matches(telRegex, mobiles);
    }
    
    /**
     * 将秒数格式化为 mm:ss
     */
    public static String formatDuration(int duration) {
        String minuteStr;
        String secondStr;
        // Example: 754 seconds gives minute 12 and second 34, returned as "12:34"; minutes are not
        // capped, so 6000 gives "100:00", and a negative input yields "00:00".
        int minute = duration / 60;
        int second = duration % 60;

        if (minute <= 0) {
            minuteStr = "00";
        } else if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = "" + minute;
        }

        if (second <= 0) {
            secondStr = "00";
        } else if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = "" + second;
        }

        return minuteStr + ":" + secondStr;
    }
    
    /**
     * 解析试卷，解析失败时返回null
     */
    public static PaperBean parsePaper(int apiVersion, String strPaper) {
        PaperBean paperBean = null;

        // Empty or null text returns null without building a bean; a JSONException thrown inside
        // the try also ends in null rather than a partly filled bean.
        if (!TextUtils.isEmpty(strPaper)) {
            paperBean = new PaperBean();
            try {
                JSONObject jsonPaper = new JSONObject(strPaper);

                // Below version 3 the bean reads the whole object itself; from 3 on, ids come from
                // paper_info, each defaulting to 0 when absent, and exercises come from the paper
                // array.
                if (apiVersion < 3) {
                    paperBean.parseJson(jsonPaper);
                } else {
                    JSONObject jsonPaperInfo = jsonPaper.optJSONObject("paper_info");
                    if (jsonPaperInfo != null) {
                        paperBean.id = jsonPaperInfo.optInt("id", 0);
                        paperBean.videoId = jsonPaperInfo.optInt("video_id", 0);
                        paperBean.specialId = jsonPaperInfo.optInt("special_id", 0);
                        paperBean.outlineId = jsonPaperInfo.optInt("outline_id", 0);
                    }

                    JSONArray jsonExercises = jsonPaper.optJSONArray("paper");
                    if (jsonExercises != null) {
                        for (int i = 0; i < jsonExercises.length(); i++) {
                            JSONObject jsonExercise = jsonExercises.optJSONObject(i);
                            int subjectId = jsonExercise.optInt("subject_id", 0);
                            ExerciseBean exerciseBean = new ExerciseBean();
                            exerciseBean.parseJson(jsonExercise);
                            // Subject ids 7, 8 and 9 pick the list; any other id parses the
                            // exercise and then drops it.
                            switch (subjectId) {
                            case 7: // 语文
                                paperBean.addChineseExercise(exerciseBean);
                                break;
                            case 8: // 数学
                                paperBean.addMathExercise(exerciseBean);
                                break;
                            case 9: // 英语
                                paperBean.addEnglishExercise(exerciseBean);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                paperBean = null;
            }
        }

        return paperBean;
    }
    
    /**
     * 验证家长控制密码
     */
    public static boolean checkParentPassword(String parentPassword) {
        if (TextUtils.isEmpty(parentPassword) || parentPassword.length() < 6) {
            return false;
        } else if (parentPassword.length() == 6) {
            String localPassword = PreferenceUtil.getString("parent_passwd_shareprefers_key");
            if (parentPassword.equals(localPassword)) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }
}
