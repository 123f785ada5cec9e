/*
 * Shows the result of a finished exam or practice: per-subject scores, time spent, the
 * wrong-answer count and the rewards earned, then offers follow-up actions. onCreate reads ids
 * from the intent and the result, paper and reward beans from DataCache, and populateScores hides
 * each row whose data is absent before starting the surprise animation. Buttons route through
 * onClick to reviewing the paper or only its wrong answers, retaking it, claiming a toy in a web
 * page, opening the star or VIP screens, and granting the child play time. Before ExamActivity is
 * started, the paper and reward beans are put back into DataCache under the same keys onCreate
 * read them from. As a ResultCollectListener it also adds or removes an exercise from the child's
 * collection and flips that bean's flag when the server agrees.
 */
package com.velnomex.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.client.HttpClient;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.android.permission.FloatPermissionUtil;
import com.velnomex.base.AppManager;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.exam.bean.PaperBean;
import com.velnomex.exam.bean.RewardBean;
import com.velnomex.exam.bean.ExerciseBean;
import com.velnomex.home.MainActivity;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.lockscreen.GamesFloatWindow;
import com.velnomex.lockscreen.GamesFloatWindowManager;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.pages.MyStarActivity;
import com.velnomex.pages.OpenVipActivity;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.permission.OpenUsageActivity;
import com.velnomex.permission.OpenWindowActivity;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.util.DataCache;
import com.velnomex.util.DateTimeUtil;
import com.velnomex.util.DialogUtil;
import com.velnomex.util.PaperUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.SystemUtils;
import com.velnomex.util.ToolUtils;
import com.velnomex.web.GoodsDetailWebActivity;

public class ExamScoreActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, ResultCollectListener {

	private TextView examTimeText;
	private TextView chineseScoreText;
	private TextView mathScoreText;
	private TextView englishScoreText;
	private TextView getTimeText;
	private TextView getToyText;
	private ImageView backImg;
	private ImageView surpriseImg;
	private ImageView useNowBtn;
	private ImageView watchWrongTopicBtn;
	private ImageView exchangeRewardBtn;
	private Button watchTopicBtn;
	private ImageView examAgainBtn;
	private ImageView exerciseContinueBtn;
	private RelativeLayout getToyLayout;
	private RelativeLayout futureToyLayout;
	private RelativeLayout useTimeLayout;
	private TextView wrongTopicNumText;
	private LinearLayout chineseScoreLayout;
	private LinearLayout mathScoreLayout;
	private LinearLayout englishScoreLayout;
	private TextView exerciseCountRestText;
	private ImageView getNowBtn;
	private Button continueExerciseBtn;
	private TextView futureToyNameText;
	private TextView rewardStarNumText;
	private RelativeLayout firstToyLayout;
	private ImageView systemToyGetBtn;
	private RelativeLayout wrongTopicLayout;

	/**
	 * Replaced in onCreate by the intent value, which defaults to 0 there; requestCollect sends it
	 * as exercises_type.
	 */
	private int examType = 1;
	private int examTime;
	/**
	 * The result and paper beans come from DataCache rather than the intent and can be null;
	 * populateScores and enableChildControl check for null before using them.
	 */
	private RewardBean exerciseResult;
	private PaperBean examPaper;
	private int awardType;
	private PracticeDetailBean rewardToy;
	private PracticeBean rewardTime;
	private int paperId = 0;
	private boolean isFirstShow = true;
	/**
	 * Read once when the activity is constructed; used for the current child, the user and the
	 * star count.
	 */
	private BabyApplication babyApp = BabyApplication.getInstance();
	/**
	 * Counts the paper's subjects that have at least one exercise, from 0 to 3; only
	 * populateScores fills it.
	 */
	private int subjectCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarHelper.getInstance().setTranslucentStatus(true, this);
		setContentView(R.layout.exam_score_activity_new);

