/*
 * Runs the home screen for a logged-in parent account. It sends POST requests for the current
 * child's home data, the member-center pricing and the app version, then fills the header, the
 * subject tabs, the time-reward and toy-reward lists, the banner and the star-mall grid from the
 * responses. Almost every tap goes through the same gate: with no usable child the go-to-set
 * dialog opens, for a non-VIP account the purchase dialog opens, and only otherwise does the
 * action run. Data for the next screen is handed over through DataCache keys plus Intent extras.
 * Password-protected actions work in two steps: a click stores pendingAction and shows a code
 * dialog, and onComplete acts on the stored value. A Handler polls user info until the account has
 * a child and VIP status, and onDestroy nulls that Handler so pending callbacks stop rescheduling.
 */
package com.velnomex.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.ui.UnScrollListView;
import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.android.permission.FloatPermissionUtil;
import com.android.permission.rom.RomType;
import com.android.permission.rom.RomUtils;
import com.android.refresh.RefreshHelper;
import com.android.refresh.RefreshView;
import com.velnomex.base.AppManager;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.dao.ChildDao;
import com.velnomex.exam.ExamActivity;
import com.velnomex.exercise.SyncExerciseActivity;
import com.velnomex.home.adapter.AwardTimeAdapter;
import com.velnomex.home.adapter.AwardToyAdapter;
import com.velnomex.home.adapter.CommonAdapter;
import com.velnomex.home.adapter.SpecialTopicAdapter;
import com.velnomex.home.adapter.StarGoodAdapter;
import com.velnomex.home.bean.AppUpdateBean;
import com.velnomex.home.bean.BannerBean;
import com.velnomex.home.bean.GoodsBean;
import com.velnomex.home.bean.LearnByDoBean;
import com.velnomex.home.bean.MainDataBean;
import com.velnomex.home.bean.PracticeBean;
import com.velnomex.home.bean.PracticeDetailBean;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.login.model.ChildBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.ExerciseRecordActivity;
import com.velnomex.pages.InviteForFreeUseActivity;
import com.velnomex.pages.MyCollectionActivity;
import com.velnomex.pages.MyStarActivity;
import com.velnomex.pages.MyWrongTopicActivity;
import com.velnomex.pages.OpenVipActivity;
import com.velnomex.pages.SpecialTopicExerciseActivity;
import com.velnomex.pages.SpecialTopicVideoActivity;
import com.velnomex.pages.SubscriptionStepsActivity;
import com.velnomex.pages.TimeAwardDetailsActivity;
import com.velnomex.pages.ToyAwardDetailsActivity;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.pages.model.VipPriceItem;
import com.velnomex.permission.PermissionMainActivity;
import com.velnomex.service.FlymeForegroundService;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.ui.GridSpacingItemDecoration;
import com.velnomex.ui.VerificationCodeView;
import com.velnomex.util.DataCache;
import com.velnomex.util.DeviceInfoUtil;
import com.velnomex.util.DialogUtil;
import com.velnomex.util.GlideImageLoader;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.PaperUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.SettingsJumpUtil;
import com.velnomex.util.ToolUtils;
import com.velnomex.versionupdate.entity.VersionUpdater;
import com.velnomex.web.BaseWebActivity;
import com.velnomex.web.GoodsDetailWebActivity;
import com.velnomex.web.ParentSetWebActivity;
import com.velnomex.web.SetGuideWebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.youth.banner.Banner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener itself, so clicks from the drawer, from the award lists, from the
 * child popup and from dialogs built here or by DialogUtil (which are passed this) all arrive in
 * onClick, onItemClick, the start-button callbacks or onComplete. Those methods then switch on the
 * view id or on the stored pendingAction.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshHelper, FragmentItemClickListener, AwardTimeAdapter.OnStartButtonClickListener,
        AwardToyAdapter.OnStartButtonClickListener, VerificationCodeView.CodeFinishListener {

    /**
     * Pull-to-refresh calls onDataRefresh, which reloads with refresh=true. The request's onFinish
     * then calls finishRefresh instead of hiding the loading indicator.
     */
    private RefreshView refreshView;

    /*页面顶部部分控件*/
    private RelativeLayout userNameLayout;
    private TextView userNameText;
    private ImageView headPortraitImage;
    private TextView levelTermText;
    private RelativeLayout starNumLayout;
    private TextView starNumText;

    private Banner banner;
    private RecyclerView starMallRecycler;
    private LinearLayout emptyLayout1;
    private LinearLayout emptyLayout2;
    private UnScrollListView timeAwardListView;
    private UnScrollListView toyAwardListView;

    /*侧标header*/
    private RelativeLayout myCollectionLayout; // 我的收藏
    private RelativeLayout myStarLayout; // 我的星星
    private RelativeLayout myWrongTopicLayout; // 我的错题
    private RelativeLayout exerciseRecordLayout; // 练习记录
    private RelativeLayout parentSetLayout; // 家长设置

    /*titlebar*/
    private RelativeLayout titleBar1Layout;
    private RelativeLayout titleBar2Layout;
    private RelativeLayout titleBar3Layout;
    private RelativeLayout titleBar4Layout;

    private TextView logoutText;
    private TextView outAppText;

    private AwardTimeAdapter timeAwardAdapter;
    private AwardToyAdapter toyAwardAdapter;
    /**
     * Both award lists are replaced on every successful home load. Click positions index straight
     * into them, and this works because each adapter is built around the same list instance.
     */
    private List<PracticeBean> timeAwardList;
    private List<PracticeDetailBean> toyAwardList;
    /**
     * The three subject lists are copied into fragment arguments by buildSubjectFragments. Any of
     * them may be null when the response has no items for that subject.
     */
    private ArrayList<LearnByDoBean> chineseLearnByDoList;
    private ArrayList<LearnByDoBean> mathLearnByDoList;
    private ArrayList<LearnByDoBean> englishLearnByDoList;
    private ArrayList<BannerBean> bannerList;
    private ArrayList<GoodsBean> starMallList;
    /**
     * A new popup is created on every showChildPopup call. The field keeps the latest one so that
     * switchChild can dismiss it.
     */
    private PopupWindow studentChangePopup;

    private TabLayout subjectTabLayout;
    private ViewPager subjectViewPager;
    private ArrayList<SubjectFragment> subjectFragments;
    /**
     * Tab titles by pager position. The order must match buildSubjectFragments, which adds the
     * Chinese, math and English fragments in that order.
     */
    private String[] subjectNames = {"语文", "数学", "英语"};

    /**
     * These dialogs are built lazily on first use and then reused. onDestroy dismisses whichever
     * ones exist.
     */
    private CustomDialog permissionDialog;
    private Dialog goToSetDialog;
    private Dialog vipEndDialog;
    private CustomDialog floatPermissionDialog;

    private DrawerLayout drawerLayout;
    private ImageView leftBackImage;
    private ImageView triangleImage;

    private ListView studentChangeListView;
    /**
     * Comes from the server through MainDataBean.isChildInvalid and is passed into every
     * isChildNotSet gate. It stays true until a later successful load sets it back to false.
     */
    private boolean childInvalid = false;
    /**
     * Set from the locally stored child id at the start of loadHomeData. onFinish reads it so that
     * hideLoading runs only on loads that actually called showLoading.
     */
    private boolean childIdValid; // 当前孩子ID是否有效

    /**
     * Each of the three entry points sets this right before it shows its password dialog.
     * onComplete reads it only after the password check passes.
     */
    private int pendingAction = 0; /*0--不处理  1--家长设置 2--退出功能 3--退出账号*/

    /**
     * Stored under "maketingDataBean" in DataCache just before OpenVipActivity or
     * InviteForFreeUseActivity is opened. It is null until loadMemberCenter succeeds.
     */
    private MarketingData marketingBean;

    /**
     * The first VIP price item from the member-center response, passed to every
     * showVipPurchaseDialog call. Most callers skip the dialog while this is still null.
     */
    private VipPriceItem memberCenterBean;

    private BabyApplication babyApplication = BabyApplication.getInstance();

    /**
     * Registered in onCreate and unregistered in onDestroy. It is only non-null between those two
     * calls.
     */
    private ChildChangeReceiver childChangeReceiver = null;

    /**
     * Decremented once per 500 ms tick of message 1 and never goes below zero. For example, a
     * value of 6 reaches 0 after about 3 seconds of ticks.
     */
    private int pauseLoopCount;

    /**
     * Message 0 sends one user-info request; the request's own onFinish decides whether to
     * schedule the next one. Message 1 is a self-repeating 500 ms tick. Both check uiHandler for
     * null because onDestroy clears the field.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: /*获取用户信息*/
                    getLoopUserinfo();
                    break;
                case 1: /*0.5s轮询一次*/
                    if (pauseLoopCount > 0) {
                        pauseLoopCount--;
                    }
                    // Reschedules itself every 500 ms for as long as the activity lives. Once
                    // onDestroy nulls uiHandler, the next tick runs this check and the chain
                    // stops.
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks AppManager to finish the other tracked activities before this screen builds itself.
        AppManager.getInstance().finishOtherActivities();
        // Status-bar and full-screen flags are applied before setContentView so that the layout is
        // inflated under those window settings.
        initStatusBar();
        setContentView(R.layout.activity_main);
        // Views must be bound before the requests below start, because their callbacks write
        // straight into these fields.
        initViews();

        loadHomeData(false);
        loadMemberCenter();
        registerChildReceiver();
        checkAppVersion();
        // Starts the user-info poll after 500 ms. Later polls are scheduled only from
        // getLoopUserinfo's onFinish.
        uiHandler.sendEmptyMessageDelayed(0, 500); /*延迟0.5s*/

        RomType romType = RomUtils.getRomType(this);
        // The 500 ms message-1 tick runs only on ColorOS. On other ROMs pauseLoopCount is never
        // counted down.
        if (romType == RomType.COLOROS_ROM && uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(1, 500);
        }
        if (romType == RomType.FLYME_ROM) {
            // On Flyme a foreground service is started here. Nothing in this file stops it.
            startService(new Intent(MainActivity.this, FlymeForegroundService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on resume only when at least one award list already has items and
        // ToolUtils.hasAnyFlagged returns false for both. For example, a time list with two items
        // and no flagged entries triggers a reload. When both lists are null or empty nothing
        // happens here, because the first load from onCreate is still responsible for filling
        // them.
        if ((!ToolUtils.isListEmpty(timeAwardList)
                || !ToolUtils.isListEmpty(toyAwardList))
                && !ToolUtils.hasAnyFlagged(toyAwardList, timeAwardList)) {
            loadHomeData(false);
        }
        // Redraws the header from the cached current child. The avatar view is only made visible
        // when an avatar URL is present, so a child without one keeps whatever the view showed
        // before.
        ChildBean childBean = babyApplication.getCurrentChildBean();
        if (childBean != null) {
            userNameText.setText(childBean.name);
            starNumText.setText(childBean.stars + "");
            if (!TextUtils.isEmpty(childBean.avatar)) {
                headPortraitImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImageQuietly(this, childBean.avatar, headPortraitImage);
            }
            levelTermText.setText(ToolUtils.getSemesterText(childBean));
        }

        /*首次登陆的弹框*/
        Object isFirstTime = DataCache.getInstance().get("first_time");
        // A DataCache value of 1 for "first_time" shows only the first-login dialog. The
        // permission, go-to-set and overlay checks below are skipped on that resume.
        if (isFirstTime != null && (int) isFirstTime == 1) {
            DialogUtil.showFirstTimeLoginDialog(this);
        } else if (!babyApplication.isChildNotSet(childInvalid) && babyApplication.isVip()) {
            if (!PreferenceUtil.getBoolean("permission_main_has_set_shareprefers_key")) {
                showPermissionDialog();
            }
        } else if (babyApplication.isChildNotSet(childInvalid)) {
            showGoToSetDialog();
        } else if (!FloatPermissionUtil.hasPermission(this)) {
            showFloatPermissionDialog();
        }
        // Written true on every resume. The exit and logout paths write it false again.
        PreferenceUtil.putBoolean("is_child_control_shareprefers_key", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (childChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(childChangeReceiver);
        }

        // Stops the banner's autoplay when the activity is destroyed.
        banner.stopAutoPlay();
        /*取消用户信息轮询*/
        uiHandler.removeMessages(0);
        // Nulling the handler is what ends both loops. A message 1 that is already queued runs
        // once more and then sees null, and getLoopUserinfo's onFinish also checks for null before
        // rescheduling.
        uiHandler = null;

        // Dismissing here keeps the dialogs' windows from outliving the activity that owns them.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (goToSetDialog != null) {
            goToSetDialog.dismiss();
        }
        if (vipEndDialog != null) {
            vipEndDialog.dismiss();
        }
        if (floatPermissionDialog != null) {
            floatPermissionDialog.dismiss();
        }
    }

    private void initStatusBar() {
        StatusBarHelper statusBarHelper = StatusBarHelper.getInstance();
        statusBarHelper.setTranslucentStatus(true, this);
        statusBarHelper.setFullScreen(true, this);
        statusBarHelper.setScreenRotate(false, this);
    }

    /**
     * Binds views and wires the drawer and header click listeners. The award lists get their
     * item-click listeners later, in onObjectLoaded, once data arrives.
     */
    private void initViews() {
        refreshView = (RefreshView) findViewById(R.id.main_refv);
        refreshView.setRefreshHelper(this);

        userNameLayout = (RelativeLayout) findViewById(R.id.rl_user_name);
        subjectTabLayout = (TabLayout) findViewById(R.id.tablayout);
        subjectViewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        emptyLayout1 = (LinearLayout) findViewById(R.id.ll_empty_1);
        emptyLayout2 = (LinearLayout) findViewById(R.id.ll_empty_2);
        timeAwardListView = (UnScrollListView) findViewById(R.id.lv_time_award);
        toyAwardListView = (UnScrollListView) findViewById(R.id.lv_toy_award);
        banner = (Banner) findViewById(R.id.banner);
        titleBar1Layout = (RelativeLayout) findViewById(R.id.rl_title_bar_1);
        titleBar2Layout = (RelativeLayout) findViewById(R.id.rl_title_bar_2);
        titleBar3Layout = (RelativeLayout) findViewById(R.id.rl_title_bar_3);
        titleBar4Layout = (RelativeLayout) findViewById(R.id.rl_title_bar_4);
        leftBackImage = (ImageView) findViewById(R.id.actionbar_left_back_img);
        leftBackImage.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        // Left unlocked so that both a swipe and the back image (openDrawer) can open the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        myCollectionLayout = (RelativeLayout) findViewById(R.id.rl_list_my_collection);
        myWrongTopicLayout = (RelativeLayout) findViewById(R.id.rl_list_my_wrong_topic);
        exerciseRecordLayout = (RelativeLayout) findViewById(R.id.rl_list_exercise_record);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        outAppText = (TextView) findViewById(R.id.tv_out_app);

        headPortraitImage = (ImageView) findViewById(R.id.iv_head_portrait);
        triangleImage = (ImageView) findViewById(R.id.iv_triangle);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        levelTermText = (TextView) findViewById(R.id.tv_level_term);
        starNumLayout = (RelativeLayout) findViewById(R.id.rl_star_num);
        starNumText = (TextView) findViewById(R.id.tv_star_num);

        starMallRecycler = (RecyclerView) findViewById(R.id.rv_star_mall);

        parentSetLayout = (RelativeLayout) findViewById(R.id.rl_list_parent_set);
        myStarLayout = (RelativeLayout) findViewById(R.id.rl_list_my_star);
        myStarLayout.setOnClickListener(this);
        parentSetLayout.setOnClickListener(this);
        starNumLayout.setOnClickListener(this);
        myCollectionLayout.setOnClickListener(this);
        myWrongTopicLayout.setOnClickListener(this);
        exerciseRecordLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        outAppText.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);

        setupBanner();

        // The spacing decoration is built for 2 columns, matching the GridLayoutManager span count
        // of 2 below. Changing one without the other misplaces the spacing. The 10 dp gap is
        // converted to pixels with ToolUtils.dpToPx.
        starMallRecycler.addItemDecoration(new GridSpacingItemDecoration(2,
                ToolUtils.dpToPx(this, 10.0F)));
        starMallRecycler.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Banner clicks pass through the child and VIP gate. In the VIP branch the clicked position
     * indexes bannerList, whose order matches the image list built in loadBannerImages.
     */
    private void setupBanner() {
// 设置图片加载器
        banner.setBannerStyle(0).setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    if (memberCenterBean != null)
                        DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
                } else {
                    if (ToolUtils.isListEmpty(bannerList))
                        return;
                    BannerBean bannerBean = bannerList.get(position);
                    handleBannerItem(bannerBean);
                }
            }
        });
    }

    private void handleBannerItem(BannerBean bannerBean) {
        // Type 0 opens the URL in BaseWebActivity. Type 1 acts only when url is "0", opening the
        // invite screen with marketingBean in DataCache. Type 2 plays the URL as a video titled
        // with the banner name. Any other type does nothing.
        switch (bannerBean.type) {
            case 0:
                Intent intent = new Intent(this, BaseWebActivity.class);
                intent.putExtra("title", bannerBean.name);
                intent.putExtra("url", bannerBean.url);
                startActivityAllow(intent);
                break;
            case 1:
                String viewId = bannerBean.url;
                if (viewId.equals("0")) {
                    DataCache.getInstance().put("maketingDataBean", marketingBean);
                    startActivityByClass(InviteForFreeUseActivity.class);
                }
                break;
            case 2:
                Intent videoIntent = new Intent(this, SpecialTopicVideoActivity.class);
                videoIntent.putExtra("isOnlyPlay", true);
                videoIntent.putExtra("video_title", bannerBean.name);
                videoIntent.putExtra("video_url", bannerBean.url);
                startActivityAllow(videoIntent);
                break;
        }
    }

    // 玩具奖励列表的开始按钮
    @Override
    public void onStartButtonClick(View view, int position) {
        if (babyApplication.isChildNotSet(childInvalid)) {
            showGoToSetDialog();
        } else if (!babyApplication.isVip()){
            if (memberCenterBean != null)
                DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
        } else {
            // Routes the toy reward by its type. Type 1 opens SyncExerciseActivity and types 4 to
            // 7 open SpecialTopicExerciseActivity, both with the bean under "rewardToyBean" and
            // awardType 2. Type 2 goes through handleToyReward, and other types are ignored.
            PracticeDetailBean bean = toyAwardList.get(position);
            switch (bean.type) {
                case 1:
                    DataCache.getInstance().put("rewardToyBean", bean);
                    Intent intent = new Intent(this, SyncExerciseActivity.class);
                    intent.putExtra("awardType", 2);
                    startActivityAllow(intent);
                    break;

                case 2:
                    handleToyReward(bean);
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    DataCache.getInstance().put("rewardToyBean", bean);
                    Intent intentSubject = new Intent(this, SpecialTopicExerciseActivity.class);
                    intentSubject.putExtra("awardType", 2);
                    startActivityAllow(intentSubject);
                    break;
            }
        }
    }

    // 时间奖励列表的开始按钮
    @Override
    public void onTimeStartButtonClick(View view, int position) {
        if (babyApplication.isChildNotSet(childInvalid)) {
            showGoToSetDialog();
        } else if (!babyApplication.isVip()){
            if (memberCenterBean != null)
                DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
        } else {
            // Same routing as the toy list, but the bean goes under "rewardTimeBean" and awardType
            // is 1. That pairing is how the next screen tells a time reward from a toy reward.
            PracticeBean bean = timeAwardList.get(position);
            switch (bean.type) {
                case 1:
                    DataCache.getInstance().put("rewardTimeBean", bean);
                    Intent intent = new Intent(MainActivity.this, SyncExerciseActivity.class);
                    intent.putExtra("awardType", 1);
                    MainActivity.this.startActivityAllow(intent);
                    break;

                case 2:
                    handleTimeReward(bean);
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    DataCache.getInstance().put("rewardTimeBean", bean);
                    Intent intentSubject = new Intent(MainActivity.this, SpecialTopicExerciseActivity.class);
                    intentSubject.putExtra("awardType", 1);
                    MainActivity.this.startActivityAllow(intentSubject);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves three lists, so the parent's id picks the branch. The two award
        // lists open the detail screens after the gate, and the popup list switches child.
        int viewId = parent.getId();
        switch (viewId) {
            case R.id.lv_time_award: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    if (memberCenterBean != null)
                        DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
                } else {
                    PracticeBean bean = timeAwardList.get(position);
                    DataCache.getInstance().put("rewardTimeBean", bean);
                    startActivityByClass(TimeAwardDetailsActivity.class);
                }
                break;
            }
            case R.id.lv_toy_award: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    if (memberCenterBean != null)
                        DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
                } else {
                    PracticeDetailBean bean = toyAwardList.get(position);
                    DataCache.getInstance().put("rewardToyBean", bean);
                    startActivityByClass(ToyAwardDetailsActivity.class);
                }
                break;
            }
            case R.id.student_change_popup_lv: {
// 学生信息改变
                switchChild(position);
                break;
            }
        }
    }

    /**
     * The position indexes babyApplication.getChildBeanList(), the same list the popup adapter was
     * built from, so the row maps to the same child.
     */
    private void switchChild(int position) {
        ChildBean selectedChild = babyApplication.getChildBeanList().get(position);
        ChildBean currentChild = babyApplication.getCurrentChildBean();
        // Only a different childId triggers the header update and a reload. Tapping the current
        // child just closes the popup.
        if (currentChild.childId != selectedChild.childId) {
// 真正改变孩子的信息才需要赋值
            babyApplication.setCurrentChildBean(selectedChild);
            userNameText.setText(selectedChild.name);
            starNumText.setText(selectedChild.stars + "");
            if (!TextUtils.isEmpty(selectedChild.avatar)) {
                headPortraitImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImageQuietly(this, selectedChild.avatar, headPortraitImage);
            }
            levelTermText.setText(ToolUtils.getSemesterText(selectedChild));
            loadHomeData(false); // 加载数据
        }
        // The popup is dismissed whether or not the child changed.
        if (studentChangePopup != null) {
            studentChangePopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Besides the drawer and header items, the ids here include buttons inside the go-to-set,
        // VIP-expired and DialogUtil dialogs, all of which register this activity as their click
        // listener.
        switch (v.getId()) {
            case R.id.actionbar_left_back_img:
                openDrawer();
                break;
            case R.id.btn_cancel: // 取消按钮
                DialogUtil.dismissPasswordDialog();
                break;
            case R.id.iv_close_no_bg:
                DialogUtil.dismissDialog();
                break;
            case R.id.iv_client_phone_num: // 拨打电话
                try {
                    // ACTION_CALL needs the call permission. Without it a SecurityException is
                    // thrown; it is caught here, a toast is shown and both dialogs stay open.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
                    startActivityAllow(intent);
                    DialogUtil.dismissDialog();
                    DialogUtil.dismissPasswordDialog();
                } catch (SecurityException e) {
                    showToast("没有打电话权限");
                    Log.i("MainActivity", e.toString());
                }
                break;
            case R.id.iv_fork: // 设置界面，取消按钮
                if (goToSetDialog != null) {
                    goToSetDialog.dismiss();
                }
                break;
            case R.id.btn_go_right_now:
                startActivityByClass(SubscriptionStepsActivity.class);
                DialogUtil.dismissDialog();
                break;
            case R.id.btn_quick_set: // 设置界面，快速设置
                openQuickSetting();
                DialogUtil.dismissDialog();
                break;
            case R.id.btn_find_back_psw:
                DialogUtil.showForgetPswDialog(this, this);
                break;
            case R.id.iv_yellow_close:
                DialogUtil.dismissDialog();
                break;
            case R.id.ll_open_vip:
                DataCache.getInstance().put("maketingDataBean", marketingBean);
                startActivityByClass(OpenVipActivity.class);
                DialogUtil.dismissDialog();
                break;
            case R.id.ll_free_use: {
                DataCache.getInstance().put("maketingDataBean", marketingBean);
                startActivityByClass(InviteForFreeUseActivity.class);
                DialogUtil.dismissDialog();
                break;
            }
            case R.id.rl_btn_buy_vip: {
                DataCache.getInstance().put("maketingDataBean", marketingBean);
                startActivityByClass(OpenVipActivity.class);

                if (vipEndDialog != null) {
                    vipEndDialog.dismiss();
                }
                break;
            }
            case R.id.rl_btn_invite: {
                DataCache.getInstance().put("maketingDataBean", marketingBean);
                startActivityByClass(InviteForFreeUseActivity.class);
                if (vipEndDialog != null) {
                    vipEndDialog.dismiss();
                }
                break;
            }
            case R.id.rl_user_name: {
                showChildPopup();
                break;
            }
            case R.id.rl_star_num: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    // Passes the gate before the star screen opens. The drawer is closed first so
                    // it is not showing when the user returns.
                    DialogUtil.showVipPurchaseDialog(MainActivity.this, this, memberCenterBean);
                } else {
                    closeDrawer();
                    startActivityByClass(MyStarActivity.class);
                }
                break;
            }
            case R.id.rl_list_my_collection: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    if (memberCenterBean != null)
                        DialogUtil.showVipPurchaseDialog(MainActivity.this, this, memberCenterBean);
                } else {
                    closeDrawer();
                    startActivityByClass(MyCollectionActivity.class);
                }
                break;
            }
            case R.id.rl_list_my_wrong_topic: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    if (memberCenterBean != null)
                        DialogUtil.showVipPurchaseDialog(MainActivity.this, this, memberCenterBean);
                } else {
                    closeDrawer();
                    startActivityByClass(MyWrongTopicActivity.class);
                }
                break;
            }
            case R.id.rl_list_exercise_record: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    if (memberCenterBean != null)
                        DialogUtil.showVipPurchaseDialog(MainActivity.this, this, memberCenterBean);
                } else {
                    closeDrawer();
                    startActivityByClass(ExerciseRecordActivity.class);
                }
                break;
            }
            case R.id.rl_list_parent_set: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    DialogUtil.showVipPurchaseDialog(MainActivity.this, this, memberCenterBean);
                } else {
// 家长设置需要进行验证
                    pendingAction = 1;
                    // The dialog is given this as its code listener, so the entered code reaches
                    // onComplete, which opens parent settings because pendingAction is 1.
                    DialogUtil.showParentPswInputDialog(this, this, this);
                    closeDrawer();
                }
                break;
            }
            case R.id.rl_list_my_star: {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()){
                    DialogUtil.showVipPurchaseDialog(MainActivity.this, this, memberCenterBean);
                } else {
                    startActivityByClass(MyStarActivity.class);
                    closeDrawer();
                }
                break;
            }
            case R.id.tv_logout: {
                logout();
                break;
            }
            case R.id.tv_out_app: {
                // With no parent password stored, exiting needs no confirmation: the child-control
                // flag is cleared and every activity is finished at once.
                if (TextUtils.isEmpty(PreferenceUtil.getString("parent_passwd_shareprefers_key"))) {
                    PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
                    AppManager.getInstance().finishAllActivities();
                } else {
// 退出应用
                    pendingAction = 2;
                    DialogUtil.showParentPswOutAppDialog(this, this, this);
                    closeDrawer();
                }
                break;
            }
        }
    }

    // 验证家长密码
    @Override
    public void onComplete(String password) {
        // The code entered in a password dialog is checked by PaperUtils.checkParentPassword. On
        // success the stored pendingAction picks the action: 1 opens parent settings, 2 closes the
        // app, 3 logs out. Any other value just dismisses the dialog.
        if (PaperUtils.checkParentPassword(password)) {
            Log.i("MainActivity", "clickType=" + pendingAction);
            if (pendingAction == 1) {
                openParentSetting();
            } else if (pendingAction == 2) {
                // 取消拦截退出按钮
                setAllowBack(true);
                // 关闭所有activity
                AppManager.getInstance().finishAllActivities();
                // The flag is written false after the activities are asked to finish.
                PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
            } else if (pendingAction == 3) {
                // Logout after the password: the push aliases for the current child id and the
                // stored user id are removed, each only when its id is positive. This matches the
                // no-password branch of logout.
                PushAgent mPushAgent = PushAgent.getInstance(this);
                int currentChildId = babyApplication.getCurrentChildId();
                /*取消别名 如果当前孩子有的话*/
                if (currentChildId > 0)
                    mPushAgent.deleteAlias("" + currentChildId, "velnomex_child_id", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            Log.i("MainActivity", "isSuccess=" + isSuccess + " message=" + message);
                        }
                    });
                int useId = PreferenceUtil.getInt("current_use_id_shareprefers_key");
                if (useId > 0)
                    mPushAgent.deleteAlias("" + useId, "velnomex_use_id", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            Log.i("MainActivity", "isSuccess=" + isSuccess + " message=" + message);
                        }
                    });

                // Opens the login screen before this activity finishes, then clears the login
                // preference and signs off the analytics profile.
                startActivityByClass(LoginOrRegisterActivity.class);
                finishActivity();
                PreferenceUtil.putBoolean("is_login_shareprefers_key", false);
                MobclickAgent.onProfileSignOff();
            }
            // Dismissed only on success. A wrong code shows a toast and leaves the dialog open for
            // another try.
            DialogUtil.dismissPasswordDialog();
        } else {
            showToast("家长密码错误");
        }
    }

    // 打开家长设置页面
    private void openParentSetting() {
        // The page URL carries the stored login phone as a parameter. It is opened through
        // startActivityForResultAllow, and onActivityResult handles the result, with code 400
        // refreshing the user info.
        String phone = PreferenceUtil.getString("login_mobile_shareprefers_key");
        RequestSpec spec = new RequestSpec("https://tpi.example/")
                .setPath("dist/patrisetting.html")
                .addParam("phone", phone);

        Intent intent = new Intent(MainActivity.this, ParentSetWebActivity.class);
        intent.putExtra("title", "家长设置");
        intent.putExtra("url", spec.toString());
        startActivityForResultAllow(intent);
    }

    // 快速设置
    private void openQuickSetting() {
        Intent intent = new Intent(MainActivity.this, SetGuideWebActivity.class);

        String phone = PreferenceUtil.getString("login_mobile_shareprefers_key");
        // A child id of zero or less is sent as an empty childid parameter instead of a number.
        int childId = babyApplication.getCurrentChildId();
        RequestSpec spec = new RequestSpec("https://tpi.example/")
                .setPath("dist/simple.html")
                .addParam("phone", phone)
                .addParam("childid", childId > 0 ? childId + "" : "");
        intent.putExtra("title", "快速设置");
        intent.putExtra("url", spec.toString());
        startActivityForResultAllow(intent);
    }

    /**
     * Does nothing when there are no children. currentChildId is read once when the popup is built
     * and used to colour the current child's row blue and the others dark.
     */
    private void showChildPopup() {
        int currentChildId = babyApplication.getCurrentChildId();
        List<ChildBean> childBeanList = babyApplication.getChildBeanList();
        if (childBeanList == null || childBeanList.size() == 0) {
            return;
        }
        View view = View.inflate(this, R.layout.student_change_popup_window, null);
        studentChangeListView = (ListView) view.findViewById(R.id.student_change_popup_lv);
        // The width is 200 raw pixels, not dp, and the height wraps the list. Outside-touchable
        // plus focusable lets a tap outside close the popup.
        studentChangePopup = new PopupWindow(view, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
        studentChangePopup.setOutsideTouchable(true);
        studentChangePopup.setFocusable(true);
        CommonAdapter<ChildBean> childBeanArrayAdapter = new CommonAdapter<ChildBean>(this,
                R.layout.student_set_list_item, childBeanList) {
            @Override
            public void convert(ViewHolder holder, ChildBean childBean, int position) {
                holder.setText(R.id.student_set_list_tv, childBean.name);
                if (currentChildId == childBean.childId) {
                    ((TextView) holder.findView(R.id.student_set_list_tv))
                            .setTextColor(getResources().getColor(R.color.blue_text_color));
                } else {
                    ((TextView) holder.findView(R.id.student_set_list_tv))
                            .setTextColor(getResources().getColor(R.color.deep_black_text_color));
                }
            }
        };
        studentChangeListView.setAdapter(childBeanArrayAdapter);
        studentChangeListView.setOnItemClickListener(this);
        // Shown as a drop-down anchored to the triangle icon, 20 px below it.
        studentChangePopup.showAsDropDown(triangleImage, 0, 20);
    }

    /**
     * Builds three new fragments on every call and also stores them in subjectFragments so that
     * clearAwardLists can reach their adapters. Each gets its subject list and a fixed subjectId
     * (7, 8, 9 in tab order) as arguments, plus this activity as its item-click listener.
     */
    private ArrayList<SubjectFragment> buildSubjectFragments() {

        subjectFragments = new ArrayList<>();

        SubjectFragment chineseSubjectFragment = new SubjectFragment();
        Bundle chineseBundle = new Bundle();
        chineseBundle.putParcelableArrayList("learnByDoBeanList", chineseLearnByDoList);
        chineseBundle.putInt("subjectId", 7);
        chineseSubjectFragment.setArguments(chineseBundle);
        chineseSubjectFragment.setItemClickListener(this);
        subjectFragments.add(chineseSubjectFragment);

        SubjectFragment mathSubjectFragment = new SubjectFragment();
        Bundle mathBundle = new Bundle();
        mathBundle.putParcelableArrayList("learnByDoBeanList", mathLearnByDoList);
        mathBundle.putInt("subjectId", 8);
        mathSubjectFragment.setArguments(mathBundle);
        mathSubjectFragment.setItemClickListener(this);
        subjectFragments.add(mathSubjectFragment);

        SubjectFragment englishSubjectFragment = new SubjectFragment();
        Bundle englishBundle = new Bundle();
        englishBundle.putParcelableArrayList("learnByDoBeanList", englishLearnByDoList);
        englishBundle.putInt("subjectId", 9);
        englishSubjectFragment.setArguments(englishBundle);
        englishSubjectFragment.setItemClickListener(this);
        subjectFragments.add(englishSubjectFragment);

        return subjectFragments;
    }

    private void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
// 关闭
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onDataRefresh() {
        // Reloads with refresh=true, so no loading dialog is shown and onFinish ends the
        // pull-to-refresh animation instead.
        loadHomeData(true);
    }

    /**
     * Loads the home page for the current child and rebuilds every section from the response. The
     * refresh flag chooses between the loading dialog (false) and the pull-to-refresh indicator
     * (true).
     */
    private void loadHomeData(final boolean refresh) {
        int childId = babyApplication.getCurrentChildId();
        // For example, a child id of 0 shows the go-to-set dialog, skips showLoading and still
        // sends the request with an empty child_id.
        if (childId <= 0) {
            childIdValid = false;
// 显示没有孩子的界面
            showGoToSetDialog();
        } else {
            childIdValid = true;
            if (!refresh)
                showLoading();
        }
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/")
                .setPath("tpi/Index/index");
        RequestSpec params = new VelnomexRequest(this)
                .addParam("child_id", childId > 0 ? childId + "" : "");
        HttpClient.getInstance().url(url.getUrl()).params(params.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<MainDataBean>() {

                    @Override
                    protected void onFinish() {
                        Log.i("MainActivity", "onCommon isChildIdValid=" + childIdValid);
                        // Mirrors the start of the method: hideLoading runs only when showLoading
                        // did, that is when the id was valid and this was not a refresh.
                        if (childIdValid && !refresh)
                            hideLoading();
                        if (refresh)
                            refreshView.finishRefresh();
                    }

                    @Override
                    protected void onObjectLoaded(MainDataBean bean) {
                        // An invalid child hides the tabs and both award sections and opens the
                        // go-to-set dialog. The code below still runs, so non-empty lists in the
                        // same response show their sections again.
                        if (bean.isChildInvalid()) {
                            childInvalid = true;
                            hideSubjectTabs();
                            hideTimeAwardViews();
                            hideToyAwardViews();
                            showGoToSetDialog();
                        } else {
                            childInvalid = false;
                        }

                        // The getters' results are cast to ArrayList, so the bean must return
                        // ArrayList instances (or null) for these assignments to succeed.
                        chineseLearnByDoList = (ArrayList<LearnByDoBean>) bean.getChineseItems();
                        mathLearnByDoList = (ArrayList<LearnByDoBean>) bean.getMathItems();
                        englishLearnByDoList = (ArrayList<LearnByDoBean>) bean.getEnglishItems();
                        // The tab area is hidden only when all three subjects are empty. One
                        // non-empty subject is enough to rebuild all three tabs.
                        if (ToolUtils.isListEmpty(chineseLearnByDoList)
                                && ToolUtils.isListEmpty(mathLearnByDoList)
                                && ToolUtils.isListEmpty(englishLearnByDoList)) {
                            hideSubjectTabs();
                        } else {
                            titleBar3Layout.setVisibility(View.VISIBLE);
                            subjectTabLayout.setVisibility(View.VISIBLE);
                            subjectViewPager.setVisibility(View.VISIBLE);
// 显示主页的数据
                            showSubjectFragments();
                        }

                        timeAwardList = bean.getRewardTimes();
                        toyAwardList = bean.getRewardToys();
                        // 时间奖励
                        if (!ToolUtils.isListEmpty(timeAwardList)) {
                            emptyLayout1.setVisibility(View.GONE);
                            timeAwardListView.setVisibility(View.VISIBLE);
                            titleBar1Layout.setVisibility(View.VISIBLE);
                            // A new adapter is built around the new list on every load. The
                            // start-button and item-click listeners are both this activity, which
                            // indexes the same list.
                            timeAwardAdapter = new AwardTimeAdapter(MainActivity.this, timeAwardList);
                            timeAwardAdapter.setOnStartButtonClickListener(MainActivity.this);
                            timeAwardListView.setOnItemClickListener(MainActivity.this);
                            timeAwardListView.setAdapter(timeAwardAdapter);
                        } else {
// 隐藏时间奖励的view
                            hideTimeAwardViews();
                        }
                        // 玩具奖励
                        if (!ToolUtils.isListEmpty(toyAwardList)) {
                            emptyLayout2.setVisibility(View.GONE);
                            toyAwardListView.setVisibility(View.VISIBLE);
                            titleBar2Layout.setVisibility(View.VISIBLE);
                            toyAwardAdapter = new AwardToyAdapter(MainActivity.this, toyAwardList);
                            toyAwardAdapter.setOnStartButtonClickListener(MainActivity.this);
                            toyAwardListView.setOnItemClickListener(MainActivity.this);
                            toyAwardListView.setAdapter(toyAwardAdapter);
                        } else {
// 隐藏兑换玩具的view
                            hideToyAwardViews();
                        }

                        // 首页Banner
                        bannerList = (ArrayList<BannerBean>) bean.getBanners();
                        // bannerList is replaced before loadBannerImages reads it, so the images
                        // and the click positions come from the same response.
                        loadBannerImages();

                        starMallList = (ArrayList<GoodsBean>) bean.getStars();
                        if (ToolUtils.isListEmpty(starMallList)) {
                            hideStarMall();
                        } else {
                            setupStarMall(starMallList);
                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        // clearAwardLists first empties the lists and adapters.
                        // showSubjectFragments then rebuilds the tabs from whatever subject lists
                        // were last stored. The two hide calls finally set the award sections,
                        // including the empty layouts clearAwardLists had just made visible, to
                        // GONE.
                        clearAwardLists();
                        showSubjectFragments();
                        hideTimeAwardViews();
                        hideToyAwardViews();
                        // Server code 300 is handled without the usual feedback and opens the
                        // go-to-set dialog. Every other failure goes through handleNetResponse.
                        if (result.getServerCode() == 300) {
                            handleNetResponseSilently(result);
                            showGoToSetDialog();
                        } else {
                            handleNetResponse(result);
                        }
                    }
                });
    }

    /**
     * Fetches the marketing data with its own showLoading and hideLoading pair, separate from the
     * home load. On success the whole response becomes marketingBean and the first price item
     * becomes memberCenterBean. On failure both stay as they were.
     */
    private void loadMemberCenter() {
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/").setPath("api/User/member_center");
        RequestSpec params = new VelnomexRequest(this)
                .addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));
        showLoading();
        HttpClient.getInstance().url(url.getUrl()).params(params.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<MarketingData>() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onObjectLoaded(MarketingData marketingData) {
                        marketingBean = marketingData;
                        memberCenterBean = marketingData.getVipPriceItems().get(0);
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponse(result);
                    }
                });
    }

    // 设置banner图片
    private void loadBannerImages() {
        // With an empty list the banner is left as it is, still showing any images from an earlier
        // load.
        if (ToolUtils.isListEmpty(bannerList)) {
            Log.d("MainActivity", "banner数据为空");
        } else {
            List imageUrls = new ArrayList<>();
            for (BannerBean bannerBean : bannerList) {
                imageUrls.add(bannerBean.pic);
            }
            // Image URLs are added in bannerList order, so a banner click position maps back to
            // the matching BannerBean.
            banner.setImages(imageUrls).start();
        }
    }

    /**
     * The parameter list is captured by the click listener, so a click uses the list this adapter
     * was built with even if starMallList is replaced later.
     */
    private void setupStarMall(List<GoodsBean> starMallList) {
        // 奖品商城
        StarGoodAdapter starGoodAdapter = new StarGoodAdapter(this, starMallList);
        starGoodAdapter.setOnItemClickListener(new StarGoodAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (babyApplication.isChildNotSet(childInvalid)) {
                    showGoToSetDialog();
                } else if (!babyApplication.isVip()) {
                    DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
                } else {
                    handleStarMallItem(starMallList.get(position));
                }
            }
        });
        starMallRecycler.setAdapter(starGoodAdapter);
    }

    private void hideStarMall() {
        titleBar4Layout.setVisibility(View.GONE);
        starMallRecycler.setVisibility(View.GONE);
    }

    private void hideTimeAwardViews() {
        titleBar1Layout.setVisibility(View.GONE);
        emptyLayout1.setVisibility(View.GONE);
        timeAwardListView.setVisibility(View.GONE);
    }

    private void hideToyAwardViews() {
        titleBar2Layout.setVisibility(View.GONE);
        emptyLayout2.setVisibility(View.GONE);
        toyAwardListView.setVisibility(View.GONE);
    }

    /**
     * setupWithViewPager(null) unlinks the tabs from the pager before both are hidden.
     */
    private void hideSubjectTabs() {
        titleBar3Layout.setVisibility(View.GONE);
        subjectTabLayout.setupWithViewPager(null);
        subjectTabLayout.setVisibility(View.GONE);
        subjectViewPager.setVisibility(View.GONE);
    }

    /**
     * A new pager adapter is built on every call. Tabs are linked after the adapter is set so they
     * read its titles, and setTabPadding runs last because it changes the tab views that the
     * linking step creates.
     */
    private void showSubjectFragments() {
        Log.i("MainActivity", "showSubjectFragments");
        SubjectPagerAdapter subjectPagerAdapter = new SubjectPagerAdapter(getSupportFragmentManager());
        subjectPagerAdapter.setFragments(buildSubjectFragments());
        subjectViewPager.setAdapter(subjectPagerAdapter);

        // Give the TabLayout the ViewPager
        subjectTabLayout.setTabMode(TabLayout.MODE_FIXED);
        subjectTabLayout.setupWithViewPager(subjectViewPager);

        setTabPadding(subjectTabLayout, 33, 33);
    }


    /**
     * Pager adapter over a fixed list of subject fragments, titled from subjectNames by position.
     */
    class SubjectPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private List<SubjectFragment> fragments;
        private FragmentManager fragmentManager;

        public void setFragments(ArrayList<SubjectFragment> fragments) {
            // Removes the previous fragments in one transaction when a list is replaced. In this
            // file every adapter is new, so fragments is null on its only call and this branch is
            // skipped.
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                // Runs the removals at once so they are finished before the new list is installed
                // and notifyDataSetChanged is called.
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public SubjectPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Always reports existing pages as unchanged, so notifyDataSetChanged does not rebuild
            // pages the pager already holds.
            return POSITION_UNCHANGED;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the three-entry name array. It is in range because every list comes from
            // buildSubjectFragments, which always adds exactly three fragments.
            return subjectNames[position];
        }
    }

    // 处理玩具奖励逻辑
    private void handleToyReward(PracticeDetailBean bean) {
// 首先判断他有没有练习题可以做
        if (bean != null) {
            // The exam opens only when the bean has questions, with the bean under "rewardToyBean"
            // and awardType 2. Otherwise a toast is shown.
            if (bean.hasQuestions) {
                DataCache.getInstance().put("rewardToyBean", bean);

                Intent intent = new Intent(this, ExamActivity.class);
                intent.putExtra("awardType", 2);
                startActivityAllow(intent);
            } else {
                showToast("智能练习暂无题目");
            }
        } else {
            showToast("智能练习玩具奖励信息为空");
        }
    }

    // 处理时间奖励逻辑
    private void handleTimeReward(PracticeBean bean) {
        if (bean != null) {
            // Same check as handleToyReward, but the bean goes under "rewardTimeBean" and
            // awardType is 1.
            if (bean.hasQuestions) {
                DataCache.getInstance().put("rewardTimeBean", bean);
                Intent intent = new Intent(this, ExamActivity.class);
                intent.putExtra("awardType", 1);
                startActivityAllow(intent);
            } else {
                showToast("智能练习暂无题目");
            }
        } else {
            showToast("智能练习玩手机奖励信息为空");
        }
    }

    /**
     * 请求失败时，清除时间奖励和玩具奖励和主页的数据
     */
    private void clearAwardLists() {
        // Lists are cleared in place, and since each adapter wraps the same instance,
        // notifyDataSetChanged redraws them empty. A section is skipped when no adapter was ever
        // built for it.
        if (timeAwardAdapter != null && timeAwardList != null) {
            timeAwardList.clear();
            timeAwardAdapter.notifyDataSetChanged();
            emptyLayout1.setVisibility(View.VISIBLE);
            timeAwardListView.setVisibility(View.GONE);
        }
        if (toyAwardAdapter != null && toyAwardList != null) {
            toyAwardList.clear();
            toyAwardAdapter.notifyDataSetChanged();
            emptyLayout2.setVisibility(View.VISIBLE);
            toyAwardListView.setVisibility(View.GONE);
        }

        // Empties each subject fragment's adapter items and shows that fragment's empty state. A
        // fragment whose adapter is not created yet is only logged.
        if (!ToolUtils.isListEmpty(subjectFragments)) {
            for (int i = 0; i < subjectFragments.size(); i++) {
                SubjectFragment fragment = subjectFragments.get(i);
                if (fragment != null) {
                    Log.i("MainActivity", "subjectId=" + fragment.getSubjectId());
                    SpecialTopicAdapter adapter = fragment.getAdapter();
                    if (adapter == null) {
                        Log.e("MainActivity", "mSRVAdapter == null");
                    } else {
                        List<LearnByDoBean> beanList = adapter.getItems();
                        if (!ToolUtils.isListEmpty(beanList)) {
                            beanList.clear();
                            adapter.notifyDataSetChanged(); // 设置后再重绘行
                            fragment.showEmptyState();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the local child-changed broadcast: it redraws the header from the current child and
     * reloads the home data. It does nothing when there is no current child.
     */
    private class ChildChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainActivity", "ChildChangeReceiver onReceive");
            ChildBean childBean = babyApplication.getCurrentChildBean();
            if (childBean != null) {
                userNameText.setText(childBean.name);
                starNumText.setText(childBean.stars + "");
                if (!TextUtils.isEmpty(childBean.avatar)) {
                    headPortraitImage.setVisibility(View.VISIBLE);
                    ImageUtils.loadImageQuietly(context, childBean.avatar, headPortraitImage);
                }
                levelTermText.setText(ToolUtils.getSemesterText(childBean));
// 重新加载个人信息
                loadHomeData(false);
            }
        }
    }

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent inside this app with this
     * action string are received.
     */
    private void registerChildReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        childChangeReceiver = new ChildChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("child_change_receiver_action");
        manager.registerReceiver(childChangeReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on the result code. 100 refreshes user info and opens the permission screen if the
        // preference is unset. 200 shows the prize toast and refreshes only the star count. 300
        // does nothing. 400 refreshes user info in full. 500 opens the VIP purchase screen with
        // marketingBean in DataCache.
        if (resultCode == 100) {
            // 获取用户信息
            getUserinfo(false);
            // 判断用户权限是否开启,如果没有开启，跳转到设置权限的activity
            if (!PreferenceUtil.getBoolean("permission_main_has_set_shareprefers_key")) {
                startActivityByClass(PermissionMainActivity.class);
            }
        } else if (resultCode == 200) {
            // 兑换奖品成功
            showToast("兑换奖品成功");
            getUserinfo(true);
        } else if (resultCode == 300) {
        } else if (resultCode == 400) {
            Log.i("MainActivity", "resultCode == 400 : 家长设置完成");
            getUserinfo(false);
        } else if (resultCode == 500) { // 开通会员
            DataCache.getInstance().put("maketingDataBean", marketingBean);
            startActivityByClass(OpenVipActivity.class);
        }
    }

    /**
     * Fetches the account and stores the user bean, the parent password when non-empty, and the
     * child list. With refresh=true only the star count is redrawn and the home data is not
     * reloaded. With false the whole header is redrawn and loadHomeData follows.
     */
    public void getUserinfo(final boolean refresh) {
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/Member/get_userinfo");
        url.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));
        HttpClient.getInstance().url(url.getUrl()).params(url.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<UserBean>() {
                    @Override
                    protected void onObjectLoaded(UserBean userBean) {
                        if (userBean != null) {
                            babyApplication.setUserBean(userBean);
// 家长密码
                            if (!TextUtils.isEmpty(userBean.password)) {
                                PreferenceUtil.putString("parent_passwd_shareprefers_key", userBean.password);
                            }
                            List<ChildBean> childList = userBean.getChildren();
                            // A non-empty list replaces the stored children and an empty one
                            // clears them, so the store always matches the latest response.
                            if (childList.size() > 0) {
                                new ChildDao(babyApplication).replaceChildren(childList);
                            } else {
                                new ChildDao(BabyApplication.getInstance()).clearChildren();
                            }

                            ChildBean currentChildBean = babyApplication.getCurrentChildBean();
                            if (currentChildBean != null) {
                                if (refresh) {
                                    starNumText.setText(currentChildBean.stars + "");
                                } else {
                                    userNameText.setText(currentChildBean.name);
                                    starNumText.setText(currentChildBean.stars + "");
                                    if (!TextUtils.isEmpty(currentChildBean.avatar)) {
                                        headPortraitImage.setVisibility(View.VISIBLE);
                                        ImageUtils.loadImageQuietly(MainActivity.this, currentChildBean.avatar, headPortraitImage);
                                    }
                                    levelTermText.setText(ToolUtils.getSemesterText(currentChildBean));
                                }
                            }

                            if (!refresh) {
                                loadHomeData(false);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponseSilently(result);
                    }
                });
    }

    /**
     * One poll of the user info, repeated through handler message 0. It stores the same data as
     * getUserinfo and redraws the header, but never reloads the home data.
     */
    public void getLoopUserinfo() {
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/Member/get_userinfo");
        url.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));

        HttpClient.getInstance().url(url.getUrl()).params(url.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<UserBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        int currentChildId = babyApplication.getCurrentChildId();
                        // Schedules the next poll in 10 s only while there is no child or the
                        // account is not VIP. For example, with child id 0 it polls every 10 s,
                        // and once a child exists with VIP status the chain ends.
                        if (currentChildId <= 0 || !babyApplication.isVip()) { /*没有孩子或者不是会员*/
                            // 页面销毁后不再轮询
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessageDelayed(0, 10 * 1000);
                            }
                        }
                    }

                    @Override
                    protected void onObjectLoaded(UserBean userBean) {
                        if (userBean != null) {
                            // This check runs before setUserBean stores the new bean, so isVip
                            // still reflects the previous state when vipExpired is 1 and the
                            // expiry dialog is shown.
                            if (babyApplication.getCurrentChildId() > 0 && babyApplication.isVip()
                                    && !isFinishing()
                                    && userBean.vipExpired == 1) {
                                showVipEndDialog(userBean.activityName);
                            }
                            babyApplication.setUserBean(userBean);
// 家长密码
                            if (!TextUtils.isEmpty(userBean.password)) {
                                PreferenceUtil.putString("parent_passwd_shareprefers_key", userBean.password);
                            }
                            List<ChildBean> childList = userBean.getChildren();
                            if (childList.size() > 0) {
                                new ChildDao(babyApplication).replaceChildren(childList);
                            } else {
                                new ChildDao(babyApplication).clearChildren();
                            }

                            ChildBean currentChildBean = babyApplication.getCurrentChildBean();
                            if (currentChildBean != null) {
                                userNameText.setText(currentChildBean.name);
                                starNumText.setText(currentChildBean.stars + "");
                                if (!TextUtils.isEmpty(currentChildBean.avatar)) {
                                    ImageUtils.loadImageQuietly(MainActivity.this, currentChildBean.avatar, headPortraitImage);
                                }
                                levelTermText.setText(ToolUtils.getSemesterText(currentChildBean));
                            }
                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                        handleNetResponseSilently(result);
                    }
                });
    }

    // 跳转到奖品详情界面
    private void handleStarMallItem(GoodsBean goodsBean) {
        // Opens the prize page with the phone, the child id (empty when it is zero or less), the
        // star count, the goods id and the status type from ToolUtils.getStatusType. It is opened
        // for a result, so result code 200 comes back to onActivityResult.
        if (goodsBean != null) {

            ChildBean childBean = babyApplication.getCurrentChildBean();
            UserBean userBean = babyApplication.getUserBean();
            int childId = childBean.childId;

            RequestSpec spec = new RequestSpec("https://tpi.example/")
                    .setPath("dist/toy.html")
                    .addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"))
                    .addParam("childid", childId > 0 ? childId + "" : "")
                    .addParam("starsnum", childBean.stars)
                    .addParam("goodsid", goodsBean.id)
                    .addParam("viptype", ToolUtils.getStatusType(userBean));

            Log.i("MainActivity", "viptype = " + ToolUtils.getStatusType(userBean));

            Intent intent = new Intent(this, GoodsDetailWebActivity.class);
            intent.putExtra("title", "奖品详情");
            intent.putExtra("url", spec.toString());
            startActivityForResultAllow(intent);
        }
    }

    @Override
    public void onFragmentItemClick(View view, int pos) {

        // Gates on the stored child id alone rather than on isChildNotSet. When there is a child
        // and the account is VIP, this method does nothing further.
        if (babyApplication.getCurrentChildId() <= 0) {
            showGoToSetDialog();
        } else if (!babyApplication.isVip()) {
            if ( memberCenterBean != null)
                DialogUtil.showVipPurchaseDialog(MainActivity.this, MainActivity.this, memberCenterBean);
        }
    }

    private void showPermissionDialog() {
        // Built once and reused. "Give up" only dismisses it; "Set" dismisses it and opens
        // PermissionMainActivity.
        if (permissionDialog == null) {
            permissionDialog = new CustomDialog.Builder(MainActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("发现您尚未完全设置权限，这将会导致控制不能稳定运行，是否去设置？")
                    .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivityByClass(PermissionMainActivity.class);
                        }
                    })
                    .create();
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    private void showVipEndDialog(String title) {
        // The dialog is built only once, so the activity title passed on the first call is the one
        // it keeps. Its two buttons route to onClick, where each one also dismisses it.
        if (vipEndDialog == null) {
            vipEndDialog = new Dialog(this, R.style.Dialog_Translucent_Background);
            vipEndDialog.setContentView(R.layout.dialog_vip_time_end);
            RelativeLayout btnBuyVip = (RelativeLayout) vipEndDialog.findViewById(R.id.rl_btn_buy_vip);
            RelativeLayout btnInvite = (RelativeLayout) vipEndDialog.findViewById(R.id.rl_btn_invite);
            btnBuyVip.setOnClickListener(this);
            btnInvite.setOnClickListener(this);

            if (!TextUtils.isEmpty(title)) {
                ((TextView) vipEndDialog.findViewById(R.id.tv_activity_name)).setText(title);
            }

            ((ImageView) vipEndDialog.findViewById(R.id.iv_close_dialog)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipEndDialog.dismiss();
                }
            });

            // Not cancelable, so back and outside taps do nothing. Only the close icon or one of
            // the two buttons dismisses it.
            vipEndDialog.setCancelable(false);
        }
        if (!vipEndDialog.isShowing()) {
            vipEndDialog.show();
        }
    }

    private void showGoToSetDialog() {
        // Not cancelable. Its close, quick-set and set-now buttons all route to onClick by view
        // id.
        if (goToSetDialog == null) {
            goToSetDialog = new Dialog(MainActivity.this, R.style.Dialog_Translucent_Background);
            goToSetDialog.setContentView(R.layout.dialog_go_to_set);
            ImageView iv_fork = (ImageView) goToSetDialog.findViewById(R.id.iv_fork);
            Button btnQuickSet = (Button) goToSetDialog.findViewById(R.id.btn_quick_set);
            Button btnGoRightNow = (Button) goToSetDialog.findViewById(R.id.btn_go_right_now);

            iv_fork.setOnClickListener(this);
            btnQuickSet.setOnClickListener(this);
            btnGoRightNow.setOnClickListener(this);

            goToSetDialog.setCancelable(false);
        }

        if (!goToSetDialog.isShowing()) {
            goToSetDialog.show();
        }
    }

    private void showFloatPermissionDialog() {
        // Built once. The positive button dismisses it and opens the overlay-permission settings
        // through SettingsJumpUtil.
        if (floatPermissionDialog == null) {
            floatPermissionDialog = new CustomDialog.Builder(MainActivity.this)
                    .setTitle("温馨提示")
                    .setMessage("您的手机没有授予悬浮窗权限，请开启后再试")
                    .setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SettingsJumpUtil.openOverlaySettings(MainActivity.this);
                        }
                    })
                    .create();
        }
        if (!floatPermissionDialog.isShowing()) {
            floatPermissionDialog.show();
        }
    }

    /**
     * Reads TabLayout's private mTabStrip field by reflection to reach the tab row. It removes
     * each tab's padding and gives every tab an equal weighted width with the given side margins.
     * A missing field is only logged, and then no tab is changed.
     */
    private void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip != null) {
            tabStrip.setAccessible(true);
            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) tabStrip.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Converts dips with the system display metrics. For example, 33 dip at density 2.0
            // gives 66 px per side.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 makes the tabs share the row equally, and the margins then
                // inset each one.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        }
    }

    /**
     * Sends the platform name and the current version name. Any non-null response opens the update
     * dialog, and failures are ignored.
     */
    private void checkAppVersion() {
        RequestSpec url = new VelnomexRequest(this, "https://tpi.example/").setPath("api/Api/app_version");
        url.addParam("system", "android")
                .addParam("version", DeviceInfoUtil.getVersionName(this));

        HttpClient.getInstance().url(url.getUrl()).params(url.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<AppUpdateBean>() {
                    @Override
                    protected void onObjectLoaded(AppUpdateBean appUpdateBean) {
                        if (appUpdateBean != null) {
                            showUpdateDialog(appUpdateBean);
                        }
                    }

                    @Override
                    protected void onFailure(CallbackCode code, NetResult result) {
                    }
                });
    }

    private void showUpdateDialog(AppUpdateBean updateBean) {
        // A new dialog is built on every call and cannot be cancelled. The update downloads only
        // after the parent password is entered; cancel just closes the dialog.
        Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.update_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.update_dialog_version_tv)).setText(updateBean.version);
        TextView contextTv = (TextView) dialog.findViewById(R.id.update_dialog_context_tv);
        contextTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        contextTv.setText(updateBean.description);

        final VerificationCodeView codeView = (VerificationCodeView) dialog.findViewById(R.id.update_dialog_verification_code_view);
        codeView.setOnCodeFinishListener(new VerificationCodeView.CodeFinishListener() {
            @Override
            public void onComplete(String password) {
                // The same password check as onComplete. On success the dialog closes before
                // VersionUpdater starts the download with the new version, URL and logo icon; a
                // wrong code keeps the dialog open.
                if (PaperUtils.checkParentPassword(password)) {
                    dialog.dismiss();
                    VersionUpdater.getInstance()
                            .setActivity(MainActivity.this)
                            .setDownloadUrl(updateBean.url)
                            .setNewVersion(updateBean.version)
                            .setNotifyId(R.drawable.logo)
                            .setIconRes(R.drawable.logo)
                            .setFileName("乐学通")
                            .startUpdate();
                } else {
                    showToast("家长密码错误");
                }
            }
        });

        ((Button) dialog.findViewById(R.id.update_dialog_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Without a stored parent password, logout runs at once: the child-control flag is cleared,
     * push aliases with positive ids are removed, the login screen opens and this activity
     * finishes. With a password, pendingAction 3 is stored and the dialog hands the code to
     * onComplete.
     */
    private void logout() {
        if (TextUtils.isEmpty(PreferenceUtil.getString("parent_passwd_shareprefers_key"))) {
            // 退出登录
            PreferenceUtil.putBoolean("is_child_control_shareprefers_key", false);
            PushAgent mPushAgent = PushAgent.getInstance(this);
            UTrack.ICallBack aliasCallback = new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    Log.i("MainActivity", "isSuccess=" + isSuccess + " message=" + message);
                }
            };
            /*取消别名 如果当前孩子有的话*/
            if (babyApplication.getCurrentChildId() > 0)
                mPushAgent.deleteAlias("" + babyApplication.getCurrentChildId(), "velnomex_child_id", aliasCallback);
            if (PreferenceUtil.getInt("current_use_id_shareprefers_key") > 0)
                mPushAgent.deleteAlias("" + PreferenceUtil.getInt("current_use_id_shareprefers_key"), "velnomex_use_id", aliasCallback);
            // 跳转到登录界面
            startActivityByClass(LoginOrRegisterActivity.class);
            finishActivity();
            PreferenceUtil.putBoolean("is_login_shareprefers_key", false);
            MobclickAgent.onProfileSignOff();
        } else {
            // 退出登录
            pendingAction = 3;
            DialogUtil.showParentPswLogoutDialog(this, this, this);
            closeDrawer();
        }
    }

}
