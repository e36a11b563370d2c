/*
 * Hosts four tabs (index, tool, msg, mine) in a TabHost switched by a footer RadioGroup. init
 * builds the tabs, starts any pending Intent left under info in ECPApplication.mHashMap, compares
 * the server's lowest_version with the installed version and may show an update dialog that cannot
 * be cancelled, then shows the index tab. Every tab but index needs a stored user; without one the
 * login screen opens and the previous button is checked again. mCurCheckID remembers the last
 * shown tab for that rollback.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.utils.DialogUtil;

import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import org.json.JSONObject;

/**
 * 应用主界面
 */
public class MainActivity extends BaseActivity
{
    private RadioGroup vFooterMenuRg = null;
    private TabHost vTabHost = null;
    /**
     * Radio id of the tab last shown, used to re-check that button when a tab is refused.
     */
    private int mCurCheckID;

    public MainActivity()
    {
        super(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews()
    {
        vFooterMenuRg = (RadioGroup)findViewById(R.id.tabMain_menu);
        vTabHost = (TabHost)findViewById(android.R.id.tabhost);
    }

    @Override
    protected void init()
    {
        // setup() must come before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        vTabHost.setup();
        vTabHost.addTab(vTabHost.newTabSpec("index").setIndicator("index").setContent(R.id.tab_index));
        vTabHost.addTab(vTabHost.newTabSpec("tool").setIndicator("tool").setContent(R.id.tab_tool));
        vTabHost.addTab(vTabHost.newTabSpec("msg").setIndicator("msg").setContent(R.id.tab_msg));
        vTabHost.addTab(vTabHost.newTabSpec("mine").setIndicator("mine").setContent(R.id.tab_mine));

        if(ECPApplication.mHashMap.containsKey("info"))
        {
            Intent intent = (Intent)ECPApplication.mHashMap.get("info");
            // Removed before starting, so the pending Intent is handled once even when it is null.
            ECPApplication.mHashMap.remove("info");
            if(intent != null)
            {
                startActivity(intent);
            }
        }

        JSONObject jo = NormalManager.instance().getVerInfo();
        // A null result skips the version check entirely.
        if(jo != null)
        {
            String ver = jo.optString("lowest_version");
            String desc = jo.optString("lowest_version_desc");
            String apk = jo.optString("apk");
            VersionBaseInfo info = SystemUtil.getAppVerInfo(getApplicationContext());
            String verName = info.mVerName;
            // Compared part by part as numbers, so "1.0.10" is above "1.0.9": the dialog shows only
            // when "lowest_version" is above the installed version name. A missing key gives an
            // empty string, which is never above it.
            String[] lowest = ver.split("\\.");
            String[] installed = verName.split("\\.");
            int diff = 0;
            // The loop stops at the first part that differs.
            for(int i = 0; diff == 0 && i < Math.max(lowest.length, installed.length); i++)
            {
                // A part that is not 1 to 18 digits, such as 0-beta, counts as 0, and the 18-digit
                // cap keeps parseLong within a long; missing trailing parts also count as 0, so
                // 2.1 and 2.1.0 compare equal.
                long low = i < lowest.length && lowest[i].matches("\\d{1,18}") ? Long.parseLong(lowest[i]) : 0;
                long cur = i < installed.length && installed[i].matches("\\d{1,18}") ? Long.parseLong(installed[i]) : 0;
                diff = Long.compare(low, cur);
            }
            if(diff > 0)
            {
                //弹出
                showNewVerDialog(desc, apk);
            }
        }
        mCurCheckID = R.id.rb_tab_index;
        setShowFragment(mCurCheckID);
    }

    @Override
    protected void setListeners()
    {
        vFooterMenuRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Ids other than the three login-only tabs always pass; those three pass only
                // while ConfigManager holds a user.
                if((checkedId != R.id.rb_tab_mine && checkedId != R.id.rb_tab_msg &&
                        checkedId != R.id.rb_tab_tool) ||
                        (checkedId == R.id.rb_tab_mine && ConfigManager.getUser() != null) ||
                        (checkedId == R.id.rb_tab_msg && ConfigManager.getUser() != null) ||
                        (checkedId == R.id.rb_tab_tool && ConfigManager.getUser() != null))
                {
                    setShowFragment(checkedId);
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    // Re-checking the old button fires this listener again with the old id,
                    // putting the selection back where it was.
                    RadioButton rb = (RadioButton)findViewById(mCurCheckID);
                    if(rb != null) rb.setChecked(true);
                }
            }
        });
    }

    /**
     * An id that matches no case switches no tab but is still stored in mCurCheckID.
     */
    private void setShowFragment(int checkedId)
    {
        switch(checkedId)
        {
            case R.id.rb_tab_index:
                vTabHost.setCurrentTabByTag("index");
                break;
            case R.id.rb_tab_tool:
                vTabHost.setCurrentTabByTag("tool");
                break;
            case R.id.rb_tab_msg:
                vTabHost.setCurrentTabByTag("msg");
                break;
            case R.id.rb_tab_mine:
                vTabHost.setCurrentTabByTag("mine");
                break;
        }
        mCurCheckID = checkedId;
    }

    /**
     * Builds the update dialog from view_version; an empty content falls back to the built-in
     * text. The download button opens the store page, finishes this activity and dismisses the
     * dialog.
     */
    private void showNewVerDialog(String content, String url)
    {
        View view = View.inflate(getApplicationContext(), R.layout.view_version, null);
        DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(this, view);
        final Dialog dialog = dialogUtil.getCurDialog();
        TextView vContent = (TextView)view.findViewById(R.id.content);
        vContent.setText(StringUtil.isEmpty(content) ? "\u5f53\u524d\u7248\u672c\u5df2\u7ecf\u6709\u4e9b\u9648\u65e7\uff0c\u5f88\u591a\u91cd\u8981\u7684\u65b0\u529f\u80fd\u5df2\u7ecf\u6ca1\u6cd5\u4f7f\u7528\u54af\r\n\u8d76\u7d27\u66f4\u65b0\u5427\uff01" : content);
        TextView vDownload = (TextView)view.findViewById(R.id.download);
        vDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The store URI is fixed in code.
                Uri uri = Uri.parse("market://details?id=cc.the6.fitness");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                MainActivity.this.finish();
                dialog.dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog; the download handler above
        // dismisses it.
        dialog.setCancelable(false);
    }
}
