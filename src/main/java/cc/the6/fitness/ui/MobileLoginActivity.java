/*
 * Logs a user in with a mobile number and an SMS code. The get-code button starts a 60-second
 * countdown, driven by mRunnable on mHandler, and asks the server for a code. Text watchers on
 * both inputs keep mMobile and mAuthCode current and show the login button only when both are
 * non-empty. login sends those two values and, on success, stores the returned user in
 * ConfigManager and closes the screen.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

public class MobileLoginActivity extends BaseActivity {

    private ImageView vBack = null;

    private EditText vMobile = null;
    private EditText vAuthCode = null;
    private TextView vGetAuthCode = null;
    private TextView vLogin = null;

    /**
     * Seconds left before another code may be requested. It is above zero while the countdown
     * runs, and the mobile watcher keeps the get-code button disabled during that time.
     */
    private int mSec = 0;
    private Handler mHandler = new Handler();

    /**
     * Latest text of the two inputs, copied by the watchers; login reads these fields rather than
     * the EditTexts.
     */
    private String mMobile = null;
    private String mAuthCode = null;

    public MobileLoginActivity() {
        super(R.layout.activity_mobile_login, false, false);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.close);

        vMobile = (EditText) findViewById(R.id.mobile);
        vAuthCode = (EditText) findViewById(R.id.auth_code);
        vGetAuthCode = (TextView) findViewById(R.id.get_auth_code);
        vLogin = (TextView) findViewById(R.id.save);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = vMobile.getText().toString();
                // Only emptiness is checked; any non-empty text is sent as the number.
                if (StringUtil.isEmpty(mobile)) {
                    UIUtil.showShortMessage("请输入正确的手机号");
                } else {
                    // The button is disabled and the countdown started before the request returns,
                    // so repeated taps cannot send more requests.
                    vGetAuthCode.setEnabled(false);
                    mSec = 60;
                    mHandler.postDelayed(mRunnable, 1000);
                    UserManager.instance().getAuthCode(1, mobile, new ContentListener<String>() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onSuccess(String result) {

                            // The server's message for a successful send is shown unchanged.
                            UIUtil.showShortMessage(result);
                        }

                        @Override
                        public void onError(String msg) {
                            // Zeroing the counter lets the next tick take it to -1, restore the
                            // label and re-enable the button, so a failed request can be retried
                            // within about a second.
                            mSec = 0;
                            UIUtil.showShortMessage(msg);
                        }
                    });
                }
            }
        });

        vLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        vMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mMobile = s.toString();

                setRegButtonStatus();

                // Typing re-enables the button only after the countdown has ended, so editing the
                // number cannot cut the wait short.
                if (!StringUtil.isEmpty(mMobile) && mSec <= 0) {
                    vGetAuthCode.setEnabled(true);
                } else {
                    vGetAuthCode.setEnabled(false);
                }
            }
        });

        vAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAuthCode = s.toString();

                setRegButtonStatus();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs once per second. It decrements mSec and either shows the remaining seconds and reposts
     * itself, or, at zero or below, restores the label and enables the button only if a number is
     * entered. For example, starting from 60 the label reads 59s after one second and is restored
     * after sixty ticks.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSec--;
            if (mSec <= 0) {
                vGetAuthCode.setText("获取验证码");
                String mobile = vMobile.getText().toString();
                if (!StringUtil.isEmpty(mobile))
                    vGetAuthCode.setEnabled(true);
                else {
                    vGetAuthCode.setEnabled(false);
                }
            } else {
                vGetAuthCode.setText(mSec + "s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The loading dialog is created in onPreExecute and dismissed in both outcomes; the null
     * checks cover a callback arriving before onPreExecute has run.
     */
    private void login() {
        UserManager.instance().login(mMobile, mAuthCode, new ContentListener<User>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onSuccess(User result) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                ConfigManager.setUser(result, true);
                finish();
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                UIUtil.showShortMessage("登录失败：" + msg);
            }

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(MobileLoginActivity.this);
            }
        });
    }

    /**
     * Shows and enables the login button only when both the number and the code are non-empty. If
     * either is empty the button is hidden as INVISIBLE, which keeps its space in the layout.
     */
    private void setRegButtonStatus() {
        if (StringUtil.isEmpty(mMobile)) {
            vLogin.setVisibility(View.INVISIBLE);
            vLogin.setEnabled(false);
        } else if (StringUtil.isEmpty(mAuthCode)) {
            vLogin.setVisibility(View.INVISIBLE);
            vLogin.setEnabled(false);
        } else {
            vLogin.setVisibility(View.VISIBLE);
            vLogin.setEnabled(true);
        }
    }
}
