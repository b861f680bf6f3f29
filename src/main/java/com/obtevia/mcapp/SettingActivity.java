/*
 * Drives the settings screen for login, auto-login, push, permissions, SNS link and app version.
 * onCreate reads the stored login status and preference flags, wires click listeners, then calls
 * the update* helpers, which each show one view of an on/off pair. Push and logout listeners call
 * AccountApi and, in the callbacks, save the outcome, refresh those views and drive the static
 * MainActivity.mainActivity. Permission listeners open system settings pages and hand results back
 * to the caller through setResult with an int extra under RESULT_KIND. The fields autoLoginEnabled
 * and autoLoginToggled are shared by onCreate, both logout callbacks and updateAutoLoginState.
 */
package com.obtevia.mcapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtevia.mcapp.Api.AccountApi;
import com.obtevia.mcapp.Api.AgreePushResponse;
import com.obtevia.mcapp.Api.ApiCallback;
import com.obtevia.mcapp.Api.LogoutResponse;
import com.obtevia.mcapp.common.Global;
import com.obtevia.mcapp.ui.MainActivity;
import com.obtevia.mcapp.ui.factory.MpushFactory;
import com.obtevia.mcapp.ui.factory.PreferFactory;

import push.lib.PushManager;

/**
 * Shown as a plain Activity; every state change comes from a click listener, an API callback or
 * onActivityResult.
 */
public class SettingActivity extends Activity
{
    public static final int RESULT_CODE_NONE = -1;
    /**
     * Value placed under RESULT_KIND when the user confirms turning permissions off, before this
     * screen finishes.
     */
    public static final int REQ_CODE_FINISH = 9999;
    public static final int RESULT_CODE_GO_LOGOUT = 1020;
    /**
     * Value placed under RESULT_KIND after the overlay-permission settings page returns with
     * request code 120.
     */
    public static final int RESULT_CODE_OVERLAY = 1030;
    /**
     * Key of the int extra in the result Intent that tells the caller which action closed this
     * screen.
     */
    public static final String RESULT_KIND = "kind";

    /**
     * Set to this in onCreate; snsClickListener uses it as the Intent context, so it is non-null
     * by the time any listener can fire.
     */
    private SettingActivity activity;

    /**
     * Both push buttons share pushClickListener; they are disabled while an agreePush request is
     * pending and re-enabled only from the result dialog's confirm button.
     */
    private Button pushOnButton;
    private Button pushOffButton;

    private Button permissionsOnButton;

    private Button autoLoginOnButton;
    private Button autoLoginOffButton;
    private Button updateButton;

    /**
     * True when the stored loginYn is 1; both logout callbacks set it to false.
     * updateAutoLoginState shows the "on" view only when this and its argument are both true.
     */
    private boolean autoLoginEnabled = false;
    /**
     * Starts as iAutoLogin == 1. The auto-login listener flips it after each successful logout and
     * reads it first to decide whether to close the screen; the logout listener forces it to
     * false.
     */
    private boolean autoLoginToggled = false;

    private boolean snsEnabled = false;

