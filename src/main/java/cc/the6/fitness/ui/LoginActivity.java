/*
 * Handles sign-in by phone number and password and by third-party accounts, then stores the
 * signed-in user and closes. TextWatchers keep mMobile and mPwd in step with the two input fields,
 * and login() validates them before calling UserManager. Third-party paths set mLoginType first
 * and then call login(token, uid, tokenExpire, openid), which maps that type to a name for
 * thirdLogin: the WeChat path starts in onResume from a URL left in ECPApplication.mHashMap, the
 * Weibo path from AuthListener. Both login calls share one listener pattern: a loading dialog made
 * in onPreExecute and dismissed on success or error.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity
{
    private ImageView vBack = null;
    private EditText vMobile = null;
    private EditText vPwd = null;
    private TextView vLogin = null;
    private TextView vToMobileLogin = null;
    private TextView vForgetPwd = null;
    private TextView vToReg = null;
    private ImageView vClear = null;
    private ImageView vShow = null;

    /**
     * Copies of the two field texts kept by the TextWatchers; login() reads these rather than the
     * views, and they stay null until the first edit.
     */
    private String mMobile = null;
    private String mPwd = null;

    //0:正常
    //2:qq
    //3:sina
    //4:WeChat
    private int mLoginType = 0;

    public LoginActivity()
    {
        super(R.layout.activity_login, false, false);
    }

    @Override
    protected void init()
    {
    }

    @Override
    protected void findViews()
    {
        vBack = (ImageView)findViewById(R.id.close);
        vMobile = (EditText)findViewById(R.id.mobile);
        vPwd = (EditText)findViewById(R.id.pwd);
        vLogin = (TextView)findViewById(R.id.login);
        vForgetPwd = (TextView)findViewById(R.id.forget_pwd);
        vToMobileLogin = (TextView)findViewById(R.id.to_mobile_login);
        vToReg = (TextView)findViewById(R.id.to_reg);
        vClear = (ImageView)findViewById(R.id.clear);
        vShow = (ImageView)findViewById(R.id.show_pwd);
    }

    @Override
    protected void setListeners()
    {
        vBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        vLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                login();
            }
        });

        vForgetPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The type extras 2, 3 and 1 set by these buttons are read by the target screens;
                // this class only sets them.
                Intent intent = new Intent(getApplicationContext(), ForgetPwdActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        vToMobileLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), MobileLoginActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });

        vToReg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This screen finishes before registration starts, so going back from registration
                // does not return here, unlike the two buttons above.
                LoginActivity.this.finish();
                Intent intent = new Intent(getApplicationContext(), RegActivity.class);
                intent.putExtra("type", 1);//标识注册
                startActivity(intent);
            }
        });

        vClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting empty text fires the mobile TextWatcher, which resets mMobile and hides
                // this button.
                vMobile.setText("");
            }
        });

        vShow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles between input types 129 and 144 and swaps the icon; any type other than
                // 129, including the layout's starting one, becomes 129 on the first tap.
                int type = vPwd.getInputType();
                if(type == 129)
                {
                    vPwd.setInputType(144);
                    vShow.setImageResource(R.mipmap.login_nosee);
                }
                else
                {
                    vPwd.setInputType(129);
                    vShow.setImageResource(R.mipmap.login_see);
                }
            }
        });

        vMobile.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // mMobile is refreshed on every edit, and the clear button is shown only while the
                // field has text.
                mMobile = s.toString();
                if(StringUtil.isEmpty(mMobile))
                {
                    vClear.setVisibility(View.GONE);
                }
                else
                {
                    vClear.setVisibility(View.VISIBLE);
                }
            }
        });

        vPwd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The password is only copied here; its length is checked in login().
                mPwd = s.toString();
            }
        });
    }

    /**
     * Exchanges the stored URL for WeChat token data. A null response or an error shows a retry
     * message and no login is attempted.
     */
    private void sendSimpleRequest(String url)
    {
        NormalManager.instance().requestUrl(url, new ContentListener<JSONObject>()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onSuccess(JSONObject response)
            {
                if(response == null)
                {
                    UIUtil.showShortMessage("\u83b7\u53d6\u5fae\u4fe1\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
                else
                {
                    String token = response.optString("access_token");
                    String uid = response.optString("unionid");
                    // expires_in is multiplied by 1000 and passed as a string, so 7200 becomes
                    // "7200000"; a missing key gives 0 and so "0".
                    String tokenExpire = "" + (response.optInt("expires_in") * 1000);
                    String openid = response.optString("openid");
                    // Must be set before the call below, since login(...) picks the account type
                    // from mLoginType.
                    mLoginType = 4;
                    login(token, uid, tokenExpire, openid);
                }
            }

            @Override
            public void onError(String errorMsg)
            {
                UIUtil.showShortMessage("\u83b7\u53d6\u5fae\u4fe1\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Checked before super.onResume, and the stored URL is handled at most once.
        if(ECPApplication.mHashMap.containsKey("wxurl"))
        {
            String url = (String)ECPApplication.mHashMap.get("wxurl");
            if(!StringUtil.isEmpty(url))
            {
                sendSimpleRequest(url);
            }
            // Removed even when empty, so a later resume does not repeat the request.
            ECPApplication.mHashMap.remove("wxurl");
        }
        super.onResume();
    }

    /**
     * Validates in order: empty number, empty password, password shorter than 6 characters; the
     * first failure shows a message and focuses its field, and only input passing all three is
     * sent. For example a 5-character password stops at the third check.
     */
    private void login()
    {
        if(StringUtil.isEmpty(mMobile))
        {
            UIUtil.showShortMessage("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
            vMobile.requestFocus();
        }
        else if(StringUtil.isEmpty(mPwd))
        {
            UIUtil.showShortMessage("\u8bf7\u8f93\u5165\u5bc6\u7801");
            vPwd.requestFocus();
        }
        else if(mPwd.length() < 6)
        {
            UIUtil.showShortMessage("\u8bf7\u8f93\u5165\u81f3\u5c116\u4f4d\u6570\u5bc6\u7801");
            vPwd.requestFocus();
        }
        else
        {
            UserManager.instance().login(mMobile, mPwd, new ContentListener<User>()
            {
                // Each call builds a new listener, so this dialog field belongs to that one
                // request; the null checks cover a result arriving without onPreExecute having
                // run.
                private Dialog vLoadingDialog = null;
                @Override
                public void onSuccess(User result)
                {
                    if(vLoadingDialog != null)
                    {
                        vLoadingDialog.dismiss();
                    }
                    // Stored through ConfigManager, whose getUser() the other screens check to
                    // decide whether to open this login screen.
                    ConfigManager.setUser(result, true);
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(String errorMsg)
                {
                    if(vLoadingDialog != null)
                    {
                        vLoadingDialog.dismiss();
                    }
                    UIUtil.showShortMessage("\u767b\u5f55\u5931\u8d25\uff1a" + errorMsg);
                }

                @Override
                public void onPreExecute()
                {
                    vLoadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this);
                }
            });
        }
    }

    /**
     * Maps mLoginType 2, 3 and 4 to qq, sina and wechat; any other value leaves type null and no
     * request is made. The values go on to thirdLogin in the order uid, openid, tokenExpire, which
     * differs from this method's own parameter order.
     */
    private void login(String token, String uid, String tokenExpire, String openid)
    {
        String type = null;
        if(mLoginType == 2)
        {
            type = "qq";
        }
        else if(mLoginType == 3)
        {
            type = "sina";
        }
        else if(mLoginType == 4)
        {
            type = "wechat";
        }
        if(type != null)
        {
            UserManager.instance().thirdLogin(type, token, uid, openid, tokenExpire, new ContentListener<User>()
            {
                private Dialog vLoadingDialog = null;
                @Override
                public void onSuccess(User result)
                {
                    if(vLoadingDialog != null)
                    {
                        vLoadingDialog.dismiss();
                    }
                    ConfigManager.setUser(result, true);
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(String errorMsg)
                {
                    if(vLoadingDialog != null)
                    {
                        vLoadingDialog.dismiss();
                    }
                    UIUtil.showShortMessage("\u767b\u5f55\u5931\u8d25\uff1a" + errorMsg);
                }

                @Override
                public void onPreExecute()
                {
                    vLoadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this);
                }
            });
        }
    }

    /**
     * Weibo authorization callback: a valid session becomes a third-party login with type 3 and a
     * null openid; otherwise the bundle's code value, or an empty string if absent, is shown.
     * Errors and cancel show nothing.
     */
    private class AuthListener implements WeiboAuthListener
    {
        @Override
        public void onComplete(Bundle values)
        {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if(mAccessToken.isSessionValid())
            {
                // The expiry is sent as its decimal string, the same form the WeChat path builds.
                String expiresTime = "" + mAccessToken.getExpiresTime();
                String token = mAccessToken.getToken();
                String uid = mAccessToken.getUid();
                mLoginType = 3;
                login(token, uid, expiresTime, null);
            }
            else
            {
                String code = values.getString("code", "");
                UIUtil.showShortMessage("code:" + code);
            }
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
        }

        @Override
        public void onCancel()
        {
        }
    }
}
