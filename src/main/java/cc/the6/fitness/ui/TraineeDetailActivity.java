/*
 * Shows one trainee's profile as a list header and that trainee's courses as list rows, with
 * actions to open body files, edit the trainee, schedule a course, send a reminder and open a
 * course. init reads the trainee id from the launching intent and requests the detail. On success,
 * setHeaderInfo fills the header and then requests the course list, whose rows InfoListAdapter
 * draws. Both requests share the isLoading flag, and a request is skipped while it is set. A
 * scroll listener asks for further course pages once mSign is set.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.ImageUrlUtil;
import cc.the6.fitness.utils.PublicFunction;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.PublicDialog;
import cc.the6.fitness.widget.TagView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraineeDetailActivity extends BaseActivity{

	private ImageView vBack = null;
	private TextView vTitle = null;
	private TextView vBodyFiles = null;
	private ListView vList = null;
	private View vHead = null;
	/**
	 * Paging cursor passed to the course request. While it is null, a load counts as the first
	 * page: a loading dialog may show and the results replace the list. The scroll listener also
	 * does not page while it is null.
	 */
	private String mSign = null;
	/**
	 * Sent unchanged with every course request.
	 */
	private String mUpDown = "0";
	private InfoListAdapter mAdapter = null;
	/**
	 * Starts null, so the adapter is built with no data. The first page replaces it and later
	 * pages are appended to it.
	 */
	private List<JSONObject> mInfoList = null;
	/**
	 * Read from the intent extra "id"; used by both requests and passed to the body-files and edit
	 * screens.
	 */
	private String mTraineeID = null;
	/**
	 * Shared by getInfoList and getCourseList: set in onPreExecute and cleared on success or
	 * error, so a new request is not started while one is pending.
	 */
	boolean isLoading = false;

	public TraineeDetailActivity() {
		super(R.layout.activity_trainee_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vList = findView(R.id.list);
		vTitle = findView(R.id.title);
		vBodyFiles = findView(R.id.right_txt);
		// The header is added here, before init calls setAdapter; on older Android versions
		// ListView rejects addHeaderView once an adapter is set. The header also counts in the
		// list's item total.
		vHead = View.inflate(getApplicationContext(), R.layout.view_trainee_header, null);
		vList.addHeaderView(vHead);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vBodyFiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), BodyFilesListActivity.class);
				intent.putExtra("id", mTraineeID);
				startActivity(intent);
			}
		});
		vList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page when nearing the end of the list
				if (totalItemCount > 0
					&&(firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
					if (mSign != null) {
						getCourseList();
					}
				}
			}
		});
	}

	@Override
	protected void init() {
		vTitle.setText("学员详情");
		vBodyFiles.setText("身体档案");
		vBodyFiles.setVisibility(View.VISIBLE);
		// The id must be read before getInfoList, which sends it.
		mTraineeID = getIntent().getStringExtra("id");
		mAdapter = new InfoListAdapter(this, mInfoList);
		vList.setAdapter(mAdapter);
		getInfoList();
	}

	/**
	 * Called from getInfoList's success path. A null info hides the header; otherwise it binds the
	 * fields, wires the header buttons, and finally starts the course list load.
	 */
	private void setHeaderInfo(final JSONObject info) {
		if (info == null) {
			vHead.setVisibility(View.GONE);
		} else {
			vHead.setVisibility(View.VISIBLE);
			TextView vName = (TextView) vHead.findViewById(R.id.name);
			ImageView vAvatar = (ImageView) vHead.findViewById(R.id.avatar);
			ImageView vEdit = (ImageView) vHead.findViewById(R.id.edit);
			TextView vAge = (TextView) vHead.findViewById(R.id.age);
			ImageView vSex = (ImageView) vHead.findViewById(R.id.sex);
			ImageView vNotice = (ImageView) vHead.findViewById(R.id.notice);
			TextView vLastTime = (TextView) vHead.findViewById(R.id.last_time);
			TextView vAddCourse = (TextView) vHead.findViewById(R.id.add_course);
			TextView vFinishCount = (TextView) vHead.findViewById(R.id.finish_count);
			TextView vTotalCount = (TextView) vHead.findViewById(R.id.total_count);
			TextView vUnAddCount = (TextView) vHead.findViewById(R.id.un_add_count);
			TextView vLimitTime = (TextView) vHead.findViewById(R.id.limit_time);
			LinearLayout vSurveyLayout = (LinearLayout) vHead.findViewById(R.id.survey_layout);
            TagView vTags = (TagView) vHead.findViewById(R.id.trainee_tag);

			// Taken from the response's student_id and used by add-course and the reminder, while
			// the edit button sends mTraineeID from the intent.
			final String traineeID = info.optString("student_id");
			final String avatar = ImageUrlUtil.get210Url(info.optString("headpic"));
			ImageLoader.instance().displayRoundedImage(vAvatar, avatar);
			vName.setText(info.optString("name"));
			vAge.setText(info.optString("age"));
			// optInt yields 0 when the key is missing, so only the value 2 selects the girl icon;
			// every other value shows the boy icon.
			int sex = info.optInt("sex");
			if (sex == 2) {
				vSex.setImageResource(R.mipmap.ic_girl);
			} else {
				vSex.setImageResource(R.mipmap.ic_boy);
			}

			final String lastClassDay = info.optString("last_class_day");
			vLastTime.setText(lastClassDay);

			String finishStr = "已上课\r\n" + info.optString("already_class");
			// Start index 3 is just past the three-character label, so the line break and the
			// value get the black0 color. For example, the label plus "\r\n12" has length 7, so
			// characters 3 to 7 are colored.
			PublicFunction.setTextViewMultiColor(vFinishCount,finishStr,3,finishStr.length(),getResources().getColor(R.color.black0));
			String totalStr = "总课时\r\n" + info.optString("total_class");
			PublicFunction.setTextViewMultiColor(vTotalCount,totalStr,3,totalStr.length(),getResources().getColor(R.color.black0));
			String unAddStr = "未排课\r\n" + info.optString("remain_class");
			PublicFunction.setTextViewMultiColor(vUnAddCount,unAddStr,3,unAddStr.length(),getResources().getColor(R.color.black0));
			String limitStr = "有效期\r\n" + info.optString("validity_date");
			PublicFunction.setTextViewMultiColor(vLimitTime,limitStr,3,limitStr.length(),getResources().getColor(R.color.black0));

            vTags.setShowType(0);
            // Tag rows get the screen width minus 24dp; at density 3 on a 1080px screen that is
            // 1080-72=1008px.
            int bank = SystemUtil.dip2px(getApplicationContext(), 24.0F);
            int width = ECPApplication.SCREEN_W - bank;
            vTags.setLayoutWidth(width);

            JSONArray tags = info.optJSONArray("tags");

            if (tags != null) {
                List<BaseInfo<JSONObject>> list = new ArrayList<BaseInfo<JSONObject>>();
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject joTag = tags.optJSONObject(i);
                    if (joTag != null) {
						try {
							// Each tag object from the response is changed in place with fixed
							// colors, then wrapped with its tag_id as key.
							joTag.putOpt("bg_color", "#33957dbe");
							joTag.putOpt("text_color", "#ff957dbe");
						} catch (JSONException e) {
							e.printStackTrace();
						}
                        list.add(new BaseInfo<JSONObject>(joTag.optString("tag_id"), joTag));
                    }
                }
                vTags.setDataSource(list);
            }

            vSurveyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			vAddCourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), EditCourseActivity.class);
					intent.putExtra("time", lastClassDay);
					intent.putExtra("id", traineeID);
					startActivity(intent);
				}
			});

			// The reminder icon and its click handler exist only when need_alert is 1.
			int needNotice = info.optInt("need_alert");
			if (needNotice == 1) {
				vNotice.setVisibility(View.VISIBLE);
				vNotice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final PublicDialog dialog = new PublicDialog(TraineeDetailActivity.this, "确定提醒该学员来上课？", "提醒", "不提醒");
						dialog.setOkBtnClicklistener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NormalManager.instance().noticeTrainee(traineeID, new ContentListener<String>() {
									@Override
									public void onPreExecute() {

									}

									@Override
									public void onSuccess(String result) {
										UIUtil.showShortMessage(result);
									}

									@Override
									public void onError(String msg) {
										UIUtil.showShortMessage(msg);
									}
								});
								// The dialog closes as soon as the request is started, not when it
								// answers; the server's result or error text appears later as a
								// short message.
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
			} else {
				vNotice.setVisibility(View.GONE);
			}

			vEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), NewTraineeActivity.class);
					// The whole header JSON travels as a string for the edit screen.
					intent.putExtra("info", info.toString());
					intent.putExtra("id", mTraineeID);
					startActivity(intent);
				}
			});

			// Runs after getInfoList's onSuccess has cleared isLoading; if the flag were still
			// set, the guard in getCourseList would skip this first course load.
			getCourseList();
		}
	}

	/**
	 * Requests the trainee detail unless a load is pending. Only a non-null result reaches
	 * setHeaderInfo.
	 */
	private void getInfoList() {
		if (!isLoading) {
			NormalManager.instance().getTraineesDetail(mTraineeID, new ContentListener<JSONObject>() {
				private Dialog vLoadingDialog = null;

				@Override
				public void onPreExecute() {
					isLoading = true;
				}

				@Override
				public void onSuccess(JSONObject result) {
					if (result != null) {
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						// Cleared before setHeaderInfo so that its getCourseList call passes the
						// isLoading guard.
						isLoading = false;
						setHeaderInfo(result);
					}
				}

				@Override
				public void onError(String msg) {
					if (vLoadingDialog != null) {
						vLoadingDialog.dismiss();
					}
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Requests one page of courses for the trainee, using mSign and mUpDown, and feeds the result
	 * into mInfoList and the adapter.
	 */
	private void getCourseList() {
		if (!isLoading) {
			NormalManager.instance().getCourseListForTrainee(mTraineeID, mSign, mUpDown, new ContentListener<ResultInfo<JSONObject>>() {
				private Dialog vLoadingDialog = null;

				@Override
				public void onPreExecute() {
					isLoading = true;
					// The blocking dialog shows only for a first load into an empty list, so
					// paging does not cover the screen.
					if (mSign == null && (mInfoList == null || mInfoList.size() == 0)) {
						vLoadingDialog = DialogUtil.createLoadingDialog(TraineeDetailActivity.this);
					}
				}

				@Override
				public void onSuccess(ResultInfo<JSONObject> result) {
					if (result != null) {
						// The results are appended only when paging into an existing non-empty
						// list; otherwise the returned list replaces mInfoList entirely.
						if (mSign != null && mInfoList != null && mInfoList.size() != 0) {
							mInfoList.addAll(result.getInfoList());
						} else {
							mInfoList = result.getInfoList();
						}
						// The adapter is rebound in both cases, because the replace branch swaps
						// in a new list object.
						mAdapter.setDataSource(mInfoList);
					}

					if (vLoadingDialog != null) {
						vLoadingDialog.dismiss();
					}
					isLoading = false;
				}

				@Override
				public void onError(String msg) {
					if (vLoadingDialog != null) {
						vLoadingDialog.dismiss();
					}
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Draws one course per row. It numbers rows from 1, greys finished courses, shows the
	 * evaluation summary when present, and splits target into tags.
	 */
	public class InfoListAdapter extends EfficientAdapter<JSONObject> {

		InfoListAdapter(Activity activity, List<JSONObject> dataList) {
			super(activity, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_trainee_course;
		}

		@Override
		protected void initView(View v) {
			// The holder is built once per row view and stored under the tag key R.id.tag_view,
			// which bindView reads back.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vNum = (TextView) v.findViewById(R.id.num);
				holder.vTimeTitle = (TextView) v.findViewById(R.id.time_title);
				holder.vCourseContent = (TextView) v.findViewById(R.id.course_content);
                holder.vCourseTag = (TagView) v.findViewById(R.id.course_tag);
				holder.vCourseSummary = (TextView) v.findViewById(R.id.course_summary);
				holder.vFinishFlag = (ImageView) v.findViewById(R.id.finish_flag);

				holder.vCourseTag.setShowType(0);
				int bank = SystemUtil.dip2px(getApplicationContext(), 24.0F);
				int width = ECPApplication.SCREEN_W - bank;
				holder.vCourseTag.setLayoutWidth(width);

				v.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, final JSONObject info, int position) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			if (info != null) {
				// Rows are numbered from 1 with at least two digits: position 0 shows "01.", 9
				// shows "10." and 99 shows "100.".
				position += 1;
				holder.vNum.setText(String.format("%02d.", position));
				holder.vTimeTitle.setText(info.optString("date"));
				holder.vCourseContent.setText(info.optString("desc"));
				String summary = info.optString("evaluatedesc");
				if (StringUtil.isEmpty(summary)) {
					holder.vCourseSummary.setVisibility(View.GONE);
				} else {
					holder.vCourseSummary.setVisibility(View.VISIBLE);
					holder.vCourseSummary.setText(summary);
				}
				// A course_status of 1 marks the course finished; any other value, including a
				// missing one, is drawn as not finished in black.
				if (info.optInt("course_status") == 1) {
					holder.vFinishFlag.setVisibility(View.VISIBLE);
					holder.vTimeTitle.setTextColor(getResources().getColor(R.color.gray1));
					holder.vCourseContent.setTextColor(getResources().getColor(R.color.gray1));
				} else {
					holder.vFinishFlag.setVisibility(View.GONE);
					holder.vTimeTitle.setTextColor(getResources().getColor(R.color.black0));
					holder.vCourseContent.setTextColor(getResources().getColor(R.color.black0));
				}

                String strTag = info.optString("target");
                if (!StringUtil.isEmpty(strTag)) {
                    holder.vCourseTag.setVisibility(View.VISIBLE);
                    // split drops trailing empty strings, so "a," gives one element and "," gives
                    // none; this is why the length check follows.
                    String[] tags = strTag.split(",");
                    if (tags.length > 0) {
                        List<BaseInfo<JSONObject>> list = new ArrayList<>();
                        for (int i = 0; i < tags.length; i++) {
                            String tag = tags[i];
                            if (!StringUtil.isEmpty(tag)) {
                                JSONObject joTag = new JSONObject();
								try {
									joTag.putOpt("name", tag);
								} catch (JSONException e) {
									e.printStackTrace();
								}
                                // The key is the element's index, so skipped empties leave gaps:
                                // "a,,b" yields keys 0 and 2.
                                list.add(new BaseInfo<JSONObject>(i + "", joTag));
                            }
                        }
                        holder.vCourseTag.setDataSource(list);
                    }
                } else {
                    holder.vCourseTag.setVisibility(View.GONE);
                }

				// The listener is replaced on every bind, so a recycled row opens the course it
				// currently shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), CourseDetailActivity.class);
						intent.putExtra("id", info.optString("course_id"));
						startActivity(intent);
					}
				});
			}
		}

		private class ViewHolder {
			private TextView vNum;
			private TextView vTimeTitle;
			private TextView vCourseContent;
            private TagView vCourseTag;
			private TextView vCourseSummary;
			private ImageView vFinishFlag;
		}
	}
}
