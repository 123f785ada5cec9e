package com.velnomex.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velnomex.dao.GameTimeDao;
import com.velnomex.home.MainActivity;
import com.velnomex.lockscreen.GamesFloatWindow;
import com.velnomex.lockscreen.ParentalTestBase;
import com.velnomex.lockscreen.model.GameTimeBean;
import com.velnomex.receiver.FreeLockReceiver;
import com.velnomex.service.ForegroundRTAService;
import com.velnomex.service.PostGameTimeServer;
import com.velnomex.shushanbao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 20: "use now" on the exam result starts free play time: the games, counting and upload. */
public class UseNowTest extends ParentalTestBase {

    @Test
    public void useNowShowsTheGamesAndThePlayedGameIsCountedAndUploaded() throws Exception {
        String phone = "13900000031";
        grantOverlayAndUsage();
        installGame();
        ExamActivity exam = ExamActivityTest.startFromHome(phone);
        for (int i = 0; i < 6; i++) {
            ExamActivityTest.answer(exam, i, true);
        }
        ExamScoreActivity result = ExamActivityTest.open(exam, ExamScoreActivity.class);
        result.findViewById(R.id.iv_use_now).performClick();
        final GamesFloatWindow games = overlay(GamesFloatWindow.class);
        assertNotNull(games);
        // The play time earned ends with the lock alarm.
        long minutes = Long.parseLong(ExamActivityTest.text(result, R.id.tv_get_time));
        assertEquals(minutes * 60 * 1000, alarm(FreeLockReceiver.class).triggerAtTime - System.currentTimeMillis(), 60 * 1000);

        waitFor(() -> withText(games, "Game") != null);
        ((View) withText(games, "Game").getParent()).performClick();
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(overlay(GamesFloatWindow.class));
        Intent counting = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundRTAService.class.getName(), counting.getComponent().getClassName());

        ServiceController<ForegroundRTAService> rta = Robolectric.buildService(ForegroundRTAService.class, counting)
                .create().startCommand(0, 1);
        inFront(GAME);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<GameTimeBean> rows = new GameTimeDao(app).queryAllGameTimes();
        assertEquals(1, rows.size());
        assertEquals(GAME, rows.get(0).getPackageName());
        assertTrue(rows.get(0).getUseTime() >= 2000);

        // Leaving the game brings the games back; their back arrow and OK end free play.
        inFront("com.android.launcher");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(overlay(GamesFloatWindow.class));
        games.findViewById(R.id.actionbar_left_back_img).performClick();
        assertEquals(View.VISIBLE, games.findViewById(R.id.games_float_dialog_layout).getVisibility());
        games.findViewById(R.id.games_float_dialog_ok_layout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ForegroundRTAService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarm(FreeLockReceiver.class));
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(PostGameTimeServer.class.getName(), upload.getComponent().getClassName());
        rta.destroy();

        Robolectric.buildService(PostGameTimeServer.class, upload).create().startCommand(0, 1);
        waitFor(() -> new GameTimeDao(app).queryAllGameTimes().isEmpty());
        JSONObject uploaded = server.deviceReports(phone).getJSONArray("children").getJSONObject(0)
                .getJSONArray("game_times").getJSONObject(0);
        assertEquals(GAME, uploaded.getString("usePackName"));
        assertEquals(rows.get(0).getPaperId(), uploaded.getInt("paperId"));
        assertTrue(rows.get(0).getPaperId() > 0);
        assertTrue(uploaded.getBoolean("isOver") && uploaded.getLong("useTime") >= 2);
    }
}
