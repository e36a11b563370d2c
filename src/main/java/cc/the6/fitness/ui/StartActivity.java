/*
 * Splash screen that shows a start image with a three-second skip countdown, then opens either the
 * guide screen or the main screen. onCreate starts the push SDK, shows the cached start image,
 * asks for fresh ad info, and starts mRunnable, which ticks every 100 ms on mHandler. Three things
 * go through loadUI: the countdown running out, a tap on the timer, and a tap on an image that has
 * a target. mIsClickAd stops further ticks, and onDestroy removes any pending one.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.ECPIntentService;
import cc.the6.fitness.PushService;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.PublicFunction;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class StartActivity extends Activity {
    /**
     * Set once the user taps. The runnable then stops rescheduling itself, so the countdown does
     * not call loadUI a second time.
     */
    private Boolean mIsClickAd = false;
    private TextView vTime = null;
    private ImageView vImage = null;
    /**
     * Target of the start image, built by setImageInfo. It stays null when no image URL was given,
     * and then tapping the image does nothing.
     */
    private Intent mIntent = null;
    private Handler mHandler = new Handler();
    /**
     * Example: 30 ticks of 100 ms take it from 3000 to 0, about three seconds.
     */
    private int mMillisLeft = 3000;

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsClickAd) {
                mMillisLeft = mMillisLeft - 100;
                if (mMillisLeft <= 0) {
                    vTime.setText("跳过 0s");
                    loadUI(null);
                } else {
                    // Rounds up to whole seconds: 2900 through 2000 show 3s, 1900 shows 2s, and
                    // 100 shows 1s.
                    vTime.setText("跳过 " + (mMillisLeft / 1000 + 1) + "s");
                    mHandler.postDelayed(this, 100);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // igexin 启动SDK
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);

        // igexin 注册个推服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ECPIntentService.class);


        // Turns off the analytics agent's automatic per-activity tracking, so this screen is
        // recorded through the onPageStart and onPageEnd calls in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        vImage = (ImageView) findViewById(R.id.start_img);
        vTime = (TextView) findViewById(R.id.time);
        init();
        // The first tick runs 100 ms after this call.
        delayTime();
        vImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntent != null) {
                    loadUI(mIntent);
                    mIsClickAd = true;
                }
            }
        });
        vTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUI(null);
                mIsClickAd = true;
            }
        });
    }

    private void init() {
        // The cached ad info is shown at once. The response below replaces the image and its
        // target when it arrives.
        setImageInfo(NormalManager.instance().getStartAdInfo());
        //get ad info;
        NormalManager.instance().init(new ContentListener<JSONObject>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                setImageInfo(result);

            }

            @Override
            public void onError(final String msg) {
                UIUtil.showShortMessage(msg);
            }
        });

    }

    private void setImageInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            String imageUrl = jsonObject.optString("image");
            // Only an ad with a non-empty image sets a new target intent, so an ad without an
            // image leaves the previous image and intent in place.
            if (!StringUtil.isEmpty(imageUrl)) {
                ImageLoader.instance().displayImage(vImage, imageUrl);
                mIntent = PublicFunction.getIntent(this, jsonObject);
            }
        }
    }

    private void delayTime() {
        mHandler.postDelayed(mRunnable, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StartActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StartActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // 倒计时未走完就离开时，不再打开下一页
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    private void loadUI(Intent intent) {
        Intent _intent = new Intent(getApplicationContext(), MainActivity.class);
        if (intent != null) {
            // The ad's intent is placed in the shared ECPApplication map under "info" rather than
            // passed as an extra on the next screen's intent.
            ECPApplication.mHashMap.put("info", intent);
        }
        // Reads "firstShow" from the "lcFile" preferences. A value of 0 sends the user to
        // GuideShowActivity, and any other value to MainActivity.
        int showFlg = StorageUtil.getIntDataFromSharedPreferences(getApplicationContext(), "lcFile", "firstShow");
        if (showFlg == 0) {
            _intent.setClass(getApplicationContext(), GuideShowActivity.class);
        } else {
            _intent.setClass(getApplicationContext(), MainActivity.class);
        }
        startActivity(_intent);
        finish();
        // Called right after startActivity and finish, so the switch slides in from the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
