/*
 * Runs an invite-a-friend promotion screen with two actions: sharing a server-provided image to
 * WeChat, and paying for a discounted VIP period through WeChat Pay. onCreate registers the WeChat
 * API object, reads cached marketing data, wires the two clickable views and starts downloading
 * the share image into shareBitmap. Tapping the invite area opens a share popup whose buttons
 * report back to this class's onClick; a share attempted before the image exists starts a new
 * download instead. The buy button posts a payment order built from the second price item and, on
 * success, hands the returned fields to WeChat. setAllowBack is set false on each resume and true
 * in the click paths that leave for WeChat.
 */
package com.velnomex.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.ObjectResponseListener;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.pages.model.MarketingData;
import com.velnomex.pages.model.PayOrder;
import com.velnomex.pages.model.VipPriceItem;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.DataCache;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.SharePopupUtil;
import com.velnomex.util.ToolUtils;
import com.velnomex.util.WeChatUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友免费使用
 */
public class InviteForFreeUseActivity extends NavigationLoseActivity
		implements View.OnClickListener {
	private static final String TAG = InviteForFreeUseActivity.class
			.getSimpleName();
	private BabyApplication app = BabyApplication.getInstance();
	private RelativeLayout inviteNowLayout;
	private Button buyButton;
	/**
	 * Assigned when the invite area opens the share popup; the popup's cancel button dismisses it
	 * through this field.
	 */
	private PopupWindow popupWindow;
	/**
	 * Filled by the share-image request; the share cases check it for null before sending
	 * anything.
	 */
	private Bitmap shareBitmap;
	/**
	 * Read from DataCache in onCreate under the key shown; requestVipPay takes its price items
	 * from it.
	 */
	private MarketingData marketingData;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_for_free_use);
		setTitle("邀请好友助学");
		// The same id string both creates and registers the API object used later by
		// getWXAppSupportAPI and sendReq.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		marketingData = (MarketingData) DataCache.getInstance()
				.get("maketingDataBean");
		initViews();
		shouldHandleHomeKey();
		loadShareImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume; only the share and purchase click paths set it back to true.
		setAllowBack(false);
	}

	private void initViews() {
		inviteNowLayout = (RelativeLayout) findViewById(R.id.rl_invite_now);
		inviteNowLayout.setOnClickListener(this);

		buyButton = (Button) findViewById(R.id.btn_buy_7day_vip);
		buyButton.setOnClickListener(this);
	}

	private void shouldHandleHomeKey() {
	}

	private void loadShareImage() {
		RequestSpec spec = new VelnomexRequest(this, "https://api.service.example/")
				.setPath("api/User/image_share");
		RequestSpec specBody = new VelnomexRequest(this).addParam("phone",
				PreferenceUtil.getString("login_mobile_shareprefers_key"));
		// Unlike the payment request, this one shows no loading indicator and its onFinish does
		// nothing.
		HttpClient.getInstance().url(spec.getUrl()).params(specBody.getParams())
				.execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
					@Override
					protected void onFinish() {
					}

					@Override
					protected void onFailure(CallbackCode callbackCode,
							NetResult netResult) {
						Log.d(TAG, netResult.toString());
						handleNetResponse(netResult);
					}

					@Override
					protected void onStringLoaded(String data) {
						Log.i(TAG, "data : " + data);
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(data);
							String url = jsonObj.optString("url", "");
							// The image is downloaded inside the callback and kept in shareBitmap,
							// so later share clicks can send it without another request.
							shareBitmap = ImageUtils.downloadBitmap(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		boolean sent;
		switch (v.getId()) {
		case R.id.iv_wechat_share_friend:// 分享微信好友
			// Without an image the click only starts another download and asks the user to try
			// again; the share is not queued for when the image arrives.
			if (shareBitmap == null) {
				showToast("未获取到分享图片，正在重新获取，请稍候再试");
				loadShareImage();
				return;
			}
			setAllowBack(true);
			// 0 sends to a single chat and 1 below sends to moments, as the case comments say; the
			// result is only logged.
			sent = WeChatUtils.shareImageToWx(InviteForFreeUseActivity.this, 0,
					shareBitmap);
			Log.i(TAG, "图片分享--对话 ： " + sent);
			// Both share targets use the same analytics event id, and the third argument tells
			// them apart.
			MobclickAgent.onEvent(app,"invite_friends_click_id", "weixin");
			break;
		case R.id.iv_wechat_share_friends_circle:// 分享微信朋友圈
			if (shareBitmap == null) {
				showToast("未获取到分享图片，正在重新获取，请稍候再试");
				loadShareImage();
				return;
			}
			setAllowBack(true);
			sent = WeChatUtils.shareImageToWx(InviteForFreeUseActivity.this, 1,
					shareBitmap);
			Log.i(TAG, "图片分享--朋友圈 ： " + sent);
			MobclickAgent.onEvent(app,"invite_friends_click_id", "circle");
			break;
		case R.id.tv_cancel:// 分享对话框的取消
			popupWindow.dismiss();
			break;

		// The popup is given this activity as its click listener, so its share and cancel buttons
		// arrive in the cases above.
		case R.id.rl_invite_now:
			// 显示对话框
			popupWindow = SharePopupUtil.showShareToWechatPopup(
					InviteForFreeUseActivity.this, this, getWindow()
							.getDecorView());
			break;
			
		case R.id.btn_buy_7day_vip:
			setAllowBack(true);
			requestVipPay();
			MobclickAgent.onEvent(app,"experience_buy_click_id");
			break;
		default:
			break;
		}
	}

	private void requestVipPay() {
		// Stops before building any request when the installed WeChat reports a support level
		// below the required value.
		if (wxApi.getWXAppSupportAPI() < 570425345) {// 判断微信版本是否支持微信支付
			showToast("您未安装最新版本微信，不支持微信支付，请安装或升级微信版本");
			return;
		}

		List<VipPriceItem> items = marketingData.getVipPriceItems();
		// Both guards show a toast and return. Index 1 below needs at least two items, so a list
		// holding one item stops at the size check.
		if(ToolUtils.isListEmpty(items)){
			showToast("活动信息为空");
			return;
		}
		if(items.size()<2){
			showToast("10元购买7天VIP活动未开始");
			return;
		}
		
		// The second price item is the promotion offer the toast above refers to, and it supplies
		// every order field.
		final VipPriceItem vipPriceItem = items.get(1);
		RequestSpec spec = new VelnomexRequest(InviteForFreeUseActivity.this,
				"https://api.service.example/").setPath("api/Pay/app_pay");
		// Unlike the other requests in this file, the URL and the parameters come from the same
		// spec object.
		spec.addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"))
				.addParam("goods_name", "限时活动优惠价￥" + vipPriceItem.concessionsPrice)
				.addParam("vip_time", vipPriceItem.vipTime)
				.addParam("activity_vip_id", vipPriceItem.id);
		
		// money carries the same discounted price that is shown inside goods_name.
		spec.addParam("money", vipPriceItem.concessionsPrice);
		
		showLoading();

		HttpClient
				.getInstance()
				.url(spec.getUrl())
				.params(spec.getParams())
				.execute(RequestType.REQUEST_TYPE_POST,
						new ObjectResponseListener<PayOrder>() {

							@Override
							protected void onFinish() {
								super.onFinish();
								hideLoading();
							}

							@Override
							protected void onObjectLoaded(PayOrder order) {
								if (order != null) {
									// 调起微信支付
									PayReq req = new PayReq();
									// Each PayReq field is copied from the server's order;
									// timeStamp is concatenated with an empty string to fit the
									// String field.
									req.appId = order.appId;
									req.partnerId = order.partnerId;
									req.prepayId = order.prepayId;
									req.nonceStr = order.nonceStr;
									req.timeStamp = order.timeStamp + "";
									req.packageValue = order.packageValue;
									req.sign = order.sign;
									req.extData = "app data"; // optional

									Log.i(TAG,
											"out_trade_no="
													+ order.outTradeNo);
									// The trade number is saved to preferences before control
									// passes to WeChat, so it persists after this screen hands
									// off.
									PreferenceUtil
											.putString(
													"out_trade_no_shareprefers_key",
													order.outTradeNo);

									wxApi.sendReq(req);
								} else {
									// A successful reply with no order object only shows a toast,
									// and no payment is started.
									showToast("返回数据为空");
								}
							}

							@Override
							protected void onFailure(CallbackCode callbackCode,
									NetResult netResult) {
								handleNetResponse(netResult);
							}
						});
	}
}
