package com.velnomex.pages;

import static org.junit.Assert.assertEquals;

import com.velnomex.ServerTestBase;
import com.velnomex.dao.ChildDao;
import com.velnomex.login.model.UserBean;
import com.velnomex.shushanbao.BabyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Papers answered on the stand-in server as the exam screen posts them, for the record screens. */
public abstract class StudyRecords extends ServerTestBase {

    /** POSTs a form to the stand-in server; returns the data of its 200 answer, or the web page it answers. */
    protected static Object post(String path, Object... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        String text = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        if (text.startsWith("<")) {
            return text;
        }
        JSONObject answer = new JSONObject(text);
        assertEquals(answer.optString("msg"), 200, answer.optInt("code"));
        return answer.opt("data");
    }

    /** Signs in through the app, adds a child as the child page posts it and saves the account as the app does. */
    protected static void signInWithChild(String phone) throws Exception {
        signIn(phone);
        post("dist/add_child", "phone", phone, "childid", "", "child_name", "Tom", "grade_id", 1, "semester", "UP",
                "child_password", "1234");
        UserBean user = new UserBean();
        user.parseJson((JSONObject) post("tpi/Member/get_userinfo", "phone", phone));
        BabyApplication.getInstance().setUserBean(user);
        new ChildDao(BabyApplication.getInstance()).replaceChildren(user.getChildren());
    }

    /**
     * Draws a paper (tpi/Paper/tb_training: sync practice, zn_training: smart, zt_training with
     * practice_type and special_id: special) for the signed-in child and answers its first
     * {@code right} questions right, the others wrong. Returns the paper id.
     */
    static int answerPaper(String trainingPath, int right, Object... form) throws Exception {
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
