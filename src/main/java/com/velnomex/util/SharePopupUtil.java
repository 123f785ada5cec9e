/*
 * Builds a full-width share popup 145 dp tall from popup_share_to_wechat, shows it at the bottom
 * of the parent's window and returns it so the caller can dismiss it. The cancel text and both
 * share icons use the one clickListener, which gets the clicked view. This method dismisses
 * nothing itself.
 */
package com.velnomex.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velnomex.shushanbao.R;

/**
 * 微信分享的弹出窗口工具类
 */
public class SharePopupUtil {

    /**
     * 弹出微信分享对话框
     *
     * @param context
     * @param clickListener
     * @param parent
     * @return
     */
    public static PopupWindow showShareToWechatPopup(Context context, View.OnClickListener clickListener, View parent) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // dpToPx converts the 145 dp height into pixels for this screen density.
        popupWindow.setHeight(ToolUtils.dpToPx(context, 145f));
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.popup_share_to_wechat, null, false);
        popupWindow.setContentView(rootView);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_wechat_share_friend).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_wechat_share_friends_circle).setOnClickListener(clickListener);
        //将PopupWindow显示在窗口底部
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return popupWindow;

    }

}
