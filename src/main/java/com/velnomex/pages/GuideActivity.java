/*
 * Shows a three-page introductory pager and sends the user on to the login-or-register screen.
 * onCreate inflates the layout and wires the two buttons. onStart then builds the image and text
 * lists, installs the adapter and indicator, and calls onPageSelected by hand so the buttons match
 * the first page. onPageSelected records currentPage, which onTouch reads: a long enough leftward
 * drag released on the last page opens login, as do the skip and enter buttons. Because initPager
 * runs in onStart, each return to the foreground builds a new adapter.
 */
package com.velnomex.pages;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.home.adapter.GuidePagerAdapter;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, View.OnTouchListener {
	
	private BabyApplication app = BabyApplication.getInstance();
	
	private ViewPager viewPager;
	private Button skipButton;
	private Button enterButton;
	private CirclePageIndicator pageIndicator;
	private GuidePagerAdapter guideAdapter;
	/**
	 * Touch X coordinates from the latest down and up events; onTouch subtracts them to measure a
	 * horizontal drag.
	 */
	private float downX;
	private float upX;
	/**
	 * Index of the selected page, written only by onPageSelected; onTouch uses it to tell whether
	 * the last page is showing.
	 */
	private int currentPage;
	
	/**
	 * Parallel lists of drawable ids, one entry per page. The last-page checks compare against
	 * guideImages.size() - 1, which is 2 for the three pages added in initPager.
	 */
	private List<Integer> guideImages;
	private List<Integer> guideTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		new StatusBarHelper().setTranslucentStatus(true,this);
		initViews();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_guide);
		skipButton = (Button) findViewById(R.id.btn_skip);
		enterButton = (Button) findViewById(R.id.btn_enter);
		
		viewPager.addOnPageChangeListener(this);
		skipButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share one outcome, so the skip case falls through to the enter case.
		switch (v.getId()) {
		case R.id.btn_skip:
		case R.id.btn_enter:
			startActivityByClass(LoginOrRegisterActivity.class);
			finishActivity();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initPager();
	}

	private void initPager() {
		
		guideImages = new ArrayList<Integer>();
		guideImages.add(R.drawable.guide_pager_1);
		guideImages.add(R.drawable.guide_pager_2);
		guideImages.add(R.drawable.guide_pager_3);
		
		guideTexts = new ArrayList<Integer>();
		guideTexts.add(R.drawable.guide_pager_text_1);
		guideTexts.add(R.drawable.guide_pager_text_2);
		guideTexts.add(R.drawable.guide_pager_text_3);

		guideAdapter = new GuidePagerAdapter(GuideActivity.this,
				guideImages, guideTexts);
		
		// Set next to the adapter; onTouch always returns false, so the pager still receives every
		// event and swipes normally.
		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(guideAdapter);
		pageIndicator.setViewPager(viewPager);
		// A new adapter starts on the first page without a selection callback.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and up are handled and move events are ignored, so the drag is the straight
		// distance between press and release.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			// The width is read at each release rather than cached, so the threshold follows the
			// display's current width.
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			int screenWidth = size.x;
			// 最后一页向左滑动超过屏幕宽度四分之一时进入登录
			if (currentPage == guideImages.size() - 1) {
				// Integer division: on a 1080 px wide display screenWidth / 4 is 270, so a leftward
				// drag of 270 px or more opens login. Rightward drags give a negative difference and
				// never match.
				if ((downX - upX) >= (screenWidth / 4)) {
					startActivityByClass(LoginOrRegisterActivity.class);
					finishActivity();
					// Called after finishActivity to replace the default transition with the two
					// slide animations.
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_in_left);
				}
			}
			
			break;
		}

		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Stored before the button change so that onTouch sees the newly selected page.
		currentPage = position;

		// Exactly one button is visible at a time: enter on the last page, skip on every other
		// page.
		if (position == guideImages.size() - 1) {
			enterButton.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.GONE);
		} else {
			enterButton.setVisibility(View.GONE);
			skipButton.setVisibility(View.VISIBLE);
		}
	}
}
