/*
 * Builds the app's dialogs on one translucent style and tracks them in two static slots. The three
 * parent-password dialogs go in passwordDialog and the rest in dialog. Each show method overwrites
 * its slot without dismissing what it held, so dismissDialog and dismissPasswordDialog close only
 * the newest one. Buttons are wired to listeners the caller supplies. The helpers close a dialog
 * themselves only through the close icons of the two surprise dialogs and the first-login dialog.
 */
package com.velnomex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.pages.model.VipPriceItem;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.VerificationCodeView;

public class DialogUtil {

    /**
     * The most recent non-password dialog. Being static, it keeps that dialog and its Context
     * reachable until dismissDialog sets it to null.
     */
    private static Dialog dialog;

    /**
     * Slot for the latest parent-password dialog, cleared only by dismissPasswordDialog.
     */
    private static Dialog passwordDialog;

    /**
     * 创建图文提示对话框
     *
     * @param context 上下文
     * @param img     图片id
     * @param msg     消息
     */
    public static void showHintDialog(Context context, int img, String msg) {
        dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.dialog_hint);
        ImageView ivHintDialog = (ImageView) dialog.findViewById(R.id.iv_hint_dialog);
        TextView tvHintDialog = (TextView) dialog.findViewById(R.id.tv_hint_dialog);
        ivHintDialog.setImageResource(img);
        tvHintDialog.setText(msg);
        // Back and outside touches both close this dialog. It has no buttons, so apart from
        // dismissDialog these are the only ways to close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 视频结束时的提示对话框
     *
     * @param context         上下文
     * @param clickListener   点击事件
     */
    public static void showVideoFinishDialog(Context context, View.OnClickListener clickListener) {
        dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.dialog_video_finish);
        Button btnContinueStudy = (Button) dialog.findViewById(R.id.btn_continue_study);
        Button btnStartExercise = (Button) dialog.findViewById(R.id.btn_start_exercise);
        btnContinueStudy.setOnClickListener(clickListener);
        btnStartExercise.setOnClickListener(clickListener);
        // Not cancelable, so it stays until code dismisses it. Both buttons report to the same
        // listener, which gets the clicked view.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 惊喜对话框
     *
     * @param context       上下文
     * @param clickListener 事件点击监听
     */
    public static void showSurpriseDialog(Context context, View.OnClickListener clickListener) {
        dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.dialog_surprise);
        Button btnGetReward = (Button) dialog.findViewById(R.id.btn_get_reward);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_yellow_close);
        // Dismisses whatever the static slot holds at click time. That is this dialog unless
        // another show method has run since.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnGetReward.setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * 惊喜对话框
     *
     * @param context       上下文
     * @param clickListener 事件点击监听
     * @param message 显示的按钮内容
     */
    public static void showSurpriseDialogWithText(Context context, View.OnClickListener clickListener, String message) {
        dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.dialog_surprise);
        Button btnGetReward = (Button) dialog.findViewById(R.id.btn_get_reward);
        // Same layout and close behaviour as showSurpriseDialog; only the button text is set from
        // message.
        btnGetReward.setText(message);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_yellow_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnGetReward.setOnClickListener(clickListener);
        dialog.show();
    }

    /**
     * 开通VIP服务
     *
     * @param context       上下文
     * @param clickListener 事件点击监听
     */
    public static void showVipPurchaseDialog(Context context, View.OnClickListener clickListener, VipPriceItem item) {
        dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.dialog_vip_purchase);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_yellow_close);
        LinearLayout llOpenVip = (LinearLayout) dialog.findViewById(R.id.ll_open_vip);
        LinearLayout llFreeUse = (LinearLayout) dialog.findViewById(R.id.ll_free_use);
        TextView tvOriginPrize = (TextView) dialog.findViewById(R.id.tv_origin_prize);
        TextView tvDiscountPrize = (TextView) dialog.findViewById(R.id.tv_discount_prize);
        // Appending "" turns the price fields into a String, so setText shows the value and does
        // not take a number as a resource id.
        tvOriginPrize.setText(item.originPrice + "");
        tvDiscountPrize.setText(item.concessionsPrice + "");
        // The close icon goes to the caller's listener instead of closing here. With
        // setCancelable(false), the caller must dismiss the dialog.
        imageViewClose.setOnClickListener(clickListener);
        llOpenVip.setOnClickListener(clickListener);
        llFreeUse.setOnClickListener(clickListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 忘记密码对话框
     *
     * @param context       上下文
     * @param clickListener 事件点击监听
     */
    public static void showForgetPswDialog(Context context, View.OnClickListener clickListener) {
        dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        dialog.setContentView(R.layout.dialog_forget_psw);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_close_no_bg);
        ImageView ivClientPhoneNum = (ImageView) dialog.findViewById(R.id.iv_client_phone_num);
        imageViewClose.setOnClickListener(clickListener);
        ivClientPhoneNum.setOnClickListener(clickListener);
        // Left cancelable by default, so back and outside touches can close it as well as the
        // listener.
        dialog.show();
    }


    public static void showParentPswInputDialog(Context context, View.OnClickListener clickListener, VerificationCodeView.CodeFinishListener codeFinishListener) {
        passwordDialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        passwordDialog.setContentView(R.layout.dialog_parent_psw_input);
        // Opens the soft keyboard with the dialog so the code view takes input at once.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        VerificationCodeView verificationCodeView = (VerificationCodeView) passwordDialog.findViewById(R.id.verification_code_view);
        verificationCodeView.setOnCodeFinishListener(codeFinishListener);

        Button btnFindBackPsw = (Button) passwordDialog.findViewById(R.id.btn_find_back_psw);
        Button btnCancel = (Button) passwordDialog.findViewById(R.id.btn_cancel);

        btnFindBackPsw.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        // Back cannot close it, so the caller must end it with dismissPasswordDialog, from the
        // code listener or the cancel button.
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    public static void showParentPswLogoutDialog(Context context, View.OnClickListener clickListener, VerificationCodeView.CodeFinishListener codeFinishListener) {
        passwordDialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        // Same wiring as showParentPswInputDialog with another layout. That layout must hold the
        // same view ids, or findViewById returns null and setting a listener throws.
        passwordDialog.setContentView(R.layout.dialog_parent_psw_logout);
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        VerificationCodeView verificationCodeView = (VerificationCodeView) passwordDialog.findViewById(R.id.verification_code_view);
        verificationCodeView.setOnCodeFinishListener(codeFinishListener);

        Button btnFindBackPsw = (Button) passwordDialog.findViewById(R.id.btn_find_back_psw);
        Button btnCancel = (Button) passwordDialog.findViewById(R.id.btn_cancel);

        btnFindBackPsw.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    public static void showParentPswOutAppDialog(Context context, View.OnClickListener clickListener, VerificationCodeView.CodeFinishListener codeFinishListener) {
        passwordDialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        // Same wiring again. dialog_parent_psw_out_app must also provide verification_code_view,
        // btn_find_back_psw and btn_cancel.
        passwordDialog.setContentView(R.layout.dialog_parent_psw_out_app);
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        VerificationCodeView verificationCodeView = (VerificationCodeView) passwordDialog.findViewById(R.id.verification_code_view);
        verificationCodeView.setOnCodeFinishListener(codeFinishListener);

        Button btnFindBackPsw = (Button) passwordDialog.findViewById(R.id.btn_find_back_psw);
        Button btnCancel = (Button) passwordDialog.findViewById(R.id.btn_cancel);

        btnFindBackPsw.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    public static void showFirstTimeLoginDialog(Context context) {
        // Unlike the others, this reuses a dialog already in the slot and swaps its content for
        // this layout. Only after dismissDialog has cleared the slot is a new Dialog built.
        if (dialog == null) {

            dialog = new Dialog(context, R.style.Dialog_Translucent_Background);
        }
        dialog.setContentView(R.layout.dialog_first_time_login);
        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_close_dialog);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void dismissPasswordDialog(){
        // A dialog that is held but not showing keeps its reference; only a showing one is
        // dismissed and cleared.
        if(passwordDialog != null && passwordDialog.isShowing()){
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }
    public static void dismissDialog() {
        // Same rule as dismissPasswordDialog, applied to the general dialog slot.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
