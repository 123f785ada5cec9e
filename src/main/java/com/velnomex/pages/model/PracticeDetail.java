/*
 * Parses a practice result into its questions and its paper info. Questions come in one of two
 * shapes. They are grouped by subject under the keys "7", "8" and "9", or, only when all three of
 * those are absent or empty, they form one flat "paper" list. The two shapes are never mixed, and
 * "paper_info" is parsed in both cases.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;
import com.velnomex.exam.bean.ExerciseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeDetail extends JsonResponseHandler {
    /**
     * The lists start empty, so groups that are not used stay empty rather than null.
     */
    public List<ExerciseBean> sub7Questions = new ArrayList<ExerciseBean>();
    public List<ExerciseBean> sub8Questions = new ArrayList<ExerciseBean>();
    public List<ExerciseBean> sub9Questions = new ArrayList<ExerciseBean>();
    public List<ExerciseBean> paperQuestions = new ArrayList<ExerciseBean>();
    public PracticeDetailInfo paperInfo;

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (null != json) {
            JSONArray jsonArray7 = json.optJSONArray("7");
            JSONArray jsonArray8 = json.optJSONArray("8");
            JSONArray jsonArray9 = json.optJSONArray("9");
            // One non-empty subject array is enough to choose the grouped shape. For {"7":[],
            // "8":[q], "paper":[a,b]} only sub8Questions is filled and "paper" is ignored.
            if ((null != jsonArray7 && jsonArray7.length() > 0) ||
                    (null != jsonArray8 && jsonArray8.length() > 0) || (null != jsonArray9 && jsonArray9.length() > 0)){

                if (null != jsonArray7 && jsonArray7.length() > 0){
                    for (int i = 0;i < jsonArray7.length();i++){
                        ExerciseBean bean = new ExerciseBean();
                        // Each array element is cast to a JSONObject, so the arrays are expected
                        // to hold objects.
                        bean.parseJson((JSONObject) jsonArray7.get(i));
                        sub7Questions.add(bean);
                    }
                }

                if (null != jsonArray8 && jsonArray8.length() > 0){
                    for (int i = 0;i < jsonArray8.length();i++){
                        ExerciseBean bean = new ExerciseBean();
                        bean.parseJson((JSONObject) jsonArray8.get(i));
                        sub8Questions.add(bean);
                    }
                }

                if (null != jsonArray9 && jsonArray9.length() > 0){
                    for (int i = 0;i < jsonArray9.length();i++){
                        ExerciseBean bean = new ExerciseBean();
                        bean.parseJson((JSONObject) jsonArray9.get(i));
                        sub9Questions.add(bean);
                    }
                }
            } else {
                // Reached only when none of the three subject arrays has entries. An absent or
                // empty "paper" leaves paperQuestions empty.
                JSONArray paperArray = json.optJSONArray("paper");
                if (null != paperArray && paperArray.length() > 0){
                    for (int i = 0;i < paperArray.length();i++){
                        ExerciseBean bean = new ExerciseBean();
                        bean.parseJson((JSONObject) paperArray.get(i));
                        paperQuestions.add(bean);
                    }
                }
            }

            // paperInfo is created whenever json is non-null, even if "paper_info" is absent. In
            // that case PracticeDetailInfo's null check leaves it at its defaults.
            paperInfo = new PracticeDetailInfo();
            JSONObject jsonObject = json.optJSONObject("paper_info");
            paperInfo.parseJson(jsonObject);
        }
    }
}
