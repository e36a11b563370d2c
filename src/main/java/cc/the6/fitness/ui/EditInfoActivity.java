/*
 * Lets the signed-in user edit their profile. init fills the form from the user held by
 * ConfigManager, and the listeners let the user choose sex, city, birth date, entry date and
 * avatar. Save sends the text of each field through UserManager. The avatar goes through three
 * steps. PhotoSelectActivity leaves the chosen paths under "SelectPhotos" in
 * ECPApplication.mHashMap, uCrop crops the first one to a square, and NormalManager uploads the
 * file. The value the upload returns is then passed to UserManager.updateAvatar. A mobile number
 * placed under "code" in the same shared map is picked up in onResume.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.ImageUrlUtil;
import cc.the6.fitness.utils.PublicFunction;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.CityPicker;
import cc.the6.fitness.widget.DatePicker;

import cn.yohoutils.StringUtil;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * 修改个人资料
 */

public class EditInfoActivity extends BaseActivity {
    /**
     * Tells the photo picker's result apart from UCrop.REQUEST_CROP in onActivityResult, so it
     * must not equal that constant.
     */
    private static final int REQUEST_PHOTO_SELECT = 10;
    /**
     * The fields are package-private so that EditInfoActivity$$ViewBinder can assign and clear
     * them directly.
     */
    @Bind(R.id.back)
    ImageView vBack;
    @Bind(R.id.right_txt)
    TextView vSave;
    @Bind(R.id.change_avatar)
    TextView vChangeAvatar;
    @Bind(R.id.avatar)
    ImageView vAvatar;
    @Bind(R.id.nickname)
    EditText vNickname;
    @Bind(R.id.name)
    EditText vName;
    @Bind(R.id.card_num)
    EditText vCardNum;
    @Bind(R.id.sex_boy)
    TextView vSexBoy;
    @Bind(R.id.sex_girl)
    TextView vSexGirl;
    @Bind(R.id.location)
    TextView vCity;
    @Bind(R.id.birth)
    TextView vBirth;
    @Bind(R.id.mobile)
    TextView vMobile;
    @Bind(R.id.in_time)
    TextView vInTime;
    @Bind(R.id.cert_layout)
    LinearLayout vCertLayout;
    /**
     * Both date fields share this picker. Each click replaces it with a new one, and the callback
     * dismisses the picker that is current.
     */
    private DatePicker vDatePicker;
    private CityPicker vCityPicker;
    /**
     * Sent as the text "1" or "2" by updateInfo. setSexStatus highlights the second option only
     * for 2, so any other stored value shows the first as chosen.
     */
    private int mSex = 1;//1 男  2 女

