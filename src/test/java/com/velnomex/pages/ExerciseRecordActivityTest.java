package com.velnomex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.xrecyclerview.XRecyclerView;
import com.velnomex.exam.ExamActivity;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 14: the practice records, one type's paged list, a paper's result and its questions. */
public class ExerciseRecordActivityTest extends StudyRecords {

    @Test
    public void cardsPerTypeLeadToAPaperResultItsQuestionsAndExamAgain() throws Exception {
        signInWithChild("13800000141");
        server.setVip("13800000141", true);
        answerPaper("tb_training", 6);
        int paperId = answerPaper("tb_training", 3);
        answerPaper("zn_training", 2);
        post("tpi/paper/collect", "child_id", childId(), "exercise_id", 1, "subject_id", 7, "exercises_type", 1, "type", "1");

        ExerciseRecordActivity records = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        RecyclerView cards = records.findViewById(R.id.lv_exercise_record);
        waitFor(() -> cards.getAdapter() != null);
        layout(cards);
        assertEquals(7, cards.getAdapter().getItemCount());
        View sync = cards.getChildAt(0);
        assertEquals("同步练习记录", text(sync, R.id.tv_exercise_type));
        assertEquals("2", text(sync, R.id.tv_exercise_count));
        assertEquals("12", text(sync, R.id.tv_answer_count));
        assertEquals("75", text(sync, R.id.tv_right_rate));
        assertEquals("3", text(sync, R.id.tv_right_count));
        assertEquals("6", text(sync, R.id.tv_exercise_num));
        assertEquals("智能练习记录", text(cards.getChildAt(1), R.id.tv_exercise_type));
        assertEquals("33", text(cards.getChildAt(1), R.id.tv_right_rate));
        assertEquals(View.GONE, cards.getChildAt(2).findViewById(R.id.ll_parent_layout).getVisibility());
        // Scrolling binds a holder again for another type: the empty card's, then the one-paper card's.
        RecyclerView.Adapter adapter = cards.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(reused, 2);
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reused.itemView.findViewById(R.id.ll_parent_layout).getLayoutParams().height);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.ll_last_record_2).getVisibility());

        sync.findViewById(R.id.ll_more).performClick();
        Intent more = shadowOf(records).getNextStartedActivity();
        assertEquals(ExerciseRecordDetailsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("practice_type"));
        ExerciseRecordDetailsActivity details = Robolectric.buildActivity(ExerciseRecordDetailsActivity.class, more).setup().get();
        XRecyclerView rows = details.findViewById(R.id.lv_exercise_rocord_details);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        layout(rows);
        assertEquals("50", text(rows.getChildAt(0), R.id.tv_score));
        assertEquals("100", text(rows.getChildAt(1), R.id.tv_score));
        assertEquals(View.GONE, rows.getDefaultFootView().getVisibility());
        sync.findViewById(R.id.ll_last_record_1).performClick();
        Intent result = shadowOf(records).getNextStartedActivity();
        assertEquals(paperId, result.getIntExtra("paper_id", 0));

        NewRecordResultActivity page = Robolectric.buildActivity(NewRecordResultActivity.class, result).setup().get();
        waitFor(() -> text(page, R.id.exam_score_time_tv).length() > 0);
        assertEquals("01:15", text(page, R.id.exam_score_time_tv));
        assertEquals("100分", text(page, R.id.tv_chinese_score));
        assertEquals("50分", text(page, R.id.tv_math_score));
        assertEquals("0分", text(page, R.id.tv_english_score));
        assertEquals("3", text(page, R.id.tv_wrong_topic_num));
        assertEquals("3", text(page, R.id.tv_reward_star_num));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.exam_score_lv)).getAdapter().getItemCount());

        page.findViewById(R.id.btn_watch_topic).performClick();
        Intent questions = shadowOf(page).getNextStartedActivity();
        assertEquals("01:15", questions.getStringExtra("timeConsuming"));
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, questions).setup().get();
        assertEquals("/6)", text(detail, R.id.tv_topic_total_num));
        assertEquals(R.drawable.exam_title_collected,
                shadowOf(detail.findViewById(R.id.record_detail_title_img).getBackground()).getCreatedFromResId());
        detail.findViewById(R.id.btn_next_topic).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("(2", text(detail, R.id.tv_current_num));

        page.findViewById(R.id.btn_exam_again).performClick();
        Intent again = shadowOf(page).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(paperId, again.getIntExtra("paperId", 0));
        assertEquals(paperId, ((PaperBean) DataCache.getInstance().get("examPaperBean")).id);
        assertTrue(page.isFinishing());
    }

    @Test
    public void noRecordsShowTheEmptyStateWhichReloadsOnTap() throws Exception {
        signInWithChild("13800000142");
        ExerciseRecordActivity records = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        waitFor(() -> records.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        assertEquals("暂无练习记录,可点击重试", text(records, R.id.tv_hint));

        answerPaper("zn_training", 1);
        records.findViewById(R.id.ll_empty_state).performClick();
        waitFor(() -> records.findViewById(R.id.lv_exercise_record).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, records.findViewById(R.id.ll_empty_state).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheRetryHint() throws Exception {
        signIn("13800000145");
        ExerciseRecordActivity records = Robolectric.buildActivity(ExerciseRecordActivity.class).setup().get();
        waitFor(() -> records.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        assertEquals("当前网络缓慢，请点击重试", text(records, R.id.tv_hint));
    }

    /** A full page of 20 asks for the next one when the list is scrolled to its end; a short page ends it. */
    @Test
    public void recordsLoadMoreWhenScrolledToTheEnd() throws Exception {
        signInWithChild("13800000143");
        for (int i = 0; i < 21; i++) {
            answerPaper("tb_training", i % 7);
        }
        Intent intent = new Intent().putExtra("practice_type", "1");
        ExerciseRecordDetailsActivity details = Robolectric.buildActivity(ExerciseRecordDetailsActivity.class, intent).setup().get();
        XRecyclerView rows = details.findViewById(R.id.lv_exercise_rocord_details);
        waitFor(() -> rows.getAdapter().getItemCount() == 21);
        assertEquals("同步练习记录", text(details, R.id.actionbar_title_tv));
        layout(rows);
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, rows.getDefaultFootView().getVisibility());
        waitFor(() -> rows.getAdapter().getItemCount() == 22);
        assertEquals(View.GONE, rows.getDefaultFootView().getVisibility());
    }

    @Test
    public void leavingTheListBeforeItsPageArrivesIsQuiet() throws Exception {
        signInWithChild("13800000147");
        answerPaper("tb_training", 2);
        Intent intent = new Intent().putExtra("practice_type", "1");
        Robolectric.buildActivity(ExerciseRecordDetailsActivity.class, intent).create().start().resume().pause().stop().destroy();
        settle();
    }

    /** The result screen's wrong questions: collecting one files it under the record's practice type. */
    @Test
    public void collectingOnTheResultScreenFilesTheQuestionUnderItsType() throws Exception {
        signInWithChild("13800000144");
        int paperId = answerPaper("zn_training", 4);
        Intent intent = new Intent().putExtra("paper_id", paperId).putExtra("practice_type", "2");
        NewRecordResultActivity page = Robolectric.buildActivity(NewRecordResultActivity.class, intent).setup().get();
        RecyclerView wrong = page.findViewById(R.id.exam_score_lv);
        waitFor(() -> wrong.getAdapter() != null);
        layout(wrong);
        // A row that showed the child's mark and is bound to another option shows none.
        RecyclerView answers = wrong.getChildAt(0).findViewById(R.id.exam_score_answer_lv);
        RecyclerView.Adapter options = answers.getAdapter();
        RecyclerView.ViewHolder row = options.createViewHolder(answers, 0);
        int marked = -1;
        for (int i = 0; i < options.getItemCount() && marked < 0; i++) {
            options.bindViewHolder(row, i);
            marked = row.itemView.findViewById(R.id.exam_answer_img).getVisibility() == View.VISIBLE ? i : -1;
        }
        assertTrue(marked >= 0);
        options.bindViewHolder(row, (marked + 1) % options.getItemCount());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.exam_answer_img).getVisibility());
        wrong.getChildAt(0).findViewById(R.id.exam_score_collect_img).performClick();
        waitFor(() -> ((JSONObject) post("tpi/paper/collect_item", "child_id", childId())).getJSONObject("znlx").getInt("all") == 1);
    }

    /** The older result screen: the paper's time, its questions and exam again. */
    @Test
    public void olderResultScreenShowsThePaperAndLeadsOn() throws Exception {
        signInWithChild("13800000146");
        int paperId = answerPaper("tb_training", 3);
        Intent intent = new Intent().putExtra("paper_id", paperId).putExtra("practice_type", "1")
                .putExtra("create_time", "2024-05-06 07:08:09");
        RecordResultActivity page = Robolectric.buildActivity(RecordResultActivity.class, intent).setup().get();
        waitFor(() -> text(page, R.id.exam_score_time_tv).length() > 0);
        assertEquals("01:15", text(page, R.id.exam_score_time_tv));
        assertEquals("07:08", text(page, R.id.tv_time));
        page.findViewById(R.id.exam_score_look_img).performClick();
        assertEquals(RecordDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.exam_title_img).performClick();
        assertEquals(paperId, shadowOf(page).getNextStartedActivity().getIntExtra("paperId", 0));
    }

    static int childId() {
        return BabyApplication.getInstance().getCurrentChildId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays a list out on a tall screen, so that it binds all its rows. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }
}
