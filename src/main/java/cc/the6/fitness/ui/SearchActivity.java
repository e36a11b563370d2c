/*
 * Keyword search entry screen with three ways to search: typing a keyword, picking a hot keyword,
 * or tapping a past one. Each path fills the edit field and calls search. search records the
 * keyword through NormalManager and opens SearchResultActivity with it as the "keyword" extra. Hot
 * keywords are built in init from NormalManager.getKeywords into a MultipleTextView. The history
 * list is rebuilt from NormalManager on every onResume and after each delete, so searches made
 * here appear when the user comes back.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.MultipleTextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity
{
	private ImageView vBack = null;
	
	private EditText vEditKeywords = null;
	private TextView vSearch = null;
	private TextView vHotTitle = null;
	private MultipleTextView vHotLayout = null;
	private TextView vHisTitle = null;
	private LinearLayout vHisLayout = null;
	
	public SearchActivity() {
		super(R.layout.activity_search);
	}

	@Override
	protected void findViews() {
		vBack = findView(R.id.back);
		vEditKeywords = findView(R.id.edit_keywords);
		vSearch = findView(R.id.search);
		vHotTitle = findView(R.id.hot_title);
		vHotLayout = findView(R.id.hot_layout);
		vHisTitle = findView(R.id.history_title);
		vHisLayout = findView(R.id.history_layout);
	}

	@Override
	protected void init() {
		// Hot keywords are built only here, once per creation; history is rebuilt in onResume
		// instead.
		setHotKeywordView();
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		vHotLayout.setCallback(new MultipleTextView.onMultipleTextViewCallback() {
			
			@Override
			public void onTextViewClick(BaseInfo<JSONObject> info) {
				// Each item's JSONObject holds the keyword under "name", as set in
				// setHotKeywordView.
				JSONObject jo = info.getInfo();
				if(jo != null){
					vEditKeywords.setText(jo.optString("name"));
					search();
				}
			}
			
			@Override
			public void onCurSelect(List<BaseInfo<JSONObject>> list) {
				
			}
		});
		
		vEditKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Handles the keyboard's done action, IME_NULL (sent for the Enter key) and an
				// unspecified action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					search();
				}
				// Returning false leaves the event to the default editor handling as well.
				return false;
			}
		});
	}
	
	private void search(){
		String keyword = vEditKeywords.getText().toString();
		if(StringUtil.isEmpty(keyword))
			UIUtil.showShortMessage("请输入关键词");
		else{
			// The keyword is recorded before leaving, so the history rebuilt in onResume shows it
			// on return.
			NormalManager.instance().addUsedKeyword(keyword);
			Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			SystemUtil.hideKeyboard(vEditKeywords);
		}
	}

	private void setHisKeywordView(){
		List<String> dataList = NormalManager.instance().getUsedKeywordList(); 
		// Old rows are cleared first so a rebuild never duplicates entries.
		vHisLayout.removeAllViews();
		
		if(dataList != null && dataList.size() > 0){
			vHisTitle.setVisibility(View.VISIBLE);
			vHisLayout.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < dataList.size(); i++) {
				String keyword = dataList.get(i);
				// Empty entries are skipped, so fewer rows may show than dataList holds.
				if(!StringUtil.isEmpty(keyword)){
					LinearLayout singleView = getKeyWordView(keyword);
					if(singleView != null)
						vHisLayout.addView(singleView);
				}
			}
		}else{
			vHisTitle.setVisibility(View.GONE);
			vHisLayout.setVisibility(View.GONE);
		}
	}
	
	private void setHotKeywordView(){
		JSONArray jaHotKey = NormalManager.instance().getKeywords();
		if(jaHotKey != null && jaHotKey.length() > 0){
			vHotTitle.setVisibility(View.VISIBLE);
			vHotLayout.setVisibility(View.VISIBLE);
			
			List<BaseInfo<JSONObject>> dataList = new ArrayList<BaseInfo<JSONObject>>();
			
			for (int i = 0; i < jaHotKey.length(); i++) {
				// Each raw string is wrapped as an object with the key "name", and its position
				// becomes the id; e.g. index 2 holding "run" becomes id "2".
				JSONObject jo = new JSONObject();
				try {
					jo.put("name", jaHotKey.optString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dataList.add(new BaseInfo<JSONObject>("" + i, jo));
			}
			vHotLayout.setDataSource(dataList);
		}else{
			vHotTitle.setVisibility(View.GONE);
			vHotLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns null for an empty keyword, which setHisKeywordView checks for.
	 */
	private LinearLayout getKeyWordView(final String keyword){
		LinearLayout keywordLayout = null;
		
		if(!StringUtil.isEmpty(keyword)){
			keywordLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_keyword, null);
			TextView tvKeyword = (TextView) keywordLayout.findViewById(R.id.keyword);
			ImageView imgDel = (ImageView) keywordLayout.findViewById(R.id.del);
			
			tvKeyword.setText(keyword);
			keywordLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vEditKeywords.setText(keyword);
					search();
				}
			});
			
			imgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the keyword and rebuilds the whole history list, which hides the
					// list and its title if that was the last entry.
					NormalManager.instance().removeKeyword(keyword);
					setHisKeywordView();
				}
			});
		}
		return keywordLayout;
	}
	
	@Override
	protected void onResume() {
		// Rebuilt on every resume so keywords searched from here appear after returning from the
		// results.
		setHisKeywordView();
		super.onResume();
	}
}
