/*
 * Wraps the app's server endpoints for configuration, trainees, courses, movements, body files,
 * articles, messages, feedback, QR lookups and file transfer, and keeps a local file cache of the
 * configuration that common/init returns. Each network method first asks NetworkManager whether
 * data is up and calls listener.onNetWorkError if not; otherwise it builds a parameter map,
 * attaches a StringCallback or FileCallback to a new RequestManager and starts it. Most callbacks
 * pass the body through BaseManager.parserCallBackSting, whose ServiceInfo success flag picks
 * onSuccess or onError, and list endpoints are unpacked into ResultInfo. init writes the cached
 * pieces through the private save methods, and the public getters read them back from files named
 * by ConfigManager.getFilePath, so the getters reflect the most recent init that wrote each file.
 * The user's own search history is kept in a separate file as a list capped at ten entries.
 */
package cc.the6.fitness.controller;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.module.ServiceInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.request.RequestManager;
import cc.the6.fitness.request.RequestType;
import cc.the6.fitness.utils.NetworkManager;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通和公共接口管理器
 */
public class NormalManager {

    /**
     * Shared instance handed out by instance(); it is created on the first call and then reused,
     * so callers that go through instance() reach the same object and the same cache file names.
     */
    private static NormalManager instance;

    /**
     * The constructor is public and sets no state, so a NormalManager built here behaves like the
     * shared one: it resolves the same file-name constants through ConfigManager.getFilePath and
     * posts to the same endpoints, and its getters read whatever files init wrote.
     */
    public NormalManager() {
    }

    /**
     * Lazily creates the shared instance: the first call finds instance null, builds it and stores
     * it in the static field; later calls find it set and return that same object without building
     * another.
     */
    public static NormalManager instance() {
        if (instance == null) {
            instance = new NormalManager();
        }
        return instance;
    }

    /**
     * Each of these names is passed to ConfigManager.getFilePath to locate the cache file for one
     * piece of data. A save method and its matching getter must use the same constant, otherwise
     * the getter reads a file that the save never writes. The values never change, so every
     * NormalManager resolves the same names.
     */
    private final String TRAINEE_TARGET = "TraineeTarget.bin";
    private final String TRAINEE_TAG = "TraineeTag.bin";
    private final String COURSE_TAG = "CourseTag.bin";
    private final String BODYFILE_BASIC_DATA = "BasicData.bin";
    private final String STAGE_TYPE = "StageType.bin";
    private final String COURSE_COMMENT = "CourseComment.bin";
    private final String SHARE_INFO = "share.bin";
    /**
     * Holds the server's hot_keywords array as written by init. It is a different file from
     * KEYWORDS_USED: this one is overwritten or deleted on each init that reaches the save step,
     * while the user's own history is changed only by addUsedKeyword and removeKeyword.
     */
    private final String KEYWORDS_LIST = "kewords.bin";
    private final String ABOUT_INFO = "about.bin";
    private final String VER_INFO = "ver.bin";
    private final String AD_INFO = "ad.bin";
    /**
     * Unlike the other cache files, which hold a string (JSON text or the plain about text), this
     * one holds a serialized List of String, so getUsedKeywordList casts what it reads to a list
     * instead of parsing JSON; writing anything else here would break that cast.
     */
    private final String KEYWORDS_USED = "userKeywords.bin";

