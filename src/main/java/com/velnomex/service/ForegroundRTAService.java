package com.velnomex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.usage.ForegroundAppProvider;
import com.android.usage.UsageStatsForegroundProvider;
import com.velnomex.dao.GameTimeDao;
import com.velnomex.lockscreen.GamesFloatWindowManager;
import com.velnomex.lockscreen.model.GameTimeBean;

/**
 * Counts free play time. Started from the games overlay with the game that was launched (extras
 * paperId, allowPackName, allowAppLabel), it checks the foreground app every second and adds the
 * time the allowed game spends in front to that game's row of today in game_time_table. Once the
 * child has left the game, the games overlay comes back. Stopping the service ends the session.
 */
public class ForegroundRTAService extends Service {

    private static final long CHECK_INTERVAL = 1000;

    private final Handler handler = new Handler();
    private final ForegroundAppProvider foregroundAppProvider = new UsageStatsForegroundProvider();
    private GameTimeDao gameTimeDao;
    private GameTimeBean record;
    private String allowPackName;
    private long lastCheckTime;
    private boolean gameSeen;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            String foregroundPackage = foregroundAppProvider.getForegroundPackage(ForegroundRTAService.this);
            if (TextUtils.equals(allowPackName, foregroundPackage)) {
                gameSeen = true;
                record.setUseTime(record.getUseTime() + now - lastCheckTime);
                gameTimeDao.updateGameTime(record);
            } else if (gameSeen && foregroundPackage != null && !GamesFloatWindowManager.isShown()) {
                gameSeen = false;
                GamesFloatWindowManager.show(ForegroundRTAService.this);
            }
            lastCheckTime = now;
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        gameTimeDao = new GameTimeDao(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        endSession();
        int paperId = intent.getIntExtra("paperId", 0);
        allowPackName = intent.getStringExtra("allowPackName");
        Log.i("ForegroundRTAService", "paperId=" + paperId + " allowPackName=" + allowPackName);
        // One row per paper and game a day: playing the same game again adds to its row.
        record = gameTimeDao.findRecord(paperId, allowPackName, gameTimeDao.queryByPaperId(paperId));
        if (record == null) {
            record = new GameTimeBean();
            record.setPaperId(paperId);
            record.setPackageName(allowPackName);
            record.setAppLabel(intent.getStringExtra("allowAppLabel"));
            gameTimeDao.insertGameTime(record);
        }
        gameSeen = false;
        lastCheckTime = SystemClock.elapsedRealtime();
        handler.postDelayed(checkTask, CHECK_INTERVAL);
        return START_NOT_STICKY;
    }

    private void endSession() {
        handler.removeCallbacks(checkTask);
        if (record != null) {
            record.setOver(true);
            gameTimeDao.updateGameTime(record);
            record = null;
        }
    }

    @Override
    public void onDestroy() {
        endSession();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
