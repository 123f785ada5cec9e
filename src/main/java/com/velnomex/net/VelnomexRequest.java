/*
 * Request spec that adds the same device, app version, OS and login phone parameters to every
 * request made with either constructor.
 */
package com.velnomex.net;

import android.content.Context;

import com.android.net.request.RequestSpec;
import com.velnomex.util.DeviceInfoUtil;
import com.velnomex.util.PreferenceUtil;

public class VelnomexRequest extends RequestSpec {

	public VelnomexRequest(Context context) {
		super();
		addCommonParams(context);
	}
	public VelnomexRequest(Context context, String url) {
		super(url);
		addCommonParams(context);
	}

	/**
	 * Writes into the inherited params map; the phone comes from the stored login mobile key, the
	 * same key BaseFragment's relogin dialog reads.
	 */
	private void addCommonParams(Context context) {
		params.put("velnomex_device_type", DeviceInfoUtil.getDeviceModel());
		params.put("velnomex_app_version", DeviceInfoUtil.getVersionCode(context));
		params.put("velnomex_system_version",DeviceInfoUtil.getOsVersion());
		params.put("velnomex_system", "android");
		params.put("velnomex_device_id",DeviceInfoUtil.getDeviceId(context));
		params.put("velnomex_phone",PreferenceUtil.getString("login_mobile_shareprefers_key"));
	}
}
