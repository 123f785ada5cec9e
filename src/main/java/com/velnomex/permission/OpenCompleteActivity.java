/*
 * Guides the user through enabling auto-start for the app. The screen shows the instruction block
 * for the detected ROM type, which covers seven ROM types. It opens the auto-start page through
 * PermissionPageUtil and finishes by passing 200 to finishWithResult. Instructions are chosen in
 * onResume, so they are applied again whenever the user returns from the settings page. Every jump
 * to settings first calls setAllowBack(true), both from the next button and from the dialog's "not
 * enabled" answer. Back presses from the key or the title-bar image always open the confirm dialog
 * instead of closing directly.
 */
package com.velnomex.permission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.permission.PermissionPageUtil;
import com.android.permission.rom.RomType;
import com.android.permission.rom.RomUtils;
import com.velnomex.base.NavigationLoseActivity;
import com.velnomex.shushanbao.R;
import com.velnomex.ui.CustomDialog;

public class OpenCompleteActivity extends NavigationLoseActivity implements View.OnClickListener {

    /**
     * There are seven ROM instruction blocks. showRomInstructions leaves exactly one visible when
     * the ROM type has a matching case.
     */
    private LinearLayout huaweiLayout;
    private LinearLayout oppoLayout;
    private LinearLayout vivoLayout;
    private LinearLayout xiaomiLayout;
    private LinearLayout samsungLayout;
    private LinearLayout smartisanLayout;
    private LinearLayout flymeLayout;
    private Button nextButton;
    /**
     * Both buttons are handled by this class's onClick and distinguished by view id.
     */
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("开启自启动");
        setContentView(R.layout.open_complete_activity);
        // Runs after setContentView, because the lookups need the inflated layout.
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRomInstructions();
    }

    /**
     * Binds the seven ROM blocks and both buttons.
     */
    private void bindViews(){
        huaweiLayout = findViewById(R.id.open_complete_huawei_layout);
        oppoLayout = findViewById(R.id.open_complete_oppo_layout);
        vivoLayout = findViewById(R.id.open_complete_vivo_layout);
        xiaomiLayout = findViewById(R.id.open_complete_xiaomi_layout);
        samsungLayout = findViewById(R.id.open_complete_samsung_layout);
        smartisanLayout = findViewById(R.id.open_complete_smartisan_layout);
        flymeLayout = findViewById(R.id.open_complete_flyme_layout);


        nextButton = findViewById(R.id.open_complete_next_btn);
        nextButton.setOnClickListener(this);
        okButton = findViewById(R.id.open_complete_ok_btn);
        okButton.setOnClickListener(this);
    }

    private void showRomInstructions() {
        // RomUtils decides the ROM type. The tag and value are logged so the chosen branch can be
        // traced.
        RomType romType = RomUtils.getRomType(this);
        Log.i("OpenCompleteActivity", "romType=" + romType.toString());
        // Seven ROM types are handled. A value outside these cases changes no block, so each keeps
        // its previous visibility.
        switch(romType) {
            // Each branch sets all seven blocks, hiding six and showing one. A case that left out
            // a block would keep that block's earlier state.
            case MIUI_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.VISIBLE);
                smartisanLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case EMUI_ROM:
                huaweiLayout.setVisibility(View.VISIBLE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case COLOROS_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.VISIBLE);
                samsungLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case FUNTOUCHOS_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.VISIBLE);
                xiaomiLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case SAMSUNG_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.VISIBLE);
                smartisanLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case SMARTISAN_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.VISIBLE);
                flymeLayout.setVisibility(View.GONE);
                break;
            case FLYME_ROM:
                huaweiLayout.setVisibility(View.GONE);
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                samsungLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                flymeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onBackImageClick() {
        showConfirmDialog();
    }

    /**
     * Confirms on exit. The negative "already enabled" answer finishes with 200. The positive "not
     * enabled" answer dismisses the dialog and sends the user to the auto-start page instead of
     * staying here.
     */
    private void showConfirmDialog(){
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle("开启自启动权限")
                .setMessage("是否已开启自启动权限？")
                .setNegativeButton("已开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finishWithResult(200);
                    }
                }).setPositiveButton("未开启",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Called before the jump, matching the order used by the next
                                // button in onClick.
                                setAllowBack(true);
                                // The outer instance is named explicitly because this code runs
                                // inside an anonymous listener, where plain this would be the
                                // listener.
                                PermissionPageUtil.openAutoStart(OpenCompleteActivity.this);
                            }
                        })
                .create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.open_complete_next_btn:
                // This is the same two-step sequence as the dialog's "not enabled" branch:
                // setAllowBack(true), then openAutoStart.
                setAllowBack(true);
                PermissionPageUtil.openAutoStart(OpenCompleteActivity.this);
                break;
            case R.id.open_complete_ok_btn:
                // Uses the same 200 as the dialog's "already enabled" branch, so both exits report
                // identically.
                finishWithResult(200);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after showing the dialog marks the back key as handled. The parent never
        // sees it, so its default back handling does not run.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showConfirmDialog();
                break;
            default:
                // Non-back keys get the parent's handling and its return value.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
