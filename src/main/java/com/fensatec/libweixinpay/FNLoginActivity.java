/*
 * Shows the login chooser, with only the options listed in the FN_LOGIN_METHOD manifest meta-data,
 * and sizes its panel to fit them. Each login handler first requires the privacy checkbox to be
 * ticked, then disables the buttons and hands off to FNLogin. A new FNLoginCallback receives the
 * result and either closes this screen or re-enables the buttons. Static fields (instance and the
 * three button views) let FNLoginCallback and FNPayProvider reach the open screen without a
 * reference to it. The buttons are disabled while a login is pending and re-enabled on resume, on
 * back press, or on a failed result.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.fensatec.FNContext;
import com.fensatec.FNQqGroup;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class FNLoginActivity extends Activity {

    private static String Tag = FNLoginActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in finish, so it is null whenever no login screen is open;
     * hide() and the static checkPrivacy() depend on that.
     */
    static FNLoginActivity instance = null;
    private CheckBox checkbox;

    /**
     * Static so enableBtn() and disableBtn() can be called without an instance. They point at the
     * last created screen's views until the next onCreate, or until that screen is destroyed.
     */
    private static ImageView guestBtn;
    private static ImageView telBtn;
    private static ImageView weixinBtn;

    /**
     * Null checks are needed because this runs from FNLoginCallback even when no screen exists, or
     * after onDestroy has cleared the views.
     */
    public static void enableBtn() {
        Log.d(Tag, "enableBtn");
        if (guestBtn != null) {
            guestBtn.setClickable(true);
        }

        if (telBtn != null) {
            telBtn.setClickable(true);
        }

        if (weixinBtn != null) {
            weixinBtn.setClickable(true);
        }
    }

    /**
     * Runs before a login starts so a second tap cannot start another login while one is pending;
     * enableBtn undoes it.
     */
    private static void disableBtn() {
        Log.d(Tag, "disableBtn");
        if (guestBtn != null) {
            guestBtn.setClickable(false);
        }

        if (telBtn != null) {
            telBtn.setClickable(false);
        }

        if (weixinBtn != null) {
            weixinBtn.setClickable(false);
        }
    }

    /**
     * May return null; every caller must check.
     */
    public static FNLoginActivity getInstance() {
        if (instance == null) {
            Log.d(Tag, "instance is null");
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at runtime through ResourceUtil rather than through
        // generated R constants.
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_login"));
        instance = this;

        // Only touches the option containers and layout sizes, so it does not depend on the button
        // fields assigned below.
        buildLoginMethods();

        ImageView addgroupBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_add_group"));
        addgroupBtn.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(GameConf.qqGroupUrl)) {
            addgroupBtn.setVisibility(View.INVISIBLE);
        }

        checkbox = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "checkBox"));
        // The clickable targets are the "_mask" views; every onCreate reassigns the static fields
        // to the newest screen.
        guestBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "guest_login_mask"));
        telBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_mask"));
        weixinBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id","wx_login_mask"));

        // Pre-ticks the box when privacy has already been accepted; otherwise it keeps the
        // layout's state.
        if (FNContext.isReadPrivacy)
            checkbox.setChecked(true);
    }

    /**
     * Each token in the meta-data must match "WX", "QQ", "TEL" or "GUEST" exactly, is
     * case-sensitive, and is counted at most once; other tokens are ignored. Each shown option
     * takes 80 dp. For example, "WX|TEL|GUEST" gives 240, which is below 306, so the dialog keeps
     * its width and the row is offset (306 - 240) / 2 = 33 dp from the start.
     */
    private void buildLoginMethods() {
        Log.d(Tag, "buildLoginMethods");

        String methodsStr = FNUtils.getApplicationMetaData("FN_LOGIN_METHOD");
        if (TextUtils.isEmpty(methodsStr))
            methodsStr = "WX|TEL|GUEST";

        Log.d(Tag, "methodsStr:" + methodsStr);

        // TextUtils.split takes a regular expression, so the pipe must be escaped.
        String[] loginMethods = TextUtils.split(methodsStr, "\\|");
        Log.d(Tag, TextUtils.join(",", loginMethods));

        List<String> list = Arrays.asList(loginMethods);
        int methodsCounts = 0;
        ConstraintLayout wx = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wechat"));
        if (list.contains("WX")) {
            Log.d(Tag, "buildLoginMethods contains wx");
            ++methodsCounts;
            wx.setVisibility(View.VISIBLE);
        }
        else {
            wx.setVisibility(View.GONE);
        }

        ConstraintLayout qq = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "qq"));
        if (list.contains("QQ")) {
            Log.d(Tag, "buildLoginMethods contains qq");
            ++methodsCounts;
            qq.setVisibility(View.VISIBLE);
        }
        else {
            qq.setVisibility(View.GONE);
        }

        ConstraintLayout tel = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel"));
        if (list.contains("TEL")) {
            Log.d(Tag, "buildLoginMethods contains tel");
            ++methodsCounts;
            tel.setVisibility(View.VISIBLE);
        }
        else {
            tel.setVisibility(View.GONE);
        }

        ConstraintLayout guest = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "guest"));
        if (list.contains("GUEST")) {
            Log.d(Tag, "buildLoginMethods contains guest");
            ++methodsCounts;
            guest.setVisibility(View.VISIBLE);
        }
        else {
            guest.setVisibility(View.GONE);
        }

        // With no recognised token, every option stays hidden and no resizing is done.
        if (methodsCounts <= 0)  {
            Log.d(Tag, "buildLoginMethods zero");
            return;
        }

        /*
        计算h登陆面板的位置
         */
        int lineId = ResourceUtil.getResourcesIdByName(this, "id", "login_split_line");
        int constraintLayoutId = ResourceUtil.getResourcesIdByName(this, "id", "fn_login_container");
        ConstraintLayout constraintLayout = this.findViewById(constraintLayoutId);
        // Density converts the dp figures below to pixels.
        float factor = FNContext.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        float loginContainerWidth = methodsCounts * 80;
        float dialogWidth = 306, halfWidth = 0;

        // The dialog is widened only when the options overflow 306 dp. For example, all four
        // options give 320, so the dialog becomes 340 and halfWidth is 10.
        if (loginContainerWidth > dialogWidth) {
            dialogWidth = loginContainerWidth + 20;
            ViewGroup.LayoutParams dlp = constraintLayout.getLayoutParams();
            dlp.width = (int) (dialogWidth * factor);
            constraintLayout.setLayoutParams(dlp);
        }
        Log.d(Tag, "methodsCounts:" + methodsCounts + ",loginContainerWidth:" + loginContainerWidth + ",dialogWidth:" + dialogWidth);
        halfWidth = (dialogWidth - loginContainerWidth) / 2;

        int linerLayoutId = ResourceUtil.getResourcesIdByName(this, "id", "login_types");
        LinearLayout linerLayout=findViewById(linerLayoutId);
        ViewGroup.LayoutParams lp = linerLayout.getLayoutParams();
        lp.width = (int) (loginContainerWidth * factor);
        linerLayout.setLayoutParams(lp);

        // Cloning keeps the layout's existing constraints, so only the two connections below
        // change.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // Places the option row 18 dp below the split line, with its start margin centring it in
        // the dialog.
        constraintSet.connect(linerLayoutId, ConstraintSet.TOP, lineId, ConstraintSet.BOTTOM, (int)(18 * factor));
        constraintSet.connect(linerLayoutId, ConstraintSet.START, constraintLayoutId, ConstraintSet.START, (int)(halfWidth * factor));
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Passes the FN_PRIVACY_URL meta-data value to FNLogin.
     */
    public void onPrivacyClick(View view) {
        FNLogin.openPrivadyUrl(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"));
    }

    public void onPrivacyChecked(View view) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    public void onJoinQQGroup(View view) {
        FNQqGroup.joinQqGroup();
    }

    /**
     * Has the public, single View parameter signature that Android requires for a handler named in
     * a layout onClick attribute, as do the other on* handlers.
     */
    public void onWxLogin(View view) {
        Log.d(Tag, "qq login clicked");
        onLogin(view, FNLogin.WxLogin, new FNLoginCallback());
    }

    public void onQqLogin(View view) {
        Log.d(Tag, "qq login clicked");
        onLogin(view, FNLogin.QqLogin, new FNLoginCallback());
    }

    /**
     * Unlike the other options, this one closes the chooser before opening the phone dialog;
     * finish also clears instance.
     */
    public void onTelLogin(View view) {
        Log.d(Tag, "tel login clicked");

        if (!checkPrivacy(view))
            return;

        disableBtn();
        finish();

        FNLogin.showTelLoginDailog();
    }

    public void onGuestLogin(View view) {
        Log.d(Tag, "guest login clicked");
        onLogin(view, FNLogin.GustLogin, new FNLoginCallback());
    }

    /**
     * The privacy check must pass before the buttons are disabled; otherwise they would stay
     * unclickable with no login running.
     */
    private void onLogin(View view, int loginType, FNLoginHandler handler) {
        if (!checkPrivacy(view))
            return;

        disableBtn();
        FNLogin.Login(loginType, new FNLoginCallback());
    }

    private boolean checkPrivacy(View view) {
        if (!checkbox.isChecked()) {
            // Shows the fn_privacy_msg string resource and leaves the buttons enabled.
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fn_privacy_msg")));
            return  false;
        }

        return true;
    }

    /**
     * Does nothing when no login screen is open.
     */
    public static void hide()
    {
        if (instance != null)
        {
            instance.finish();
        }
    }

    /**
     * instance is cleared before super.finish so that hide() and checkPrivacy() never reach a
     * closing screen; overridePendingTransition(0, 0) removes the exit animation.
     */
    public void finish()
    {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static views only if they belong to this activity, so a newer screen that was
        // created before this one was destroyed keeps its references.
        if (guestBtn != null && guestBtn.getContext() == this) {
            guestBtn = telBtn = weixinBtn = null;
        }
    }

    public void onResume()
    {
        super.onResume();
        Log.d(Tag, "onResume");
        // Re-enables the buttons whenever the screen returns to the foreground, for example after
        // a login flow that opened another activity.
        enableBtn();
    }

    /**
     * super is not called, so Back does not close the screen; it only re-enables the buttons.
     */
    public void onBackPressed() {
        enableBtn();
        Log.d(Tag, "onBackPressed");
    }

    private void privacyCheck() {
        // Looks the checkbox up again instead of using the field.
        CheckBox checkbox = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "checkBox"));
        if (!checkbox.isChecked())
            checkbox.setChecked(true);
    }

    /**
     * Called from FNPayProvider.onAccountRequestFinished; it ticks the box on the open screen once
     * privacy has been read, and any exception is ignored.
     */
    public static void checkPrivacy() {
        if (FNContext.isReadPrivacy) {
            try {
                FNLoginActivity ctx = getInstance();
                if (ctx != null) {
                    ctx.privacyCheck();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Tag, "onActivityResult:" + requestCode + ",resultCode:" + resultCode);

        Log.d(Tag, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Forwards the result to FNLogin before the default handling.
        FNLogin.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
