package com.velnomex.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnomex.exam.adapter.ExamPagerAdapter;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.exam.bean.OptionBean;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.pages.MyStarActivity;
import com.velnomex.pages.OpenVipActivity;
import com.velnomex.pages.StudyRecords;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.permission.OpenWindowActivity;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.web.GoodsDetailWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 11 and 12: a paper by practice type, answering it, and the result screen. */
public class ExamActivityTest extends StudyRecords {

    @Test
    public void timeRewardFromHomeGetsItsPaperAndAllAnswersShowTheServersScore() throws Exception {
        ExamScoreActivity result = finishExam("13800000701");
        // The paper was a smart practice one, as the reward's practice type says.
        JSONObject records = (JSONObject) post("tpi/paper/practice_item", "child_id", childId());
        assertEquals(1, records.getJSONObject("znlx").getJSONArray("last").length());
        assertEquals(0, records.getJSONObject("tblx").getJSONArray("last").length());
        assertEquals("50分", text(result, R.id.tv_chinese_score));
        assertEquals("100分", text(result, R.id.tv_math_score));
        assertEquals("100分", text(result, R.id.tv_english_score));
        // 5 of 6 right (83): the third step of the smart practice reward, one star a right answer.
        assertEquals("15", text(result, R.id.tv_get_time));
        assertEquals("5", text(result, R.id.tv_reward_star_num));
        assertEquals("1", text(result, R.id.tv_wrong_topic_num));
        // It counts towards the smart-practice toy, which needs 3 papers of 90 or more.
        assertEquals("小熊玩偶", text(result, R.id.tv_future_toy_name));
        assertEquals("再完成3套练习即可获得", text(result, R.id.tv_exercise_count_rest));
    }

