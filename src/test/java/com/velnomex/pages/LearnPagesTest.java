package com.velnomex.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnomex.exam.ExamActivity;
import com.velnomex.exercise.SyncExerciseActivity;
import com.velnomex.home.bean.BannerBean;
import com.velnomex.home.bean.LearnByDoBean;
import com.velnomex.home.bean.MainDataBean;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.StudyVideoPlayer;
import com.velnomex.ui.VideoView;
import com.velnomex.util.DataCache;
import com.velnomex.util.MediaController;
import com.velnomex.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 7, 8, 9 and 13: learning videos, topic practice and award details, against the stand-in server. */
public class LearnPagesTest extends StudyRecords {
    private static int accounts;
    private MainDataBean home;

    @Before
    public void signInAsVipAndLoadHome() throws Exception {
        String phone = "1361300" + String.format("%04d", ++accounts);
        signInWithChild(phone);
        server.setVip(phone, true);
        UserBean user = new UserBean();
        user.parseJson((JSONObject) post("tpi/Member/get_userinfo", "phone", phone));
        BabyApplication.getInstance().setUserBean(user);
        home = new MainDataBean();
        home.parseJson((JSONObject) post("tpi/Index/index", "child_id", BabyApplication.getInstance().getCurrentChildId()));
        DataCache.getInstance().put("rewardTimeBean", null);
        DataCache.getInstance().put("rewardToyBean", null);
        PreferenceUtil.putBoolean("noDataHint", false);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity page, Class<?> expected) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A home subject video as the subject list opens it: the list in the cache, position and subject as extras. */
    private NewStudyWithExerciseActivity openSubjectVideo(List<LearnByDoBean> videos) {
        BabyApplication app = BabyApplication.getInstance();
        assertTrue(app.isVip() && app.getCurrentChildId() > 0);
        DataCache.getInstance().put("learnByDoBeanList", videos);
        Intent intent = new Intent(app, NewStudyWithExerciseActivity.class).putExtra("position", 0).putExtra("subjectId", 7);
        return Robolectric.buildActivity(NewStudyWithExerciseActivity.class, intent).setup().get();
    }

    @Test
    public void subjectVideoChangesTeacherAndEndsInPractice() {
        List<LearnByDoBean> videos = home.getChineseItems();
        NewStudyWithExerciseActivity page = openSubjectVideo(videos);
        StudyVideoPlayer player = page.findViewById(R.id.video_view);
        assertEquals(videos.get(0).title, text(page, R.id.tv_special_topic_title));
        assertEquals("讲师： " + videos.get(0).teacher, text(page, R.id.tv_teacher_name));
        assertEquals("科目： 语文", text(page, R.id.tv_subject_name));
        assertEquals("本次练习获得100分,使用20分钟手机", text(page, R.id.tv_award_time_des));
        assertEquals(videos.get(0).getDetail().name, text(page, R.id.tv_toy_name));
        // A relative video URL plays from the CDN, as its cover frame is read.
        assertEquals("http://cdn.example/" + videos.get(0).url, player.getCurrentUrl());

        page.findViewById(R.id.btn_change_teacher).performClick();
        assertEquals(videos.get(1).title, text(page, R.id.tv_special_topic_title));
        assertEquals("讲师： " + videos.get(1).teacher, text(page, R.id.tv_teacher_name));
        assertEquals("http://cdn.example/" + videos.get(1).url, player.getCurrentUrl());

        player.onAutoCompletion();
        Dialog finished = ShadowDialog.getLatestDialog();
        assertTrue(finished.isShowing());
        finished.findViewById(R.id.btn_start_exercise).performClick();
        assertFalse(finished.isShowing());
        Intent exam = started(page, ExamActivity.class);
        assertEquals(7, exam.getIntExtra("subjectId", 0));
        assertEquals(videos.get(1).id, exam.getIntExtra("videoId", 0));
        assertEquals(3, exam.getIntExtra("awardType", 0));
        // The video's rewards go along: their practice type makes the exam a learn-by-doing paper.
        assertEquals(3, ((PracticeBean) DataCache.getInstance().get("rewardTimeBean")).practiceType);
    }

