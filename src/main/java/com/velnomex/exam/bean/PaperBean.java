/*
 * Parses one exam paper: paper_info supplies the paper's ids, and the arrays under keys "7", "8"
 * and "9" become the Chinese, math and English exercise lists. A fresh ExerciseBean parses each
 * element. The whole input is logged before parsing. Callers can also replace a list through its
 * setter or add single exercises, with the add methods dropping null.
 */
package com.velnomex.exam.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.log.LongLogger;
import com.android.net.response.JsonResponseHandler;

public class PaperBean extends JsonResponseHandler {

    /**
     * All four ids stay 0 when paper_info or one of its keys is missing.
     */
    public int id = 0;
    public int videoId = 0;
    public int specialId = 0;
    public int outlineId = 0;
    /**
     * parseJson only appends, so a second parse on the same instance adds each exercise again.
     */
    private List<ExerciseBean> chineseExercises = new ArrayList<ExerciseBean>();
    private List<ExerciseBean> mathExercises = new ArrayList<ExerciseBean>();
    private List<ExerciseBean> englishExercises = new ArrayList<ExerciseBean>();

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        // Logging comes first, so the full input is recorded even when a later element makes
        // parsing throw.
        LongLogger.logLong("PaperBean", "jsonObject=" + jsonObject.toString());

        JSONObject json = jsonObject.optJSONObject("paper_info");
        if(json != null) {
            id = json.optInt("id", 0);
            videoId = json.optInt("video_id", 0);
            specialId = json.optInt("special_id", 0);
            outlineId = json.optInt("outline_id", 0);
        }

        // A missing subject array leaves that list empty.
        JSONArray chineseArray = jsonObject.optJSONArray("7");
        if(chineseArray != null) {
            for(int i=0; i<chineseArray.length(); i++) {
                JSONObject obj = chineseArray.optJSONObject(i);
                ExerciseBean exercise = new ExerciseBean();
                exercise.parseJson(obj);

                chineseExercises.add(exercise);
            }
        }

        JSONArray mathArray = jsonObject.optJSONArray("8");
        if(mathArray != null) {
            for(int i=0; i<mathArray.length(); i++) {
                JSONObject obj = mathArray.optJSONObject(i);
                ExerciseBean exercise = new ExerciseBean();
                exercise.parseJson(obj);

                mathExercises.add(exercise);
            }
        }

        JSONArray englishArray = jsonObject.optJSONArray("9");
        if(englishArray != null) {
            for(int i=0; i<englishArray.length(); i++) {
                JSONObject obj = englishArray.optJSONObject(i);
                ExerciseBean exercise = new ExerciseBean();
                exercise.parseJson(obj);

                englishExercises.add(exercise);
            }
        }
    }

    public List<ExerciseBean> getChineseExercises() {
        return chineseExercises;
    }

    /**
     * Swaps in the caller's list itself, so later parsing or add calls append to that list.
     */
    public void setChineseExercises(List<ExerciseBean> chineseExercises) {
        this.chineseExercises = chineseExercises;
    }

    public List<ExerciseBean> getMathExercises() {
        return mathExercises;
    }

    public void setMathExercises(List<ExerciseBean> mathExercises) {
        this.mathExercises = mathExercises;
    }

    public List<ExerciseBean> getEnglishExercises() {
        return englishExercises;
    }

    public void setEnglishExercises(List<ExerciseBean> englishExercises) {
        this.englishExercises = englishExercises;
    }

    public void addChineseExercise(ExerciseBean exercise) {
        // Null exercises are ignored rather than stored.
        if(exercise != null) chineseExercises.add(exercise);
    }

    public void addMathExercise(ExerciseBean exercise) {
        if(exercise != null) mathExercises.add(exercise);
    }

    public void addEnglishExercise(ExerciseBean exercise) {
        if(exercise != null) englishExercises.add(exercise);
    }
}