    public EditInfoActivity() {
        super(R.layout.activity_editinfo, false, false);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInfo();
            }
        });
        // Tapping the avatar image and tapping the change-avatar text both start the same picker
        // with the same extra, so both lead into onActivityResult the same way.
        vAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), PhotoSelectActivity.class);
                intent.putExtra("type",true);
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }
        });
        vChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), PhotoSelectActivity.class);
                intent.putExtra("type",true);
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }
        });
        vCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new picker. The chosen location only changes the text shown;
                // it reaches the server when updateInfo reads vCity.
                vCityPicker = new CityPicker(EditInfoActivity.this);
                vCityPicker.setListener(new CityPicker.onPickerClickBtnListener() {
                    @Override
                    public void onclick(String location, int provinceIndex, BaseInfo<String> provinceInfo, int cityIndex, BaseInfo<String> cityInfo, int areaIndex, BaseInfo<String> areaInfo) {
                        vCityPicker.dismiss();
                        vCity.setText(location);
                    }
                });
            }
        });
        vCertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CertListActivity.class);
            }
        });
        vSexBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSex = 1;
                setSexStatus();
            }
        });
        vSexGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSex = 2;
                setSexStatus();
            }
        });
        vBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date currently shown. A choice later than now is
                // rejected with a message and the picker stays open. For example, tomorrow parses
                // to a time above cur and is refused, while today parses to a time not above cur
                // and is accepted.
                vDatePicker = new DatePicker(EditInfoActivity.this, "选择日期", vBirth.getText().toString());
                vDatePicker.setListener(new DatePicker.onPickerClickBtnListener() {
                    @Override
                    public void onclick(String date, int yearIndex, BaseInfo<String> yearInfo, int monthIndex, BaseInfo<String> monthInfo, int dayIndex, BaseInfo<String> dayInfo) {
                        long cur = System.currentTimeMillis();
                        long select = PublicFunction.getMillisByStringTime("yyyy-MM-dd", date);
                        if (select > cur) {
                            UIUtil.showShortMessage("我们现在只为地球人服务");
                        } else {
                            vDatePicker.dismiss();
                            vBirth.setText(date);
                        }
                    }
                });
            }
        });
        vInTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the birth date: the picker starts from the shown entry date and
                // refuses any date after now.
                vDatePicker = new DatePicker(EditInfoActivity.this, "选择入行时间", vInTime.getText().toString());
                vDatePicker.setListener(new DatePicker.onPickerClickBtnListener() {
                    @Override
                    public void onclick(String date, int yearIndex, BaseInfo<String> yearInfo, int monthIndex, BaseInfo<String> monthInfo, int dayIndex, BaseInfo<String> dayInfo) {
                        long cur = System.currentTimeMillis();
                        long select = PublicFunction.getMillisByStringTime("yyyy-MM-dd", date);
                        if (select > cur) {
                            UIUtil.showShortMessage("我们现在只为地球人服务");
                        } else {
                            vDatePicker.dismiss();
                            vInTime.setText(date);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void init() {
        // The title bar's right-hand text serves as the save button and is hidden until set
        // visible here.
        vSave.setText("保存");
        vSave.setVisibility(View.VISIBLE);
        setDefaultInfo();
    }

    /**
     * Fills every form field from the stored user. The avatar address is first turned into the
     * form get210Url gives, and then loaded as a rounded image.
     */
    private void setDefaultInfo() {
        User user = ConfigManager.getUser();
        vNickname.setText(user.getNickname());
        vBirth.setText(user.getBirth());
        vMobile.setText(user.getMobile());
        vName.setText(user.getName());
        vInTime.setText(user.getInTime());
        vCardNum.setText(user.getCardNum());
        vCity.setText(user.getCity());
        mSex = user.getSex();
        String avatar = ImageUrlUtil.get210Url(user.getAvatar());
        ImageLoader.instance().displayRoundedImage(vAvatar, avatar);
        setSexStatus();
    }

    /**
     * With mSex 2 the second option turns red and the first gray; with mSex 1 (or 0) the colours
     * swap.
     */
    private void setSexStatus() {
        if (mSex == 2) {
            vSexBoy.setTextColor(getResources().getColor(R.color.gray3));
            vSexGirl.setTextColor(getResources().getColor(R.color.main_red));
        } else {
            vSexBoy.setTextColor(getResources().getColor(R.color.main_red));
            vSexGirl.setTextColor(getResources().getColor(R.color.gray3));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip the switch entirely and only reach super; a failed crop says so.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_SELECT://选择图片
                    // The list is taken out of the shared map and removed, so a later result
                    // cannot reuse it. Only the first path is cropped, and an empty list or empty
                    // path starts nothing.
                    List<String> photos = null;
                    if (ECPApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>) ECPApplication.mHashMap.get("SelectPhotos");
                        ECPApplication.mHashMap.remove("SelectPhotos");
                    }
                    if (photos != null && photos.size() > 0) {
                        String localPath = photos.get(0);
                        if (!StringUtil.isEmpty(localPath)) {
                            startPhotoZoom(localPath);
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP://剪切图片返回
                    // The output is the cache file named in startPhotoZoom.
                    final Uri resultUri = UCrop.getOutput(data);
                    setPicToView(resultUri);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {//截图失败
            // The returned error is not kept; only a short failure message is shown.
            UCrop.getError(data);
            UIUtil.showShortMessage("图片裁剪失败");
        }
        // Reached for every result, after any handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param fileName
     */
    public void startPhotoZoom(String fileName) {
        // From Android N on, file URIs cannot be handed to another app, so the source becomes a
        // FileProvider content URI under this authority; older versions use the plain file URI.
        // The output always goes to the same cache file, so each crop overwrites the last. The
        // result is 1:1 and at most 300 by 300 pixels.
        File file = new File(fileName);
        Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpeg"));
        Uri sourceUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceUri = FileProvider.getUriForFile(getApplicationContext(), "cc.the6.fitness.fileProvider", file);
        } else {
            sourceUri = Uri.fromFile(file);
        }
        UCrop.of(sourceUri, mDestinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(300, 300)
                .start(this);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Uri imageUri) {
        // Stores the local URI on the in-memory user and shows it at once, before any upload.
        // getPath turns the file URI into the file path that uploadAvatar needs.
        String uri = imageUri.toString();
        User user = ConfigManager.getUser();
        user.setAvatar(uri);
        ImageLoader.instance().displayRoundedImage(vAvatar, uri);
        String fileName = imageUri.getPath();
        uploadAvatar(fileName);
    }

    /**
     * Does nothing for an empty path or a file that does not exist. On success the server's result
     * string is passed on to uploadAvatarFinal.
     */
    private void uploadAvatar(String filePath) {
        if (!StringUtil.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                NormalManager.instance().uploadImage(file, new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        uploadAvatarFinal(result);
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * The second step: the value returned by the image upload is sent as the new avatar.
     * ConfigManager saves the value the server returns only when it is non-empty; errors only show
     * their message.
     */
    private void uploadAvatarFinal(String avatar) {
        if (!StringUtil.isEmpty(avatar)) {
            UserManager.instance().updateAvatar(avatar, new ContentListener<String>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(String result) {
                    if (!StringUtil.isEmpty(result)) {
                        ConfigManager.saveUserAvatar(result);
                    }
                }

                @Override
                public void onError(String msg) {
                    UIUtil.showShortMessage(msg);
                }
            });
        }
    }

    /**
     * Sends the current text of each editable field, and sex as "1" or "2". The mobile number and
     * the avatar are not part of this request. On success the server's message is shown and the
     * screen closes; on error it stays open.
     */
    private void updateInfo() {
        String nickname = vNickname.getText().toString();
        String sex = mSex + "";
        String birth = vBirth.getText().toString();
        String city = vCity.getText().toString();
        String id_card = vCardNum.getText().toString();
        String join_time = vInTime.getText().toString();
        String real_name = vName.getText().toString();
        UserManager.instance().updateUserInfo(nickname, sex, city, birth, id_card, join_time, real_name, new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String result) {
                UIUtil.showShortMessage(result);
                finish();
            }

            @Override
            public void onError(String msg) {
                UIUtil.showShortMessage(msg);
            }
        });
    }

    /**
     * Another screen leaves a mobile number under "code". It is shown and removed, so it is
     * applied only once, before the base class resumes.
     */
    @Override
    protected void onResume() {
        if (ECPApplication.mHashMap.containsKey("code")) {
            String mobile = (String) ECPApplication.mHashMap.get("code");
            vMobile.setText(mobile);
            ECPApplication.mHashMap.remove("code");
        }
        super.onResume();
    }
}
