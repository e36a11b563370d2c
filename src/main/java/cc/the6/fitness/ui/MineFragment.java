/*
 * Builds the user's profile tab. onCreateView inflates the layout, sets up the header, looks up
 * the profile views and hooks taps that open other screens, sending the user to login instead when
 * ConfigManager holds no user. getUserInfo runs at creation and on every resume: it refreshes the
 * stored user from the server, and setUserInfo then paints the avatar and nickname from
 * ConfigManager. The invite tap chains getInviteInfo, getPermissions and downLoadFile, passing the
 * share JSON and image URL through fields. The share dialog opens only after the image file is
 * saved.
 */
package cc.the6.fitness.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.ShareUtil;
import cc.the6.fitness.utils.UIUtil;

import cn.yohoutils.StringUtil;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    /**
     * Guards downLoadFile so a tap made while an image is downloading starts no second download.
     * It is set before the request and cleared in both the success and the error callback.
     */
    private boolean mIsLoading = false;
    /**
     * Share payload from the invite response's "share" object, read later by the share dialog.
     */
    private JSONObject mJoShare;
    /**
     * Image URL from the invite response, kept here so the permission callback can resume the
     * download after the user answers.
     */
    private String mShareImgUrl;
    /**
     * Local path of the downloaded share image, as returned by the download callback.
     */
    private String mPath;

    /**
     * These fields are set both by the generated binder and directly in onCreateView, which looks
     * them up with findViewById.
     */
    @Bind(R.id.avatar) public ImageView vAvatar;

    @Bind(R.id.nickname) public TextView vNickname;

    @Bind(R.id.mould) public TextView vMould;

    @Bind(R.id.movement) public TextView vMovement;

    @Bind(R.id.trainees) public TextView vTrainees;

    @Bind(R.id.certificate) public TextView vCertificate;


    public MineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_mine, container, false);

        TextView vTitle = (TextView)v.findViewById(R.id.title);
        vTitle.setText("我的");

        ImageView vBack = (ImageView)v.findViewById(R.id.back);
        // INVISIBLE hides the back icon but keeps its space in the header.
        vBack.setVisibility(View.INVISIBLE);

        // Looked up before the click handlers below and before getUserInfo, called at the end of
        // this method, because both read these fields.
        vAvatar = (ImageView)v.findViewById(R.id.avatar);
        vNickname = (TextView)v.findViewById(R.id.nickname);
        vMould = (TextView)v.findViewById(R.id.mould);
        vMovement = (TextView)v.findViewById(R.id.movement);
        vTrainees = (TextView)v.findViewById(R.id.trainees);
        vCertificate = (TextView)v.findViewById(R.id.certificate);

        TextView vSetting = (TextView)v.findViewById(R.id.setting);
        vSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingActivity.class);
            }
        });

        // The header's right-hand text slot is reused as the edit button.
        TextView vEdit = (TextView)v.findViewById(R.id.right_txt);
        vEdit.setVisibility(View.VISIBLE);
        vEdit.setText("编辑");
        vEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs a stored user, as certificates and trainees below do.
                if (ConfigManager.getUser() == null) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(EditInfoActivity.class);
                }
            }
        });

        // Certificates and trainees use the same check as edit: with no stored user, the tap goes
        // to login.
        vCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigManager.getUser() == null) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(CertListActivity.class);
                }
            }
        });

        vTrainees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigManager.getUser() == null) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(TraineesListActivity.class);
                }
            }
        });


            // Invitation and feedback have no login check; the invite tap goes straight to the
            // server request.
            TextView vInvitation = (TextView) v.findViewById(R.id.invitation);
            vInvitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInviteInfo();
                }
            });

            TextView vFeedBack = (TextView) v.findViewById(R.id.feedback);
            vFeedBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(FeedbackActivity.class);
                }
            });
        // Fills the profile now; onResume calls this again so changes made while away show on
        // return.
        getUserInfo();

        return v;
    }

    /**
     * Fetches the invite data. On a non-null result it stores the share object and image URL, then
     * moves on to the permission check, which leads to the download. Errors are ignored, so a
     * failed request leaves the tap with no visible effect.
     */
    private void getInviteInfo() {
        UserManager.instance().getInviteInfo(new ContentListener<JSONObject>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    mJoShare = result.optJSONObject("share");
                    mShareImgUrl = result.optString("image");
                    getPermissions();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * With a stored user, asks the server for fresh profile data and, on success, replaces the
     * stored user. Without one, shows the default avatar and a login prompt and makes the avatar
     * open login. The views keep their current content until the response arrives, and an error
     * changes nothing.
     */
    private void getUserInfo() {
        final User user = ConfigManager.getUser();

        if (user != null) {
            // The avatar opens login only while logged out.
            vAvatar.setOnClickListener(null);
            UserManager.instance().getUserInfo(user.getId(), new ContentListener<JSONObject>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    // Copies the session code from the previously stored user onto the User built
                    // from the response, so replacing the stored user keeps that session.
                    String sessionCode = user.getSessionCode();
                    User userNew = new User(result);
                    userNew.setSessionCode(sessionCode);
                    ConfigManager.setUser(userNew);

                    // Reads back from ConfigManager rather than using userNew, so the views show
                    // exactly what was just stored.
                    setUserInfo();
                }

                @Override
                public void onError(String msg) {

                }
            });
        } else {
            ImageLoader.instance().displayCircleImage(vAvatar, R.mipmap.default_avatar);
            vNickname.setText("点击头像登录");
            vAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(LoginActivity.class);
                }
            });
        }
    }

    /**
     * Paints the avatar and nickname from the stored user; an empty avatar URL falls back to the
     * default image. With no stored user it does nothing, leaving the logged-out display set by
     * getUserInfo.
     */
    private void setUserInfo() {
        User user = ConfigManager.getUser();

        if (user != null) {
            String avatar = user.getAvatar();

            if (StringUtil.isEmpty(avatar)) {
                ImageLoader.instance().displayCircleImage(vAvatar, R.mipmap.default_avatar);
            } else {
                ImageLoader.instance().displayCircleImage(vAvatar, avatar);
            }

            vNickname.setText(user.getNickname());

        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume; each resume sends a new profile request.
        getUserInfo();
        super.onResume();
    }

    //下载并分享
    private void downLoadFile(String imgUrl) {
        // A tap made while a download is in progress is dropped.
        if (!mIsLoading) {
            mIsLoading = true;
            // The file name is built from the current time in milliseconds, so each download gets
            // a new name under ConfigManager.IMG_PATH.
            NormalManager.instance().downLoadFile(imgUrl, ConfigManager.IMG_PATH, "Url_" + System.currentTimeMillis() + ".pjjpg", new ContentListener<String>() {
                private Dialog vLoadingDialog = null;

                @Override
                public void onPreExecute() {
                    mIsLoading = true;
                    vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
                }

                @Override
                public void onSuccess(String result) {
                    mIsLoading = false;
                    // The saved path goes with the share JSON stored earlier to the share dialog.
                    mPath = result;
                    vLoadingDialog.dismiss();
                    ShareUtil shareUtil = new ShareUtil(getActivity());
                    shareUtil.showShareDialog(getActivity(), mJoShare, mPath, true);
                }

                @Override
                public void onError(String msg) {
                    mIsLoading = false;
                    vLoadingDialog.dismiss();
                }
            });
        }
    }

    //获取权限
    private void getPermissions() {
        // Downloads at once below Android 6.0, where permissions are granted at install, or when
        // either storage permission is already granted. Otherwise it asks for both through
        // AndPermission.
        int write_storage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_storage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M || write_storage == PackageManager.PERMISSION_GRANTED
                || read_storage == PackageManager.PERMISSION_GRANTED) {
            downLoadFile(mShareImgUrl);

        } else {
            // Request code 200 ties this request to the listener below, which checks the code
            // before acting.
            AndPermission.with(this).
                    requestCode(200).
                    permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(listener).start();
        }
    }

    /**
     * Handles the storage permission result. On grant it resumes the flow with the image URL saved
     * earlier. On denial it only shows a message, so the share does not happen.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 200) {
                downLoadFile(mShareImgUrl);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                UIUtil.showShortMessage("部分功能需要文件读写权限");
            }
        }
    };
}
