package com.velnomex.shushanbao;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.velnomex.dao.ChildDao;
import com.velnomex.dao.UserDao;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.receiver.ScreenBroadcastReceiver;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.WeChatUtils;

import java.util.List;

/**
 * The app's state shared by every screen: the signed-in user, the children saved in the
 * children table and the current one, the VIP state and whether an exam runs. It also sets up
 * preferences and push.
 */
public class BabyApplication extends Application {
    private static final String TAG = "BabyApplication";
    private static BabyApplication instance;

    private UserBean userBean;
    private boolean vip;
    private boolean examing;
    private IWXAPI wxApi;

    public static BabyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceUtil.init(this);
        initPush();
        // Screen on and off reach only a receiver registered at run time.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(new ScreenBroadcastReceiver(), screenFilter);
    }

    private void initPush() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent pushAgent = PushAgent.getInstance(this);
        // The parent's remote commands (remote lock and unlock, temporary password start and
        // stop) arrive as custom push messages.
        pushAgent.setMessageHandler(new ParentCommandHandler());
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String description) {
                Log.i(TAG, "push register failed: " + code + " " + description);
            }
        });
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WeChatUtils.createWxApi(this);
        }
        return wxApi;
    }

    /** After a process restart the signed-in user is read back from user_table. */
    public UserBean getUserBean() {
        if (userBean == null) {
            UserBean saved = new UserDao(this).queryUserById(getCurrentUseId());
            if (saved != null) {
                setUserBean(saved);
            }
        }
        return userBean;
    }

    /** Keeps the signed-in user (also in user_table), its id for push (current use id) and its VIP state. */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        UserDao userDao = new UserDao(this);
        if (userDao.hasUser(userBean.userId)) {
            userDao.updateUser(userBean);
        } else {
            userDao.insertUser(userBean);
        }
        PreferenceUtil.putInt("current_use_id_shareprefers_key", userBean.userId);
        vip = userBean.vip > 0 || userBean.svip > 0 || userBean.shareVip > 0;
    }

    public int getCurrentUseId() {
        return PreferenceUtil.getInt("current_use_id_shareprefers_key");
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isExaming() {
        return examing;
    }

    public void setExaming(boolean examing) {
        this.examing = examing;
    }

    public List<ChildBean> getChildBeanList() {
        return new ChildDao(this).queryAllChildren();
    }

    /** The child chosen last, else the first one saved; null when there is none. */
    public ChildBean getCurrentChildBean() {
        List<ChildBean> children = getChildBeanList();
        int currentChildId = PreferenceUtil.getInt("current_child_id_shareprefers_key");
        for (ChildBean child : children) {
            if (child.childId == currentChildId) {
                return child;
            }
        }
        return children.isEmpty() ? null : children.get(0);
    }

    public void setCurrentChildBean(ChildBean child) {
        PreferenceUtil.putInt("current_child_id_shareprefers_key", child.childId);
    }

    public int getCurrentChildId() {
        ChildBean child = getCurrentChildBean();
        return child == null ? -1 : child.childId;
    }

    /** childInvalid: the server found no valid child for this account. */
    public boolean isChildNotSet(boolean childInvalid) {
        return childInvalid || getCurrentChildId() <= 0;
    }

    public ChildBean getChildBean(String password) {
        for (ChildBean child : getChildBeanList()) {
            if (!TextUtils.isEmpty(password) && password.equals(child.password)) {
                return child;
            }
        }
        return null;
    }

    public boolean isChildPasswd(String password) {
        return getChildBean(password) != null;
    }

    /** Adds the stars earned to the current child. */
    public void updateStars(int stars) {
        new ChildDao(this).addPoints(getCurrentChildId(), stars);
    }
}
