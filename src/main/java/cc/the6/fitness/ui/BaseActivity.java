/*
 * Base for the app's screens. The constructor records a layout id, and onCreate inflates it, binds
 * views with ButterKnife and then calls findViews, init and setListeners in that order. The start
 * and finish methods add slide transitions, and their NoAnim variants use slide_null instead. When
 * mCanFinsh is true, dispatchTouchEvent closes the screen on a fast or long swipe to the right.
 * onResume and onPause report the page to MobclickAgent, and onActivityResult passes results on to
 * the shared Tencent instance.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

    /**
     * Both offsets under this many pixels count as a tap.
     */
    private static final int OFFSET = 15;
    /**
     * A swipe to the right of more than this many pixels closes the screen.
     */
    private static final int SLIDE_DIS = 150;
    /**
     * The speed threshold, compared with the pixels-per-millisecond speed multiplied by SCALE.
     * Example: 80 px in 100 ms gives 0.8 × 10000 = 8000, which is not more than 8000; 81 px in 100
     * ms gives 8100, which closes the screen.
     */
    private static final int SLIDE_SPEED = 8000;
    private static final int SCALE = 10000;

    private float mDownX = 0;
    private float mUpX = 0;
    private float mDownY = 0;
    private float mUpY = 0;
    private long mStartTime = 0;
    // 是否可以关闭activity
    protected boolean mCanFinsh = false;

    // 布局文件
    private final int mLayoutResId;

    /**
     * The action-bar and back-icon flags are both passed as false.
     */
    public BaseActivity(int layoutResId) {
        this(layoutResId, false, false);
    }

    public Context mContext;

    public BaseActivity(int layoutResId, boolean showActionbar, boolean showBackIcon) {
        mLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 如果是空的id就不进行加载，不然会报错
        if (mLayoutResId != 0) {
            // The Tencent instance is created only once and shared through ECPApplication.
            // onActivityResult applies the same check, because it can run without this branch
            // having run.
            if (ECPApplication.mTencent == null) {
                ECPApplication.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }
            setContentView(mLayoutResId);
            ButterKnife.bind(this);
            findViews();
            init();
            setListeners();
        }
    }

    protected abstract void findViews();

    protected abstract void setListeners();

    protected abstract void init();

    /**
     * Unchecked cast to whatever type the caller assigns the result to. A wrong type fails with a
     * ClassCastException at the caller's assignment.
     */
    protected final <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        startActivity(intent);
    }

    public void startActivityNoAnim(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    public void startActivityNoAnim(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        // Applies the no-motion transition; startActivityNoAnim then applies the same transition
        // again after starting the activity.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
        startActivityNoAnim(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startActivityForResultNoAnim(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    public void noAnimFinish() {
        super.finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (!mCanFinsh) {
                return super.dispatchTouchEvent(ev);
            } else {
                int X_offset;
                int Y_offset;
                float speed;
                int iSpeed;

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = ev.getX(0);
                        mDownY = ev.getY(0);
                        mStartTime = System.currentTimeMillis();
                        return super.dispatchTouchEvent(ev);
                    case MotionEvent.ACTION_UP:
                        if (!mCanFinsh) {
                            return super.dispatchTouchEvent(ev);
                        }

                        mUpX = ev.getX(0);
                        mUpY = ev.getY(0);

                        long timeInterval = System.currentTimeMillis() - mStartTime;
                        X_offset = (int) (mUpX - mDownX);
                        Y_offset = (int) (mUpY - mDownY);

                        if (Math.abs(X_offset) > Math.abs(Y_offset)) {
                            speed = 0;
                            // If the down and up events fall in the same millisecond, the division
                            // is skipped and the speed stays 0, so only the distance can trigger a
                            // close.
                            if (timeInterval > 0) {
                                speed = (float) X_offset / timeInterval;
                            }
                            iSpeed = (int) (speed * SCALE);
                            if (X_offset > SLIDE_DIS || iSpeed > SLIDE_SPEED) {
                                finish();
                                return true;
                            }
                        }

                        if (Math.abs(Y_offset) < OFFSET && Math.abs(X_offset) < OFFSET)
                            return super.dispatchTouchEvent(ev);
                }

                return super.dispatchTouchEvent(ev);
            }
        } catch (IllegalArgumentException ex) {
        }

        // Reached only after an IllegalArgumentException during dispatch; the event is then
        // reported as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full class name of the activity is used as the page name for analytics.
        String className = this.getComponentName().getClassName();
        MobclickAgent.onPageStart(className);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        String className = this.getComponentName().getClassName();
        MobclickAgent.onPageEnd(className);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ECPApplication.mTencent == null) {
            ECPApplication.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        // Forwards every result to the Tencent instance, including results from requests that have
        // nothing to do with it.
        ECPApplication.mTencent.onActivityResult(requestCode, resultCode, data);
    }
}
