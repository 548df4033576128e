/*
 * A full-screen, untitled activity that hosts the login fragment in contentFrame and reuses a
 * fragment the manager has already restored. It binds a fresh LoginPresenter on every create and
 * registers itself with the SDK's activity list. The back key is consumed in onKeyDown, and finish
 * drops the exit animation.
 */
package com.lorsadex.mobile.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.ui.activity.BaseActvity;
import com.lorsadex.mobile.utils.ActivityUtils;
import com.lorsadex.mobile.utils.ResUtil;

/**
 * Login screen hosting LoginFragment; back key handling depends on VELTAREX_TYPE.
 */
public class LoginActivity extends BaseActvity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animation resources removes the close transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen when VELTAREX_TYPE is empty or "0"; any other value keeps the
        // user here.
        String veltarexType = VeltarexSDK.getInstance().developInfo
                .getString("VELTAREX_TYPE");
        if (TextUtils.isEmpty(veltarexType) || veltarexType.equals("0")) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this,"veltarex_activity_login"));
        Window window = getWindow();
        // Clearing the decor padding and forcing MATCH_PARENT makes the content fill the window
        // edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int contentId = ResUtil.getId(this, "contentFrame");

        // After recreation the fragment manager restores the earlier fragment, and reusing it
        // avoids adding a second copy to the same container.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager()
                .findFragmentById(contentId);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), loginFragment, contentId);
        }

        // The presenter is not kept across recreation, so a new one is bound on each create, even
        // when the fragment is reused.
        new LoginPresenter(loginFragment);
        VeltarexSDK.getInstance().addActivity(LoginActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key event here, while every other key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