    /**
     * Asks MainActivity to load the account settings page on the configured domain, then brings
     * MainActivity to the front; requires MainActivity.mainActivity to be non-null.
     */
    View.OnClickListener snsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String url = Global.INSTANCE.getDOMAIN_URL() + "/mypage/user/setting";
            MainActivity.mainActivity.goUrl(url);

            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // finish() comes first so that the transition set by closeWithAnimation applies to
            // this exit.
            finish();
            closeWithAnimation();
        }
    };

    /**
     * One listener serves both push buttons: it does not look at which button was pressed but
     * flips the stored SetPushOn value.
     */
    View.OnClickListener pushClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // If system notifications for this channel are off, no server call is made; the user
            // is offered the system notification settings page instead.
            boolean notificationsEnabled = new MpushFactory().areNotificationsEnabled(SettingActivity.this, "shopnt_push");
            if (!notificationsEnabled)
            {
                AlertDialog builder = new AlertDialog.Builder(SettingActivity.this, R.style.MyCustomDialogStyle)
                        .setTitle(SettingActivity.this.getString(R.string.setting_push))
                        .setMessage(SettingActivity.this.getString(R.string.os_push_set_alert))
                        .setPositiveButton(SettingActivity.this.getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(SettingActivity.this.getString(R.string.setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens this app's notification settings, passing the package both
                                // under the "app_package"/"app_uid" extras and the
                                // "android.provider.extra.APP_PACKAGE" key so the page can find
                                // the app on older and newer platform versions.
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false)
                        .create();
                // The dialog's message view exists only after show(), so the text size is set
                // afterwards.
                builder.show();
                TextView textView = (TextView) builder.findViewById(android.R.id.message);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            else
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                final SharedPreferences prefs = getSharedPreferences("Shoppingnt_Prefs", MODE_PRIVATE);
                // May be null if no token was ever stored; it is passed to agreePush as is.
                final String gcmToken = prefs.getString("GCMToken", null);
                // Stored push choice, false when the key is absent.
                final boolean isPushOn = prefs.getBoolean("SetPushOn", false);

                pushOnButton.setEnabled(false);
                pushOffButton.setEnabled(false);

                // Shows the new state before the server replies; the failure branch restores the
                // old state. updatePushState still shows "off" while system notifications are
                // disabled.
                updatePushState(!isPushOn);

                // Requests the opposite of the stored value, e.g. stored true sends false; the
                // preference is rewritten only when the response status is 200.
                AccountApi.agreePush(gcmToken, !isPushOn, new ApiCallback() {
                    @Override
                    public void callback(Object data) {
                        AgreePushResponse resp = (AgreePushResponse) data;
                        Spanned msg;
                        if (resp.status == 200)
                        {
                            // Headline picks the "off" text when push was on (the user is turning
                            // it off) and fills in today's date in the given pattern and the app
                            // name, followed by a second line from setting_push_ok.
                            msg = Html.fromHtml("<b>" + getString(isPushOn ? R.string.setting_push_off_ok : R.string.setting_push_on_ok, new MpushFactory().dateToNow("yyyy년 MM월 dd일"), getString(R.string.app_name)) + "</b><br><br>" + getString(R.string.setting_push_ok));
                            // 성공
                            SharedPreferences prefs = getSharedPreferences("Shoppingnt_Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("SetPushOn", !isPushOn);
                            // commit() writes synchronously, so the new value is stored before the
                            // dialog is shown.
                            prefsEditor.commit();

                            // Push was on and is now off, so the device is unregistered from the
                            // push service; the call is posted to a Handler to run in a later
                            // message-queue pass.
                            if (isPushOn)
                            {
                                Handler mHandler = new Handler();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PushManager.getInstance().unregisterPushService(getApplicationContext());
                                    }
                                });
                            }
                            else
                            {
                                // Registers with the customer number and name only when a login
                                // status exists and its custNo is non-empty; otherwise the device
                                // is registered without a user.
                                if (new PreferFactory(SettingActivity.this).getLoginStatus() != null && new PreferFactory(SettingActivity.this).getLoginStatus().custNo != null && !new PreferFactory(SettingActivity.this).getLoginStatus().custNo.isEmpty())
                                {
                                    String registerLog = "registerServiceAndUser, " + new PreferFactory(SettingActivity.this).getLoginStatus().custNo;
                                    PushManager.getInstance().registerServiceAndUser(MainActivity.mainActivity, new PreferFactory(SettingActivity.this).getLoginStatus().custNo, new PreferFactory(SettingActivity.this).getLoginStatus().custName);
                                }
                                else
                                {
                                    // 푸시서버 등록
                                    PushManager.getInstance().registerPushService(MainActivity.mainActivity);
                                }
                            }
                        }
                        else
                        {
                            // On any non-200 status the preference is left unchanged and the view
                            // is put back to the stored value.
                            msg = Html.fromHtml(getString(R.string.setting_push_set_fail));
                            updatePushState(isPushOn);
                        }

                        // Not cancelable, so confirm is the only way out of the dialog, and it is
                        // what re-enables the push buttons.
                        AlertDialog builder = new AlertDialog.Builder(SettingActivity.this, R.style.MyCustomDialogStyle)
                                .setTitle(getString(R.string.setting_push))
                                .setMessage(msg)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        pushOnButton.setEnabled(true);
                                        pushOffButton.setEnabled(true);
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        builder.show();
                        TextView textView = (TextView) builder.findViewById(android.R.id.message);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                        // Runs on both the success and failure paths, ending the touch block set
                        // before the request.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
            }
        }
    };

    /**
     * The positive slot holds the no-op cancel button and the negative slot holds confirm. Confirm
     * stores SetPermissionOn as false and returns RESULT_OK with REQ_CODE_FINISH under RESULT_KIND
     * before finishing.
     */
    View.OnClickListener permissionsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AlertDialog builder = new AlertDialog.Builder(v.getContext(), R.style.MyCustomDialogStyle)
                    .setTitle(getString(R.string.alert_permissions_title))
                    .setMessage(getString(R.string.alert_permissions_message))
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }})
                    .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences prefs = getSharedPreferences("Shoppingnt_Prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("SetPermissionOn", false);
                    // Saved synchronously before finish() so the caller sees the new flag when it
                    // gets the result.
                    prefsEditor.commit();

                    Intent intent = new Intent();
                    intent.putExtra(RESULT_KIND, REQ_CODE_FINISH);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            })
                    .setCancelable(false)
                    .create();

            builder.show();

            TextView textView = (TextView) builder.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    };

    /**
     * Both camera buttons open this app's system details page; the id check limits the action to
     * those two buttons.
     */
    View.OnClickListener cameraPermissionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {

            int vId = v.getId();

            if (vId == R.id.btn_setting_permissions_off_camera || vId == R.id.btn_setting_permissions_on_camera)
            {
                // 설정화면으로 이동
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 0);
                // The screen finishes right after launching, so the camera state is read again
                // from the runtime permission check the next time onCreate runs.
                finish();
            }
        }
    };

    /**
     * Both overlay buttons open the overlay-permission page for this package under request code
     * 120, which onActivityResult handles.
     */
    View.OnClickListener overlayPermissionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 설정화면으로 이동
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

            startActivityForResult(intent, 120);
        }
    };

    /**
     * Only request code 120 is handled: whatever resultCode the overlay page returns, this screen
     * reports RESULT_CODE_OVERLAY with RESULT_OK and finishes. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120)
        {
            Intent intent = new Intent();
            intent.putExtra(RESULT_KIND, RESULT_CODE_OVERLAY);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // MainActivity loads the login page, and this screen closes so that page is visible.
            MainActivity.mainActivity.loadLogin();
            finish();
            closeWithAnimation();
        }
    };

    /**
     * Asks for confirmation, then calls AccountApi.logout. Only when the response has logoutYn ==
     * 1 does the callback clear the login status, switch the views to logged-out, log out the web
     * site without auto-login, and reset autoLoginToggled; any other value changes nothing.
     */
    View.OnClickListener logoutClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Fixed false: the views are set to logged-out, the web logout runs without
            // auto-login, and autoLoginToggled is cleared.
            final boolean autoLogin = false;

            AlertDialog builder = new AlertDialog.Builder(SettingActivity.this, R.style.MyCustomDialogStyle)
                    .setTitle("")
                    .setMessage(SettingActivity.this.getString(R.string.setting_logout_confirm))
                    .setPositiveButton(SettingActivity.this.getString(R.string.cancel), null)
                    .setNegativeButton(SettingActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApiCallback apiCallback = new ApiCallback()
                            {
                                @Override
                                public void callback(Object data)
                                {
                                    LogoutResponse resp = (LogoutResponse) data;
                                    if (resp.logoutYn == 1)
                                    {
                                        autoLoginEnabled = false;
                                        new PreferFactory(SettingActivity.this).setLoginStatus(null);

                                        updateLoginState(autoLogin);
                                        updateAutoLoginState(autoLogin);

                                        MainActivity.mainActivity.logoutWebSite(autoLogin);
                                        autoLoginToggled = autoLogin;
                                    }
                                }
                            };

                            AccountApi.logout(apiCallback);
                        }
                    })
                    .setCancelable(false)
                    .create();

            builder.show();
            TextView textView = (TextView) builder.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


        }
    };

    /**
     * Both auto-login buttons show this dialog, and confirm runs a logout through the same API as
     * the logout button. On success, the web site is logged out with true and the screen closes
     * only if autoLoginToggled was false before the flip. For example, false closes the screen and
     * becomes true, while true keeps it open and becomes false.
     */
    View.OnClickListener autoLoginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            AlertDialog builder = new AlertDialog.Builder(v.getContext(), R.style.MyCustomDialogStyle)
                    .setTitle("")
                    .setMessage(getString(R.string.setting_auto_login_msg))
                    .setNegativeButton(MainActivity.mainActivity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ApiCallback apiCallback = new ApiCallback()
                            {
                                @Override
                                public void callback(Object data)
                                {
                                    LogoutResponse resp = (LogoutResponse) data;
                                    if (resp.logoutYn == 1)
                                    {
                                        autoLoginEnabled = false;
                                        new PreferFactory(SettingActivity.this).setLoginStatus(null);

                                        // autoLoginEnabled was just set to false, so both calls
                                        // show the logged-out and auto-login-off views.
                                        updateLoginState(autoLoginEnabled);
                                        updateAutoLoginState(autoLoginEnabled);

                                        MainActivity.mainActivity.logoutWebSite(true);
                                        if (!autoLoginToggled)
                                        {
                                            finish();
                                            closeWithAnimation();
                                        }
                                        autoLoginToggled = !autoLoginToggled;
                                    }
                                }
                            };

                            AccountApi.logout(apiCallback);
                        }
                    })
                    .setPositiveButton(MainActivity.mainActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setCancelable(false)
                    .create();
            builder.show();
            TextView textView = (TextView) builder.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    };

    /**
     * Opens this app's store page through a market: URI built from the package name.
     */
    View.OnClickListener updateClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);

            final String dummy = "go market: " + getPackageName();
        }
    };

    /**
     * Fills in the installed and latest version labels. The update button is hidden only when
     * compareVersion returns 0; any non-zero result shows it.
     */
    private void updateVersionInfo()
    {
        ((TextView) findViewById(R.id.textview_version_current_value)).setText("v" + AccountApi.getCurrentVersion(this));
        ((TextView) findViewById(R.id.textview_version_latest_value)).setText("v" + Global.INSTANCE.getLATEST_APPLICATION_VERSION());

        // When the versions compare equal, the latest label is rewritten with the installed
        // version string.
        if (AccountApi.compareVersion(AccountApi.getCurrentVersion(this), Global.INSTANCE.getLATEST_APPLICATION_VERSION()) == 0)
        {
            // 최신 버전
            ((TextView) findViewById(R.id.textview_version_latest_value)).setText("v" + AccountApi.getCurrentVersion(this));
            ((TextView) findViewById(R.id.textview_version_is_latest)).setText(getString(R.string.setting_version_is_latest));

            findViewById(R.id.btn_update).setVisibility(View.GONE);
        }
        else
        {
            // 최신 버전이 아님
            ((TextView) findViewById(R.id.textview_version_is_latest)).setText(getString(R.string.setting_version_is_not_latest));

            findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called right after finish() or super.onBackPressed() so the exit animation replaces
     * the default one.
     */
    private void closeWithAnimation() {
        overridePendingTransition(R.anim.pop_parent, R.anim.pop_child);
    }

    /**
     * Shows "on" only when autoLoginEnabled and the argument are both true. For example, loginYn 1
     * with iAutoLogin 0 gives true && false, so "off" is shown.
     */
    private void updateAutoLoginState(boolean isAutoLogin)
    {
        if (autoLoginEnabled && isAutoLogin)
        {
            findViewById(R.id.setting_state_auto_login_on).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_auto_login_off).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.setting_state_auto_login_on).setVisibility(View.GONE);
            findViewById(R.id.setting_state_auto_login_off).setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the camera "on" view and hides "off"; false does the reverse.
     */
    private void updateCameraPermissionState(boolean state)
    {

        if (state) {
            findViewById(R.id.setting_state_permissions_off_camera).setVisibility(View.GONE);
            findViewById(R.id.setting_state_permissions_on_camera).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.setting_state_permissions_off_camera).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_permissions_on_camera).setVisibility(View.GONE);
        }
    }
    private void updateSoundllyState(boolean isOn) { }
    /**
     * Also sets the auto-login on/off views and the SNS box, so updateAutoLoginState must run
     * after it for the auto-login views to reflect the auto-login setting.
     */
    private void updateLoginState(boolean isLogin) {
        if (isLogin)
        {
            findViewById(R.id.btn_setting_login).setVisibility(View.GONE);
            findViewById(R.id.btn_setting_logout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_auto_login_on).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_auto_login_off).setVisibility(View.GONE);
            findViewById(R.id.setting_sns_box).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.btn_setting_login).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_setting_logout).setVisibility(View.GONE);
            findViewById(R.id.setting_state_auto_login_on).setVisibility(View.GONE);
            findViewById(R.id.setting_state_auto_login_off).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_sns_box).setVisibility(View.GONE);
        }
    }

    /**
     * Same on/off swap as the camera row, applied to the overlay-permission views.
     */
    private void updateOverlayPermissionState(boolean state) {
        if (state) {
            findViewById(R.id.setting_state_permissions_off_overlay).setVisibility(View.GONE);
            findViewById(R.id.setting_state_permissions_on_overlay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.setting_state_permissions_off_overlay).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_permissions_on_overlay).setVisibility(View.GONE);
        }
    }

    /**
     * Same on/off swap for the general permission row, driven by the stored SetPermissionOn flag.
     */
    private void updatePermissionState(boolean state) {

        if (state) {
            findViewById(R.id.setting_state_permissions_off).setVisibility(View.GONE);
            findViewById(R.id.setting_state_permissions_on).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.setting_state_permissions_off).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_permissions_on).setVisibility(View.GONE);
        }
    }

    /**
     * The system-level channel check overrides the argument. For example, state true with
     * notifications disabled still shows "off"; only when notifications are enabled does state
     * choose the view.
     */
    private void updatePushState(boolean state)
    {
        boolean isPushOn = new MpushFactory().areNotificationsEnabled(this, "shopnt_push");
        if (!isPushOn)
        {
            findViewById(R.id.setting_state_push_off).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_state_push_on).setVisibility(View.GONE);
        }
        else
        {
            if (state)
            {
                findViewById(R.id.setting_state_push_off).setVisibility(View.GONE);
                findViewById(R.id.setting_state_push_on).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.setting_state_push_off).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_state_push_on).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the SNS "on" button when isOn is true, otherwise the "off" button; both open the same
     * page.
     */
    private void updateSnsState(boolean isOn)
    {
        if (isOn)
        {
            findViewById(R.id.btn_setting_sns_off).setVisibility(View.GONE);
            findViewById(R.id.btn_setting_sns_on).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.btn_setting_sns_off).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_setting_sns_on).setVisibility(View.GONE);

        }
    }
    @Override
    public void onBackPressed()
    {
        // The superclass finishes the activity; the transition is applied after that.
        super.onBackPressed();
        closeWithAnimation();
    }

    /**
     * Steps run in order: layout, login flags, listeners, fonts, state views, version info, then
     * the runtime camera and overlay checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        activity = this;
        // The login status comes from PreferFactory. Each flag is true
        // only for the value 1.
        autoLoginEnabled = new PreferFactory(this).getLoginStatus().loginYn == 1;
        autoLoginToggled = new PreferFactory(this).getLoginStatus().iAutoLogin == 1;
        snsEnabled = new PreferFactory(this).getLoginStatus().snsInfoYn == 1;

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_setting_back);
        backButton.setOnClickListener(backClickListener);

        pushOnButton = (Button) findViewById(R.id.btn_setting_push_on);
        pushOffButton = (Button) findViewById(R.id.btn_setting_push_off);
        pushOnButton.setOnClickListener(pushClickListener);
        pushOffButton.setOnClickListener(pushClickListener);

        permissionsOnButton = (Button) findViewById(R.id.btn_setting_permissions_on);
        permissionsOnButton.setOnClickListener(permissionsClickListener);

        Button permissionsOnCameraButton = (Button) findViewById(R.id.btn_setting_permissions_on_camera);
        permissionsOnCameraButton.setOnClickListener(cameraPermissionClickListener);

        Button permissionsOffCameraButton = (Button) findViewById(R.id.btn_setting_permissions_off_camera);
        permissionsOffCameraButton.setOnClickListener(cameraPermissionClickListener);

        Button permissionsOnOverlayButton = (Button) findViewById(R.id.btn_setting_permissions_on_overlay);
        permissionsOnOverlayButton.setOnClickListener(overlayPermissionClickListener);

        Button permissionsOffOverlayButton = (Button) findViewById(R.id.btn_setting_permissions_off_overlay);
        permissionsOffOverlayButton.setOnClickListener(overlayPermissionClickListener);

        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(updateClickListener);

        Button loginButton = (Button) findViewById(R.id.btn_setting_login);
        Button logoutButton = (Button) findViewById(R.id.btn_setting_logout);
        loginButton.setOnClickListener(loginClickListener);
        logoutButton.setOnClickListener(logoutClickListener);

        autoLoginOnButton = (Button) findViewById(R.id.btn_setting_auto_login_on);
        autoLoginOffButton = (Button) findViewById(R.id.btn_setting_auto_login_off);
        autoLoginOnButton.setOnClickListener(autoLoginClickListener);
        autoLoginOffButton.setOnClickListener(autoLoginClickListener);

        Button btnSnsOn = (Button) findViewById(R.id.btn_setting_sns_on);
        Button btnSnsOff = (Button) findViewById(R.id.btn_setting_sns_off);
        btnSnsOn.setOnClickListener(snsClickListener);
        btnSnsOff.setOnClickListener(snsClickListener);
        // Both typefaces are loaded from app assets on every onCreate and applied to the section
        // titles and labels below.
        Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "nanum_barun_gothic.ttf");
        Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "nanum_barun_gothic_bold.ttf");


        // 타이틀 글씨체는 통일
        TextView settingTitleTextView = (TextView) findViewById(R.id.textview_setting_title);
        settingTitleTextView.setTypeface(typeFaceBold);

        // 로그인정보
        TextView loginInfoTextView = (TextView) findViewById(R.id.textview_login_info);
        loginInfoTextView.setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.btn_setting_login)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.btn_setting_logout)).setTypeface(typeFaceBold);

        // 자동로그인
        TextView autoLoginTextView = (TextView) findViewById(R.id.textview_auto_login);
        autoLoginTextView.setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_auto_login_bg_on)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_auto_login_bg_off)).setTypeface(typeFaceBold);

        // 푸시
        TextView pushTextView = (TextView) findViewById(R.id.textview_push_setting);
        pushTextView.setTypeface(typeFaceBold);

        // 권한설정
        TextView permissionsTextView = (TextView) findViewById(R.id.textview_permissions_setting);
        permissionsTextView.setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_permissions_setting_option)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_push_btn_on)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_push_bg_off)).setTypeface(typeFaceBold);

        // 버전정보
        ((TextView) findViewById(R.id.textview_version_info)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_version_current)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_version_current_value)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_version_latest)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_version_latest_value)).setTypeface(typeFaceBold);
        ((TextView) findViewById(R.id.textview_version_is_latest)).setTypeface(typeFaceRegular);

        // sns 로그인
        TextView snsLoginTextView = (TextView) findViewById(R.id.textview_sns_login);
        snsLoginTextView.setTypeface(typeFaceBold);

        // Each flag defaults to false, so a missing key shows the matching row as off.
        SharedPreferences prefs = getSharedPreferences("Shoppingnt_Prefs", Context.MODE_PRIVATE);
        boolean isPushOn = prefs.getBoolean("SetPushOn", false);
        boolean isSoundllyOn = prefs.getBoolean("SetSoundllyOn", false);
        boolean isPermissionOn = prefs.getBoolean("SetPermissionOn", false);
        String test = prefs.getString("TEST", "no value");

        String dummy = "isSoundllyOn: " + isSoundllyOn;

        dummy = "isAutoLogin: " + autoLoginToggled;

        updatePushState(isPushOn);
        updatePermissionState(isPermissionOn);
        updateSoundllyState(isSoundllyOn);
        // Order matters: updateLoginState sets the auto-login views too, and updateAutoLoginState
        // then overrides them with the auto-login setting.
        updateLoginState(autoLoginEnabled);
        updateAutoLoginState(autoLoginToggled);
        updateSnsState(snsEnabled);

        updateVersionInfo();

        // The camera permission is checked at runtime each time the screen is created; any result
        // other than denied shows "on".
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            updateCameraPermissionState(false);
        } else {
            updateCameraPermissionState(true);
        }

        // Settings.canDrawOverlays exists only from API 23 (M), so the overlay row is hidden on
        // older versions and checked live on newer ones.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            findViewById(R.id.setting_state_permissions_overlay).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_state_permissions_overlay).setVisibility(View.VISIBLE);

            if (Settings.canDrawOverlays(this)) {
                // already
                updateOverlayPermissionState(true);
            } else {
                updateOverlayPermissionState(false);
            }
        }
    }
}
