/*
 * Base activity that inflates a subclass's layout, runs its view lookup, setup and listener hooks
 * in that order, gives activity starts and finishes a slide animation with no-animation variants,
 * and reports resume and pause to Umeng analytics. When a subclass sets mCanFinsh,
 * dispatchTouchEvent pairs each down with its up and closes the page on a long or fast rightward
 * horizontal swipe; other touches go to normal dispatch.
 */
package cc.the6.fitness.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cc.the6.fitness.R;

import com.umeng.analytics.MobclickAgent;

/**
 * @className: BaseFragmentActivity
 * @classDescription: activity基础类，统一处理平移动画与优化左右滑动的体验
 */

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Layout to inflate in onCreate; 0 skips setContentView and all three setup hooks.
     */
    private final int mLayoutResId;
    public Context mContext;

    private static final int OFFSET = 15;
    private static final int SLIDE_DIS = 150;
    /**
     * SCALE turns a speed in pixels per millisecond into an integer compared with SLIDE_SPEED, so
     * a swipe counts as fast above 8000/10000 = 0.8 px/ms.
     */
    private static final int SCALE = 10000;
    private static final int SLIDE_SPEED = 8000;

    private float mDownX = 0;
    private float mUpX = 0;
    private float mDownY = 0;
    private float mUpY = 0;

    private long mStartTime = 0;
    /**
     * Off by default; a subclass sets it to turn on swipe-to-close in dispatchTouchEvent.
     */
    protected boolean mCanFinsh = false;

    public BaseFragmentActivity(int layoutResId) {
        this(layoutResId, false, false);
    }

    public BaseFragmentActivity(
            int layoutResId,
            boolean showActionbar,
            boolean showBackIcon) {
        mLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // setContentView must come first so findViews can find the layout's views; init then runs
        // before setListeners.
        if (mLayoutResId != 0) {
            setContentView(mLayoutResId);
            findViews();
            init();
            setListeners();
        }
    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type decides T, so a mismatch shows up as a
        // ClassCastException where the result is assigned.
        return (T) super.findViewById(id);
    }

    protected abstract void findViews();

    protected abstract void init();

    protected abstract void setListeners();

    @Override
    public void startActivity(Intent intent) {
        // Intent starts from a subclass, including startActivity(Class), get the
        // slide-in-from-right transition through this override.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 动态启动新的Activity
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        startActivity(intent);
    }

    /**
     * 启动newActivity没有动画
     */
    public void startActivityNoAnim(Intent intent) {
        // Calls super directly so the animated override above is bypassed, then sets the
        // slide_null transition.
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    /**
     * 动态启动新的Activity没有动画
     */
    public void startActivityNoAnim(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        this.overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
        startActivityNoAnim(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 如果有返回值的需要跳转的Activity不带动画方式
     */
    public void startActivityForResultNoAnim(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    public void noAnimFinish() {
        super.finish();
        this.overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse of the start transition; swipe-to-close also ends here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (!mCanFinsh) {
                return super.dispatchTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX(0);
                    mDownY = event.getY(0);
                    // Down position and time are kept so the matching up event can measure the
                    // swipe.
                    mStartTime = System.currentTimeMillis();
                    return super.dispatchTouchEvent(event);
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP: {
                    if (!mCanFinsh) return super.dispatchTouchEvent(event);

                    mUpX = event.getX(0);
                    mUpY = event.getY(0);
                    long timeInterval = (System.currentTimeMillis() - mStartTime);

                    int X_offset = (int) (mUpX - mDownX);
                    int Y_offset = (int) (mUpY - mDownY);

                    // 横向右滑距离或速度足够时关闭页面
                    if (Math.abs(X_offset) > Math.abs(Y_offset)) {
                        float speed = 0;
                        // A zero interval leaves speed at 0, so only the distance test can pass.
                        if (timeInterval > 0l)
                            speed = ((float) X_offset) / timeInterval;

                        int iSpeed = (int) ((float) SCALE * speed);

                        if (X_offset > SLIDE_DIS || iSpeed > SLIDE_SPEED) {
                            finish();
                            // Returning true consumes the up event so the views underneath don't
                            // react to it too.
                            return true;
                        }
                    }

                    if (Math.abs(Y_offset) < OFFSET && Math.abs(X_offset) < OFFSET) {
                        return super.dispatchTouchEvent(event);
                    }
                }
            }

            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException ex) {
        }

        // Reached only when dispatch threw IllegalArgumentException; the event is then reported as
        // handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