		this.examType = this.getIntent().getIntExtra("examType", 0);
		this.examTime = this.getIntent().getIntExtra("examTime", 0);
		this.paperId = this.getIntent().getIntExtra("paperId", 0);
		this.exerciseResult = (RewardBean) DataCache.getInstance().get("exerciseResultBean");
		this.examPaper = (PaperBean) DataCache.getInstance().get("examPaperBean");
		// Defaults to 1 and is passed on only by restartExam.
		this.awardType = this.getIntent().getIntExtra("awardType", 1);
		this.rewardTime = (PracticeBean) DataCache.getInstance().get("rewardTimeBean");
		this.rewardToy = (PracticeDetailBean) DataCache.getInstance().get("rewardToyBean");

		bindViews();
		// Runs after bindViews because it writes to the views bound there and may start the
		// animation on surpriseImg.
		populateScores();
	}

	private void bindViews() {
		useTimeLayout = findViewById(R.id.exam_score_use_time_layout);
		getTimeText = findViewById(R.id.tv_get_time);
		getToyText = findViewById(R.id.tv_get_toy);
		chineseScoreText = findViewById(R.id.tv_chinese_score);
		mathScoreText = findViewById(R.id.tv_math_score);
		englishScoreText = findViewById(R.id.tv_english_score);

		examTimeText = findViewById(R.id.exam_score_time_tv);
		backImg = findViewById(R.id.top_left_back_img);
		backImg.setOnClickListener(this);
		surpriseImg = findViewById(R.id.iv_surprise_img);
		watchTopicBtn = findViewById(R.id.btn_watch_topic);
		watchTopicBtn.setOnClickListener(this);
		examAgainBtn = findViewById(R.id.btn_exam_again);
		examAgainBtn.setOnClickListener(this);
		exerciseContinueBtn = findViewById(R.id.iv_exercise_continue);
		exerciseContinueBtn.setOnClickListener(this);
		useNowBtn = findViewById(R.id.iv_use_now);
		useNowBtn.setOnClickListener(this);
		watchWrongTopicBtn = findViewById(R.id.iv_watch_wrong_topic);
		watchWrongTopicBtn.setOnClickListener(this);
		exchangeRewardBtn = findViewById(R.id.iv_exchange_reward);
		exchangeRewardBtn.setOnClickListener(this);
		getNowBtn = findViewById(R.id.iv_get_now);
		getNowBtn.setOnClickListener(this);

		getToyLayout = findViewById(R.id.rl_get_toy_layout);
		futureToyLayout = findViewById(R.id.rl_future_toy_layout);

		wrongTopicNumText = findViewById(R.id.tv_wrong_topic_num);

		chineseScoreLayout = findViewById(R.id.ll_chinese_score);
		mathScoreLayout = findViewById(R.id.ll_math_score);
		englishScoreLayout = findViewById(R.id.ll_english_score);
		exerciseCountRestText = findViewById(R.id.tv_exercise_count_rest);
		futureToyNameText = findViewById(R.id.tv_future_toy_name);
		rewardStarNumText = findViewById(R.id.tv_reward_star_num);
		continueExerciseBtn = findViewById(R.id.btn_continue_exercise);
		continueExerciseBtn.setOnClickListener(this);

		firstToyLayout = findViewById(R.id.rl_first_toy);
		systemToyGetBtn = findViewById(R.id.iv_get_system_toy_now);
		systemToyGetBtn.setOnClickListener(this);
		wrongTopicLayout = findViewById(R.id.rl_wrong_topic);
	}

	/**
	 * Fetches member-centre data for the logged-in phone number and, on success, caches it under
	 * "maketingDataBean" before opening OpenVipActivity; it is reached from onActivityResult with
	 * result code 500.
	 */
	private void openMemberCenter() {
		RequestSpec spec = new VelnomexRequest(this, "https://api.studyapp.example/")
				.setPath("api/User/member_center");
		RequestSpec param = new VelnomexRequest(this)
				.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));
		showLoading();
		HttpClient.getInstance().url(spec.getUrl())
				.params(param.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<MarketingData>() {
			@Override
			protected void onFinish() {
				hideLoading();
			}

			@Override
			protected void onObjectLoaded(MarketingData marketingData) {
				DataCache.getInstance().put("maketingDataBean", marketingData);
				startActivityByClass(OpenVipActivity.class);
			}

			@Override
			protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
				handleNetResponse(netResult);
			}
		});
	}

	/**
	 * Shows surpriseImg and plays the scale animation; the listener decides what follows, so the
	 * default path ends in the surprise dialog and the claim button's path in its own message
	 * dialog.
	 */
	private void playRewardAnimation(Animation.AnimationListener listener) {
		surpriseImg.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_normal_to_harf);
		surpriseImg.setAnimation(anim);
		surpriseImg.startAnimation(anim);
		anim.setAnimationListener(listener);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the image first so it does not stay on screen behind the dialog, which is given
		// this activity as well.
		surpriseImg.setVisibility(View.GONE);
		DialogUtil.showSurpriseDialog(this, this);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private void populateScores() {
		// A subject row stays only when the paper has exercises for it; a paper with Chinese and
		// maths exercises alone hides the English row and leaves subjectCount at 2.
		if (examPaper != null) {
			if (ToolUtils.isListEmpty(examPaper.getChineseExercises())) {
				chineseScoreLayout.setVisibility(View.GONE);
			} else {
				subjectCount++;
			}
			if (ToolUtils.isListEmpty(examPaper.getMathExercises())) {
				mathScoreLayout.setVisibility(View.GONE);
			} else {
				subjectCount++;
			}
			if (ToolUtils.isListEmpty(examPaper.getEnglishExercises())) {
				englishScoreLayout.setVisibility(View.GONE);
			} else {
				subjectCount++;
			}
		}
		// A null result, or an error count of zero or less, hides the whole wrong-topic row
		// together with its review button.
		if(exerciseResult == null || exerciseResult.errorCount <= 0) {
			wrongTopicLayout.setVisibility(View.GONE);
		} else {
			wrongTopicNumText.setText(exerciseResult.errorCount + "");
		}
		examTimeText.setText(PaperUtils.formatDuration(examTime));
		if (exerciseResult != null) {
			chineseScoreText.setText(exerciseResult.chineseScore + "分");
			mathScoreText.setText(exerciseResult.mathScore + "分");
			englishScoreText.setText(exerciseResult.englishScore + "分");
			getTimeText.setText(exerciseResult.rewardTime + "");
			// The two reward rows exclude each other. With no morePractice text, the toy won goes
			// in the get-toy row, or that row hides when there is no toy name. With morePractice
			// text, the future-toy row shows that text and the toy name, and the get-toy row
			// hides.
			if (TextUtils.isEmpty(exerciseResult.morePractice)) {
				futureToyLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(exerciseResult.toyName)) {
					getToyText.setText(exerciseResult.toyName);
				} else {
					getToyLayout.setVisibility(View.GONE);
				}
			} else {
				exerciseCountRestText.setText(exerciseResult.morePractice);
				futureToyNameText.setText(exerciseResult.toyName);
				getToyLayout.setVisibility(View.GONE);
			}

			// A non-empty firstToy hides the first-toy row and plays no animation; only an empty
			// one starts the surprise animation, with this activity as listener so onAnimationEnd
			// follows.
			if (!TextUtils.isEmpty(exerciseResult.firstToy)) {
				firstToyLayout.setVisibility(View.GONE);
			} else {
				playRewardAnimation(this);
			}

			rewardStarNumText.setText(exerciseResult.starsNum + "");

			// The use-now row appears only for a positive reward time, which matches
			// setChildFreeTime scheduling nothing at 0 or below.
			if (exerciseResult.rewardTime <= 0) {
				useTimeLayout.setVisibility(View.GONE);
			} else {
				useTimeLayout.setVisibility(View.VISIBLE);
			}

			// The stars earned are applied to the app-wide child data only when a result exists.
			babyApp.updateStars(exerciseResult.starsNum);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.top_left_back_img:
				finishActivity();
				break;
			// Plays the same animation with a separate listener, so its end shows a message dialog
			// instead of the surprise dialog.
			case R.id.iv_get_now: {
				playRewardAnimation(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						surpriseImg.setVisibility(View.GONE);
						DialogUtil.showSurpriseDialogWithText(ExamScoreActivity.this, null, "领取奖品成功，奖品正飞奔而来！");
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
			break;
			case R.id.btn_exam_again: {
				restartExam();
			}
			break;
			case R.id.btn_continue_exercise:
			// Both continue buttons close this screen and open MainActivity.
			case R.id.iv_exercise_continue: {
				finishActivity();
				startActivityByClass(MainActivity.class);
			}
			break;
			case R.id.btn_watch_topic: {
				// The paper and reward beans are stored again because ExamActivity reads them from
				// DataCache; the beans give the practice type that a collect sends.
				// fromResultType 1 opens it from this result screen; restartExam passes 0.
				DataCache.getInstance().put("examPaperBean", this.examPaper);
				DataCache.getInstance().put("rewardTimeBean", rewardTime);
				DataCache.getInstance().put("rewardToyBean", rewardToy);
				Intent intent = new Intent(this, ExamActivity.class);
				intent.putExtra("fromResultType", 1);
				intent.putExtra("examTime", examTime);
				startActivityAllow(intent);
			}
			break;
			case R.id.iv_get_system_toy_now:
			// Both ids open the toy page and then dismiss the dialog shown through DialogUtil;
			// btn_get_reward has no view bound in bindViews.
			case R.id.btn_get_reward:
				openToyDetail();
				DialogUtil.dismissDialog();
				break;
			// Same setup as btn_watch_topic, plus the isWatchWrongTopic extra set to true.
			case R.id.iv_watch_wrong_topic: {
				DataCache.getInstance().put("examPaperBean", this.examPaper);
				DataCache.getInstance().put("rewardTimeBean", rewardTime);
				DataCache.getInstance().put("rewardToyBean", rewardToy);
				Intent intent = new Intent(this, ExamActivity.class);
				intent.putExtra("fromResultType", 1);
				intent.putExtra("isWatchWrongTopic", true);
				intent.putExtra("examTime", examTime);
				startActivityAllow(intent);
			}
			break;
			case R.id.iv_use_now:
				enableChildControl();
				break;
			case R.id.iv_exchange_reward: {
				startActivityByClass(MyStarActivity.class);

			}
			break;
		}
	}

	/**
	 * Builds the toy web page URL from the current child and user and opens it for a result that
	 * onActivityResult reads. A childId of 12 sends childid=12, while 0 or less sends an empty
	 * childid; goodsid is 0 here.
	 */
	private void openToyDetail() {
		ChildBean currentChildBean = babyApp.getCurrentChildBean();
		UserBean userBean = babyApp.getUserBean();
		int childId = currentChildBean.childId;
		RequestSpec spec = new RequestSpec("https://api.studyapp.example/")
				.setPath("dist/toy.html")
				.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"))
				.addParam("childid", childId > 0 ? childId + "" : "")
				.addParam("starsnum", currentChildBean.stars)
				.addParam("goodsid", 0)
				.addParam("viptype", ToolUtils.getStatusType(userBean));
		Intent intent = new Intent(this, GoodsDetailWebActivity.class);
		intent.putExtra("title", "奖品详情");
		intent.putExtra("url", spec.toString());
		startActivityForResultAllow(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked: 200 shows a toast and hides the first-toy row, 500
		// opens the member centre, and any other code does nothing.
		if (resultCode == 200) {
			showToast("领取成功");
			firstToyLayout.setVisibility(View.GONE);
		} else if (resultCode == 500) {
			openMemberCenter();
		}
	}

	private void restartExam() {
		// The beans are cached again so the new ExamActivity can read them; it gets fromResultType
		// 0, unlike the review buttons' 1, along with the original paperId and awardType.
		this.finishActivity();
		DataCache.getInstance().put("rewardTimeBean", rewardTime);
		DataCache.getInstance().put("rewardToyBean", rewardToy);
		DataCache.getInstance().put("examPaperBean", this.examPaper);

		Intent intent = new Intent(this, ExamActivity.class);
		intent.putExtra("awardType", awardType);
		intent.putExtra("fromResultType", 0);
		intent.putExtra("paperId", paperId);
		startActivityAllow(intent);

	}

	@Override
	public void onResultCollect(final ExerciseBean exercise) {
		// A null exercise is ignored. Flag 0 sends type 1 to add; any other value sends 2 to
		// remove.
		if (exercise != null) {
			if (exercise.childCollect == 0) {
				requestCollect(1, exercise);
			} else {
				requestCollect(2, exercise);
			}

		}

	}

	/**
	 * Sends examType from the intent as exercises_type and changes no icon; after success only the
	 * bean's flag flips, and the caller sees this because it holds the same object.
	 */
	private void requestCollect(final int type, final ExerciseBean exercise) {
		int childId = babyApp.getCurrentChildId();
		RequestSpec spec = new VelnomexRequest(this, "https://api.studyapp.example/")
				.setPath("tpi/paper/collect");
		RequestSpec param = new VelnomexRequest(this)
				.addParam("child_id", childId)
				.addParam("exercise_id", exercise.id)
				.addParam("subject_id", exercise.subjectId)
				.addParam("exercises_type", examType)
				.addParam("type", type + "");
		showLoading();
		HttpClient.getInstance().url(spec.getUrl())
				.params(param.getParams()).execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
			@Override
			protected void onFinish() {
				hideLoading();
			}

			@Override
			protected void onStringLoaded(String s) {
				if (exercise.childCollect == 1) {
					exercise.childCollect = 0;
				} else {
					exercise.childCollect = 1;
				}
			}

			@Override
			protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
				handleNetResponse(netResult);
			}
		});
	}

	private void enableChildControl() {
		// Needs both usage-stats and overlay permission. With both granted and a result present,
		// it clears the child-control preference, closes every activity, shows the floating window
		// for the result's paper and schedules the reward time.
		if (SystemUtils.hasUsageStatsPermission(this) && FloatPermissionUtil.hasPermission(this)) {

			if(exerciseResult != null){
				PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
				AppManager.getInstance().finishAllActivities();
				GamesFloatWindow floatWindow = new GamesFloatWindow(babyApp);
				floatWindow.setPaperId(exerciseResult.paperId);
				GamesFloatWindowManager.setFloatWindow(floatWindow);
				GamesFloatWindowManager.show(babyApp);
				setChildFreeTime(exerciseResult.rewardTime);
			}else{
				showToast("考试结果数据为空");
			}
		} else if (!FloatPermissionUtil.hasPermission(ExamScoreActivity.this)) {
			showFloatWindowDialog();
		} else if (!SystemUtils.hasUsageStatsPermission(ExamScoreActivity.this)) {
			showUsageAccessDialog();
		}
	}

	/**
	 * freeTime comes from exerciseResult.rewardTime; a value of 0 or less only logs and schedules
	 * nothing.
	 */
	private void setChildFreeTime(int freeTime){
		Log.i("ExamScoreActivity","freeTime="+freeTime+" setChildFree:"+DateTimeUtil.getCurrentDateTime());
		if(freeTime > 0){
			ToolUtils.scheduleFreeTimeAlarm(this,freeTime);
		}
	}

	/**
	 * Both permission dialogs follow one pattern: the negative button only dismisses, and the
	 * positive button dismisses and then opens the activity for that permission.
	 */
	private void showUsageAccessDialog(){
		new CustomDialog.Builder(ExamScoreActivity.this)
				.setTitle("温馨提示")
				.setMessage("发现您尚未开启“有权查看应用使用情况”，将导致无法监控小孩玩手机情况，是否去设置？")
				.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivityByClass(OpenUsageActivity.class);
			}
		}).create().show();
	}

	private void showFloatWindowDialog(){
		new CustomDialog.Builder(ExamScoreActivity.this)
				.setTitle("温馨提示")
				.setMessage("发现您的手机没有授予悬浮窗权限，请开启后再试")
				.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivityByClass(OpenWindowActivity.class);
			}
		}).create().show();
	}
}