    @Test
    public void useNowWithoutTheOverlayPermissionAsksForIt() throws Exception {
        ExamScoreActivity result = finishExam("13800000707");
        result.findViewById(R.id.iv_use_now).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("发现您的手机没有授予悬浮窗权限，请开启后再试", text(ask.findViewById(R.id.dialog_msg_tv)));
        ask.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(OpenWindowActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theToyPageClaimsTheFirstToyOrLeadsToVip() throws Exception {
        ExamScoreActivity result = finishExam("13800000708");
        // The first toy not yet claimed: the surprise animation ends in its dialog, which leads to the toy page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_reward).performClick();
        Intent toy = shadowOf(result).getNextStartedActivity();
        assertEquals(GoodsDetailWebActivity.class.getName(), toy.getComponent().getClassName());
        assertTrue(toy.getStringExtra("url").contains("dist/toy.html?"));
        assertTrue(toy.getStringExtra("url").contains("childid=" + childId()));
        shadowOf(result).receiveResult(toy, 200, null);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, result.findViewById(R.id.rl_first_toy).getVisibility());

        shadowOf(result).receiveResult(toy, 500, null);
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        assertEquals(OpenVipActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataCache.getInstance().get("maketingDataBean") instanceof MarketingData);
    }

    @Test
    public void resultOpensTheWrongOrAllQuestionsAndTheStars() throws Exception {
        ExamScoreActivity result = finishExam("13800000702");
        result.findViewById(R.id.btn_watch_topic).performClick();
        assertEquals(6, ((ViewPager) open(result, ExamActivity.class).findViewById(R.id.exam_vp)).getAdapter().getCount());
        result.findViewById(R.id.iv_exchange_reward).performClick();
        assertEquals(MyStarActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        result.findViewById(R.id.iv_watch_wrong_topic).performClick();
        ExamActivity review = open(result, ExamActivity.class);
        ViewPager pager = review.findViewById(R.id.exam_vp);
        assertEquals(1, pager.getAdapter().getCount());
        ExerciseBean wrong = exercise(review, 0);
        assertTrue(wrong.getOptions().get(wrong.getOptions().get(0).getAnswer()).optionResult == 0);
        assertEquals("我的错题", text(review, R.id.tv_current_num));
        assertEquals(View.VISIBLE, page(review, 0).findViewById(R.id.btn_question_report).getVisibility());
        // Collected in the review, the question is filed under the paper's practice type.
        review.findViewById(R.id.exam_title_img).performClick();
        waitFor(() -> wrong.childCollect == 1);
        assertEquals(1, ((JSONObject) post("tpi/paper/collect_item", "child_id", childId())).getJSONObject("znlx").getInt("all"));
    }

    @Test
    public void examAgainClearsTheAnswersAndIsScoredWithoutStars() throws Exception {
        ExamScoreActivity result = finishExam("13800000703");
        result.findViewById(R.id.btn_exam_again).performClick();
        ExamActivity again = open(result, ExamActivity.class);
        for (int i = 0; i < 6; i++) {
            for (OptionBean option : exercise(again, i).getOptions()) {
                assertTrue(option.getAnswer() < 0);
            }
        }
        assertFalse(again.findViewById(R.id.btn_next_topic).isEnabled());
        for (int i = 0; i < 6; i++) {
            answer(again, i, true);
        }
        ExamScoreActivity second = open(again, ExamScoreActivity.class);
        assertEquals("100分", text(second, R.id.tv_chinese_score));
        assertEquals("0", text(second, R.id.tv_reward_star_num));
    }

    @Test
    public void skippingAheadIsRefusedWithTheJumpDialog() throws Exception {
        ExamActivity exam = startFromHome("13800000704");
        answer(exam, 2, true);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("第1题还没有作答", text(refused.findViewById(R.id.dialog_msg_tv)));
        assertTrue(exercise(exam, 2).getOptions().get(0).getAnswer() < 0);
        assertFalse(exam.findViewById(R.id.btn_next_topic).isEnabled());
        refused.findViewById(R.id.dialog_cancel_btn).performClick();

        // "I don't know" on the skipped page points back too, and its jump returns to question 1.
        page(exam, 2).findViewById(R.id.iv_idont_know).performClick();
        Dialog jump = ShadowDialog.getLatestDialog();
        assertEquals("返回第1题", text(jump.findViewById(R.id.dialog_ok_btn)));
        jump.findViewById(R.id.dialog_ok_btn).performClick();
        settle();
        assertEquals(0, ((ViewPager) exam.findViewById(R.id.exam_vp)).getCurrentItem());

        // On the question due, "I don't know" shows its videos.
        View due = page(exam, 0);
        due.findViewById(R.id.iv_idont_know).performClick();
        assertEquals("先学学，再做题", text(due.findViewById(R.id.tv_video_title_bar)));
        assertEquals(View.VISIBLE, due.findViewById(R.id.exam_fragment_video_layout).getVisibility());
        assertTrue(((ListView) due.findViewById(R.id.exam_fragment_video_lv)).getAdapter().getCount() > 0);
    }

    @Test
    public void collectingPostsCollectAndFlipsTheIcon() throws Exception {
        ExamActivity exam = startFromHome("13800000705");
        final ExerciseBean first = exercise(exam, 0);
        View icon = exam.findViewById(R.id.exam_title_img);
        icon.performClick();
        waitFor(() -> first.childCollect == 1);
        assertEquals(R.drawable.exam_title_collected, shadowOf(icon.getBackground()).getCreatedFromResId());
        JSONArray collected = (JSONArray) post("tpi/paper/collect_detail", "child_id", childId(),
                "subject_id", first.subjectId, "exercises_type", 2, "page", 1, "pagesize", 20);
        assertEquals(first.id, collected.getJSONObject(0).getInt("id"));

        // A new paper that opens on the collected question shows it collected, and uncollects it.
        DataCache.getInstance().put("rewardTimeBean", smart(childId()));
        ExamActivity again = Robolectric.buildActivity(ExamActivity.class, exam.getIntent()).setup().get();
        waitFor(() -> ((ViewPager) again.findViewById(R.id.exam_vp)).getAdapter() != null);
        final ExerciseBean same = exercise(again, 0);
        assertEquals(first.id, same.id);
        View againIcon = again.findViewById(R.id.exam_title_img);
        assertEquals(R.drawable.exam_title_collected, shadowOf(againIcon.getBackground()).getCreatedFromResId());
        againIcon.performClick();
        waitFor(() -> same.childCollect == 0);
        assertEquals(R.drawable.exam_title_uncollect, shadowOf(againIcon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRecycledOptionRowLosesTheChosenBorder() throws Exception {
        ExamActivity exam = startFromHome("13800000707");
        answer(exam, 0, false);
        ListView list = page(exam, 0).findViewById(R.id.exam_fragment_answer_lv);
        List<OptionBean> options = exercise(exam, 0).getOptions();
        int chosen = 0;
        while (options.get(chosen).getAnswer() != chosen) {
            chosen++;
        }
        View row = list.getAdapter().getView(chosen, null, list);
        assertNotNull(row.getBackground());
        list.getAdapter().getView((chosen + 1) % options.size(), row, list);
        assertNull(row.getBackground());
    }

    @Test
    public void reportingAQuestionPostsTheReason() throws Exception {
        ExamActivity exam = startFromHome("13800000706");
        answer(exam, 0, true);
        page(exam, 0).findViewById(R.id.btn_question_report).performClick();
        chooseReason(ShadowDialog.getLatestDialog(), 0);
        waitFor(() -> "反馈提交成功，我们将\n尽快处理！".equals(latestDialogText(R.id.tv_hint_dialog)));

        // The last reason asks for a text, and an empty one is not sent.
        answer(exam, 1, true);
        page(exam, 1).findViewById(R.id.btn_question_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView.ViewHolder free = chooseReason(report, 5);
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_other_reason).getVisibility());
        // The chosen row, bound again to another reason, shows that one unchosen.
        ((RecyclerView) report.findViewById(R.id.rv_question_selectors)).getAdapter().bindViewHolder(free, 0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) free.itemView.getBackground()).getColor());
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_other_reason)).setText("图太小");
        report.findViewById(R.id.btn_report).performClick();
        assertFalse(report.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != report && latestDialogText(R.id.tv_hint_dialog) != null);
    }

