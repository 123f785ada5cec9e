package com.velnomex.pages;

import static com.velnomex.pages.ExerciseRecordActivityTest.childId;
import static com.velnomex.pages.ExerciseRecordActivityTest.layout;
import static com.velnomex.pages.ExerciseRecordActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnomex.collect.CollectDetailActivity;
import com.velnomex.exam.ExamFragment;
import com.velnomex.exam.adapter.ExamPagerAdapter;
import com.velnomex.shushanbao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the collection by practice type and subject, and the pager of one subject's questions. */
public class MyCollectionActivityTest extends StudyRecords {

    private static void collect(int exerciseId, int subjectId) throws Exception {
        post("tpi/paper/collect", "child_id", childId(), "exercise_id", exerciseId, "subject_id", subjectId,
                "exercises_type", 1, "type", "1");
    }

    @Test
    public void countsPerSubjectOpenThePagerWhereUncollectingRemovesOne() throws Exception {
        signInWithChild("13800000151");
        answerPaper("tb_training", 6);
        collect(1, 7);
        collect(2, 7);
        collect(7, 8);

        MyCollectionActivity page = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView rows = page.findViewById(R.id.lv_my_collection_list);
        waitFor(() -> rows.getAdapter() != null);
        layout(rows);
        View sync = rows.getChildAt(0);
        assertEquals("同步练习收藏", text(sync, R.id.tv_exercise_type));
        assertEquals("3题", text(sync, R.id.tv_topic_total_num));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_parent_layout).getVisibility());
        // Scrolling binds the collapsed row's holder again for a row with questions.
        RecyclerView.Adapter adapter = rows.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.itemView.findViewById(R.id.ll_parent_layout).getLayoutParams().height);
        ListView subjects = sync.findViewById(R.id.lv_my_collection_item);
        View chinese = subjects.getAdapter().getView(0, null, subjects);
        assertEquals("2", text(chinese, R.id.tv_subject_err_num));
        assertEquals("1", text(subjects.getAdapter().getView(1, null, subjects), R.id.tv_subject_err_num));
        chinese.performClick();
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(2, open.getIntExtra("num", 0));
        assertEquals(7, open.getIntExtra("subjectId", 0));
        assertEquals(1, open.getIntExtra("exercisesType", 0));

        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.collect_detail_vp);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertFalse(((Dialog) ReflectionHelpers.getField(detail, "loadingDialog")).isShowing());
        assertEquals("语文", text(detail, R.id.tv_subject_name));
        assertEquals("/2)", text(detail, R.id.tv_topic_total_num));
        ExamFragment first = (ExamFragment) ((ExamPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(1, first.getExercise().id);
        detail.findViewById(R.id.collect_detail_title_img).performClick();
        waitFor(() -> first.getExercise().childCollect == 0);
        assertEquals(2, ((JSONObject) post("tpi/paper/collect_item", "child_id", childId())).getJSONObject("tblx").getInt("all"));

        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertEquals(100, shadowOf(detail).getResultCode());
        shadowOf(page).receiveResult(open, 100, null);
        waitFor(() -> rows.getAdapter() != null && text(rows.getChildAt(0), R.id.tv_topic_total_num).equals("2题"));
    }
}
