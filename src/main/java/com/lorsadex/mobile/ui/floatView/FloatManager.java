/*
 * Puts a draggable floating button over one Activity as an extra application window, with a
 * pop-out menu of shortcuts into the SDK user centre. A tap opens the menu on the side away from
 * the screen edge the button sits on. Releasing the button slides it to the nearer side edge. A
 * delayed handler message then plays a shrink animation. Touch handling, the edge snap and the
 * side check all share rawX, xInView and mLayoutParams: each gesture rewrites them, and every
 * later decision reads them. getInstance keeps one instance, and building an instance attaches its
 * window at once.
 */
package com.lorsadex.mobile.ui.floatView;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.http.asyn.LoadImageAsyncTask;
import com.lorsadex.mobile.http.asyn.LoadImageLinstener;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.weight.HandlerUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.ToolUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * Serves as its own touch and click listener, handler callback and image-load callback, so all
 * state changes run through these fields.
 */
public class FloatManager implements View.OnClickListener, View.OnTouchListener, HandlerUtil.BaseHandlerCallBack, LoadImageLinstener {
    /**
     * The one shared instance; getInstance replaces it whenever it is asked for a different
     * Activity.
     */
    private static FloatManager instance;

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private Activity mActivity;
    private View mView;

    private ImageView mFloatView;
    /**
     * Where the finger first touched inside the view, subtracted from raw positions so the
     * window's top-left corner follows the finger without jumping; the edge snap resets xInView to
     * 0.
     */
    private float xInView, yInView;
    private float xDownRaw, yDownRaw;   // 点击时位置
    /**
     * System touch slop in pixels; movement within it on both axes still counts as a tap.
     */
    private int mTouchSlop;
    /**
     * Last finger position, with y taken below the visible frame's top; rawX - xInView is the
     * window x that isViewOnLeft tests.
     */
    private float rawX, rawY;   // 悬浮窗当时的坐标
    private ValueAnimator floatToEdgeAnim;
    private HandlerUtil.BaseHandler mHandler;
    /**
     * Becomes true once a gesture leaves the slop box and stays true until the next ACTION_DOWN,
     * even if the finger comes back.
     */
    private boolean isMove;
    /**
     * Set when the shrink animation is played; a tap on a shrunk button only restores it instead
     * of opening the menu.
     */
    private boolean isSmall;
    /**
     * While true, touches no longer drag the button; any release toggles the menu instead.
     */
    private boolean menuIsShowing;

    // -------------- 悬浮窗菜单 --------------------
    private LinearLayout mFloatLayout;
    private LinearLayout mLeftMenu;
    private LinearLayout mRightMenu;

    private TextView mLeftService;
    private TextView mRightService;
    private TextView mLeftAccount;
    private TextView mRightAccount;

    private TextView mLeftGiftBagTv;
    private TextView mRightGiftBagTv;
    private TextView mLeftShareTv;
    private TextView mRightShareTv;
    private TextView mLeftRedPacketTv;
    private TextView mRightRedPacketTv;
    private TextView mLeftStrategyTv;
    private TextView mRightStrategyTv;

    /**
     * what codes for messages posted to mHandler and dispatched in handleMessageBack.
     */
    private static final int RESET_ANMINATION = 4;
    private static final int HIDE_ANIMATION = 3;

    /**
     * Creating the object adds the window straight away, so getInstance must not build a second
     * one for the same Activity.
     */
    public FloatManager(Activity context) {
        mActivity = context;
        createFloatView();
    }

