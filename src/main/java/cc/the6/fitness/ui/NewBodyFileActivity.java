/*
 * Records one set of body measurements for a trainee on a chosen day. init fills vTypeLayout with
 * one input row per entry of NormalManager's basic data and tags each row with its JSON
 * definition. The save button walks those rows in order and stops at the first empty value.
 * Otherwise it sends the date, the trainee id and a JSON array of type, value, name and unit to
 * saveBodyFile. The date starts as today and can be changed through a DatePicker; mCurDate holds
 * the value used on save.
 */
package cc.the6.fitness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.DatePicker;

import cn.yohoutils.StringUtil;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBodyFileActivity extends BaseActivity {
	/**
	 * These fields are set by the matching ViewBinder from the layout ids and are null until
	 * bound.
	 */
	@Bind(R.id.back) public ImageView vBack = null;
	@Bind(R.id.title) public TextView vTitle = null;
	@Bind(R.id.right_txt) public TextView vSave = null;
	@Bind(R.id.date) public TextView vDate = null;
	@Bind(R.id.type_layout) public LinearLayout vTypeLayout = null;

	private DatePicker vDatePicker;
	/**
	 * Holds the record date; only its yyyy-MM-dd form is shown and sent.
	 */
	private DateTime mCurDate;

	/**
	 * Taken from the "id" extra of the intent that started this screen.
	 */
	private String mTraineeID = null;
	private String mBodyFileID = null;

	public NewBodyFileActivity() {
		super(R.layout.activity_new_bodyfile);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
	}
	
	@Override
	protected void init() {
		vTitle.setText("添加数据");
		vSave.setText("保存");

		mTraineeID = getIntent().getStringExtra("id");

		mCurDate = new DateTime();
		vDate.setText(mCurDate.toString("yyyy-MM-dd"));

		showTypeList();
	}

	private void showTypeList() {
		// Rows keep the order of the basic data array; null entries are skipped.
		JSONArray ja = NormalManager.instance().getBasicData();
		for(int i = 0; i < ja.length(); i++ ) {
			JSONObject data= ja.optJSONObject(i);
			if(data != null) {
				vTypeLayout.addView(createEditView(data));
			}
		}
	}

	private View createEditView(JSONObject info) {
		View view = View.inflate(getApplicationContext(), R.layout.item_bodyfile_edit, null);
		TextView vTypeName = (TextView) view.findViewById(R.id.type_name);
		EditText text = (EditText) view.findViewById(R.id.value);
		TextView vUnit = (TextView) view.findViewById(R.id.unit);

		vTypeName.setText(info.optString("name"));
		vUnit.setText(info.optString("unit"));
		// The tag carries the definition, so the save handler can read type, name and unit back
		// from each row.
		view.setTag(info);
		
		return view;
	}
	
	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		vDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String curDate = mCurDate.toString("yyyy-MM-dd");
				// The picker opens with the current record date already selected.
				vDatePicker = new DatePicker(NewBodyFileActivity.this, "选择记录时间", curDate);
				vDatePicker.setListener(new DatePicker.onPickerClickBtnListener() {
					public void onclick(String date, int yearIndex, BaseInfo<String> year,
							int monthIndex, BaseInfo<String> month, int dayIndex, BaseInfo<String> day) {
						vDatePicker.dismiss();
						vDate.setText(date);
						// The picked string is parsed back into a DateTime, so the next picker and
						// the save both use it.
						mCurDate = new DateTime(date);
					}
				});
			}
		});

		vSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String date = mCurDate.toString("yyyy-MM-dd");
				int count =  vTypeLayout.getChildCount();
				JSONArray ja = new JSONArray();
				// Each child is cast and its tag is read as a JSONObject, so vTypeLayout must hold
				// only rows made by createEditView.
				for(int i = 0; i < count; i++) {
					JSONObject jo = new JSONObject();
					View v = vTypeLayout.getChildAt(i);
					EditText vValue = (EditText) v.findViewById(R.id.value);
					JSONObject info = (JSONObject) v.getTag();

					String value = vValue.getText().toString();
					// Stops at the first blank field, shows a prompt naming it and focuses it. For
					// example, with three rows and the second one blank, no request is sent.
					if(StringUtil.isEmpty(value)) {
						UIUtil.showShortMessage("请输入" + info.optString("name"));
						vValue.requestFocus();
						return;
					}
					try {
						jo.putOpt("type", info.optString("type"));
						jo.putOpt("value", value);
						jo.putOpt("name", info.optString("name"));
						jo.putOpt("unit", info.optString("unit"));
						ja.put(jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// ja holds one object per row, in row order, and is sent as a JSON string.
				NormalManager.instance().saveBodyFile(mTraineeID, mBodyFileID, date, ja.toString(), new ContentListener<String>() {
					public void onPreExecute() {

					}

					@Override
					public void onSuccess(String obj) {
						// Shows the server's message and closes the screen; on error the screen
						// stays open with the input kept for another try.
						UIUtil.showShortMessage(obj);
						finish();
					}

					@Override
					public void onError(String msg) {
						UIUtil.showShortMessage(msg);
					}
				});
			}
		});
	
	}
}
