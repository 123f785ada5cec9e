package com.velnomex.pages;

import static com.velnomex.pages.ExerciseRecordActivityTest.layout;
import static com.velnomex.pages.ExerciseRecordActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.velnomex.exam.ExamFragment;
import com.velnomex.exam.adapter.ExamPagerAdapter;
import com.velnomex.mistake.MistakeDetailActivity;
import com.velnomex.shushanbao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: the wrongly answered questions by practice type and subject, and their pager. */
public class MyWrongTopicActivityTest extends StudyRecords {

    @Test
    public void wrongQuestionsPerTypeOpenTheirPager() throws Exception {
        signInWithChild("13800000161");
        answerPaper("tb_training", 3);
        answerPaper("zt_training", 0, "practice_type", 4, "special_id", 1);

        MyWrongTopicActivity page = Robolectric.buildActivity(MyWrongTopicActivity.class).setup().get();
        RecyclerView rows = page.findViewById(R.id.lv_my_collection_list);
        waitFor(() -> rows.getAdapter() != null);
        layout(rows);
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("wrong", text(page, R.id.tv_left_title));
        assertEquals("同步练习错题", text(rows.getChildAt(0), R.id.tv_exercise_type));
        assertEquals("3题", text(rows.getChildAt(0), R.id.tv_topic_total_num));
        View keyPoints = rows.getChildAt(2);
        assertEquals("重点练习错题", text(keyPoints, R.id.tv_exercise_type));
        ListView subjects = keyPoints.findViewById(R.id.lv_my_collection_item);
        subjects.getAdapter().getView(1, null, subjects).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("num", 0));
        assertEquals(8, open.getIntExtra("subjectId", 0));
        assertEquals(4, open.getIntExtra("exercisesType", 0));

        // A subject without mistakes: its collect icon does nothing.
        Intent english = new Intent(open).putExtra("subjectId", 9).putExtra("num", 0);
        MistakeDetailActivity none = Robolectric.buildActivity(MistakeDetailActivity.class, english).setup().get();
        settle();
        none.findViewById(R.id.mistake_detail_title_img).performClick();

        MistakeDetailActivity detail = Robolectric.buildActivity(MistakeDetailActivity.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.mistake_detail_vp);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertFalse(((Dialog) ReflectionHelpers.getField(detail, "loadingDialog")).isShowing());
        assertEquals("数学", text(detail, R.id.tv_subject_name));
        assertEquals("/2)", text(detail, R.id.tv_topic_total_num));
        assertEquals(101, ((ExamFragment) ((ExamPagerAdapter) pager.getAdapter()).getItem(0)).getExercise().id);
    }

    /** Smart practice has no row among the wrong questions, so its mistakes alone leave the page empty. */
    @Test
    public void smartPracticeMistakesAloneLeaveThePageEmpty() throws Exception {
        signInWithChild("13800000162");
        answerPaper("zn_training", 0);
        MyWrongTopicActivity page = Robolectric.buildActivity(MyWrongTopicActivity.class).setup().get();
        waitFor(() -> page.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        assertEquals("暂无错题,可点击重试", text(page, R.id.tv_hint));
    }
}
