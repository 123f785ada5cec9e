package com.velnomex.pages;

import android.os.Bundle;

import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.shushanbao.R;

/**
 * 使用指南: a plain page of the setup steps, opened from the VIP success page and the home screen.
 */
public class SubscriptionStepsActivity extends NavigationLoseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_steps);
        setTitle("使用指南");
    }
}
