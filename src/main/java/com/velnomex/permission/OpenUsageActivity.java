/*
 * Guides the user through granting the app access to usage data. It shows the instruction block
 * for the detected ROM type, which covers six ROM types. It jumps to the settings page through
 * SettingsJumpUtil.openUsageStats and finishes by passing 600 to finishWithResult. The ROM check
 * lives in onResume, so returning from settings re-applies the instructions. The back key and the
 * title-bar back image both lead to a confirm dialog. Its "not enabled" answer sends the user to
 * the same settings page as the next button.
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

public class OpenUsageActivity extends NavigationLoseActivity implements View.OnClickListener {

    /**
     * There are six ROM instruction blocks. Only the one matching the detected ROM type is made
     * visible.
     */
    private LinearLayout huaweiLayout;
    private LinearLayout oppoLayout;
    private LinearLayout vivoLayout;
    private LinearLayout xiaomiLayout;
    private LinearLayout samsungLayout;
    private LinearLayout flymeLayout;
    private Button nextButton;
    /**
     * Both buttons share this class's onClick, which switches on the view id.
     */
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("查看应用使用情况");
        setContentView(R.layout.open_usage_activity);
        // Called after setContentView, since the views must exist before findViewById can return
        // them.
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRomInstructions();
    }

    /**
     * Binds the six ROM blocks and both buttons.
     */
    private void bindViews(){
        huaweiLayout = findViewById(R.id.open_usage_huawei_layout);
        oppoLayout = findViewById(R.id.open_usage_oppo_layout);
        vivoLayout = findViewById(R.id.open_usage_vivo_layout);
        xiaomiLayout = findViewById(R.id.open_usage_xiaomi_layout);
        samsungLayout = findViewById(R.id.open_usage_samsung_layout);
        flymeLayout = findViewById(R.id.open_usage_flyme_layout);

        nextButton = findViewById(R.id.open_usage_next_btn);
        nextButton.setOnClickListener(this);
        okButton = findViewById(R.id.open_usage_ok_btn);
        okButton.setOnClickListener(this);
    }

    private void showRomInstructions() {

        // RomUtils supplies the ROM type, and the log line records which branch will be taken.
        RomType romType = RomUtils.getRomType(this);
        Log.i("OpenUsageActivity", "romType=" + romType.toString());
        // Only six ROM types have a case. Any other type leaves all six blocks untouched, so they
        // keep their previous visibility.
        switch(romType) {
            // Every branch writes all six blocks, so exactly one is visible afterwards regardless
            // of the previous state.
            case MIUI_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.VISIBLE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case EMUI_ROM:
                huaweiLayout.setVisibility(View.VISIBLE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case COLOROS_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.VISIBLE);
                vivoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case FUNTOUCHOS_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.VISIBLE);
                xiaomiLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case SAMSUNG_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.VISIBLE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case FLYME_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onBackImageClick() {
        showConfirmDialog();
    }

    /**
     * The exit dialog's negative "already enabled" answer finishes with 600. The positive "not
     * enabled" answer dismisses and opens the usage settings page, which keeps the user in this
     * flow.
     */
    private void showConfirmDialog(){
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle("查看应用使用情况")
                .setMessage("是否已开启有权查看应用使用情况？")
                .setNegativeButton("已开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finishWithResult(600);
                    }
                }).setPositiveButton("未开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // The outer activity is passed explicitly, because this is inside
                                // an anonymous listener.
                                SettingsJumpUtil.openUsageStats(OpenUsageActivity.this);
                            }
                        })
                .create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.open_usage_next_btn:
                // Opens the same page as the dialog's "not enabled" branch. The activity stays
                // alive, so onResume runs again on return.
                SettingsJumpUtil.openUsageStats(this);
                break;
            case R.id.open_usage_ok_btn:
                // Uses the same 600 as the dialog's "already enabled" branch, so both exits give
                // the caller one result.
                finishWithResult(600);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true so the back key is reported as consumed after the dialog appears.
        // Skipping super.onKeyDown for back means the default back handling does not run.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showConfirmDialog();
                break;
            default:
                // Any other key falls through to the parent and uses its result.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
