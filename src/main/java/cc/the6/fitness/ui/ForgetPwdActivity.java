/*
 * Takes a mobile number, a verification code and a new password, and submits them to
 * UserManager.bindMobile. The mRunnable countdown locks the code button for 60 seconds by
 * reposting itself on mHandler once a second. It shares mSec with the click and text listeners
 * that decide when that button may be enabled again. Three text watchers copy each field into
 * mMobile, mAuthCode and mPwd and call setRegButtonStatus, so save appears only once all three
 * hold text. Tapping save calls register, which closes the screen on success.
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

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

public class ForgetPwdActivity extends BaseActivity {
	
	private ImageView vBack = null;
	private EditText vMobile = null;
	private EditText vPwd = null;
	private EditText vAuthCode = null;
	private TextView vGetAuthCode = null;
	private TextView vSave = null;
	
	/**
	 * Seconds left in the code-request countdown. Zero or below means no countdown is running, and
	 * both the countdown tick and the mobile watcher check this before enabling the code button.
	 */
	private int mSec = 0;
	private Handler mHandler = new Handler();
	
	private String mMobile = null;
	private String mAuthCode = null;
	private String mPwd = null;
	
	/**
	 * Each tick lowers mSec by one. While it stays positive, the button shows the remaining
	 * seconds and the tick reposts itself one second later, so starting at 60 it shows 59s after
	 * one second and stops on the sixtieth tick.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mSec--;
			
			// When the count reaches zero the label is restored, and the button is re-enabled only
			// if the mobile field holds text at that moment.
			if (mSec <= 0) {
				vGetAuthCode.setText("获取验证码");
				String mMobile = vMobile.getText().toString();
				if (!StringUtil.isEmpty(mMobile)) {
					vGetAuthCode.setEnabled(true);
				} else {
					vGetAuthCode.setEnabled(false);
				}
			} else {
				vGetAuthCode.setText(mSec + "s");
				mHandler.postDelayed(this, 1000);
			}

		}
	};
	
	public ForgetPwdActivity() {
		super(R.layout.activity_forget_pwd, false, false);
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
		vPwd = (EditText) findViewById(R.id.pwd);
		vSave = (TextView) findViewById(R.id.save);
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
			public void onClick(View v) {
				String mMobile = vMobile.getText().toString();
				if (StringUtil.isEmpty(mMobile)) {
					UIUtil.showShortMessage("请输入正确的手机号");
				} else {
					vGetAuthCode.setEnabled(false);
					// Setting mSec before posting means the first visible change comes one second
					// later, and it keeps the mobile watcher from re-enabling the button in the
					// meantime.
					mSec = 60;
					mHandler.postDelayed(mRunnable, 1000);
					
					UserManager.instance().getAuthCode(1, mMobile, new ContentListener<String>() {

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onSuccess(String resp) {
							UIUtil.showShortMessage(resp);
						}

						@Override
						public void onError(String err) {
							// Zeroing mSec ends the countdown early: the next tick drops it to -1,
							// takes the finished branch and restores the button.
							mSec = 0;
							UIUtil.showShortMessage(err);
						}
						
					});
				}
			}
		});
		
		vSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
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
				// Typing enables the code button only when no countdown is running, so editing the
				// number cannot cut the 60-second wait short.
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
		
		vPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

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
	
	private void register() {
		UserManager.instance().bindMobile("", mMobile, mAuthCode, mPwd, new ContentListener<String>() {

			// The dialog is created in onPreExecute and dismissed in whichever result callback
			// runs; the null checks cover a result that arrives before any dialog was made.
			private Dialog vLoadingDialog = null;
			@Override
			public void onSuccess(String resp) {
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
				// On success the submitted number is stored under "code" in the shared application
				// map before the screen closes.
				ECPApplication.mHashMap.put("code", "" + mMobile);
				finish();
			}

			@Override
			public void onError(String err) {
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
				UIUtil.showShortMessage("绑定失败：" + err);
			}

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(ForgetPwdActivity.this);
			}
		});
	}
	
	/**
	 * Save stays hidden and disabled unless the mobile, code and password watchers have all
	 * recorded non-empty text; the three branches differ only in which field they test.
	 */
	private void setRegButtonStatus() {
		if (StringUtil.isEmpty(mMobile)) {
			vSave.setVisibility(View.INVISIBLE);
			vSave.setEnabled(false);
		} else if (StringUtil.isEmpty(mAuthCode)) {
			vSave.setVisibility(View.INVISIBLE);
			vSave.setEnabled(false);
		} else if (StringUtil.isEmpty(mPwd)) {
			vSave.setVisibility(View.INVISIBLE);
			vSave.setEnabled(false);
		} else {
			vSave.setVisibility(View.VISIBLE);
			vSave.setEnabled(true);
		}
	}

}
