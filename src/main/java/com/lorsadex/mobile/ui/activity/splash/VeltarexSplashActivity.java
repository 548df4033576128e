/*
 * Launch splash that fades through up to six asset images, then starts the activity class named in
 * the CP_ACTIVITY meta-data and finishes. If no image loads, it launches at once. An instance that
 * is not the root of its task closes right away, before any setup or platform registration.
 */
package com.lorsadex.mobile.ui.activity.splash;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VeltarexSplashActivity extends Activity {

    private ImageView splashImageView;
    private String imgResourcePrefix;

    /**
     * Collects the base image, then optional images with suffixes _1 to _5. Missing numbered
     * images are skipped silently, so gaps in the numbering are allowed.
     */
    private void appendAnimation() {
        List<Drawable> drawableResourceList = new ArrayList<Drawable>();
        // try find one images for appendAnimation
        try (InputStream inputStream = getAssets().open(imgResourcePrefix + ".png")) {
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            if (drawable != null)
                drawableResourceList.add(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 1; i <= 5; i++) {
            try (InputStream inputStream = getAssets().open(imgResourcePrefix + "_" + i + ".png")) {
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                if (drawable != null)
                    drawableResourceList.add(drawable);
            } catch (Exception e) {
            }
        }

        if (drawableResourceList.size() > 0) {
            // 生成动画对象
            AlphaAnimation alp = new AlphaAnimation(0, 1);
            alp.setRepeatMode(AlphaAnimation.REVERSE);

            // With REVERSE, n images give 2n passes of one second, each image fading in and then
            // out. Example: 3 images give a repeat count of 5, 6 passes, about 6 seconds.
            alp.setRepeatCount(drawableResourceList.size() * 2 - 1);
            alp.setDuration(1000);
            // The last pass is a fade-out, so the view stays invisible until the next activity
            // appears.
            alp.setFillAfter(true);
            splashImageView = (ImageView) findViewById(ResUtil
                    .getId(this, "veltarex_img_splash"));
            if (drawableResourceList.get(0) != null) {
                BitmapDrawable bd = (BitmapDrawable) drawableResourceList.get(0);
                splashImageView.setImageBitmap(bd.getBitmap());
            }
            // setAnimation defers the start until the view is next drawn, instead of starting it
            // at once.
            splashImageView.setAnimation(alp);
            alp.setAnimationListener(new Animation.AnimationListener() {
                int idx = 0;

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startGameActivity();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    idx++;
                    // Even repeats begin a fade-in, right after alpha reached 0, so the image
                    // swaps unseen. For 3 images idx runs 1 to 5, and idx 2 and 4 show images 1
                    // and 2. Because idx never exceeds 2n-1, idx/2 stays within the list.
                    if (idx % 2 == 0) {
                        int i = idx / 2;
                        Drawable drawable = drawableResourceList.get(i);
                        if (drawable != null) {
                            BitmapDrawable bd = (BitmapDrawable) drawable;
                            splashImageView.setImageBitmap(bd.getBitmap());
                        }
                    }
                }
            });
        } else {
            startGameActivity();
        }

    }

    /**
     * 获取Activity中的meta-data
     */
    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName) {
        Bundle bundle = null;
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            bundle = activityInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bundle;
    }

    /**
     * @return meta-data String
     * @Desc Activity meta-data String
     */
    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        Bundle bundle = getActivityMetaDataBundle(getPackageManager(), getComponentName());
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        } else {
            return defaultValue;
        }
    }

    private void startGameActivity() {
        try {
            // A missing key yields "", which Class.forName rejects with ClassNotFoundException,
            // leading to the toast.
            String activityName = getMetaDataStringFromActivity("CP_ACTIVITY", "");
            LogUtil.i(" cp activity:" + activityName);
            Class<?> activityClass = Class.forName(activityName);
            Intent intent = new Intent(this, activityClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            ToastUtil.showToast(this, "调转到游戏启动Activity类出错，请联系GM解决");
        } finally {
            // The splash closes whether or not the game activity started.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.getLayoutId(this, "veltarex_splash"));
        // Closes a duplicate instance started on top of an existing task, returning before the
        // platform and SDK hooks below.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            imgResourcePrefix = "veltarex_splash_l";
        } else {
            imgResourcePrefix = "veltarex_splash_p";
        }

        appendAnimation();

        VeltarexPlatform.getInstance().veltarexSplashOnCreate(this);
        VeltarexSDK.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VeltarexPlatform.getInstance().veltarexSplashOnResume(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VeltarexPlatform.getInstance().veltarexSplashNewIntent(intent);
    }

}
