/*
 * Parses one answer option of an exercise, joining its option_content array into one string the
 * same way ExerciseBean does. option_imgs and image_size are stored as given, and no width is
 * written into the address. The answer value is never read from JSON and is only set through
 * setAnswer.
 */
package com.velnomex.exam.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.net.response.JsonResponseHandler;

/**
 * 习题选项
 */
public class OptionBean extends JsonResponseHandler {
    /** id*/
    public int id;
    /** 习题ID */
    public int exercisesId;
    /** 选项内容*/
    public String optionContent;
    /** 图片地址*/
    public String optionImgs;
    /** 内容类型*/
    public String contentType;

    public int optionResult;
    public String imageSize;

    /**
     * Starts at -1 and keeps whatever setAnswer last stored, since parseJson does not touch it.
     */
    private int answer = -1;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optInt("id", 0);
        exercisesId = jsonObject.optInt("exercises_id", 0);
        optionContent = jsonObject.optString("option_content", "");
        // The content text must be a JSON array string, or JSONException leaves parseJson with
        // only the fields read so far. Its elements are joined without separators.
        if(!TextUtils.isEmpty(optionContent)) {
            JSONArray array = new JSONArray(optionContent);
            String content = "";
            for(int i=0; i<array.length(); i++) {
                String str = array.optString(i);
                content = content + str;
            }
            optionContent = content;
        }
        optionImgs = jsonObject.optString("option_imgs", "");

        imageSize = jsonObject.optString("image_size", "");
        // Missing option_result reads as 0.
        optionResult = jsonObject.optInt("option_result", 0);
        contentType = jsonObject.optString("content_type", "");
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
