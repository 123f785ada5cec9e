/*
 * Shows a full-screen splash layout for three seconds, then opens the next screen and closes
 * itself. onCreate copies the routing extras into fields and posts a delayed message. The handler
 * callback then runs openNextScreen on the main thread, which reads those fields plus two saved
 * preference flags to choose a target. With no "afterOpen" extra the choice follows the
 * preferences; otherwise the extra selects the home screen, a web page or a named activity.
 */
package com.velnomex.shushanbao;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.home.MainActivity;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.pages.VideoPageActivity;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.web.BaseWebActivity;

public class SplashActivity extends BaseActivity {
    /**
     * Launch extras are captured once in onCreate and read later by openNextScreen; each field is
     * null when its extra is missing.
     */
    private String afterOpenAction;
    private String targetUrl;
    private String activityClassName;
    private String title;
    private String secondaryExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenWindow();

        setContentView(R.layout.splash_activity);

        afterOpenAction = getIntent().getStringExtra("afterOpen");
        targetUrl = getIntent().getStringExtra("url");
        activityClassName = getIntent().getStringExtra("activity");
        title = getIntent().getStringExtra("extra1");
        secondaryExtra = getIntent().getStringExtra("extra2");
        Log.i("SplashActivity", "afterOpen=" + afterOpenAction + " activity=" + activityClassName + " url=" + targetUrl);

        // Leave the splash screen after three seconds
        Handler splashHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                openNextScreen();
                // Returning false lets the Handler's own handleMessage run as well, and that
                // method does nothing here.
                return false;
            }
        });
        splashHandler.sendEmptyMessageDelayed(0, 3000);

    }

    private void setFullScreenWindow() {
        StatusBarHelper helper = StatusBarHelper.getInstance();
        helper.setTranslucentStatus(true, this);
        helper.setTranslucentNavigation(true, this);
        helper.setFullScreen(true, this);
    }

    // Opens the next screen depending on the launch extras and the saved login state
    private void openNextScreen() {
        boolean appNotFirst=PreferenceUtil.getBoolean("app_not_first_login");
        Log.i("SplashActivity","appNotFirst="+appNotFirst);
        // A null or empty action falls back to saved state: a returning, logged-in user goes to
        // MainActivity, a returning user who is logged out goes to the login screen, and a first
        // launch goes to VideoPageActivity.
        if(TextUtils.isEmpty(afterOpenAction)){
            if(appNotFirst){
                if(PreferenceUtil.getBoolean("is_login_shareprefers_key")){
                    startActivityByClass(MainActivity.class);
                }else {
                    startActivityByClass(LoginOrRegisterActivity.class);
                }

            }else {
                startActivityByClass(VideoPageActivity.class);
            }

        }else if(afterOpenAction.equals("go_app")){
            startActivityByClass(MainActivity.class);
        }else if(afterOpenAction.equals("go_url")){
            // With "go_url" but an empty url, no screen is started, yet the splash still finishes
            // below.
            if(!TextUtils.isEmpty(targetUrl)){
                Intent intent = new Intent(this, BaseWebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", targetUrl);
                startActivityAllow(intent);
            }
        }else if(afterOpenAction.equals("go_activity")){
            if(!TextUtils.isEmpty(activityClassName)){
                Intent intent=new Intent();
                // ComponentName(Context, String) pairs this app's package with the given class
                // name, so the name must be fully qualified.
                intent.setComponent(new ComponentName(this,activityClassName));
                startActivity(intent);
            }
        }
        // This runs on every path, so the splash is always removed from the back stack, even when
        // no target was started.
        finishActivity();
    }

}
