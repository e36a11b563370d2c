/*
 * The signed-in user's profile. It is filled from a server JSON object or through setters and
 * stored with Java serialization. Some fields have no setter (id, real name, card number, join
 * time and city), so they change only by building a new User from JSON.
 */
package cc.the6.fitness.module;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in trainer. ConfigManager serializes it to the files directory, so the
 * serialVersionUID stays fixed across updates.
 */
public class User implements Serializable {

    /**
     * Under default serialization, a field added later reads as null or 0 from an older file, and
     * a removed field is ignored.
     */
    private static final long serialVersionUID = 1L;

    private String mId;

    private String mSessionCode;

    private String mAccount;

    private String mMobile;

    private String mNickname;

    /**
     * 1 male, 2 female.
     */
    private int mSex;

    private String mDesc;

    private String mBirth;

    private String mAvatar;

    private String mName;

    private String mCardNum;

    private String mInTime;

    private String mCity;

    /**
     * Leaves every string null and the sex 0.
     */
    public User() {
    }

    /**
     * Reads a user object from login, register, third-party login or mine/userinfo. The keys
     * match the request parameters that write the same fields; the mobile is also the account.
     */
    public User(JSONObject jo) {
        // optString gives an empty string for a missing key, so these fields are not null after
        // this constructor.
        mId = jo.optString("uid");
        mSessionCode = jo.optString("session_code");
        mMobile = jo.optString("mobile");
        // The account is copied from the mobile here. setAccount and setMobile can change them
        // apart later.
        mAccount = mMobile;
        mNickname = jo.optString("nickname");
        mSex = jo.optInt("sex");
        mDesc = jo.optString("desc");
        mBirth = jo.optString("birth");
        mAvatar = jo.optString("avatar");
        mName = jo.optString("real_name");
        mCardNum = jo.optString("id_card");
        mInTime = jo.optString("join_time");
        mCity = jo.optString("city");
    }

    public String getId() {
        return mId;
    }

    public String getSessionCode() {
        return mSessionCode;
    }

    public void setSessionCode(String sessionCode) {
        mSessionCode = sessionCode;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getBirth() {
        return mBirth;
    }

    public void setBirth(String birth) {
        mBirth = birth;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getName() {
        return mName;
    }

    public String getCardNum() {
        return mCardNum;
    }

    public String getInTime() {
        return mInTime;
    }

    public String getCity() {
        return mCity;
    }
}
