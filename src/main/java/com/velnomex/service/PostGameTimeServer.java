package com.velnomex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.request.RequestSpec;
import com.velnomex.dao.GameTimeDao;
import com.velnomex.lockscreen.model.GameTimeBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;

import org.json.JSONArray;

import java.util.List;

/**
 * Uploads the game sessions recorded in game_time_table as one JSON array of
 * GameTimeBean.toJson() records (param game_time), and empties the table once the server has
 * taken them. Started whenever free play time ends.
 */
public class PostGameTimeServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final GameTimeDao gameTimeDao = new GameTimeDao(this);
        List<GameTimeBean> records = gameTimeDao.queryAllGameTimes();
        if (records.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JSONArray gameTimes = new JSONArray();
        for (GameTimeBean record : records) {
            gameTimes.put(record.toJson());
        }
        RequestSpec spec = new VelnomexRequest(this, "https://api.example/").setPath("api/Api/game_time");
        spec.addParam("game_time", gameTimes.toString());
        HttpClient.getInstance().url(spec.getUrl()).params(spec.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onStringLoaded(String response) {
                        gameTimeDao.clearGameTimes();
                    }

                    @Override
                    protected void onFinish() {
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
