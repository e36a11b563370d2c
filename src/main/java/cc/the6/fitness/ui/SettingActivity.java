/*
 * Settings screen offering back, clear cache, about, feedback and logout, and showing the image
 * cache size and the app version. init fills in the size and version once. The listeners in
 * setListeners either start other screens or run ClearCacheTask, which empties the disk cache off
 * the UI thread and then resets the shown size.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.utils.DialogUtil;

import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.SystemUtil;

public class SettingActivity extends BaseActivity {
    private ImageView vBack;
    private LinearLayout vClearCache;
    private LinearLayout vAbout;
    private LinearLayout vFeedback;
    private TextView vLogout;
    private TextView vSize;
    private TextView vVerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SettingActivity() {
        super(R.layout.activity_setting);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vClearCache = findView(R.id.cache_layout);
        vAbout = findView(R.id.about_layout);
        vSize = findView(R.id.size);
        vVerInfo = findView(R.id.verInfo);
        vFeedback = findView(R.id.feedback_layout);
        vLogout = findView(R.id.logout);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //region 清除缓存
        vClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ClearCacheTask().execute();
            }
        });
        //endregion


        vAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), UrlActivity.class);
                // The about page URL comes from NormalManager and is opened in UrlActivity through
                // the "url" extra.
                intent.putExtra("url", NormalManager.instance().getAboutInfo());
                startActivity(intent);
            }
        });


        vFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), FeedbackActivity.class));
            }
        });


        //region 退出
        vLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local login state is cleared before the login screen starts. finish then removes
                // this screen so that back does not return to it.
                ConfigManager.logout(getApplicationContext());
                //返回到登录界面
                startActivity(LoginActivity.class);
                finish();
            }
        });
        //endregion
    }

    @Override
    protected void init() {
        // The size is read only here; afterwards it changes only through ClearCacheTask.
        vSize.setText(ImageLoader.instance().getCacheSize(getApplicationContext()));
        VersionBaseInfo info = SystemUtil.getAppVerInfo(getApplicationContext());
        // Shows the installed version name with a "v" prefix.
        vVerInfo.setText("v" + info.mVerName);
    }

    //region 清理缓存
    private class ClearCacheTask extends AsyncTask<String, Integer, String> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute after
         * doInBackground has cleared the disk cache on a worker thread, so the dialog covers the
         * whole clear.
         */
        private Dialog vLoadingDialog = null;

        @Override
        protected void onPreExecute() {
            vLoadingDialog = DialogUtil.createLoadingDialog(SettingActivity.this);
        }


        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread so that deleting files does not block the UI thread.
            ImageLoader.instance().clearDiskCache(getApplicationContext());
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // The label is set directly rather than measured again, since the cache was just
            // emptied.
            vSize.setText("0Byte");

            if (vLoadingDialog != null) {
                vLoadingDialog.dismiss();
            }
        }
    }
    //endregion
}
