/*
 * Screen for adding a trainee, or for editing one when an info extra carries the trainee's JSON.
 * init seeds the default picker dates and loads the target and tag choices from NormalManager. In
 * edit mode it then copies the passed JSON into the form. setListeners wires the sex toggle, the
 * two date pickers, avatar selection and save. The avatar goes through photo selection, a 1:1 crop
 * and an upload whose returned URL replaces mAvatar. Save checks the form, joins the chosen
 * targets and tags into comma-separated strings and sends everything through
 * NormalManager.saveTrainees, closing the screen on success.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.PublicFunction;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.DatePicker;
import cc.the6.fitness.widget.TagView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTraineeActivity extends BaseActivity {

    /**
     * Request code for PhotoSelectActivity. onActivityResult matches on it to start cropping the
     * chosen photo.
     */
    private static final int REQUEST_PHOTO_SELECT = 10;

    @Bind(R.id.back)
    public ImageView vBack;
    @Bind(R.id.title)
    public TextView vTitle;
    @Bind(R.id.right_txt)
    public TextView vSave;

    @Bind(R.id.avatar)
    public ImageView vAvatar;
    @Bind(R.id.to_select_avatar)
    public TextView vToSelectAvatar;

    @Bind(R.id.name)
    public EditText vName;

    @Bind(R.id.sex_boy)
    public TextView vSexBoy;
    @Bind(R.id.sex_girl)
    public TextView vSexGirl;

    @Bind(R.id.birthday)
    public TextView vBirthday;

    @Bind(R.id.guardian)
    public TextView vGuardian;
    @Bind(R.id.mobile)
    public TextView vMobile;

    @Bind(R.id.trainee_tag)
    public TagView vTraineeTag;

    @Bind(R.id.validity_time)
    public TextView vValidityTime;
    @Bind(R.id.total_course)
    public TextView vTotalCourse;
    @Bind(R.id.tag_ask)
    public TagView vTraineeTarget;

    /**
     * Dates the birthday and validity pickers open on. Each is replaced by the date the user
     * picks, so the next opening starts from the last choice.
     */
    private DateTime mCurBirthday;
    private DateTime mCurValidityTime;
    // 1 = male, 2 = female
    private int mSex = 1;

    /**
     * Avatar value sent on save. In edit mode it starts as headpic_short from the info extra, and
     * a successful upload replaces it with the returned URL. It is null when neither has happened.
     */
    private String mAvatar;

    private DatePicker vDatePicker;


    /**
     * Trainee JSON parsed from the info extra. It is set only in edit mode and is read by
     * initData.
     */
    private JSONObject mInfo = null;
    /**
     * Value of the id extra, passed unchanged to saveTrainees. getStringExtra gives null when the
     * extra is absent.
     */
    private String mTraineeID = null;

    /**
     * Hands the layout resource to BaseActivity.
     */
    public NewTraineeActivity() {
        super(R.layout.activity_new_trainee);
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
        // Starts with the add-mode title. It switches to the edit title below only when an info
        // extra is present.
        vTitle.setText("添加学员");
        vSave.setText("保存");

        // Picker seeds only; the text views are not set from them here. The validity default is
        // three calendar months after the moment the screen opens.
        mCurBirthday = DateTime.parse("1992-01-01");
        mCurValidityTime = new DateTime().plusMonths(3);

        // The full choice lists are loaded into both TagViews first; initData later marks
        // selections on those same views.
        initTargetInfo();

        Intent intent = getIntent();
        mTraineeID = intent.getStringExtra("id");

        if (intent.hasExtra("info")) {
            String data = intent.getStringExtra("info");
            vTitle.setText("编辑信息");

            // A parse failure is only printed to the log, and mInfo keeps its null value.
            if (!StringUtil.isEmpty(data)) {
                try {
                    mInfo = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            initData();
        }
    }


    /**
     * Copies mInfo into the form. headpic is the image shown, while headpic_short goes into
     * mAvatar so an unchanged avatar is sent back as-is on save. optInt gives 0 for a missing sex
     * key, and setSexStatus shows that as male.
     */
    private void initData() {
        String headpic = mInfo.optString("headpic");
        mAvatar = mInfo.optString("headpic_short");
        ImageLoader.instance().displayImage(vAvatar, headpic);

        vName.setText(mInfo.optString("name"));

        mSex = mInfo.optInt("sex");
        setSexStatus();
        vBirthday.setText(mInfo.optString("birth"));
        vMobile.setText(mInfo.optString("mobile"));
        vTotalCourse.setText(mInfo.optString("total_class"));
        vValidityTime.setText(mInfo.optString("validity_date"));

        // Each tag entry with a non-empty name becomes a BaseInfo keyed by tag_id, carrying a JSON
        // object that holds name and id. This is the same shape initTargetInfo builds for the data
        // source. Entries that are not objects, or whose name is empty, are skipped.
        JSONArray jaTag = mInfo.optJSONArray("tags");
        List<BaseInfo<JSONObject>> listTag = new ArrayList<BaseInfo<JSONObject>>();
        for (int j = 0; j < jaTag.length(); j++) {
            JSONObject jo = jaTag.optJSONObject(j);
            if (jo != null) {
                String name = jo.optString("name");
                if (!StringUtil.isEmpty(name)) {
                    JSONObject joDataForTagView = new JSONObject();
                    try {
                        joDataForTagView.putOpt("name", name);
                        joDataForTagView.putOpt("id", jo.optString("tag_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listTag.add(new BaseInfo<>(jo.optString("tag_id"), joDataForTagView));
                }
            }
        }
        vTraineeTag.setSelectedData(listTag);


        // Same conversion for the trainee's targets, keyed by target_id instead of tag_id.
        JSONArray jaTarget = mInfo.optJSONArray("student_target");
        List<BaseInfo<JSONObject>> listTarget = new ArrayList<BaseInfo<JSONObject>>();
        for (int j = 0; j < jaTarget.length(); j++) {
            JSONObject jo = jaTarget.optJSONObject(j);
            if (jo != null) {
                String name = jo.optString("name");
                if (!StringUtil.isEmpty(name)) {
                    JSONObject joDataForTagView = new JSONObject();
                    try {
                        joDataForTagView.putOpt("name", name);
                        joDataForTagView.putOpt("id", jo.optString("target_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listTarget.add(new BaseInfo<>(jo.optString("target_id"), joDataForTagView));
                }
            }
        }
        vTraineeTarget.setSelectedData(listTarget);

    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens PhotoSelectActivity with type=true. Its result comes back to onActivityResult
        // under REQUEST_PHOTO_SELECT.
        vAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), PhotoSelectActivity.class);
                intent.putExtra("type", true);
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }
        });
        vSexBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggles only ever set 1 or 2. setSexStatus then repaints both labels.
                mSex = 1;
                setSexStatus();
            }
        });
        vSexGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex = 2;
                setSexStatus();
            }
        });
        vValidityTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored validity date formatted as yyyy-MM-dd. The picked
                // content string is shown as-is and parsed back into mCurValidityTime.
                String curDate = mCurValidityTime.toString("yyyy-MM-dd");
                vDatePicker = new DatePicker(NewTraineeActivity.this, "选择有效期", curDate);
                vDatePicker.setListener(new DatePicker.onPickerClickBtnListener() {
                    @Override
                    public void onclick(String content, int yearIndex, BaseInfo<String> yearData, int monthIndex, BaseInfo<String> monthData, int dayIndex, BaseInfo<String> dayData) {
                        vDatePicker.dismiss();
                        vValidityTime.setText(content);
                        mCurValidityTime = new DateTime(content);
                    }
                });
            }
        });
        vBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curDate = mCurBirthday.toString("yyyy-MM-dd");
                vDatePicker = new DatePicker(NewTraineeActivity.this, "选择生日", curDate);
                vDatePicker.setListener(new DatePicker.onPickerClickBtnListener() {
                    @Override
                    public void onclick(String content, int yearIndex, BaseInfo<String> yearData, int monthIndex, BaseInfo<String> monthData, int dayIndex, BaseInfo<String> dayData) throws Exception {
                        vDatePicker.dismiss();
                        vBirthday.setText(content);
                        mCurBirthday = new DateTime(content);
                        // The guardian row is shown only for trainees under 16. A birthday that
                        // gives age 15 makes it visible; age 16 or more hides it.
                        if (PublicFunction.getAge(mCurBirthday) >= 16) {
                            vGuardian.setVisibility(View.GONE);
                        } else {
                            vGuardian.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        vSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, birthday, mobile. The first empty field shows a
                // message, takes focus and stops the save. Total courses and validity are not
                // checked.
                String name = vName.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    UIUtil.showShortMessage("学员姓名不能为空");
                    vName.requestFocus();
                    return;
                }
                String brithday = vBirthday.getText().toString();
                if (StringUtil.isEmpty(brithday)) {
                    UIUtil.showShortMessage("请选择学员生日");
                    vBirthday.requestFocus();
                    return;
                }
                String mobile = vMobile.getText().toString();
                if (StringUtil.isEmpty(mobile)) {
                    UIUtil.showShortMessage("请填写学员手机号");
                    vMobile.requestFocus();
                    return;
                }
                // Targets are sent by name and tags, below, by id. Each value is appended after a
                // comma, and the leading comma is then cut off: names A and B give ",A,B" and then
                // "A,B". With nothing selected, the value stays null rather than becoming an empty
                // string.
                List<BaseInfo<JSONObject>> listTarget = vTraineeTarget.getSelectedData();
                StringBuffer sbTarget = new StringBuffer();
                BaseInfo<JSONObject> bTarget;
                String targetString;
                for (int i = 0; i < listTarget.size(); i++) {
                    bTarget = listTarget.get(i);
                    if (bTarget != null) {
                        JSONObject jTarget = bTarget.getInfo();
                        if (jTarget != null) {
                            targetString  = jTarget.optString("name");
                            if (!StringUtil.isEmpty(targetString)) {
                                sbTarget.append(",").append(targetString);
                            }
                        }
                    }
                }
                String targetArray = null;
                if (sbTarget.length() > 0) {
                    targetArray = sbTarget.substring(1);
                }
                String totalCourse = vTotalCourse.getText().toString();
                String validityTime = vValidityTime.getText().toString();

                List<BaseInfo<JSONObject>> listTag = vTraineeTag.getSelectedData();
                StringBuffer sbTag = new StringBuffer();
                BaseInfo<JSONObject> bTag;
                String tagString;
                for (int i = 0; i < listTag.size(); i++) {
                    bTag = listTag.get(i);
                    if (bTag != null) {
                        JSONObject jTag = bTag.getInfo();
                        if (jTag != null) {
                            // Tags use the id stored in the JSON payload, not the display name.
                            tagString = jTag.optString("id");
                            if (!StringUtil.isEmpty(tagString)) {
                                sbTag.append(",").append(tagString);
                            }
                        }
                    }
                }
                String tagArray = null;
                if (sbTag.length() > 0) {
                    tagArray = sbTag.substring(1);
                }

                String remark = "";
                // Sex is sent as a string, for example "2", and remark is always empty from this
                // screen. The screen closes only on success. On error, the message is shown and
                // the form stays filled for another try.
                NormalManager.instance().saveTrainees(mTraineeID, name, mAvatar, "" + mSex, brithday, mobile, targetArray, totalCourse, validityTime, tagArray, remark, new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(String msg) {
                        UIUtil.showShortMessage(msg);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        });

        vToSelectAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The chosen sex is drawn in main_red and the other in black0. Any value other than 2 counts
     * as male.
     */
    private void setSexStatus() {
        if (mSex == 2) {
            vSexBoy.setTextColor(getResources().getColor(R.color.black0));
            vSexGirl.setTextColor(getResources().getColor(R.color.main_red));
        } else {
            vSexBoy.setTextColor(getResources().getColor(R.color.main_red));
            vSexGirl.setTextColor(getResources().getColor(R.color.black0));
        }
    }

    /**
     * Loads the selectable targets and tags from NormalManager into the two TagViews, and allows
     * at most 3 targets. Both views get the screen width minus 28dp in pixels. For example, a
     * 1080px-wide screen at 3x density gives 1080 - 84 = 996.
     */
    private void initTargetInfo() {
        JSONArray jaTarget = NormalManager.instance().getTraineeTarget();
        vTraineeTarget.setShowType(1);
        vTraineeTarget.setMaxCount(3);
        int margin = SystemUtil.dip2px(getApplicationContext(), 28.0F);
        int width = ECPApplication.SCREEN_W - margin;
        vTraineeTarget.setLayoutWidth(width);

        List<BaseInfo<JSONObject>> listTarget = new ArrayList<BaseInfo<JSONObject>>();
        // Entries that are not objects, or that have an empty name, are dropped. The rest become
        // BaseInfo items keyed by target_id, each with a JSON payload holding name and id.
        for (int j = 0; j < jaTarget.length(); j++) {
            JSONObject jo = jaTarget.optJSONObject(j);
            if (jo != null) {
                String name = jo.optString("name");
                if (!StringUtil.isEmpty(name)) {
                    JSONObject joDataForTagView = new JSONObject();
                    try {
                        joDataForTagView.putOpt("name", name);
                        joDataForTagView.putOpt("id", jo.optString("target_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listTarget.add(new BaseInfo<>(jo.optString("target_id"), joDataForTagView));
                }
            }
        }
        vTraineeTarget.setDataSource(listTarget);

        JSONArray jaTag = NormalManager.instance().getTraineeTag();
        vTraineeTag.setShowType(1);
        margin = SystemUtil.dip2px(getApplicationContext(), 28.0F);
        width = ECPApplication.SCREEN_W - margin;
        vTraineeTag.setLayoutWidth(width);

        List<BaseInfo<JSONObject>> listTag = new ArrayList<BaseInfo<JSONObject>>();
        // Same conversion for tags, keyed by tag_id.
        for (int j = 0; j < jaTag.length(); j++) {
            JSONObject jo = jaTag.optJSONObject(j);
            if (jo != null) {
                String name = jo.optString("name");
                if (!StringUtil.isEmpty(name)) {
                    JSONObject joDataForTagView = new JSONObject();
                    try {
                        joDataForTagView.putOpt("name", name);
                        joDataForTagView.putOpt("id", jo.optString("tag_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listTag.add(new BaseInfo<>(jo.optString("tag_id"), joDataForTagView));
                }
            }
        }
        vTraineeTag.setDataSource(listTag);
    }

    /**
     * Avatar flow: photo select, then crop, then upload. RESULT_OK results are handled, a failed
     * crop says so, and super is always called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_PHOTO_SELECT:
                    List<String> photos = null;
                    // PhotoSelectActivity hands back its selection through the shared
                    // ECPApplication.mHashMap. The entry is removed after reading so that a later
                    // result cannot pick up the same list.
                    if (ECPApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>) ECPApplication.mHashMap.get("SelectPhotos");
                        ECPApplication.mHashMap.remove("SelectPhotos");
                    }

                    // Only the first selected photo is cropped. An empty list or an empty path
                    // does nothing.
                    if (null != photos && photos.size() > 0) {
                        String fileName = photos.get(0);
                        if (!StringUtil.isEmpty(fileName)) {
                            startPhotoZoom(fileName);
                        }
                    }

                    break;
                case UCrop.REQUEST_CROP://裁减图片
                    // UCrop.getOutput reads the Uri of the cropped file from the result intent.
                    setPicToView(UCrop.getOutput(data));


                    break;
                default:
                    break;


            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            UIUtil.showShortMessage("图片裁剪失败");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops the image at filePath into a new file in the cache directory; the timestamp in the
     * name gives each crop its own file. The result comes back to onActivityResult as
     * UCrop.REQUEST_CROP.
     */
    public void startPhotoZoom(String filePath) {
        File file = new File(filePath);
        Uri sourceUri;
        Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), "CropImage" + System.currentTimeMillis() + ".jpeg"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceUri = FileProvider.getUriForFile(getApplicationContext(), "cc.the6.fitness.fileProvider", file);
        } else {
            sourceUri = Uri.fromFile(file);
        }

        //sourceUri  源文件地址
        //mDestinationUri 目标文件地址
        UCrop ucrop = UCrop.of(sourceUri, mDestinationUri);
        ucrop.withAspectRatio(1, 1);//设置比例
        ucrop.withMaxResultSize(300, 300);//输出图片大小
        ucrop.start(NewTraineeActivity.this);

    }

    /**
     * Shows the cropped image straight away, then uploads the same file by its path. The displayed
     * avatar does not wait for the upload to finish.
     */
    private void setPicToView(Uri imageUri) {
        String imgUri = imageUri.toString();
        ImageLoader.instance().displayImage(vAvatar, imgUri);

        uploadAvatar(imageUri.getPath());
    }

    // 上传头像
    private void uploadAvatar(String fileName) {
        // Nothing is uploaded for an empty path or a file that does not exist. Only a successful
        // upload that returns a non-empty URL changes mAvatar. An error shows the message and
        // leaves mAvatar with its earlier value.
        if (!StringUtil.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                NormalManager.instance().uploadImage(file, new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(String url) {
                        if (!StringUtil.isEmpty(url)) {
                            mAvatar = url;
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        }
    }

}
