/*
 * Keeps the signed-in User as a static cache backed by a serialized file in the app's private
 * files directory, along with fixed storage paths and the push client id. getUser loads the file
 * lazily and treats a record without an id or session code as signed out. Each saveNew method
 * fills the cache if needed, changes one field and calls setUser, which rewrites the whole file.
 * logout writes back a User holding only the account and asks the server to bind the push client
 * id again.
 */
package cc.the6.fitness;

import android.content.Context;
import android.os.Environment;

import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;

import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import java.io.File;

public class ConfigManager {

    public static VersionBaseInfo versionInfo;

    /**
     * Computed once when the class loads, so ROOT, DATA_PATH and IMG_PATH keep the external
     * storage location read at that moment.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory()
            .toString();

    public static final String ROOT = SDCARD_PATH + File.separator + "ECP"
            + File.separator;

    public static final String DATA_PATH = ROOT + "Data" + File.separator;

    public static final String IMG_PATH = ROOT + "Img" + File.separator;

    /**
     * Set by ECPIntentService when the push SDK reports its client id, and passed by setUser(user,
     * true) to bindGetuiClientID; it stays null until that callback has run.
     */
    public static String mClientid = null;

    public static String NEW_FLAG = "NEW_FLAG";

    private static final String USER_INFO = "wenxi.bin";

    /**
     * In-memory copy of the stored user; null means either not loaded yet or no valid signed-in
     * user, and the save methods reload it through getUser before use.
     */
    private static User mUser = null;

    public static String getUserID() {
        if (mUser == null) {
            mUser = getUser();
        }

        return mUser != null ? mUser.getId() : null;
    }

    public static User getUser() {
        if (mUser != null)
            return mUser;
        String path = getAppFilePath(ECPApplication.getContext(), USER_INFO);
        mUser = (User) StorageUtil.FileToObject(path);
        if (mUser != null) {
            String uid = mUser.getId();
            String sessionCode = mUser.getSessionCode();
            // A stored record missing its id or its session code counts as signed out, so the
            // cache is cleared and null returned, and the next call reads the file again.
            if (StringUtil.isEmpty(uid) || StringUtil.isEmpty(sessionCode)) {
                mUser = null;
            }
        }

        return mUser;
    }

    public static String getAccount(Context context) {
        String path = getAppFilePath(ECPApplication.getContext(), USER_INFO);
        // Always rereads the file and replaces the cache, and returns the account even when the
        // record lacks an id or session code, so the account that logout writes is still returned.
        mUser = (User) StorageUtil.FileToObject(path);
        String account = null;
        if (mUser != null) {
            String uid = mUser.getId();
            account = mUser.getAccount();
            String sessionCode = mUser.getSessionCode();
            if (StringUtil.isEmpty(uid) || StringUtil.isEmpty(sessionCode)) {
                mUser = null;
            }
        }

        return account;
    }

    public static void saveNewUserSex(int sex) {
        if (mUser == null) {
            mUser = getUser();
        }

        // With no valid user stored, the change is dropped and nothing is written.
        if (mUser != null) {
            mUser.setSex(sex);
            setUser(mUser);
        }
    }

    public static void saveNewNickname(String nickname) {
        // An empty nickname keeps the stored one, unlike saveNewUserDesc and saveNewBirth, which
        // store whatever they are given.
        if (!StringUtil.isEmpty(nickname)) {
            if (mUser == null) {
                mUser = getUser();
            }

            if (mUser != null) {
                mUser.setNickname(nickname);
                setUser(mUser);
            }
        }
    }

    public static void saveNewMobile(String mobile) {
        if (!StringUtil.isEmpty(mobile)) {
            if (mUser == null) {
                mUser = getUser();
            }

            if (mUser != null) {
                mUser.setMobile(mobile);
                setUser(mUser);
            }
        }
    }

    public static void saveNewUserDesc(String desc) {
        if (mUser == null) {
            mUser = getUser();
        }

        if (mUser != null) {
            mUser.setDesc(desc);
            setUser(mUser);
        }
    }

    public static void saveNewBirth(String birth) {
        if (mUser == null) {
            mUser = getUser();
        }

        if (mUser != null) {
            mUser.setBirth(birth);
            setUser(mUser);
        }
    }

    public static void logout(Context context) {

        if (mUser == null) {
            mUser = getUser();
        }

        if (mUser != null) {
            // Only the account is carried over: no id or session code is set on the new User here,
            // and getAccount can still read the account afterwards.
            String account = mUser.getAccount();
            mUser = new User();
            mUser.setAccount(account);
            // Passing true also binds the push client id held in mClientid through NormalManager.
            setUser(mUser, true);
        }
        // Clearing the cache makes the next getUser read the file that was just written.
        mUser = null;
    }

    public static void saveInfo(User user) {
        // Each setter rewrites the file, so one call makes up to six writes, and an empty
        // nickname, mobile or avatar in user keeps the stored value.
        saveNewNickname(user.getNickname());
        saveNewUserSex(user.getSex());
        saveNewUserDesc(user.getDesc());
        saveNewBirth(user.getBirth());
        saveNewMobile(user.getMobile());
        saveUserAvatar(user.getAvatar());
    }

    public static void setUser(User user) {
        setUser(user, false);

    }

    public static void setUser(User user, boolean setPushInfo) {
        // The cache holds the passed object itself, so later changes to user also show up in
        // mUser.
        mUser = user;
        String path = getAppFilePath(ECPApplication.getContext(), USER_INFO);
        StorageUtil.SerializeToFile(mUser, path);
        if (setPushInfo) {
            // The listener ignores every outcome, so the result of the bind is not seen here.
            NormalManager.instance().bindGetuiClientID(ConfigManager.mClientid,
                    new ContentListener<String>() {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });
        }
    }

    public static void saveUserAvatar(String url) {
        if (!StringUtil.isEmpty(url)) {
            if (mUser == null) {
                mUser = getUser();
            }

            if (mUser != null) {
                mUser.setAvatar(url);
                setUser(mUser);
            }
        }
    }

    /**
     * 获取文件保存路径
     *
     * @param fileName 文件名
     */
    public static String getFilePath(String fileName) {
        String realFileName = StringUtil.isEmpty(fileName) ? "temp.bin"
                : fileName;
        // Same result as getAppFilePath, but it takes the application context from ECPApplication,
        // so callers need no Context.
        return ConfigManager.getAppFilePath(
                ECPApplication.getContext(), realFileName);
    }

    public static String getAppFilePath(Context context, String fileName) {
        // An empty name falls back to temp.bin, so all such calls share one file.
        String realFileName = StringUtil.isEmpty(fileName) ? "temp.bin"
                : fileName;
        // Example: wenxi.bin gives the app's files directory path followed by /wenxi.bin.
        return context.getFilesDir().getPath() + "/" + realFileName;
    }
}
