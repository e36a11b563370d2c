/*
 * Registration screen where the user enters a mobile number, a verification code and a password,
 * requests the code with a 60-second resend countdown, and submits all three through
 * UserManager.register. Three TextWatchers copy the fields into mMobile, mAuthCode and mPwd and
 * call setRegButtonStatus, which shows the register button only when all three are non-empty. The
 * countdown state mSec is shared by the code request handler, the mobile watcher and mRunnable,
 * which ticks once a second on mHandler. The code button comes back only when mSec reaches zero
 * and a number is entered. On success the user is sent to LoginActivity and this screen closes.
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

import cc.the6.fitness.R;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

public class RegActivity extends BaseActivity
{
	private ImageView vLoginQQ;
	private ImageView vLoginWechat;
	private ImageView vLoginWeibo;
	private ImageView vBack = null;
	private EditText vMobile = null;
	private EditText vPwd = null;
	private EditText vAuthCode = null;
	private TextView vGetAuthCode = null;
	private TextView vReg = null;
	private TextView vToLogin = null;
	
	/**
	 * Seconds left before another code may be requested; 0 or below means no countdown is running.
	 */
	private int mSec = 0;
	/**
	 * Created when the activity is constructed, on the main thread, so mRunnable's view updates
	 * run there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Last text of each field, kept by the watchers and sent by register.
	 */
	private String mMobile = null;
	private String mAuthCode = null;
	private String mPwd = null;
	
	public RegActivity() {
		super(R.layout.activity_reg, false, false);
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
		vToLogin = (TextView) findViewById(R.id.to_login);
		vPwd = (EditText) findViewById(R.id.pwd);
		vReg = (TextView) findViewById(R.id.reg);
		vLoginWeibo = (ImageView) findViewById(R.id.login_sina);
		vLoginWechat = (ImageView) findViewById(R.id.login_wechat);
		vLoginQQ = (ImageView) findViewById(R.id.login_qq);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vToLogin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(LoginActivity.class);
					}
			});
		vGetAuthCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String mobile = vMobile.getText().toString();
				
				if(StringUtil.isEmpty(mobile)){
					UIUtil.showShortMessage("请输入正确的手机号");
				}else{
					// Disabled before the request so it cannot be tapped again while the countdown
					// runs.
					vGetAuthCode.setEnabled(false);
					mSec = 60;
					// The first tick comes after one second, taking mSec to 59 and showing "59s".
					mHandler.postDelayed(mRunnable, 1000);
					
					UserManager.instance().getAuthCode(1, mobile, new ContentListener<String>() {
						
						@Override
						public void onPreExecute() {}
						
						@Override
						public void onSuccess(String result) {
							UIUtil.showShortMessage(result);
						}
						
						@Override
						public void onError(String msg) {
							// Setting mSec to 0 makes the next tick take it to -1, end the
							// countdown and restore the button, instead of waiting out the full
							// minute.
							mSec = 0;
							UIUtil.showShortMessage(msg);
						}
					});
				}
			}
		});

		vReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		
		vMobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mMobile = s.toString();
				setRegButtonStatus();
				
				// Typing during a countdown keeps the code button disabled; only when mSec is 0 or
				// below does a non-empty number enable it.
				if(!StringUtil.isEmpty(mMobile) && mSec <= 0)
					vGetAuthCode.setEnabled(true);
				else
					vGetAuthCode.setEnabled(false);
			}
		});
		
		vAuthCode.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {
						mAuthCode = s.toString();
						setRegButtonStatus();
					}
				});
		vPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mPwd = s.toString();
				setRegButtonStatus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running must not tick on the closed screen.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	

    /**
     * Sends the values last copied by the watchers; it is reached only through the register
     * button, which setRegButtonStatus enables just when all three are non-empty.
     */
    private void register(){
    	UserManager.instance().register(mMobile, mAuthCode, mPwd, new ContentListener<User>() {
    		// Created in onPreExecute and dismissed on either result, before the activity
    		// finishes on success.
    		private Dialog vLoadingDialog = null;
    		
			@Override
			public void onSuccess(User result) {
				if(vLoadingDialog != null)
		    		vLoadingDialog.dismiss();
				UIUtil.showShortMessage("注册成功,请登录");
				// Login is started before finish so this screen is replaced by the login screen
				// rather than left on the back stack.
				startActivity(LoginActivity.class);
				finish();
			}

			@Override
			public void onError(String msg) {
				if(vLoadingDialog != null)
		    		vLoadingDialog.dismiss();
				UIUtil.showShortMessage("注册失败：" + msg);
			}

			@Override
			public void onPreExecute() {
		    	vLoadingDialog = DialogUtil.createLoadingDialog(RegActivity.this);
			}
		});
    }
	/**
	 * Any empty field hides and disables the button; INVISIBLE keeps its layout space, so the form
	 * does not shift when the button appears.
	 */
	private void setRegButtonStatus(){
		if(StringUtil.isEmpty(mMobile)){
			vReg.setVisibility(View.INVISIBLE);
			vReg.setEnabled(false);
		}else if(StringUtil.isEmpty(mAuthCode)){
			vReg.setVisibility(View.INVISIBLE);
			vReg.setEnabled(false);
		}else if(StringUtil.isEmpty(mPwd)){
			vReg.setVisibility(View.INVISIBLE);
			vReg.setEnabled(false);
		}else{
			vReg.setVisibility(View.VISIBLE);
			vReg.setEnabled(true);
		} 
	}
	
	/**
	 * Each run lowers mSec by one; while it is still positive it shows the seconds left and posts
	 * itself again, and at 0 or below it restores the label and stops posting.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			mSec --;
			if(mSec <= 0){
				vGetAuthCode.setText("获取验证码");
				String mobile = vMobile.getText().toString();
				
				// Re-enables the button only if a number is still entered, the same rule the
				// mobile watcher applies.
				if(!StringUtil.isEmpty(mobile))
					vGetAuthCode.setEnabled(true);
				else
					vGetAuthCode.setEnabled(false);
			}else{
				vGetAuthCode.setText(mSec + "s");
				mHandler.postDelayed(this, 1000);
			}
		}
	};
}