    /**
     * 初始化配置
     * common/init
     */
    public void init(final ContentListener<JSONObject> listener) {
        // Without a data connection no request is built and the listener only gets onNetWorkError;
        // none of the cache files are touched, so the getters keep returning what an earlier init
        // stored.
        if (NetworkManager.instance().isDataUp()) {
            // common/init is posted with no parameter map; the whole configuration arrives in one
            // response and is then split into separate cache files below, one file per piece.
            RequestManager requestManager = new RequestManager(RequestType.POST, "common/init");
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // parserCallBackSting turns the raw body into a ServiceInfo; when it yields
                    // null the listener gets the fixed message "Response null" and nothing is
                    // written to the cache. A ServiceInfo whose success flag is false passes its
                    // server message to onError instead.
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // The data payload is cast to JSONObject. When it is null, the whole
                            // save block is skipped so every cache file stays as it was, and the
                            // listener still gets onSuccess, with a null argument.
                            JSONObject joData = (JSONObject) serviceInfo.getDataResponse();
                            if (joData != null) {
                                // Trainee settings come from the student_config object, whose
                                // student_target and student_tags arrays go to separate files.
                                // optJSONArray yields null for a missing key or for a value that
                                // is not an array, and the save methods delete the file on null,
                                // so a response without student_target clears the cached copy
                                // instead of keeping the old one.
                                JSONObject joTrainee = joData.optJSONObject("student_config");
                                saveTraineeTarget(joTrainee.optJSONArray("student_target"));
                                saveTraineeTag(joTrainee.optJSONArray("student_tags"));

                                // course_config carries three arrays with names that differ from
                                // the constants: course_target goes to COURSE_TAG, motion_type to
                                // STAGE_TYPE and comment_tags to COURSE_COMMENT. Each save
                                // overwrites its file or, for a missing array, deletes it, so
                                // after this block those three files match the latest response.
                                JSONObject joCourse = joData.optJSONObject("course_config");
                                saveCourseTag(joCourse.optJSONArray("course_target"));
                                saveStageType(joCourse.optJSONArray("motion_type"));
                                saveCourseComment(joCourse.optJSONArray("comment_tags"));

                                // basic_data is nested one level down in bodyfile_config, while
                                // ad, share and hot_keywords sit directly on the data object. ad
                                // and share are read as objects and hot_keywords as an array; the
                                // same write-or-delete rule applies to each, so an ad missing from
                                // the response removes the cached ad.
                                JSONObject joBodyFile = joData.optJSONObject("bodyfile_config");
                                saveBasicData(joBodyFile.optJSONArray("basic_data"));
                                saveStartAdInfo(joData.optJSONObject("ad"));
                                saveShareInfo(joData.optJSONObject("share"));
                                saveKeywords(joData.optJSONArray("hot_keywords"));
                                // The explicit null fallback matters: optString with one argument
                                // returns an empty string for a missing key, and saveAboutInfo
                                // would then store that empty text; with null as the fallback a
                                // missing about key deletes the file instead.
                                saveAboutInfo(joData.optString("about", null));
                                // Version data is the one piece saved only when present: without a
                                // version object saveVerInfo is skipped and the earlier ver file,
                                // if any, stays as it was. Within the object, optString returns an
                                // empty string for each missing field, which saveVerInfo then
                                // leaves out of the stored JSON.
                                JSONObject joVer = joData.optJSONObject("version");
                                if (joVer != null) {
                                    saveVerInfo(joVer.optString("apk"), joVer.optString("lowest_version_desc"),
                                            joVer.optString("lowest_version"));
                                }
                            }
                            // The listener gets the start-up ad, or null without one.
                            listener.onSuccess(joData != null ? joData.optJSONObject("ad") : null);
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                // OkGo calls onBefore before the request is sent. The listener's onPreExecute runs
                // first and the base class's onBefore second; the same order is used in each
                // callback in this class.
                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                // Transport and HTTP failures arrive here rather than in onSuccess. When OkGo has
                // a response, its toString text, which OkHttp builds from protocol, status code,
                // message and URL, goes to the listener; only without a response is the exception
                // message used, and getMessage may return null.
                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }
                    // The base class's onError is called after the listener has been told, so the
                    // listener hears about the failure before OkGo's own error handling runs.
                    super.onError(call, response, e);
                }
            });
            // request() is called only after the callback has been attached with
            // setRequestListener, so the callback is in place when OkGo starts calling onBefore,
            // onSuccess or onError.
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 保存训练期望
     */
    private void saveTraineeTarget(JSONArray traineeTarget) {
        // Write-or-delete: a non-null array is stored as its JSON text, and a null array removes
        // the file, so once an init response lacks student_target, getTraineeTarget can no longer
        // return the older list.
        String filePath = ConfigManager.getFilePath(TRAINEE_TARGET);
        if (traineeTarget != null) {
            StorageUtil.SerializeToFile(traineeTarget.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 训练期望
     */
    public JSONArray getTraineeTarget() {
        String filePath = ConfigManager.getFilePath(TRAINEE_TARGET);
        // Reads back the stored text and rebuilds the array. When the read returns null the result
        // stays null; text that does not parse as a JSON array is logged and also gives null, so
        // callers must handle null in both cases.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray traineeTarget = null;
        if (jsonString != null) {
            try {
                traineeTarget = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return traineeTarget;
    }

    /**
     * 保存训练者标签
     */
    private void saveTraineeTag(JSONArray traineeTags) {
        // Same write-or-delete rule as saveTraineeTarget, applied to the student_tags array from
        // student_config; a response without that array deletes TraineeTag.bin.
        String filePath = ConfigManager.getFilePath(TRAINEE_TAG);
        if (traineeTags != null) {
            StorageUtil.SerializeToFile(traineeTags.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 训练者标签
     */
    public JSONArray getTraineeTag() {
        String filePath = ConfigManager.getFilePath(TRAINEE_TAG);
        // Parses the student_tags text written by saveTraineeTag; a null read or unparsable text
        // both give a null return.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray traineeTag = null;
        if (jsonString != null) {
            try {
                traineeTag = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return traineeTag;
    }

    /**
     * 保存课程目标
     */
    private void saveCourseTag(JSONArray courseTag) {
        // Receives course_config.course_target, despite the Tag in the method name; the key read
        // in init decides what lands in this file, and a null array deletes it.
        String filePath = ConfigManager.getFilePath(COURSE_TAG);
        if (courseTag != null) {
            StorageUtil.SerializeToFile(courseTag.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 课程目标
     */
    public JSONArray getCourseTag() {
        String filePath = ConfigManager.getFilePath(COURSE_TAG);
        // Rebuilds the course_target array cached under COURSE_TAG; the result is null when
        // nothing was read or the text does not parse as an array.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray courseTag = null;
        if (jsonString != null) {
            try {
                courseTag = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courseTag;
    }

    /**
     * 身体数据
     */
    private void saveBasicData(JSONArray data) {
        // Receives bodyfile_config.basic_data from init. saveBodyFile later sends a basic_data
        // string of its own, but that goes to the server and neither reads nor changes this file.
        String filePath = ConfigManager.getFilePath(BODYFILE_BASIC_DATA);
        if (data != null) {
            StorageUtil.SerializeToFile(data.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 身体数据
     */
    public JSONArray getBasicData() {
        String filePath = ConfigManager.getFilePath(BODYFILE_BASIC_DATA);
        // Parses the cached basic_data array; as with the other array getters, a parse failure is
        // logged and returns null rather than throwing to the caller.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray basicData = null;
        if (jsonString != null) {
            try {
                basicData = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return basicData;
    }

    /**
     * 保存动作阶段
     */
    private void saveStageType(JSONArray stageType) {
        // Fed from course_config.motion_type and stored under STAGE_TYPE; a null array deletes
        // StageType.bin.
        String filePath = ConfigManager.getFilePath(STAGE_TYPE);
        if (stageType != null) {
            StorageUtil.SerializeToFile(stageType.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 动作阶段
     */
    public JSONArray getStageType() {
        String filePath = ConfigManager.getFilePath(STAGE_TYPE);
        // Rebuilds the motion_type array written by saveStageType, or returns null when nothing
        // usable is stored.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray stageType = null;
        if (jsonString != null) {
            try {
                stageType = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stageType;
    }

    /**
     * 保存课程评分信息
     */
    private void saveCourseComment(JSONArray courseComment) {
        // Receives course_config.comment_tags. courseComment sends a chosen set of tags to the
        // server separately and does not read or change this file.
        String filePath = ConfigManager.getFilePath(COURSE_COMMENT);
        if (courseComment != null) {
            StorageUtil.SerializeToFile(courseComment.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 课程评分评论
     */
    public JSONArray getCourseComment() {
        String filePath = ConfigManager.getFilePath(COURSE_COMMENT);
        // Returns the cached comment_tags array; null when the read gives nothing or the text is
        // not a JSON array.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray courseComment = null;
        if (jsonString != null) {
            try {
                courseComment = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courseComment;
    }

    /**
     * 保存分享信息
     */
    private void saveShareInfo(JSONObject shareInfo) {
        // Unlike the array caches, share info is a JSON object, so getShareInfo rebuilds it with
        // new JSONObject; stored text that holds an array would fail to parse there and come back
        // as null.
        String filePath = ConfigManager.getFilePath(SHARE_INFO);
        if (shareInfo != null) {
            StorageUtil.SerializeToFile(shareInfo.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 获取分享信息
     */
    public JSONObject getShareInfo() {
        String filePath = ConfigManager.getFilePath(SHARE_INFO);
        // Reads and parses the share object written by saveShareInfo; a JSONException is printed
        // and the method returns null.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONObject shareInfo = null;
        if (jsonString != null) {
            try {
                shareInfo = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareInfo;
    }

    /**
     * 保存热门搜索数据
     */
    private void saveKeywords(JSONArray keywords) {
        // Stores the server's hot_keywords array; it is separate from the user's search history
        // under KEYWORDS_USED, and a missing array deletes this file without affecting that
        // history.
        String filePath = ConfigManager.getFilePath(KEYWORDS_LIST);
        if (keywords != null) {
            StorageUtil.SerializeToFile(keywords.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 热门搜索数据
     */
    public JSONArray getKeywords() {
        String filePath = ConfigManager.getFilePath(KEYWORDS_LIST);
        // Rebuilds the hot keyword array; null when the file gives nothing or does not parse as an
        // array.
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONArray hotWords = null;
        if (jsonString != null) {
            try {
                hotWords = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hotWords;
    }

    /**
     * 保存关于数据
     */
    private void saveAboutInfo(String about) {
        // The about text is stored as the plain string from the response, not as JSON, so
        // getAboutInfo returns it without parsing; a null argument deletes the file instead of
        // writing.
        String filePath = ConfigManager.getFilePath(ABOUT_INFO);
        if (about != null) {
            StorageUtil.SerializeToFile(about, filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 获取关于数据
     */
    public String getAboutInfo() {
        String filePath = ConfigManager.getFilePath(ABOUT_INFO);
        // Returns what was serialized under ABOUT_INFO, cast to String. saveAboutInfo writes only
        // a String there, so the cast matches what init stores.
        return (String) StorageUtil.FileToObject(filePath);
    }

    /**
     * 保存版本信息
     */
    private void saveVerInfo(String apkURL, String updateInfo, String lowestVersion) {
        // The three values are rebuilt into a fresh object rather than storing the server's
        // version object as it came, so only the apk, lowest_version_desc and lowest_version keys
        // can appear in the file, whatever else the server sent.
        String filePath = ConfigManager.getFilePath(VER_INFO);
        JSONObject verInfo = new JSONObject();
        try {
            // Empty values are left out rather than stored as empty strings. Readers of getVerInfo
            // must therefore expect "apk", "lowest_version_desc" or "lowest_version" to be missing
            // and use opt methods.
            if (!StringUtil.isEmpty(apkURL)) {
                verInfo.putOpt("apk", apkURL);
            }
            if (!StringUtil.isEmpty(updateInfo)) {
                verInfo.putOpt("lowest_version_desc", updateInfo);
            }
            if (!StringUtil.isEmpty(lowestVersion)) {
                verInfo.putOpt("lowest_version", lowestVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The file is written even when all values are empty, so getVerInfo then returns an empty
        // object rather than null. Example: saveVerInfo(null, "", null) stores "{}".
        StorageUtil.SerializeToFile(verInfo.toString(), filePath);
    }

    /**
     * 获取版本信息
     */
    public JSONObject getVerInfo() {
        // Parses the object written by saveVerInfo. After an init whose response had no version
        // object, this still returns the last object stored, since saveVerInfo was not called to
        // replace it.
        String filePath = ConfigManager.getFilePath(VER_INFO);
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONObject verInfo = null;

        if (jsonString != null) {
            try {
                verInfo = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return verInfo;
    }

    /**
     * 绑定个推client id
     */
    public void bindGetuiClientID(String clientID, final ContentListener<String> listener) {
        // Sends device_id together with the logged-in user's id to common/init, the endpoint init
        // also uses, but here the response is only checked for success and its message passed on;
        // none of the configuration caches are written by this method.
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // clientID goes in without a check, so a null or empty id is still placed in the map
            // under device_id.
            reqParameters.put("device_id", clientID);
            String uid = ConfigManager.getUserID();
            // uid is added only when ConfigManager reports a non-empty user id, so a call made
            // before a user id is known carries device_id alone.
            if (!StringUtil.isEmpty(uid)) {
                reqParameters.put("uid", uid);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "common/init", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // The listener receives the server's message text, not the data
                            // payload, as its success value.
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 保存启动广告信息
     */
    private void saveStartAdInfo(JSONObject resultJo) {
        // Caches the ad object from init. init also hands the same ad object to its listener
        // directly, so the caller sees the current ad at once while getStartAdInfo returns the
        // stored copy on later reads.
        String filePath = ConfigManager.getFilePath(AD_INFO);
        if (resultJo != null) {
            StorageUtil.SerializeToFile(resultJo.toString(), filePath);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 获取启动广告信息
     */
    public JSONObject getStartAdInfo() {
        // Reads and parses the cached ad object; null when the read gives nothing or the text does
        // not parse as a JSON object.
        String filePath = ConfigManager.getFilePath(AD_INFO);
        String jsonString = (String) StorageUtil.FileToObject(filePath);
        JSONObject resultJo = null;
        if (jsonString != null) {
            try {
                resultJo = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultJo;
    }

    /**
     * 获取用户搜索历史
     */
    public List<String> getUsedKeywordList() {
        // FileToObject's result is cast straight to a List of String; this matches what
        // addUsedKeyword and removeKeyword write, and the list returned is the one those methods
        // change and write back.
        String filePath = ConfigManager.getFilePath(KEYWORDS_USED);
        // The check guards only against ConfigManager returning an empty path; in that case the
        // caller gets null rather than an empty list, and addUsedKeyword then starts a new list.
        if (!StringUtil.isEmpty(filePath)) {
            return (List<String>) StorageUtil.FileToObject(filePath);
        }
        return null;
    }

    /**
     * add keyword
     */
    public void addUsedKeyword(String keyword) {
        // Moves or inserts the keyword at the front. Example: with history ["squat", "row",
        // "plank"], keyword "row" gives ["row", "squat", "plank"], and starting from the same
        // history a new keyword "lunge" gives ["lunge", "squat", "row", "plank"].
        List<String> keywordList = getUsedKeywordList();
        if (keywordList == null) {
            keywordList = new ArrayList<>();
        }

        // remove(Object) drops the first equal entry. Because additions here strip any copy before
        // inserting, the list holds at most one copy of each keyword, so removing the first match
        // removes it entirely.
        if (keywordList.contains(keyword)) {
            keywordList.remove(keyword);
        }
        // Index 0 holds the most recent search, so the list reads newest first and the trimming
        // below cuts from the oldest end.
        keywordList.add(0, keyword);

        String filePath = ConfigManager.getFilePath(KEYWORDS_USED);

        // The cap keeps the ten most recent searches: with ten stored and a new keyword inserted
        // at index 0, the list has eleven entries and subList(0, 10) drops the one at index 10,
        // which is the oldest.
        if (keywordList.size() > 10) {
            // subList is a view that cannot be serialized, so copy it
            keywordList = new ArrayList<>(keywordList.subList(0, 10));
        }
        StorageUtil.SerializeToFile(keywordList, filePath);
    }

    /**
     * 删除一个关键字
     */
    public void removeKeyword(String keyword) {
        // Does nothing when getUsedKeywordList returns null. Otherwise it removes the keyword if
        // present and writes the list back even when the keyword was not found, so the file is
        // rewritten on each such call.
        List<String> keywordList = getUsedKeywordList();
        if (keywordList != null) {
            if (keywordList.contains(keyword)) {
                keywordList.remove(keyword);
            }

            String filePath = ConfigManager.getFilePath(KEYWORDS_USED);

            if (keywordList.size() > 10) {
                keywordList = new ArrayList<>(keywordList.subList(0, 10));
            }
            // The rewritten list replaces the whole file, so an empty list is stored as an empty
            // list rather than deleting the file.
            StorageUtil.SerializeToFile(keywordList, filePath);
        }
    }

    /**
     * 扫一扫二维码
     * common/qr
     */
    public void qrInfo(String qrInfo, final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            try {
                // The scanned text is percent-encoded before it is placed in q, so the map holds
                // the encoded form; for example "a b&c" becomes "a+b%26c". UTF-8 is supported on
                // every Java platform, so the catch only satisfies the checked exception in the
                // signature.
                reqParameters.put("q", URLEncoder.encode(qrInfo, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "common/qr", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // On success the data payload is passed to the listener as a
                            // JSONObject, or as null when the response has no data; no ResultInfo
                            // wrapping is done here.
                            listener.onSuccess((JSONObject) serviceInfo.getDataResponse());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取一个月的课程情况
     * course/courseNum
     */
    public void getCourseCountInMonth(String month, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // month is sent only when non-empty; with no month the request goes out with an empty
            // map.
            if (!StringUtil.isEmpty(month)) {
                reqParameters.put("month", month);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "course/courseNum", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // The data object is unpacked into ResultInfo: the message from
                            // ServiceInfo, total and totalPage through optInt, which gives 0 for a
                            // missing or non-numeric value. Example:
                            // {"total":25,"totalPage":3,"list":[...]} yields count 25 and 3 pages,
                            // while a response without totalPage yields 0 pages.
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                // Only entries that are JSON objects are kept: for a list of
                                // [{"day":1}, 7, null, {"day":2}] the loop keeps two entries. A
                                // missing or non-array list leaves the info list unset on
                                // ResultInfo rather than setting an empty one.
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取某天的课程列表
     * course/list
     */
    public void getCourseList(String time, String studentID, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Both filters are optional; a null or empty time or studentID leaves that key out, so
            // the request then carries only the other filter, or none.
            if (!StringUtil.isEmpty(time)) {
                reqParameters.put("time", time);
            }
            if (!StringUtil.isEmpty(studentID)) {
                reqParameters.put("student_id", studentID);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "course/list", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            // The course list is unpacked with the same total, totalPage and
                            // object-only list rules as getCourseCountInMonth.
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 查询动作分类列表
     * action/typeList
     */
    public void getMovementCategoryList(String type, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // type is the only parameter and is dropped when empty, in which case action/typeList
            // is posted with an empty map.
            if (!StringUtil.isEmpty(type)) {
                reqParameters.put("type", type);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "action/typeList", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            } else {
                                // A successful response without a data object reaches the listener
                                // as onSuccess(null), so listeners must null-check the ResultInfo
                                // before reading it.
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取器械列表
     * equipment/list
     */
    public void getGadgetCategoryList(final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            // No parameter map is given, so no paging value is sent; the response is still
            // unpacked with total, totalPage and list like the paged endpoints, and a missing data
            // object gives onSuccess(null).
            RequestManager requestManager = new RequestManager(RequestType.POST, "equipment/list");
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取得训练者列表
     * student/list
     */
    public void getTraineesList(int page, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // page is sent as its decimal text, so 3 becomes "3"; no range check is made here, so
            // 0 or a negative number is sent as it is.
            reqParameters.put("page", page + "");
            RequestManager requestManager = new RequestManager(RequestType.POST, "student/list", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取学员课程列表
     * course/studentCourseList
     */
    public void getCourseListForTrainee(String traineeId, String sign, String up_down, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // student_id and up_down are put without an emptiness check, so a null argument is
            // stored in the map as a null value; only sign is dropped when empty.
            reqParameters.put("student_id", traineeId);
            if (!StringUtil.isEmpty(sign)) {
                reqParameters.put("sign", sign);
            }
            reqParameters.put("up_down", up_down);
            RequestManager requestManager = new RequestManager(RequestType.POST, "course/studentCourseList", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                // The listener gets the trainee's course page as a ResultInfo with
                                // the same object-only filtering; a success without data gives
                                // null instead.
                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 发送通知
     * course/courseRemind
     */
    public void noticeTrainee(String traineeId, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Only the trainee id is sent, without a check. On success the listener receives the
            // server's message text rather than any data payload.
            reqParameters.put("student_id", traineeId);

            RequestManager requestManager = new RequestManager(RequestType.POST, "course/courseRemind", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 设置课程
     * course/setCourse
     *
     * @param target        课程目标
     */
    public void setCourse(String course_id, String student_id, String date, String time, String target, String remark, List<JSONObject> movementList, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            if (!StringUtil.isEmpty(course_id)) {
                reqParameters.put("course_id", course_id);
            }
            if (!StringUtil.isEmpty(student_id)) {
                reqParameters.put("student_id", student_id);
            }
            if (!StringUtil.isEmpty(date)) {
                reqParameters.put("date", date);
            }
            if (!StringUtil.isEmpty(time)) {
                reqParameters.put("time", time);
            }
            if (!StringUtil.isEmpty(target)) {
                reqParameters.put("target", target);
            }
            if (!StringUtil.isEmpty(remark)) {
                reqParameters.put("remark", remark);
            }
            // Only a null list skips the key: an empty list is still sent, as the text "[]", and
            // each JSONObject in the list becomes one element of that array.
            if (movementList != null) {
                // Sent as saveCourse sends it: the stages as one JSON array string.
                reqParameters.put("actions", new JSONArray(movementList).toString());
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "course/setCourse", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // Although this call saves a course, its data is unpacked like a list
                            // response, so the caller gets the message, total, totalPage and any
                            // list entries the server returns, or null when the data object is
                            // absent.
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取饭谱列表
     * dietplan/list
     */
    public void getEatList(int page, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // page is the only parameter, sent as text; the eating plan list comes back through
            // the same ResultInfo unpacking as the other paged calls.
            reqParameters.put("page", page + "");
            RequestManager requestManager = new RequestManager(RequestType.POST, "dietplan/list", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }
                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取动作列表
     * action/list
     */
    public void getMovementListByID(String type, String id, String keyword, int page, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // type is put unconditionally and page always as text, while category_id and q are
            // added only when non-empty. Example: type "1", id "", keyword "press", page 2 gives
            // type=1, page=2 and q=press with no category_id. Unlike qrInfo, the keyword is placed
            // in q without URL-encoding.
            reqParameters.put("type", type);

            if (!StringUtil.isEmpty(id)) {
                reqParameters.put("category_id", id);
            }

            reqParameters.put("page", "" + page);

            if (!StringUtil.isEmpty(keyword)) {
                reqParameters.put("q", keyword);
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "action/list", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }
                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取动作详情
     * action/detail
     */
    public void getMovementDetail(String id, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // The id goes in as action_id without a check, so a null id is stored as a null value.
            reqParameters.put("action_id", id);

            RequestManager requestManager = new RequestManager(RequestType.POST, "action/detail", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                // A detail response is one object, so it is stored with setInfo
                                // rather than unpacked into total, totalPage and list; the info
                                // list stays unset.
                                resultInfo.setInfo(jsonObject);
                                listener.onSuccess(resultInfo);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 添加和编辑学员
     * student/set
     *
     * @param course_total       课程总数
     * @param validity_time      有效期
     * @param tags               标签
     */
    public void saveTrainees(String id, String name, String headpic, String sex, String birth, String mobile, String target, String course_total, String validity_time, String tags, String remark, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Every field is optional and sent only when non-empty; without an id the request
            // carries no student_id. Because empty values are dropped, passing "" leaves a field
            // out of the request instead of sending an empty value to the server.
            if (!StringUtil.isEmpty(id)) {
                reqParameters.put("student_id", id);
            }
            if (!StringUtil.isEmpty(name)) {
                reqParameters.put("name", name);
            }
            if (!StringUtil.isEmpty(headpic)) {
                reqParameters.put("headpic", headpic);
            }
            if (!StringUtil.isEmpty(sex)) {
                reqParameters.put("sex", sex);
            }
            if (!StringUtil.isEmpty(birth)) {
                reqParameters.put("birth", birth);
            }
            if (!StringUtil.isEmpty(mobile)) {
                reqParameters.put("mobile", mobile);
            }
            if (!StringUtil.isEmpty(target)) {
                reqParameters.put("target", target);
            }
            if (!StringUtil.isEmpty(course_total)) {
                reqParameters.put("course_total", course_total);
            }
            if (!StringUtil.isEmpty(validity_time)) {
                reqParameters.put("validity_time", validity_time);
            }
            if (!StringUtil.isEmpty(tags)) {
                reqParameters.put("tags", tags);
            }
            if (!StringUtil.isEmpty(remark)) {
                reqParameters.put("remark", remark);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "student/set", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            // Success yields the server's message text; the data payload of the
                            // response is not read.
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 添加或修改身体档案
     * bodyfiles/set
     */
    public void saveBodyFile(String traineeID, String bodyFileID, String date, String basicData, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Each value is sent only when non-empty. basicData arrives as a ready-made string and
            // is sent unchanged under basic_data; it is not checked against the basic_data array
            // cached by init.
            if (!StringUtil.isEmpty(traineeID)) {
                reqParameters.put("student_id", traineeID);
            }
            if (!StringUtil.isEmpty(bodyFileID)) {
                reqParameters.put("bodyfile_id", bodyFileID);
            }
            if (!StringUtil.isEmpty(date)) {
                reqParameters.put("date", date);
            }
            if (!StringUtil.isEmpty(basicData)) {
                reqParameters.put("basic_data", basicData);
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "bodyfiles/set", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取身体档案列表
     * bodyfiles/list
     */
    public void getBodyFileList(String id, int page, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            if (!StringUtil.isEmpty(id)) {
                reqParameters.put("student_id", id);
            }
            // page is sent on every call, even when id is empty and student_id is left out.
            reqParameters.put("page", "" + page);

            RequestManager requestManager = new RequestManager(RequestType.POST, "bodyfiles/list", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取图表
     * bodyfiles/bodyTrend
     */
    public void getBodyChartList(String id, String date, String type, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            if (!StringUtil.isEmpty(id)) {
                reqParameters.put("student_id", id);
            }
            if (!StringUtil.isEmpty(date)) {
                reqParameters.put("date", date);
            }
            // All three filters are optional and left out when empty; with none given
            // bodyfiles/bodyTrend is posted with an empty map, and the points come back in the
            // list of the ResultInfo.
            if (!StringUtil.isEmpty(type)) {
                reqParameters.put("type", type);
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "bodyfiles/bodyTrend", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }

                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 修改课程的状态
     * course/updateStatus
     */
    public void updateCourseStatus(String id, String status, final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Both course_id and status are optional here. The data payload of a successful
            // response is passed on as a JSONObject, or as null when absent.
            if (!StringUtil.isEmpty(id)) {
                reqParameters.put("course_id", id);
            }
            if (!StringUtil.isEmpty(status)) {
                reqParameters.put("status", status);
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, "course/updateStatus", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess((JSONObject) serviceInfo.getDataResponse());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取学员信息
     * student/detail
     */
    public void getTraineesDetail(String id, final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // id is put as student_id without a check; the trainee detail object goes to the
            // listener unwrapped.
            reqParameters.put("student_id", id);

            RequestManager requestManager = new RequestManager(RequestType.POST, "student/detail", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess((JSONObject) serviceInfo.getDataResponse());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 保存课程数据
     * course/setCourse
     *
     * @param target      课程目标
     */
    public void saveCourse(String courseID, String traineeID, String target, String date, String time, String remark, String actions, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Posts to the same course/setCourse endpoint as setCourse, but takes actions as
            // ready-made text and hands the listener only the server's message rather than a
            // ResultInfo. Each value, target included, is sent only when non-empty.
            if (!StringUtil.isEmpty(courseID)) {
                reqParameters.put("course_id", courseID);
            }
            if (!StringUtil.isEmpty(traineeID)) {
                reqParameters.put("student_id", traineeID);
            }
            if (!StringUtil.isEmpty(date)) {
                reqParameters.put("date", date);
            }
            if (!StringUtil.isEmpty(time)) {
                reqParameters.put("time", time);
            }
            if (!StringUtil.isEmpty(remark)) {
                reqParameters.put("remark", remark);
            }
            if (!StringUtil.isEmpty(actions)) {
                reqParameters.put("actions", actions);
            }
            if (!StringUtil.isEmpty(target)) {
                reqParameters.put("target", target);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "course/setCourse", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取文章列表
     * common/getArticleList
     */
    public void getArticleList(int page, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // page is sent as text; the article list comes back through the same ResultInfo
            // unpacking, with a success without data reported as null.
            reqParameters.put("page", page + "");
            RequestManager requestManager = new RequestManager(RequestType.POST, "common/getArticleList", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }
                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取文章详情
     * common/getArticleDetail
     */
    public void getArticleDetail(String id, final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // The id is sent as article_id without a check, and the detail object goes to the
            // listener as a JSONObject or null.
            reqParameters.put("article_id", id);

            RequestManager requestManager = new RequestManager(RequestType.POST, "common/getArticleDetail", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess((JSONObject) serviceInfo.getDataResponse());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 获取课程详情
     * course/detail
     */
    public void getCourseDetail(String id, final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // The id is sent as course_id without a check; the listener receives the course detail
            // object, or null when the response has no data.
            reqParameters.put("course_id", id);

            RequestManager requestManager = new RequestManager(RequestType.POST, "course/detail", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess((JSONObject) serviceInfo.getDataResponse());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 课程评价
     * comment/courseComment
     */
    public void courseComment(String id, String tags, String desc, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // All three values are put without checks, so a null tags or desc is stored as a null
            // map value rather than being left out, as the optional fields in most other methods
            // here are.
            reqParameters.put("course_id", id);
            reqParameters.put("tags", tags);
            reqParameters.put("desc", desc);

            RequestManager requestManager = new RequestManager(RequestType.POST, "comment/courseComment", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * message/sysMsg
     * message/myMsg
     */
    public void getMsgList(int page, String type, final ContentListener<ResultInfo<JSONObject>> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            reqParameters.put("page", page + "");
            // The endpoint is chosen from type: "2" selects message/sysMsg, while "1", null or any
            // other value keeps message/myMsg, the initial value. Example: type "3" still requests
            // message/myMsg.
            String path = "message/myMsg";
            if ("1".equals(type)) {
                path = "message/myMsg";
            } else if ("2".equals(type)) {
                path = "message/sysMsg";
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, path, reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            ResultInfo<JSONObject> resultInfo = new ResultInfo<>();
                            JSONObject jsonObject = (JSONObject) serviceInfo.getDataResponse();
                            if (jsonObject != null) {
                                resultInfo.setMessage(serviceInfo.getMsg());
                                resultInfo.setTotalCount(jsonObject.optInt("total"));
                                resultInfo.setTotalPage(jsonObject.optInt("totalPage"));

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    List<JSONObject> infoList = new ArrayList<>();
                                    JSONObject joData;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        joData = jsonArray.optJSONObject(i);
                                        if (joData != null) {
                                            infoList.add(joData);
                                        }
                                    }
                                    resultInfo.setInfoList(infoList);
                                }
                                listener.onSuccess(resultInfo);
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 自定义请求
     *
     * @param path     请求path
     * @param jsonPara json数据
     */
    public void request(String path, String jsonPara, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = null;
            // jsonPara must be the text of a JSON object, and each top-level key becomes one form
            // parameter. An empty jsonPara leaves reqParameters null, and RequestManager then
            // receives a null map.
            if (!StringUtil.isEmpty(jsonPara)) {
                reqParameters = new HashMap<>();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonPara);
                    Iterator<?> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        // optString turns each value into text: {"id":7,"on":true,"tags":[1,2]}
                        // becomes id "7", on "true" and tags "[1,2]". Nested objects and arrays
                        // are thus sent as their JSON text.
                        reqParameters.put(key, jsonObject.optString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            RequestManager requestManager = new RequestManager(RequestType.POST, path, reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // The raw body goes to the listener unparsed; no ServiceInfo check is made, so
                    // a response whose success flag is false still arrives through onSuccess and
                    // the caller must inspect it.
                    listener.onSuccess(s);
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 下载文件
     *
     * @param listener return file创建路径
     */
    public void downLoadFile(String path, String dir, String fileName, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            // The DOWNLOAD request uses a FileCallback built with dir and fileName, which names
            // where the body is written; on success the listener gets that file's absolute path.
            RequestManager requestManager = new RequestManager(RequestType.DOWNLOAD, path);
            requestManager.setFileDownListener(new FileCallback(dir, fileName) {
                @Override
                public void onSuccess(File file, Call call, Response response) {
                    // The path is reported only when OkGo hands back a file object that exists on
                    // disk.
                    if (file != null && file.exists()) {
                        listener.onSuccess(file.getAbsolutePath());
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }
                    super.onError(call, response, e);
                }

                // Progress reports are received but not forwarded, so the listener only learns of
                // the start, the finished path or an error.
                @Override
                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 我要反馈
     * common/feedback
     */
    public void feedback(String content, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // Empty content leaves the content key out, so the request is sent with an empty map
            // rather than being refused here.
            if (!StringUtil.isEmpty(content)) {
                reqParameters.put("content", content);
            }
            RequestManager requestManager = new RequestManager(RequestType.POST, "common/feedback", reqParameters);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            listener.onSuccess(serviceInfo.getMsg());
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 通过一个URL来获取数据
     */
    public void requestUrl(String url, final ContentListener<JSONObject> listener) {
        if (NetworkManager.instance().isDataUp()) {
            // A GET to the given url; unlike the other calls no parameter map is built, so any
            // query values must already be part of url.
            RequestManager requestManager = new RequestManager(RequestType.GET, url);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        // The body is parsed directly as a JSON object, without BaseManager. Only
                        // a body that parses as a JSON object reaches onSuccess; any other body
                        // reaches onError.
                        listener.onSuccess(new JSONObject(s));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(e.getMessage());
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }
                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }

    /**
     * 上传文件
     * common/uploadImage
     *
     * @param listener return 文件上传之后的url
     */
    public void uploadImage(File file, final ContentListener<String> listener) {
        if (NetworkManager.instance().isDataUp()) {
            Map<String, String> reqParameters = new HashMap<>();
            // project is fixed to "uploadimg" for every upload, and the single file is wrapped in
            // a list because the UPLOAD form of RequestManager takes a List of File.
            reqParameters.put("project", "uploadimg");
            List<File> fileList = new ArrayList<>();
            fileList.add(file);

            RequestManager requestManager = new RequestManager(RequestType.UPLOAD, "common/uploadImage", reqParameters, fileList);
            requestManager.setRequestListener(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ServiceInfo serviceInfo = BaseManager.parserCallBackSting(s);
                    if (serviceInfo == null) {
                        listener.onError("Response null");
                    } else {
                        if (serviceInfo.isSuccess()) {
                            JSONObject dataJo = (JSONObject) serviceInfo.getDataResponse();
                            if (dataJo != null) {
                                // The uploaded file's address is read from the data key ecpimg0;
                                // optString gives an empty string when that key is missing, while
                                // a response without data reaches the listener as null.
                                listener.onSuccess(dataJo.optString("ecpimg0"));
                            } else {
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onError(serviceInfo.getMsg());
                        }
                    }
                }

                @Override
                public void onBefore(BaseRequest baseRequest) {
                    listener.onPreExecute();
                    super.onBefore(baseRequest);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        listener.onError(response.toString());
                    } else {
                        listener.onError(e.getMessage());
                    }

                    super.onError(call, response, e);
                }
            });
            requestManager.request();
        } else {
            listener.onNetWorkError();
        }
    }
}
