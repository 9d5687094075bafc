/*
 * Configures a bottom-dialog login page on the shared PhoneNumberAuthHelper. configAuthPage clears
 * earlier custom configs, picks an orientation, and sizes the dialog to half the screen height. It
 * then adds a body view for switching to other login ways and a layout with a close button, and
 * applies the UI config. Every vertical offset derives from one unit, baseLineY, so a new dialog
 * height moves all elements in proportion. Clicking the switch view calls the constructor's
 * OauthCallback, which is not null-checked.
 */
package com.norrovex.starry_native.oauth.style;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.belrozo.game.core.GameCore;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.norrovex.starry_native.R;
import com.norrovex.starry_native.oauth.OauthEntity;
import com.norrovex.starry_native.oauth.OauthManager;

/**
 * Dialog 样式授权页
 *
 */
public class DialogBottomConfig extends BaseUIConfig {

    OauthManager.OauthCallback oauthCallback;

    public DialogBottomConfig(Activity activity, PhoneNumberAuthHelper authHelper,
                              OauthManager.OauthCallback oauthCallback) {
        super(activity, authHelper);
        this.oauthCallback = oauthCallback;
    }

    @Override
    public void configAuthPage() {

        // Both removals come first, so each call starts from no custom view or layout before
        // adding its own.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // Android 8.0 使用单独的屏幕方向
        int screenOrientation;
        // Only API level 26 gets SCREEN_ORIENTATION_BEHIND, which follows the activity underneath;
        // every other level is held in portrait by the sensor.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        // Runs before mScreenHeightDp is read below, so the height is taken after the screen size
        // update for this orientation.
        updateScreenSize(screenOrientation);

        int height = (int) (mScreenHeightDp * 0.5f);

        // One layout unit in dp. With mScreenHeightDp 800, height is 400 and baseLineY is (400 -
        // 50) / 10 = 35 under integer division. The switch view then sits at 210, the number at
        // 45, the slogan at 105, and the login button at 140 with height 42.
        int baseLineY = (height - 50) / 10;

        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder().setView(initSwitchView(baseLineY * 6)) // 设置自定义控件
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY).setCustomInterface(context -> {
                    // Closes the login page first, then logs at error level and reports a result
                    // whose otherWays flag is true to oauthCallback.
                    mAuthHelper.quitLoginPage();

                    OauthEntity oauthEntity = new OauthEntity();
                    oauthEntity.msg = "用户主动切换其它登录方式";
                    oauthEntity.otherWays = true;

                    GameCore.LOGGER.error("阿里一键登录失败回调 : " + "用户主动切换其它登录方式");
                    oauthCallback.onResult(oauthEntity);

                }).build());


        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_ali_login_view, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The close button quits the login page and also finishes the host
                        // activity passed to the constructor.
                        findViewById(R.id.btn_close).setOnClickListener(v -> {
                            mAuthHelper.quitLoginPage();
                            mActivity.finish();
                        });
                    }
                }).build());

        // 设置授权界面UI
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《小小组件隐私协议》", "https://privacy.example/html/privacyPolicy.html" +
                        "?v=" + System.currentTimeMillis())
                .setAppPrivacyColor(Color.parseColor("#313150"), Color.parseColor("#896CFF")).setWebViewStatusBarColor(0x00000000)
                // 导航栏返回按钮是否隐藏
                .setNavHidden(true)
                // 切换方式是否隐藏
                .setSwitchAccHidden(true).setPrivacyState(false) // 复选框默认状态
                .setCheckboxHidden(false) // 隐私栏checkbox不隐藏
                .setCheckedImgPath("ic_checked").setUncheckedImgPath("ic_unchecked").setSwitchAccText("其他登录>").setSwitchAccTextColor(Color.parseColor("#896CFF")).setSwitchAccTextSizeDp(15)
                //Logo
                .setLogoImgPath("oauth_logo").setLogoOffsetY(0).setLogoWidth(42).setLogoHeight(42)
                //电话号码
                .setNumFieldOffsetY(baseLineY + 10).setNumberSizeDp(17).setNumberColor(Color.parseColor("#323232"))
                //电话号码下方标语
                .setSloganText("欢迎登录小小组件").setSloganOffsetY(baseLineY * 3)
                .setSloganTextColor(Color.parseColor("#313150"))
                .setSloganTextSizeDp(11)
                //登录按钮
                .setLogBtnOffsetY(baseLineY * 4)
                .setLogBtnHeight((int) (baseLineY * 1.2)).setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(16).setLogBtnBackgroundPath("login_btn_bg")                //页面背景
                .setPageBackgroundPath("dialog_page_background")
                .setAuthPageActIn("in_activity", "out_activity").setAuthPageActOut(
                        "in_activity", "out_activity").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                //底部弹窗模式
                .setDialogHeight(height).setDialogBottom(true)
                .setScreenOrientation(screenOrientation).create());
    }
}
