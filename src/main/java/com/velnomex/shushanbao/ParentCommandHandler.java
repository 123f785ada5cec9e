package com.velnomex.shushanbao;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.velnomex.util.ChildLockControlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the parent's remote commands, which arrive as custom push messages whose text is a
 * JSON object with the same fields the app reports back to the server:
 * {"lock_screen":1|0,"lock_screen_time":minutes} starts or stops the remote lock (child alias),
 * {"temporary_password_lock":1|0,"temporary_password":"123456","temporary_password_time":minutes}
 * starts or stops the temporary password (user alias).
 */
public class ParentCommandHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage message) {
        Log.i("ParentCommandHandler", "custom=" + message.custom);
        try {
            JSONObject command = new JSONObject(message.custom);
            if (command.has("lock_screen")) {
                int lockScreenTime = command.optInt("lock_screen_time");
                if (command.optInt("lock_screen") == 1) {
                    ChildLockControlUtil.startRemoteLock(context, lockScreenTime);
                } else {
                    ChildLockControlUtil.stopRemoteLock(context, lockScreenTime);
                }
            } else if (command.has("temporary_password_lock")) {
                String password = command.optString("temporary_password");
                int passwordTime = command.optInt("temporary_password_time");
                if (command.optInt("temporary_password_lock") == 1) {
                    ChildLockControlUtil.startTempPassword(context, password, passwordTime);
                } else {
                    ChildLockControlUtil.stopTempPassword(context, password, passwordTime);
                }
            }
        } catch (JSONException e) {
            Log.e("ParentCommandHandler", "not a command: " + message.custom);
        }
    }
}