    /** Signs in with a child and starts the smart-practice time reward as the home screen does. */
    static ExamActivity startFromHome(String phone) throws Exception {
        signInWithChild(phone);
        DataCache.getInstance().put("rewardTimeBean", smart(childId()));
        DataCache.getInstance().put("rewardToyBean", null);
        Intent intent = new Intent(BabyApplication.getInstance(), ExamActivity.class).putExtra("awardType", 1);
        final ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        waitFor(() -> ((ViewPager) exam.findViewById(R.id.exam_vp)).getAdapter() != null);
        return exam;
    }

    /** The home screen's smart-practice time reward. */
    private static PracticeBean smart(int childId) throws Exception {
        JSONArray rewards = ((JSONObject) post("tpi/Index/index", "child_id", childId)).getJSONArray("reward_time");
        PracticeBean smart = new PracticeBean();
        for (int i = 0; i < rewards.length(); i++) {
            if (rewards.getJSONObject(i).getInt("type") == 2) {
                smart.parseJson(rewards.getJSONObject(i));
            }
        }
        return smart;
    }

    /** Answers the six questions, the first wrong, and opens the result screen. */
    private static ExamScoreActivity finishExam(String phone) throws Exception {
        ExamActivity exam = startFromHome(phone);
        assertEquals("/6)", text(exam, R.id.tv_topic_total_num));
        for (int i = 0; i < 6; i++) {
            answer(exam, i, i > 0);
        }
        return open(exam, ExamScoreActivity.class);
    }

    /** Taps the right or a wrong option of a page, as the child does. */
    static void answer(ExamActivity exam, int page, boolean right) {
        ((ViewPager) exam.findViewById(R.id.exam_vp)).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        List<OptionBean> options = exercise(exam, page).getOptions();
        int position = 0;
        while ((options.get(position).optionResult == 1) != right) {
            position++;
        }
        ListView list = page(exam, page).findViewById(R.id.exam_fragment_answer_lv);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static ExamFragment fragment(ExamActivity exam, int page) {
        return (ExamFragment) ((ExamPagerAdapter) ((ViewPager) exam.findViewById(R.id.exam_vp)).getAdapter()).getItem(page);
    }

    private static ExerciseBean exercise(ExamActivity exam, int page) {
        return fragment(exam, page).getExercise();
    }

    private static View page(ExamActivity exam, int page) {
        ((ViewPager) exam.findViewById(R.id.exam_vp)).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return fragment(exam, page).getView();
    }

    /** Waits for the screen that this one starts and opens it. */
    static <T extends Activity> T open(final Activity from, Class<T> screen) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static RecyclerView.ViewHolder chooseReason(Dialog report, int position) {
        RecyclerView reasons = report.findViewById(R.id.rv_question_selectors);
        RecyclerView.ViewHolder holder = reasons.getAdapter().createViewHolder(reasons, 0);
        reasons.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
        return holder;
    }

    private static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(id) != null ? text(dialog.findViewById(id)) : null;
    }

    static int childId() {
        return BabyApplication.getInstance().getCurrentChildId();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
