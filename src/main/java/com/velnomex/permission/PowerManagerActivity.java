/*
 * Guides the user through turning off the phone's power-saving restrictions for this app, showing
 * only the instruction panel that matches the detected ROM. bindViews wires every panel and both
 * buttons to this activity as the one click listener. onResume re-detects the ROM and sets the
 * title and panel visibility. The next button and the dialog's "not turned off" choice open the
 * power settings, while the OK button and the "turned off" choice finish with result code 500.
 * Back, from the hardware key or the navigation image, always goes through the confirmation
 * dialog.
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

public class PowerManagerActivity extends NavigationLoseActivity implements View.OnClickListener{
    private LinearLayout huaweiLayout1;
    private LinearLayout huaweiLayout2;
    private LinearLayout huaweiLayout3;
    private LinearLayout oppoLayout;
    private LinearLayout vivoLayout;
    private LinearLayout xiaomiLayout;
    private LinearLayout smartisanLayout;

    private Button nextButton;
    private Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_manager_activity);
        // Must follow setContentView, because findViewById searches the layout that call inflated;
        // every listener set here routes taps to onClick.
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume, not onCreate, so the title and panels are recomputed each time the
        // screen returns to the foreground, for example after coming back from the power settings.
        showRomInstructions();
    }

    private void bindViews() {
        huaweiLayout1 = (LinearLayout) findViewById(R.id.power_manager_huawei_layout1);
        huaweiLayout1.setOnClickListener(this);

        huaweiLayout2 = (LinearLayout) findViewById(R.id.power_manager_huawei_layout2);
        huaweiLayout2.setOnClickListener(this);

        huaweiLayout3 = (LinearLayout) findViewById(R.id.power_manager_huawei_layout3);
        huaweiLayout3.setOnClickListener(this);

        oppoLayout = (LinearLayout) findViewById(R.id.power_manager_oppo_layout);

        oppoLayout.setOnClickListener(this);
        vivoLayout = (LinearLayout) findViewById(R.id.power_manager_vivo_layout);
        vivoLayout.setOnClickListener(this);
        xiaomiLayout = (LinearLayout) findViewById(R.id.power_manager_xiaomi_layout);
        xiaomiLayout.setOnClickListener(this);
        smartisanLayout = (LinearLayout) findViewById(R.id.power_manager_smartisan_layout);
        smartisanLayout.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.power_manager_next_btn);
        nextButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.power_manager_ok_btn);
        okButton.setOnClickListener(this);
    }

    private void showRomInstructions() {
        RomType romType = RomUtils.getRomType(this);
        Log.i("OpenWindowActivity", "romType=" + romType.toString());
        // Smartisan gets a "keep resident in background" title; every other ROM, including ones
        // the switch below has no case for, gets "turn off power saving management".
        if(romType == RomType.SMARTISAN_ROM){
            setTitle("开启后台常驻");
        }else {
            setTitle("关闭省电管理");
        }
        // Each case makes exactly one panel visible and hides the rest; a ROM type with no case
        // changes nothing, so the panels keep their layout defaults.
        switch (romType) {
            case MIUI_ROM:
                huaweiLayout1.setVisibility(View.GONE);
                huaweiLayout2.setVisibility(View.GONE);
                huaweiLayout3.setVisibility(View.GONE);

                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.VISIBLE);
                smartisanLayout.setVisibility(View.GONE);

                break;
            case EMUI_ROM:
                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                // The EMUI level picks the Huawei panel by band: 14 or above shows panel 3, 11 to
                // 13 shows panel 2, below 11 shows panel 1. For example, level 12 fails the first
                // test and passes the second.
                if (RomUtils.getEmuiLeval(this) >= 14) {
                    huaweiLayout1.setVisibility(View.GONE);
                    huaweiLayout2.setVisibility(View.GONE);
                    huaweiLayout3.setVisibility(View.VISIBLE);
                } else if (RomUtils.getEmuiLeval(this) >= 11) {
                    huaweiLayout1.setVisibility(View.GONE);
                    huaweiLayout2.setVisibility(View.VISIBLE);
                    huaweiLayout3.setVisibility(View.GONE);
                } else {
                    huaweiLayout1.setVisibility(View.VISIBLE);
                    huaweiLayout2.setVisibility(View.GONE);
                    huaweiLayout3.setVisibility(View.GONE);
                }
                break;
            case COLOROS_ROM:
                huaweiLayout1.setVisibility(View.GONE);
                huaweiLayout2.setVisibility(View.GONE);
                huaweiLayout3.setVisibility(View.GONE);

                oppoLayout.setVisibility(View.VISIBLE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                break;
            case FUNTOUCHOS_ROM:
                huaweiLayout1.setVisibility(View.GONE);
                huaweiLayout2.setVisibility(View.GONE);
                huaweiLayout3.setVisibility(View.GONE);

                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.VISIBLE);
                xiaomiLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.GONE);
                break;
            case SMARTISAN_ROM:
                huaweiLayout1.setVisibility(View.GONE);
                huaweiLayout2.setVisibility(View.GONE);
                huaweiLayout3.setVisibility(View.GONE);

                oppoLayout.setVisibility(View.GONE);
                vivoLayout.setVisibility(View.GONE);
                xiaomiLayout.setVisibility(View.GONE);
                smartisanLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onBackImageClick(){
        showConfirmDialog();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons act; taps on the instruction panels also arrive here but match no
        // case.
        switch (v.getId()) {
            case R.id.power_manager_next_btn:
                SettingsJumpUtil.openPowerSettings(this);
                break;
            case R.id.power_manager_ok_btn:
                // Uses the same result code 500 as the dialog's "already turned off" choice, so
                // the caller sees one outcome either way.
                finishWithResult(500);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //捕捉返回键
        boolean result = false;
        switch (keyCode) {
            // Returning true consumes back, so the default handling does not finish the activity
            // and the user must answer the dialog; other keys keep their default behaviour.
            case KeyEvent.KEYCODE_BACK: {
                showConfirmDialog();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    private void showConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("关闭省电模式")
                .setMessage("是否已关闭省电模式？");
        // The negative button, labelled "turned off", finishes the screen; the positive one, "not
        // turned off", keeps it open and sends the user to the power settings. Both dismiss the
        // dialog first.
        builder.setNegativeButton("已关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult(500);
            }
        });
        builder.setPositiveButton("未关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SettingsJumpUtil.openPowerSettings(PowerManagerActivity.this);
            }
        });

	    builder.create().show();
    }
}
