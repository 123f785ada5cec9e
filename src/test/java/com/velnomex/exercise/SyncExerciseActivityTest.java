package com.velnomex.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.exam.ExamActivity;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.pages.StudyProgressSetActivity;
import com.velnomex.pages.StudyRecords;
import com.velnomex.pages.model.OutlineItem;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the lesson of each subject, set by a parent, then the practice. */
public class SyncExerciseActivityTest extends StudyRecords {

    /** Opens sync practice for a new account's child, whose account may (1) or may not (0) change the lesson. */
    private static SyncExerciseActivity openLessons(String phone, int progressLock) throws Exception {
        signInWithChild(phone);
        server.setProgressLock(phone, progressLock);
        JSONObject home = (JSONObject) post("tpi/Index/index", "child_id", BabyApplication.getInstance().getCurrentChildId());
        PracticeBean sync = new PracticeBean();
        sync.parseJson(home.getJSONArray("reward_time").getJSONObject(0));
        DataCache.getInstance().put("rewardTimeBean", sync);
        DataCache.getInstance().put("rewardToyBean", null);
        Intent intent = new Intent(BabyApplication.getInstance(), SyncExerciseActivity.class).putExtra("awardType", 1);
        final SyncExerciseActivity lessons = Robolectric.buildActivity(SyncExerciseActivity.class, intent).setup().get();
        waitFor(() -> "当前进度：天地人".equals(text(lessons, R.id.tv_progress_now_chinese)));
        assertEquals("当前进度：1-5的认识", text(lessons, R.id.tv_progress_now_math));
        assertEquals("当前进度：Greetings", text(lessons, R.id.tv_progress_now_english));
        return lessons;
    }

    @Test
    public void listsLessonsAndAParentSetsTheOutline() throws Exception {
        final SyncExerciseActivity lessons = openLessons("13800000710", 1);
        lessons.findViewById(R.id.ll_next_lesson_chinese).performClick();
        waitFor(() -> "当前进度：金木水火土".equals(text(lessons, R.id.tv_progress_now_chinese)));

        lessons.findViewById(R.id.ll_set_progress_math).performClick();
        Intent set = shadowOf(lessons).getNextStartedActivity();
        assertEquals(StudyProgressSetActivity.class.getName(), set.getComponent().getClassName());
        final StudyProgressSetActivity outline = Robolectric.buildActivity(StudyProgressSetActivity.class, set).setup().get();
        assertEquals("数学学习进度", text(outline, R.id.tv_subject_study_progress));
        final ListView tree = outline.findViewById(R.id.lv_lessons);
        waitFor(() -> tree.getAdapter() != null);
        assertEquals(5, tree.getAdapter().getCount());
        tree.getAdapter().getView(4, null, tree).performClick();
        waitFor(outline::isFinishing);
        assertEquals(100, shadowOf(outline).getResultCode());
        shadowOf(lessons).receiveResult(set, 100, null);
        waitFor(() -> "当前进度：10以内加法".equals(text(lessons, R.id.tv_progress_now_math)));

        lessons.findViewById(R.id.btn_start_exercise).performClick();
        Intent exam = shadowOf(lessons).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1, exam.getIntExtra("awardType", 0));
    }

    @Test
    public void anOutlineLeafWithoutChildrenIsLeftOut() throws Exception {
        OutlineItem root = new OutlineItem();
        root.parseJson(new JSONObject("{\"id\":80,\"level\":1,\"children\":[{\"id\":801,\"level\":1,"
                + "\"children\":[{\"id\":8011,\"level\":2}]},{\"id\":802,\"level\":2}]}"));
        assertEquals(1, root.getChildren().size());
        assertEquals(0, root.getChildren().get(0).getChildren().size());
    }

    @Test
    public void aLockedAccountMayNotChangeTheLesson() throws Exception {
        SyncExerciseActivity lessons = openLessons("13800000711", 0);
        ShadowToast.reset();
        for (int id : new int[] {R.id.ll_next_lesson_chinese, R.id.ll_pre_lesson_math, R.id.ll_set_progress_english}) {
            lessons.findViewById(id).performClick();
        }
        settle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("学生不可以调节进度", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lessons).getNextStartedActivity());
        JSONObject training = (JSONObject) post("tpi/Course/tb_training", "child_id", BabyApplication.getInstance().getCurrentChildId());
        assertEquals("天地人", training.getJSONObject("subject").getJSONObject("7").getString("outline_detail_name"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
