/*
 * Shows a server-provided invitation image and lets the user share a screenshot of this screen to
 * a WeChat chat or to moments, or close the screen. onCreate wires the click listeners and then
 * posts the saved login phone number to the share-image endpoint. The reply's url field, when
 * present, is loaded into inviteImage. Each share click captures the whole screen through
 * captureShareImage, which hides the button row around the capture so the buttons stay out of the
 * shared image.
 */
package com.velnomex.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.net.client.HttpClient;
import com.android.net.core.common.RequestType;
import com.android.net.listener.common.CallbackCode;
import com.android.net.request.RequestSpec;
import com.android.net.response.NetResult;
import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.net.VelnomexRequest;
import com.velnomex.net.callback.StringResponseListener;
import com.velnomex.shushanbao.R;
import com.velnomex.util.ImageUtils;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.WeChatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = InviteActivity.class.getSimpleName();
	
	private ImageView shareFriendImage;// 分享微信图标
	private ImageView shareCircleImage;// 分享微信朋友圈图标
	private TextView cancelText;
	/**
	 * Row of share and cancel controls; it is hidden only while captureShareImage takes its
	 * screenshot.
	 */
	private RelativeLayout buttonLayout;
	private ImageView inviteImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		new StatusBarHelper().setTranslucentStatus(true,this);
		initViews();
		loadInviteImage();
		
	}

	private void initViews() {
		shareFriendImage = (ImageView) findViewById(R.id.iv_wechat_share_friend);
		shareCircleImage = (ImageView) findViewById(R.id.iv_wechat_share_friends_circle);
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		buttonLayout = (RelativeLayout) findViewById(R.id.rl_btns);
		inviteImage = (ImageView) findViewById(R.id.iv_invite_img);
		
		shareFriendImage.setOnClickListener(this);
		shareCircleImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}
	
	private void loadInviteImage() {
		// The base address and path build the URL, while a second request object carries only the
		// phone parameter; the client call combines the two.
		RequestSpec spec = new VelnomexRequest(this, "https://api.service.example/").setPath("api/User/image_share");
        RequestSpec specBody = new VelnomexRequest(this).addParam("phone", PreferenceUtil.getString("login_mobile_shareprefers_key"));

        // Paired with hideLoading in onFinish, so the indicator is cleared on success and on
        // failure alike.
        showLoading();
        HttpClient.getInstance().url(spec.getUrl()).params(specBody.getParams())
                .execute(RequestType.REQUEST_TYPE_POST, new StringResponseListener() {
                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void onFailure(CallbackCode callbackCode, NetResult netResult) {
                        Log.d(TAG, netResult.toString());
                        // Failures are logged and passed to the base class handler; the image view
                        // keeps whatever the layout gave it.
                        handleNetResponse(netResult);
                    }

                    @Override
                    protected void onStringLoaded(String data) {
                    	Log.i(TAG, "data : " + data);
                    	JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(data);
							// optString falls back to an empty string when the key is absent, and
							// the isEmpty check then skips loading.
							String url = jsonObj.optString("url", "");
	                    	if(!TextUtils.isEmpty(url)){
	                    		ImageUtils.loadImageQuietly(InviteActivity.this, url, inviteImage);
	                    	}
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
		case R.id.iv_wechat_share_friend:// 分享微信
			// The integer argument selects the destination: 0 here for a chat, 1 below for
			// moments, matching the case comments. The returned flag is only logged.
			sent = WeChatUtils
					.shareImageToWx(InviteActivity.this, 0, captureShareImage());
			Log.d(TAG, "微信分享 = " + String.valueOf(sent));
			break;
		case R.id.iv_wechat_share_friends_circle:// 分享朋友圈
			sent = WeChatUtils
					.shareImageToWx(InviteActivity.this, 1, captureShareImage());
			Log.d(TAG, "微信分享 = " + String.valueOf(sent));
			break;
		case R.id.tv_cancel:// 取消
			finishActivity();
			break;
		}
	}

	/**
	 * Hides buttonLayout, captures the screen, then shows the row again, so the bitmap lacks the
	 * buttons but the user sees them restored before the method returns.
	 */
	private Bitmap captureShareImage() {
		// 全屏截图
		buttonLayout.setVisibility(View.GONE);
		Bitmap shareBit = ImageUtils.captureScreen(InviteActivity.this);
		buttonLayout.setVisibility(View.VISIBLE);

		return shareBit;
	}

}
