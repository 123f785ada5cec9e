/*
 * Guides the user through turning off the system lock screen. It shows the instruction block that
 * matches the device's ROM, opens a settings page through SettingsJumpUtil, and finishes by
 * passing 400 to finishWithResult. The ROM check runs in onResume rather than onCreate, so it runs
 * again each time the user returns from settings. The title-bar back image and the hardware back
 * key both open the same confirm dialog instead of closing the screen, so leaving always asks
 * whether the lock screen was turned off.
 */
package com.velnomex.permission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.permission.rom.RomType;
import com.android.permission.rom.RomUtils;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;
import com.velnomex.util.SettingsJumpUtil;

public class CloseSysLockActivity extends NavigationLoseActivity implements View.OnClickListener {

    /**
     * There is one instruction block per handled ROM type. showRomInstructions makes exactly one
     * of them visible when the ROM type matches a case.
     */
    private LinearLayout huaweiLayout;
    private LinearLayout oppoLayout;
    private LinearLayout vivoLayout;
    private LinearLayout xiaomiLayout;
    /**
     * Both buttons route to this class's onClick, which tells them apart by view id. nextButton
     * jumps to settings and okButton finishes.
     */
    private Button nextButton;
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("关闭系统锁屏");
        setContentView(R.layout.close_system_lock_activity);
        // Must follow setContentView, because findViewById only searches the layout that call
        // inflated.
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRomInstructions();
    }

    /**
     * Binds the four ROM blocks and both buttons.
     */
    private void bindViews(){
        huaweiLayout = findViewById(R.id.close_system_lock_huawei_layout);
        oppoLayout = findViewById(R.id.close_system_lock_oppo_layout);
        vivoLayout = findViewById(R.id.close_system_lock_vivo_layout);
        xiaomiLayout = findViewById(R.id.close_system_lock_xiaomi_layout);

        nextButton = findViewById(R.id.close_system_lock_next_btn);
        nextButton.setOnClickListener(this);
        okButton = findViewById(R.id.close_system_lock_ok_btn);
        okButton.setOnClickListener(this);
    }

    private void showRomInstructions() {
        // Only four ROM types have a case here. Any other value matches nothing, so every block
        // keeps whatever visibility it had before this call.
        RomType romType = RomUtils.getRomType(this);
        Log.i("CloseSysLockActivity", "romType=" + romType.toString());
        switch(romType) {
            // Each case writes all four blocks explicitly, so the outcome does not depend on the
            // blocks' earlier state.
            case MIUI_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.VISIBLE);
                break;
            case EMUI_ROM:
                huaweiLayout.setVisibility(View.VISIBLE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                break;
            case COLOROS_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.VISIBLE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                break;
            case FUNTOUCHOS_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.VISIBLE);
                xiaomiLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onBackImageClick() {
        showConfirmDialog();
    }

    /**
     * Builds the dialog shown on any attempt to leave. The negative button carries the "already
     * closed" answer and finishes with 400. The positive "not closed" answer only dismisses the
     * dialog and leaves the user on this screen.
     */
    private void showConfirmDialog(){
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle("关闭系统锁屏")
                .setMessage("是否已关闭系统锁屏？")
                .setNegativeButton("已关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finishWithResult(400);
                    }
                }).setPositiveButton("未关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                .create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_system_lock_next_btn:
                // The activity stays open after the jump, so coming back runs onResume and
                // re-applies the instructions.
                SettingsJumpUtil.closeSystemLock(this);
                break;
            case R.id.close_system_lock_ok_btn:
                // Uses the same 400 as the dialog's "already closed" answer, so both ways out
                // report the same result.
                finishWithResult(400);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so the back key counts as consumed once the dialog is up. Because the
        // key is not passed to super.onKeyDown, the default back handling is skipped.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showConfirmDialog();
                break;
            default:
                // Every key other than back goes to the parent, so those keys keep their default
                // behaviour.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
