/*
 * Parses one exercise object into public fields plus lists of options and videos. parseJson reads
 * the plain fields, joins the content array into one string, takes the smallest thumbnail width
 * from image_size and writes it into the image address, then builds one OptionBean per
 * exercise_option entry and one VideoBean per video entry. Missing keys fall back to an empty
 * string or 0, while content or size text that is not a JSON array makes parseJson throw
 * JSONException.
 */
package com.velnomex.exam.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 习题
 */
public class ExerciseBean extends JsonResponseHandler {
    /** id*/
    public int id;
    /** 类型*/
    public String exercisesType;
    /** 习题难易程度*/
    public String exercisesLevel;
    /** 习题内容*/
    public String exercisesContent;
    /** 图片地址*/
    public String exercisesImgs;
    /** 内容类型*/
    public String contentType;
    /** 章节ID*/
    public String outlineDetailIds;
    /** 科目ID*/
    public String subjectId;
    /**
     * Raw JSON array text; each entry's generateWidth takes part in choosing the width written
     * into exercisesImgs.
     */
    public String imageSize;

    public int outlineDetailId;
    public int outlineId;
    public int childCollect;
    public int myAnswerId;
    public int score;

    /**
     * Both lists start empty and parseJson only appends to them, so parsing the same instance
     * twice holds every option and video twice.
     */
    private List<OptionBean> options = new ArrayList<OptionBean>();
    private List<VideoBean> videos = new ArrayList<VideoBean>();

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        // Numeric fields left out of the object become 0.
        id = jsonObject.optInt("id", 0);
        exercisesType = jsonObject.optString("exercises_type", "");
        exercisesLevel = jsonObject.optString("exercises_level", "");
        exercisesContent = jsonObject.optString("exercises_content", "");
        // exercises_content holds a JSON array as a string; its elements are joined with no
        // separator, so the text ["a","b"] becomes "ab", and an empty array gives "".
        if(!TextUtils.isEmpty(exercisesContent)) {
            JSONArray array = new JSONArray(exercisesContent);
            String content = "";
            for(int i=0; i<array.length(); i++) {
                String str = array.optString(i);
                content = content + str;
            }
            exercisesContent = content;
        }

        contentType = jsonObject.optString("content_type", "");
        outlineDetailIds = jsonObject.optString("outline_detail_ids", "");
        subjectId = jsonObject.optString("subject_id","");

        imageSize = jsonObject.optString("image_size", "");
        // Example: widths 300 and 500 give 300, and no image_size keeps 400. This must run before
        // exercisesImgs is read, since that step uses imageWidth.
        int imageWidth = 400; // 图片宽度，取各尺寸中最小的 generateWidth，默认400
        if(!TextUtils.isEmpty(imageSize)) {
            JSONArray array = new JSONArray(imageSize);
            for(int i=0; i<array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // A size entry without generateWidth reads as 0, which then becomes the chosen
                // width.
                int w = obj.optInt("generateWidth"); // 缩略图的大小
                if(imageWidth > w) {
                    imageWidth = w;
                }
            }
        }

        exercisesImgs = jsonObject.optString("exercises_imgs", "");
        if(!TextUtils.isEmpty(exercisesImgs)) {
            // Every "{width}" placeholder in the image address is replaced with imageWidth.
            exercisesImgs = exercisesImgs.replace("{width}", imageWidth + "");
        }
        outlineDetailId = jsonObject.optInt("outline_detail_id", 0);
        outlineId = jsonObject.optInt("outline_id", 0);
        childCollect = jsonObject.optInt("child_collect", 0);
        myAnswerId = jsonObject.optInt("my_answer_id", 0);
        score = jsonObject.optInt("score", 0);

        //option
        JSONArray optionArray = jsonObject.optJSONArray("exercise_option");
        // An absent exercise_option array leaves options empty instead of failing.
        if(optionArray != null) {
            for(int i=0; i<optionArray.length(); i++) {
                JSONObject obj = optionArray.optJSONObject(i);
                OptionBean option = new OptionBean();
                // Each option parses its own content array and image fields.
                option.parseJson(obj);
                options.add(option);
            }
        }

        JSONArray videoArray = jsonObject.optJSONArray("video");
        if(videoArray != null) {
            for(int i=0; i<videoArray.length(); i++) {
                JSONObject obj = videoArray.optJSONObject(i);
                VideoBean video = new VideoBean();
                video.parseJson(obj);
                videos.add(video);
            }
        }
    }

    /**
     * Returns the list held by this bean, so changes by the caller show up here.
     */
    public List<OptionBean> getOptions() {
        return options;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

}
