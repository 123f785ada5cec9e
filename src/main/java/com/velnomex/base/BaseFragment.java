/*
 * Base fragment that owns a loading dialog for its lifetime and passes back-navigation permission
 * to its host activity. It also routes network errors: a server code of 304 shows a dialog
 * offering to log in again, and any other error goes to NetErrorAdapter. The host is cast to
 * BaseActivity in onCreate, so it must extend that class.
 */
package com.velnomex.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.android.net.helper.NetErrorAdapter;
import com.android.net.response.NetResult;
import com.velnomex.login.LoginOrRegisterActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomPopupDialog;
import com.velnomex.ui.LoadingDialog;
import com.velnomex.util.PreferenceUtil;
import com.velnomex.util.ToastUtils;

public class BaseFragment extends Fragment {
    private LoadingDialog loadingDialog;
    private BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast fails unless the host extends BaseActivity; startActivityWithBack and
        // setAllowBack both use this reference.
        baseActivity = (BaseActivity) getActivity();

        loadingDialog = new LoadingDialog(getActivity(), R.style.Dialog_Translucent_Background);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed and cleared here so the fragment holds no dialog after it is destroyed.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Sets the host's allow-back flag to true before starting the given activity.
     */
    protected void startActivityWithBack(Class<? extends Activity> activity) {
        baseActivity.setAllowBack(true);
        startActivity(new Intent(getActivity(),activity));
    }

    protected void showToast(String text) {
        ToastUtils.showToast(getActivity(), text);
    }

    protected void onNetError(NetResult netRetBean) {
        Log.e("BaseFragment","netRetBean="+netRetBean.toString());

        // 304: 账号已在其他设备登录,显示被踢的dialog
        if (netRetBean.getServerCode() == 304) {
            showLoginElsewhereDialog();
        }
        else {
            // Every server code other than 304 goes to the shared error handler.
            NetErrorAdapter.handleError(getActivity(), netRetBean);
        }
    }
    private void showLoginElsewhereDialog() {


        // The message shows the mobile number stored under the same key VelnomexRequest sends.
        final CustomPopupDialog dialog = new CustomPopupDialog(getActivity());
        dialog.setMessage("发现您的账号："
                + PreferenceUtil.getString("login_mobile_shareprefers_key")
                + "已经在别的设备上登录，是否重新登录？");
        dialog.setPositiveButton("去登录",new CustomPopupDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss the dialog; it only starts the login screen with back allowed.
                startActivityWithBack(LoginOrRegisterActivity.class);
            }
        });
        dialog.setNegativeButton("取消",new CustomPopupDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Skips showing when the host is already finishing, since the dialog is attached to its
        // decor view.
        if (!getActivity().isFinishing()) {
            dialog.show(getActivity().getWindow().getDecorView(), -1, -1);
        }
    }

    public void setAllowBack(boolean allowBack){
        baseActivity.setAllowBack(allowBack);
    }
}
