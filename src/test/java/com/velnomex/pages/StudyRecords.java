package com.velnomex.pages;

import com.velnomex.ServerTestBase;
import com.velnomex.shushanbao.BabyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/** Papers answered on the stand-in server as the exam screen posts them, for the record screens. */
public abstract class StudyRecords extends ServerTestBase {

    /** Signs in through the app, adds a child as the child page posts it, and signs in again so the app saves it. */
    protected static void signInWithChild(String phone) throws Exception {
        signIn(phone);
        post("dist/add_child", "phone", phone, "childid", "", "child_name", "Tom", "grade_id", 1, "semester", "UP",
                "child_password", "1234");
        signIn(phone);
    }

    /**
     * Draws a paper (tpi/Paper/tb_training: sync practice, zn_training: smart, zt_training with
     * practice_type and special_id: special) for the signed-in child and answers its first
     * {@code right} questions right, the others wrong. Returns the paper id.
     */
    protected static int answerPaper(String trainingPath, int right, Object... form) throws Exception {
        int childId = BabyApplication.getInstance().getCurrentChildId();
        Object[] request = new Object[form.length + 2];
        request[0] = "child_id";
        request[1] = childId;
        System.arraycopy(form, 0, request, 2, form.length);
        JSONObject paper = (JSONObject) post("tpi/Paper/" + trainingPath, request);
        JSONArray answers = new JSONArray();
        for (String list : new String[] {"7", "8", "9", "paper"}) {
            JSONArray exercises = paper.optJSONArray(list);
            for (int i = 0; exercises != null && i < exercises.length(); i++) {
                JSONArray options = exercises.getJSONObject(i).getJSONArray("exercise_option");
                boolean answerRight = answers.length() < right;
                for (int o = 0; o < options.length(); o++) {
                    if ((options.getJSONObject(o).getInt("option_result") == 1) == answerRight) {
                        answers.put(new JSONObject().put("id", exercises.getJSONObject(i).getInt("id"))
                                .put("my_option", options.getJSONObject(o).getInt("id")));
                        break;
                    }
                }
            }
        }
        int paperId = paper.getJSONObject("paper_info").getInt("id");
        post("tpi/Paper/answer_record", "child_id", childId, "paper_id", paperId, "answer", answers,
                "repeat", "2", "time_consuming", 75);
        return paperId;
    }
}