    private void createFloatView() {
        mHandler = new HandlerUtil.BaseHandler(this);
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        mLayoutParams = new LayoutParams();
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // An application-level window belongs to this Activity's window manager and needs no
        // overlay permission.
        mLayoutParams.type = LayoutParams.TYPE_APPLICATION;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the small window pass through to the windows behind it, and key focus
        // stays with the Activity.
        mLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain offsets from the top-left corner, which the drag
        // and snap arithmetic depends on.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.x = 0;
        // Starts on the left edge a quarter of the way down, e.g. a 1920-pixel-high screen gives y
        // = 480.
        mLayoutParams.y = ToolUtil.getHeight(mActivity) / 4;
        mLayoutParams.windowAnimations = 0;
        mLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayoutId(mActivity, "veltarex_float_view"), null);
        // For a finishing Activity the view is inflated but never added or wired, so mFloatLayout
        // stays null.
        if (mActivity != null && !mActivity.isFinishing()) {
            mWindowManager.addView(mView, mLayoutParams);
            initView();
        }
    }

    /**
     * 获取该类唯一实例
     *
     * @param context context
     * @return 单例模式唯一实例
     */
    public static FloatManager getInstance(Activity context) {
        if (instance == null) {
            instance = new FloatManager(context);
        }

        // A call with a different Activity removes the old window and builds a new one. The same
        // Activity gets the existing object back unchanged.
        if (instance.mActivity != context) {
            instance.hide();
            instance = new FloatManager(context);
        }
        return instance;
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        // Only removes when attached, so repeated calls do nothing; removeViewImmediate detaches
        // synchronously.
        if (mView != null) {
            if (mView.getParent() != null && mWindowManager != null) {
                mWindowManager.removeViewImmediate(mView);
            }
        }
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        try {
            // A float built for a finishing activity was never wired up, so it is not shown.
            if (mView != null && mFloatLayout != null) {
                // If already attached, this only reapplies the current layout params; otherwise it
                // attaches the window again at the same position.
                if (mView.getParent() != null) {
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } else {
                    mWindowManager.addView(mView, mLayoutParams);
                }

                if (mHandler != null) {
                    // Shrinks the button one second after it appears.
                    mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessageBack(Message msg) {
        // HIDE_ANIMATION plays the shrink animation and marks the button small; RESET_ANMINATION
        // plays the edge bounce.
        switch (msg.what) {
            case HIDE_ANIMATION: {
                hideAnimation();
                isSmall = true;
                break;
            }
            case RESET_ANMINATION: {
                floatResetAnim();
                break;
            }
        }
    }

    /**
     * Finds every view by resource name through ResUtil. It then hides menu entries according to
     * SDK parameters and stored URLs, and attaches listeners to both the left and right copy of
     * each entry.
     */
    private void initView() {
        mFloatView = (ImageView) mView.findViewById(ResUtil.getId(mActivity, "float_iv"));
        // The icon download runs in the background; when loadSucuss fires it replaces whatever
        // image is set by then, including the red-bag drawable below.
        loadImage();

        mFloatLayout = (LinearLayout) mView.findViewById(ResUtil.getId(mActivity, "float_ll"));
        mLeftMenu = (LinearLayout) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_menu"));
        mRightMenu = (LinearLayout) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_menu"));

        mLeftService = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_service"));
        mRightService = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_service"));
        mLeftAccount = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_account"));
        mRightAccount = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_account"));

        mLeftGiftBagTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_gift_bag"));
        mRightGiftBagTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_gift_bag"));
        mLeftShareTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_share_game"));
        mRightShareTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_share_game"));
        mLeftRedPacketTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_get_gift"));
        mRightRedPacketTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_get_gift"));
        mLeftStrategyTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_left_get_strategy"));
        mRightStrategyTv = (TextView) mView.findViewById(ResUtil.getId(mActivity, "veltarex_right_get_strategy"));

        // 渠道开关
        boolean hideGift = VeltarexSDK.getInstance().getSDKParams().getBoolean("HIDE_GIFT");
        mLeftGiftBagTv.setVisibility(hideGift ? View.GONE : View.VISIBLE);
        mRightGiftBagTv.setVisibility(hideGift ? View.GONE : View.VISIBLE);

        boolean hideService = VeltarexSDK.getInstance().getSDKParams().getBoolean("HIDE_SERVICE");
        mLeftService.setVisibility(hideService ? View.GONE : View.VISIBLE);
        mRightService.setVisibility(hideService ? View.GONE : View.VISIBLE);

        mLeftService.setOnClickListener(this);
        mRightService.setOnClickListener(this);
        mLeftAccount.setOnClickListener(this);
        mRightAccount.setOnClickListener(this);
        mLeftGiftBagTv.setOnClickListener(this);
        mRightGiftBagTv.setOnClickListener(this);
        mLeftShareTv.setOnClickListener(this);
        mRightShareTv.setOnClickListener(this);
        mLeftRedPacketTv.setOnClickListener(this);
        mRightRedPacketTv.setOnClickListener(this);
        mLeftStrategyTv.setOnClickListener(this);
        mRightStrategyTv.setOnClickListener(this);

        // 如果没有分享游戏,就隐藏掉分享游戏菜单
        if (TextUtils.isEmpty(SpHelperUtil.getInstance(mActivity).get("download_url", ""))) {
            mLeftShareTv.setVisibility(View.GONE);
            mRightShareTv.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(SpHelperUtil.getInstance(mActivity).get("red_bag_url", ""))) {
            mLeftRedPacketTv.setVisibility(View.GONE);
            mRightRedPacketTv.setVisibility(View.GONE);
        } else {
            // When a red-bag URL exists, the button shows the red-bag drawable instead of its
            // layout image.
            mFloatView.setImageResource(ResUtil.getDrawableId(mActivity, "veltarex_ic_redbag_floatview"));
        }

        if (TextUtils.isEmpty(SpHelperUtil.getInstance(mActivity).get("strategy_url", ""))) {
            mLeftStrategyTv.setVisibility(View.GONE);
            mRightStrategyTv.setVisibility(View.GONE);
        }

        if (mFloatLayout != null && mFloatView != null) {
            mFloatLayout.setOnTouchListener(this);
            mFloatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu opens on the side facing into the screen: a button on the left edge
                    // shows the right menu.
                    if (menuIsShowing) {
                        hideMenu();
                    } else {
                        if (isViewOnLeft()) {
                            showRightMenu();
                        } else {
                            showLeftMenu();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With the menu open, the button cannot be dragged; a release closes the menu through the
        // click listener.
        if (menuIsShowing) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                mFloatLayout.performClick();
            }
            return true;
        }

        // Returning true for every event stops the system from firing clicks itself, so taps are
        // fired by hand with performClick.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the fill-after shrink animation so the button shows at full size again
                // during the drag.
                mFloatLayout.clearAnimation();
                xInView = event.getX();
                yInView = event.getY();
                rawX = event.getRawX();
                // y is measured from the top of the visible display frame so it matches the window
                // coordinates written into mLayoutParams.y.
                rawY = event.getRawY() - getStatusBarHeight();
                xDownRaw = event.getRawX();
                yDownRaw = event.getRawY() - getStatusBarHeight();
                isMove = false;
                // Stops a pending shrink from firing in the middle of a drag.
                mHandler.removeMessages(HIDE_ANIMATION);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove && !isClick(xDownRaw - event.getRawX(), yDownRaw - (event.getRawY() - getStatusBarHeight()))) {
                    isMove = true;
                }
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                // Window corner = finger minus the touch offset, e.g. finger at raw x 300 after
                // touching 20 pixels into the view gives x = 280.
                mLayoutParams.x = (int) (rawX - xInView);
                mLayoutParams.y = (int) (rawY - yInView);
                updateViewLayout();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to an edge on every release, taps included.
                moveToEdgeAnim();
                // A tap on a full-size button toggles the menu. A drag or a tap on a shrunk button
                // plays the bounce after 200 ms, when the snap has finished, and shrinks again
                // after 1.5 s.
                if (!isMove && !isSmall) {
                    mFloatLayout.performClick();
                } else {
                    mHandler.removeMessages(RESET_ANMINATION);
                    mHandler.sendEmptyMessageDelayed(RESET_ANMINATION, 200);
                    mHandler.removeMessages(HIDE_ANIMATION);
                    mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1500);
                }
                // Cleared on every release, so the next tap on the restored button opens the menu
                // unless a shrink runs first.
                isSmall = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 悬浮窗是否在屏幕的左边
     *
     * @return 是否在左边 true : false
     */
    private boolean isViewOnLeft() {
        // Compares the window x with half the screen width, e.g. on a 1080-wide screen x = 540 is
        // left and 541 is right. After a snap rawX is 0 or the screen width and xInView is 0, so
        // the answer holds until the next drag.
        return rawX - xInView <= ToolUtil.getWidth(mActivity) / 2;
    }

    /**
     * 悬浮窗靠边动画
     */
    private void moveToEdgeAnim() {
        // Cancels a running snap so two animators do not both write mLayoutParams.x.
        if (floatToEdgeAnim != null && floatToEdgeAnim.isRunning()) {
            floatToEdgeAnim.cancel();
        }
        if (isViewOnLeft()) {
            // Setting rawX and xInView to the target edge also changes later isViewOnLeft results
            // to match the snapped side.
            rawX = 0;
            xInView = 0;
            floatToEdgeAnim = ValueAnimator.ofInt(mLayoutParams.x, (int) (rawX - xInView));
        } else {
            rawX = ToolUtil.getWidth(mActivity);
            xInView = 0;
            floatToEdgeAnim = ValueAnimator.ofInt(mLayoutParams.x, (int) (rawX - xInView));
        }
        // Only x is animated; y is fixed at the last drag position.
        mLayoutParams.y = (int) (rawY - yInView);
        floatToEdgeAnim.setDuration(200);
        floatToEdgeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        floatToEdgeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLayoutParams.x = (Integer) animation.getAnimatedValue();
                try {
                    // Exceptions are caught because the window can be removed while the snap is
                    // still running.
                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatToEdgeAnim.start();
    }

    /**
     * 悬浮窗回弹动画
     */
    private void floatResetAnim() {
        // Plays only while the window is attached, using the animation resource for the current
        // side.
        if (mView.getParent() != null) {
            Animation anim;
            if (isViewOnLeft()) {
                anim = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "veltarex_anim_floatview_edge_left"));
            } else {
                anim = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "veltarex_anim_floatview_edge_right"));
            }
            if (anim != null) {
                mFloatLayout.startAnimation(anim);
            }
        }
    }

    /**
     * 悬浮窗隐藏动画
     */
    private void hideAnimation() {
        if (mView.getParent() != null) {
            Animation anim;
            if (isViewOnLeft()) {
                anim = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "veltarex_anim_floatview_hide_left"));
            } else {
                anim = AnimationUtils.loadAnimation(mActivity, ResUtil.getAnimId(mActivity, "veltarex_anim_floatview_hide_right"));
            }

            if (anim != null) {
                // Keeps the shrunk end state after the animation ends, until the next ACTION_DOWN
                // clears it or another animation starts.
                anim.setFillAfter(true);
                mFloatLayout.startAnimation(anim);
            }
        }
    }

    /**
     * 更新悬浮窗位置
     */
    private void updateViewLayout() {
        // Called on each ACTION_MOVE to move the window to the new mLayoutParams position.
        mWindowManager.updateViewLayout(mView, mLayoutParams);
    }

    /**
     * 悬浮窗左侧菜单
     */
    private void showLeftMenu() {
        // Shown when the button sits on the right edge; the 3 dp padding goes on the side next to
        // the menu.
        menuIsShowing = true;
        mLeftMenu.setVisibility(View.VISIBLE);
        mRightMenu.setVisibility(View.GONE);
        mFloatLayout.setBackgroundResource(ResUtil.getDrawableId(mActivity, "veltarex_bg_menu"));
        mFloatView.setPadding(0, 0, ToolUtil.dp2px(mActivity, 3f), 0);
    }

    /**
     * 悬浮窗右侧菜单
     */
    private void showRightMenu() {
        menuIsShowing = true;
        mLeftMenu.setVisibility(View.GONE);
        mRightMenu.setVisibility(View.VISIBLE);
        mFloatLayout.setBackgroundResource(ResUtil.getDrawableId(mActivity, "veltarex_bg_menu"));
        mFloatView.setPadding(ToolUtil.dp2px(mActivity, 3f), 0, 0, 0);
    }

    /**
     * 悬浮窗隐藏菜单
     */
    private void hideMenu() {
        menuIsShowing = false;
        mLeftMenu.setVisibility(View.GONE);
        mRightMenu.setVisibility(View.GONE);
        // Resource 0 clears the menu background.
        mFloatLayout.setBackgroundResource(0);
        mFloatView.setPadding(0, 0, 0, 0);
        if (mHandler != null) {
            // Shrinks the button one second after the menu closes.
            mHandler.sendEmptyMessageDelayed(HIDE_ANIMATION, 1000);
        }
    }

    /**
     * 是否是一次点击事件
     *
     * @param x x轴滑动的距离
     * @param y y轴滑动的距离
     * @return true : false
     */
    private boolean isClick(float x, float y) {
        // Both axes must stay within the slop, e.g. with a slop of 24, a movement of (10, -30) is
        // not a tap.
        return Math.abs(x) <= mTouchSlop && Math.abs(y) <= mTouchSlop;
    }

    // 获取状态栏高度
    private float getStatusBarHeight() {
        Rect rect = new Rect();
        // Read again on every touch event; the frame's top is the area above the window's usable
        // space.
        mView.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    @Override
    public void onClick(View v) {
        // Both copies of an entry run the same action, and the menu then closes.
        if (v == mLeftAccount || v == mRightAccount) {
            VeltarexSDKUI.getInstance().account();
            hideMenu();
        } else if (v == mLeftService || v == mRightService) {
            VeltarexSDKUI.getInstance().jumpUserCenter(2);
            hideMenu();
        } else if (v == mLeftGiftBagTv || v == mRightGiftBagTv) {
            VeltarexSDKUI.getInstance().jumpUserCenter(1);
            hideMenu();
        } else if (v == mLeftShareTv || v == mRightShareTv) {
            VeltarexSDKUI.getInstance().jumpUserCenter(3);
            hideMenu();
        } else if (v == mLeftRedPacketTv || v == mRightRedPacketTv) {
            // Before entering the game the red-packet entry only shows a toast, and the menu stays
            // open.
            if (VeltarexSDK.getInstance().isEnterGame()) {
                VeltarexSDKUI.getInstance().jumpUserCenter(4);
                hideMenu();
            } else {
                ToastUtil.showToast(mActivity, ResUtil.getStringId(mActivity, "veltarex_please_enter_game"));
            }
        } else if (v == mLeftStrategyTv || v == mRightStrategyTv) {
            VeltarexSDKUI.getInstance().jumpUserCenter(5);
            hideMenu();
        }
    }

    private void loadImage() {
        // Reads the URL through the SDK's context rather than mActivity. With no stored URL the
        // current image stays.
        String path = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("icon_url", "");
        if (!TextUtils.isEmpty(path)) {
            LoadImageAsyncTask task = new LoadImageAsyncTask(this);
            // The thread-pool executor lets the download run alongside other AsyncTasks rather
            // than waiting in the serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path});
        }
    }

    @Override
    public void loadSucuss(Bitmap bitmap) {
        mFloatView.setImageBitmap(bitmap);
    }
}
