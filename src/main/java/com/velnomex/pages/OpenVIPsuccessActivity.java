/*
 * Confirms that VIP has been opened. It marks the user as VIP in BabyApplication when created and
 * offers two buttons: one opens SubscriptionStepsActivity and the other just closes the screen.
 * MobclickAgent page tracking starts in onResume and ends in onPause.
 */
package com.velnomex.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.umeng.analytics.MobclickAgent;

public class OpenVIPsuccessActivity extends NavigationLoseActivity implements View.OnClickListener {
    private Button guideBtn;
    private Button useNowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip_success);
        setTitle("开通VIP");
        initViews();

        // The VIP flag is set as soon as the screen is created, before any button is pressed.
        BabyApplication.getInstance().setVip(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same page name so the two calls pair up.
        MobclickAgent.onPageStart("OpenVipSucess");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OpenVipSucess");
    }

    private void initViews() {
        guideBtn = (Button) findViewById(R.id.btn_use_guide);
        guideBtn.setOnClickListener(this);
        useNowBtn = (Button) findViewById(R.id.btn_use_now);
        useNowBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_use_guide:
                startActivityByClass(SubscriptionStepsActivity.class);
                break;
            case R.id.btn_use_now:
                finishActivity();
                break;
            default:
                break;
        }
    }
}
