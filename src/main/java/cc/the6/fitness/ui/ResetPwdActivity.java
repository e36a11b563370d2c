/*
 * Password change screen with fields for the current password and the new password typed twice.
 * Each field's watcher stores its text and calls setRegButtonStatus. That method turns the save
 * label red and sets mCanSave only when all three are non-empty, otherwise grey. Save taps do
 * nothing until then; updateInfo checks that both new entries match before calling
 * UserManager.resetPassword, and closes the screen on success.
 */
package cc.the6.fitness.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

public class ResetPwdActivity extends BaseActivity
{
	private ImageView vBack = null;
	private TextView vSave = null;
	
	private EditText vCurPwd = null;
	private EditText vNewPwd01 = null;
	private EditText vNewPwd02 = null;
	
	private String mCurPwd = null;
	private String mNewPwd01 = null;
	private String mNewPwd02 = null;
	
	/**
	 * Set only by setRegButtonStatus; gates the save tap.
	 */
	private boolean mCanSave = false;
	
	public ResetPwdActivity() {
		super(R.layout.activity_resetpwd, false, false);
	}

	@Override
	protected void findViews() {
		vBack = findView(R.id.back);
		vSave = findView(R.id.save);
		
		vCurPwd = findView(R.id.cur_pwd);
		vNewPwd01 = findView(R.id.new_pwd01);
		vNewPwd02 = findView(R.id.new_pwd02);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps while a field is empty are ignored without a message; the grey label colour
				// is the only cue.
				if(mCanSave)
					updateInfo();
			}
		});
		vCurPwd.addTextChangedListener(new TextWatcher() {			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mCurPwd = s.toString();
				setRegButtonStatus();
			}
		});
		vCurPwd.addTextChangedListener(new TextWatcher() {
					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mCurPwd = s.toString();
				setRegButtonStatus();
			}
		});
		vNewPwd01.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mNewPwd01 = s.toString();
				setRegButtonStatus();
			}
		});
		vNewPwd02.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mNewPwd02 = s.toString();
				setRegButtonStatus();
			}
		});
	}
	private void setRegButtonStatus(){
		// Any empty field, e.g. a blank confirmation, greys the label and blocks saving.
		if(StringUtil.isEmpty(mCurPwd) || StringUtil.isEmpty(mNewPwd01) || StringUtil.isEmpty(mNewPwd02)){
			vSave.setTextColor(getResources().getColor(R.color.gray1));
			mCanSave = false;
		}else{
			vSave.setTextColor(getResources().getColor(R.color.main_red));
			mCanSave = true;
		} 
	}
	@Override
	protected void init() {
	}
	
	private void updateInfo(){
		
		// Both new entries must be equal; the null check keeps equals from being called on a
		// missing value. "abc" against "abd" shows the mismatch message and sends nothing.
		if(mNewPwd01 != null && mNewPwd01.equals(mNewPwd02)){
			UserManager.instance().resetPassword(mCurPwd, mNewPwd01, new ContentListener<String>() {
				
				@Override
				public void onPreExecute() {}
				
				@Override
				public void onSuccess(String result) {
					// The result text is shown as given, then the screen closes.
					UIUtil.showShortMessage(result);
					finish();
				}
				
				@Override
				public void onError(String msg) {
					// On failure the screen stays open with the fields as typed so the user can
					// try again.
					UIUtil.showShortMessage(msg);
				}
			});
		}else{
			UIUtil.showShortMessage("两次密码不一致,请重新输入");
		}
	}
}