    @Test
    public void continueStudyStaysAndOneTeacherCannotChange() {
        List<LearnByDoBean> videos = new ArrayList<LearnByDoBean>(home.getChineseItems().subList(0, 1));
        NewStudyWithExerciseActivity page = openSubjectVideo(videos);
        page.findViewById(R.id.btn_change_teacher).performClick();
        assertEquals("没有更多的老师", ShadowToast.getTextOfLatestToast());
        assertEquals(videos.get(0).title, text(page, R.id.tv_special_topic_title));

        ((StudyVideoPlayer) page.findViewById(R.id.video_view)).onAutoCompletion();
        Dialog finished = ShadowDialog.getLatestDialog();
        finished.findViewById(R.id.btn_continue_study).performClick();
        assertFalse(finished.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    /** A banner video as the home page opens it: play only, with its title and link. */
    private SpecialTopicVideoActivity openBannerVideo() {
        BannerBean banner = null;
        for (BannerBean each : home.getBanners()) {
            banner = each.type == 2 ? each : banner;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicVideoActivity.class)
                .putExtra("isOnlyPlay", true).putExtra("video_title", banner.name).putExtra("video_url", banner.url);
        SpecialTopicVideoActivity page = Robolectric.buildActivity(SpecialTopicVideoActivity.class, intent).setup().get();
        assertEquals(banner.name, text(page, R.id.tv_special_topic_name));
        assertEquals(banner.url, shadowOf((android.widget.VideoView) page.findViewById(R.id.video_view)).getVideoURIString());
        return page;
    }

    @Test
    public void bannerVideoPlaysWithControllerAndFullScreen() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        SpecialTopicVideoActivity page = openBannerVideo();
        VideoView video = page.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.ll_data_hint).getVisibility());
        assertNull(shadowOf(video).getOnCompletionListener());

        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_back).getVisibility());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getWindowManager())).getViews();
        MediaController controller = (MediaController) windows.get(windows.size() - 1);
        assertTrue(controller.isShowing());
        controller.findViewById(R.id.pause).performClick();
        assertFalse(video.isPlaying());
        controller.findViewById(R.id.pause).performClick();
        assertTrue(video.isPlaying());

        controller.findViewById(R.id.iv_media_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        controller.findViewById(R.id.iv_media_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void networkCheckShowsHintOrRefresh() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        SpecialTopicVideoActivity page = openBannerVideo();
        VideoView video = page.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_data_hint).getVisibility());
        assertFalse(video.isPlaying());
        ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        page.findViewById(R.id.btn_play).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.ll_data_hint).getVisibility());
        // Ticked "no more hints": the next video plays at once.
        assertTrue(((VideoView) openBannerVideo().findViewById(R.id.video_view)).isPlaying());

        setNetwork(null);
        page = openBannerVideo();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_refresh).getVisibility());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        page.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.btn_refresh).getVisibility());
        assertTrue(((VideoView) page.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void lessonVideoEndOpensPractice() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicVideoActivity.class)
                .putExtra("video_url", "http://cdn.example/video/8021.mp4").putExtra("subjectId", 8).putExtra("videoId", 4);
        SpecialTopicVideoActivity page = Robolectric.buildActivity(SpecialTopicVideoActivity.class, intent).setup().get();
        shadowOf((android.widget.VideoView) page.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_exercise).performClick();
        assertTrue(page.isFinishing());
        Intent exam = started(page, ExamActivity.class);
        assertEquals(8, exam.getIntExtra("subjectId", 0));
        assertEquals(4, exam.getIntExtra("videoId", 0));
        assertEquals(3, exam.getIntExtra("awardType", 0));
    }

    private PracticeDetailBean toy(int practiceType) {
        for (PracticeDetailBean toy : home.getRewardToys()) {
            if (toy.practiceType == practiceType) {
                return toy;
            }
        }
        throw new AssertionError("no toy of practice type " + practiceType);
    }

    private PracticeBean time(int practiceType) {
        for (PracticeBean time : home.getRewardTimes()) {
            if (time.practiceType == practiceType) {
                return time;
            }
        }
        throw new AssertionError("no time reward of practice type " + practiceType);
    }

    /** Opens topic practice with the reward in the cache and waits for the first topic. */
    private SpecialTopicExerciseActivity openTopicPractice(int awardType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicExerciseActivity.class).putExtra("awardType", awardType);
        final SpecialTopicExerciseActivity page = Robolectric.buildActivity(SpecialTopicExerciseActivity.class, intent).setup().get();
        waitFor(() -> !text(page, R.id.tv_special_topic_name).isEmpty());
        return page;
    }

    @Test
    public void topicPracticeChangesTopicAndStartsExam() throws Exception {
        DataCache.getInstance().put("rewardToyBean", toy(5));
        final SpecialTopicExerciseActivity page = openTopicPractice(2);
        assertEquals(toy(5).name, text(page, R.id.tv_toy_name));
        assertEquals("识字难点", text(page, R.id.tv_special_topic_name));
        assertEquals("讲师：王老师", text(page, R.id.tv_teacher_name));
        assertEquals("科目：语文", text(page, R.id.tv_subject_name));
        assertEquals("题数：2题", text(page, R.id.tv_topic_num));

        page.findViewById(R.id.btn_change_special_topic).performClick();
        waitFor(() -> "连减难点".equals(text(page, R.id.tv_special_topic_name)));
        assertEquals("科目：数学", text(page, R.id.tv_subject_name));

        page.findViewById(R.id.btn_start_exercise).performClick();
        assertTrue(page.isFinishing());
        Intent exam = started(page, ExamActivity.class);
        assertEquals(2, exam.getIntExtra("awardType", 0));
        assertEquals(5, exam.getIntExtra("specialId", 0));
        assertEquals(toy(5).name, ((PracticeDetailBean) DataCache.getInstance().get("rewardToyBean")).name);
    }

    @Test
    public void timeRewardTopicPracticeStartsWithItsTopic() throws Exception {
        DataCache.getInstance().put("rewardTimeBean", time(4));
        SpecialTopicExerciseActivity page = openTopicPractice(1);
        assertEquals("加减法重点", text(page, R.id.tv_special_topic_name));
        page.findViewById(R.id.btn_start_exercise).performClick();
        Intent exam = started(page, ExamActivity.class);
        assertEquals(1, exam.getIntExtra("awardType", 0));
        assertEquals(1, exam.getIntExtra("specialId", 0));
    }

    @Test
    public void toyAwardDetailsShowTheToyAndRouteToItsPractice() {
        DataCache.getInstance().put("rewardToyBean", toy(5));
        ToyAwardDetailsActivity page = Robolectric.buildActivity(ToyAwardDetailsActivity.class).setup().get();
        assertEquals("奖品名称：" + toy(5).name, text(page, R.id.tv_details_toy_name));
        assertEquals("完成情况：" + toy(5).task, text(page, R.id.tv_details_complete_condition));
        assertEquals("完成2套难点练习，并且\n语文90分以上\n数学90分以上\n英语90分以上", text(page, R.id.tv_details_complete_condition_2));
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertEquals(3, started(page, SpecialTopicExerciseActivity.class).getIntExtra("awardType", 0));

        DataCache.getInstance().put("rewardToyBean", toy(2));
        page = Robolectric.buildActivity(ToyAwardDetailsActivity.class).setup().get();
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertEquals(2, started(page, ExamActivity.class).getIntExtra("awardType", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void timeAwardDetailsShowTheRewardAndRouteToItsPractice() {
        DataCache.getInstance().put("rewardTimeBean", time(1));
        TimeAwardDetailsActivity page = Robolectric.buildActivity(TimeAwardDetailsActivity.class).setup().get();
        assertEquals("奖品名称：" + time(1).name, text(page, R.id.tv_details_time_name));
        assertEquals("完成情况：" + time(1).task, text(page, R.id.tv_details_complete_condition));
        assertTrue(text(page, R.id.tv_details_complete_condition_2).endsWith("\n本次练习获得100分,使用30分钟手机"));
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertEquals(1, started(page, SyncExerciseActivity.class).getIntExtra("awardType", 0));

        DataCache.getInstance().put("rewardTimeBean", time(2));
        page = Robolectric.buildActivity(TimeAwardDetailsActivity.class).setup().get();
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertEquals(1, started(page, ExamActivity.class).getIntExtra("awardType", 0));

        DataCache.getInstance().put("rewardTimeBean", time(4));
        page = Robolectric.buildActivity(TimeAwardDetailsActivity.class).setup().get();
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertEquals(1, started(page, SpecialTopicExerciseActivity.class).getIntExtra("awardType", 0));
    }

    @Test
    public void smartPracticeWithoutQuestionsStays() {
        PracticeDetailBean toy = toy(2);
        toy.smartPractice = false;
        DataCache.getInstance().put("rewardToyBean", toy);
        ToyAwardDetailsActivity page = Robolectric.buildActivity(ToyAwardDetailsActivity.class).setup().get();
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertEquals("智能练习暂无题目", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // Opened again, the page finds no reward left in the cache and its button has nowhere to go.
        page = Robolectric.buildActivity(ToyAwardDetailsActivity.class).setup().get();
        page.findViewById(R.id.btn_details_go_complete).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anUnreadableVideoLeavesTheAppRunning() throws Exception {
        List<LearnByDoBean> videos = home.getChineseItems();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://cdn.example/" + videos.get(0).url,
                new HashMap<String, String>()), new IllegalArgumentException("no network"));
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            openSubjectVideo(videos);
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.isEmpty());
    }
}
