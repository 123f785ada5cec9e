/*
 * Shows the current child's star balance and a two-column grid of prizes, and sends each button to
 * a web page or a prize detail screen. onCreate binds the views first, then posts the child's id
 * to fetch a StarsPageBean. Its goods fill the grid, and its child data fills the avatar, the name
 * and two star-count labels. Prize detail screens are started for a result, and onActivityResult
 * reads the result code to do one of four things: hide the first-toy banner, refresh the user and
 * star count, close this screen, or load member-center data before opening the VIP screen. The
 * goods list is kept in a field so a grid click can map its position back to an item.
 */
package com.velnomex.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.client.HttpClient;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.home.adapter.StarGoodAdapter;
import com.velnomex.home.bean.ChildBean;
import com.velnomex.home.bean.GoodsBean;
import com.velnomex.login.model.UserBean;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.pages.model.StarsPageBean;
import com.velnomex.dao.ChildDao;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.GridSpacingItemDecoration;
import com.velnomex.util.DataCache;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToolUtils;
import com.velnomex.web.BaseWebActivity;
import com.velnomex.web.GoodsDetailWebActivity;

import java.util.List;

/**
 * 我的拿星星
 */
public class MyStarActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyStarActivity.class.getSimpleName();
    private BabyApplication mBabyApplication = BabyApplication.getInstance();
    private RecyclerView mStarMallList; // 星际商城列表
    private ImageView mIvHeadPortrait; // 头像
    private TextView mTvUserName; // 用户名
    private TextView mTvStarNum; // 用户星星数量
    private TextView mTvStarNum2; // 用户星星数量
    private Button mBtnStarUsage;
    private Button mBtnHowToGetStar;
    private Button mBtnExchangeRecord;
    private RelativeLayout mFirstToyLayout;
    private ImageView mGetNowImage;
    /**
     * Set by bindStarData from the latest response. The grid click listener reads positions from
     * it, so it must hold the same list the adapter was given.
     */
    private List<GoodsBean> starsDataBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_star);
        StatusBarHelper.getInstance().setTranslucentStatus(true, this);
        initViews();
        // The request is sent only after initViews, because its callbacks write straight into the
        // views found there.
        loadStars();
    }

    private void initViews() {
        mStarMallList = (RecyclerView) findViewById(R.id.rv_star_mall);
        // The span count of 2 here matches the GridLayoutManager's 2 columns, so spacing is laid
        // out per column; 10 dp is converted to pixels for the screen's density.
        mStarMallList.addItemDecoration(new GridSpacingItemDecoration(2, ToolUtils.dpToPx(this, 10.0F)));
        mStarMallList.setLayoutManager(new GridLayoutManager(this, 2));
        mIvHeadPortrait = (ImageView) findViewById(R.id.iv_head_portrait);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvStarNum = (TextView) findViewById(R.id.tv_star_num);
        mTvStarNum2 = (TextView) findViewById(R.id.tv_star_num_2);
        mBtnStarUsage = (Button) findViewById(R.id.btn_star_usage);
        mBtnStarUsage.setOnClickListener(this);
        mBtnHowToGetStar = (Button) findViewById(R.id.btn_how_to_get_star);
        mBtnHowToGetStar.setOnClickListener(this);
        mBtnExchangeRecord = (Button) findViewById(R.id.btn_exchange_record);
        mBtnExchangeRecord.setOnClickListener(this);
        mFirstToyLayout = (RelativeLayout) findViewById(R.id.rl_first_toy);
        mGetNowImage = (ImageView) findViewById(R.id.iv_get_now);
        mGetNowImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the four views registered in initViews; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.btn_star_usage:
               openStarUsage();
                break;
            case R.id.btn_how_to_get_star:
              openHowToGetStars();
                break;
            case R.id.btn_exchange_record:
                openExchangeHistory();
                break;
            case R.id.iv_get_now:
                openToyDetail();
                break;
            default:
                break;
        }
    }

    private void loadStars() {
        int childId = mBabyApplication.getCurrentChildId();
        // One VelnomexRequest supplies only the URL and a second supplies only the parameters. The
        // child id is sent as a decimal string, so 42 becomes "42".
        RequestSpec spec = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/User/child_stars");
        RequestSpec paramSpec = new VelnomexRequest(this).addParam("child_id", childId + "");
        // The loading indicator shown here is hidden in onFinish. On success the data is bound; on
        // failure it goes to handleNetResponse.
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(paramSpec.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<StarsPageBean>() {

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onObjectLoaded(StarsPageBean response) {
                bindStarData(response);
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult result) {
                handleNetResponse(result);
            }
        });
    }

    /**
     * The grid gets a new adapter only when the goods list is not empty; an empty list only logs.
     * The child section below runs either way.
     */
    private void bindStarData(StarsPageBean starsPageBean) {

        starsDataBeanList = starsPageBean.getGoods();
        if (!ToolUtils.isListEmpty(starsDataBeanList)) {
            StarGoodAdapter adapter = new StarGoodAdapter(this, starsDataBeanList);
            adapter.setOnItemClickListener(new StarGoodAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {

                    openGoodsDetail(starsDataBeanList.get(position));
                }
            });
            mStarMallList.setAdapter(adapter);
        } else {
            Log.d(TAG, "starsDataBeanList is empty");
        }

        ChildBean childBean = starsPageBean.child;
        // The first-toy banner is hidden when unclaimedPrize has text, and shown when it is null
        // or empty.
        if (!TextUtils.isEmpty(childBean.unclaimedPrize)) {
            mFirstToyLayout.setVisibility(View.GONE);
        } else {
            mFirstToyLayout.setVisibility(View.VISIBLE);
        }

        // The avatar view is made visible and loaded only when there is an avatar address;
        // otherwise it keeps the visibility the layout gave it.
        if (!TextUtils.isEmpty(childBean.childAvatar)) {
            mIvHeadPortrait.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(this, childBean.childAvatar, mIvHeadPortrait);
        }
        mTvUserName.setText(childBean.childName);
        // Both labels show the same count, and the second adds the unit, so 12 stars shows as "12"
        // and "12颗".
        mTvStarNum.setText(childBean.stars + "");
        mTvStarNum2.setText(childBean.stars + "颗");


    }


    /**
     * Opens the exchange history page in the shared web screen. The childid parameter carries the
     * id only when it is positive, so an id of 0 sends an empty value rather than "0".
     */
    private void openExchangeHistory() {

        int childId = mBabyApplication.getCurrentChildId();
        RequestSpec spec = new RequestSpec("https://tpi.example/").setPath("dist/exchangehistory.html").addParam("childid", childId > 0 ? "" + childId : "");
        Intent intent = new Intent(this, BaseWebActivity.class);
        intent.putExtra("title", "学贝兑换记录");
        intent.putExtra("url", spec.toString());
        startActivityAllow(intent);
    }

    /**
     * Same pattern as openExchangeHistory, for the page on how to get stars.
     */
    private void openHowToGetStars() {

        int childId = mBabyApplication.getCurrentChildId();
        RequestSpec requestSpec = new RequestSpec("https://tpi.example/").setPath("xuebei/intro.html").addParam("childid", childId > 0 ? "" + childId : "");
        Intent intent = new Intent(this, BaseWebActivity.class);
        intent.putExtra("title", "如何获得学贝");
        intent.putExtra("url", requestSpec.toString());
        startActivityAllow(intent);
    }

    /**
     * Same pattern again, for the page on what stars are used for.
     */
    private void openStarUsage() {
        int childId = mBabyApplication.getCurrentChildId();
        RequestSpec requestSpec = new RequestSpec("https://tpi.example/").setPath("xuebei/use.html").addParam("childid", childId > 0 ? "" + childId : "");
        Intent intent = new Intent(this, BaseWebActivity.class);
        intent.putExtra("title", "学贝的用途");
        intent.putExtra("url", requestSpec.toString());
        startActivityAllow(intent);
    }

    /**
     * Opens the prize page with goodsid 0 for the first-toy offer. It adds the stored login phone,
     * the child's id and star count, and the user's VIP status type. Request code 200 lets
     * onActivityResult tell this launch apart from a grid prize.
     */
    private void openToyDetail() {

        com.velnomex.login.model.ChildBean childBean = mBabyApplication.getCurrentChildBean();
        UserBean userBean = mBabyApplication.getUserBean();
        int childId = childBean.childId;
        RequestSpec requestSpec = new RequestSpec("https://tpi.example/").setPath("dist/toy.html").addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key")).addParam("childid", childId > 0 ? "" + childId : "").addParam("starsnum", childBean.stars).addParam("goodsid", 0).addParam("viptype", ToolUtils.getStatusType(userBean));
        Intent intent = new Intent(this, GoodsDetailWebActivity.class);
        intent.putExtra("title", "奖品详情");
        intent.putExtra("url", requestSpec.toString());
        startActivityForResultAllow(intent, 200);

    }




    /**
     * Builds the same prize URL as openToyDetail but with the tapped item's id, and starts it with
     * request code 100. A null item does nothing.
     */
    private void openGoodsDetail(GoodsBean goodsBean) {

        if (goodsBean != null) {
            com.velnomex.login.model.ChildBean childBean = mBabyApplication.getCurrentChildBean();
            UserBean userBean = mBabyApplication.getUserBean();

            int childId = childBean.childId;
            RequestSpec requestSpec = new RequestSpec("https://tpi.example/").setPath("dist/toy.html").addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key")).addParam("childid", childId > 0 ? "" + childId : "").addParam("starsnum", childBean.stars).addParam("goodsid", goodsBean.id).addParam("viptype", ToolUtils.getStatusType(userBean));
            Intent intent = new Intent(this, GoodsDetailWebActivity.class);
            intent.putExtra("title", "奖品详情");
            intent.putExtra("url", requestSpec.toString());
            startActivityForResultAllow(intent, 100);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 is treated as success. For request 200 (the first toy) the banner is
        // hidden at once; for any other request, such as 100 from a grid prize, the user info is
        // fetched again so the star labels show the new balance. Code 300 closes this screen, code
        // 500 loads member-center data, and other codes are ignored.
        if (resultCode == 200) {
            if (requestCode == 200) {
                showToast("领取成功");
                mFirstToyLayout.setVisibility(View.GONE);
            } else {
                showToast("兑换奖品成功");
                getUserinfo();
            }
        } else if (resultCode == 300) {
            finishActivity();
        } else if (resultCode == 500) {
            loadMemberCenter();
        }
    }

    /**
     * Posts the stored login phone to fetch MarketingData and caches it in DataCache under
     * "maketingDataBean" before opening OpenVipActivity. A failed request does not open it.
     */
    private void loadMemberCenter() {
        RequestSpec spec = new VelnomexRequest(this, "https://tpi.example/").setPath("api/User/member_center");
        RequestSpec paramSpec = new VelnomexRequest(this).addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(paramSpec.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<MarketingData>() {


            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void onObjectLoaded(MarketingData response) {
                DataCache.getInstance().put("maketingDataBean", response);
                startActivityByClass(OpenVipActivity.class);

            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult result) {
                handleNetResponse(result);
            }
        });

    }

    /**
     * 刷新用户信息，并更新当前孩子的星星数量
     */
    public void getUserinfo() {
        // Unlike the other requests, a single VelnomexRequest carries both the URL and the
        // parameters. No loading indicator is shown, and failures are handled silently.
        RequestSpec requestSpec = new VelnomexRequest(this, "https://tpi.example/").setPath("tpi/Member/get_userinfo");
        requestSpec.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));
        HttpClient.getInstance().url(requestSpec.getUrl()).params(requestSpec.getParams()).execute(RequestType.REQUEST_TYPE_POST, new ObjectResponseListener<UserBean>() {

            @Override
            protected void onObjectLoaded(UserBean response) {
                if (response != null) {
                    mBabyApplication.setUserBean(response);
                    // The stored parent password is overwritten only when the response carries a
                    // non-empty one.
                    if (!TextUtils.isEmpty(response.password)) {
                        PreferenceUtil.putString("parent_passwd_shareprefers_key", response.password);
                    }
                    List<com.velnomex.login.model.ChildBean> babyList = response.getChildren();
                    // A non-empty children list replaces the stored children; an empty one clears
                    // them.
                    if (babyList.size() > 0) {
                        new ChildDao(mBabyApplication).replaceChildren(babyList);
                    } else {
                        new ChildDao(BabyApplication.getInstance()).clearChildren();
                    }
                    // The star count is read only after the new user bean is stored and the
                    // children are rewritten. If there is no current child, the labels keep their
                    // old values.
                    com.velnomex.login.model.ChildBean childBean = mBabyApplication.getCurrentChildBean();
                    if (childBean != null) {
                        mTvStarNum.setText(childBean.stars + "");
                        mTvStarNum2.setText(childBean.stars + "颗");
                    }
                }
            }

            @Override
            protected void onFailure(CallbackCode callbackCode, NetResult result) {
                handleNetResponseSilently(result);
            }
        });
    }
}
