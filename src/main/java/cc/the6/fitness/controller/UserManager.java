/*
 * Wraps the app's account and profile calls to the server behind a shared instance obtained from
 * instance(). Each public method first asks NetworkManager whether data is up, builds a form
 * parameter map, and hands it to a POST RequestManager together with a StringCallback before
 * calling request(). Each callback parses the raw body through BaseManager.parserCallBackSting
 * into a ServiceInfo and routes the outcome to the caller's ContentListener. onPreExecute fires
 * before sending, and onSuccess carries the server message, a JSON object, a User or a ResultInfo
 * page. onError carries the server message, "Response null" or transport error text, and
 * onNetWorkError is sent when offline, in which case no request is made.
 */
package cc.the6.fitness.controller;

import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.module.ServiceInfo;
import cc.the6.fitness.module.User;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.request.RequestManager;
import cc.the6.fitness.request.RequestType;
import cc.the6.fitness.utils.NetworkManager;

import cn.yohoutils.StringUtil;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class keeps no state besides the shared instance, so each request owns its own parameter
 * map, RequestManager and callback, and concurrent calls share no data here.
 */
public class UserManager {
	/**
	 * Shared instance, created on the first call to instance() and reused afterwards.
	 */
	private static UserManager instance;
	/**
	 * Returns the same object on every call after the first; the first call constructs it.
	 */
	public static UserManager instance(){
		if(null==instance)instance=new UserManager();
		return instance;
	}
	
	/**
	 * 获取验证码
	 * @param type
	 * @param mobile
	 * @param listener
	 */
	public void getAuthCode(int type,String mobile,final ContentListener<String> listener){
		// The connectivity check comes before anything is built. When it fails, the listener gets
		// only onNetWorkError, so onPreExecute is never called on that path.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			// The int is sent as its decimal text, for example type 2 becomes "2".
			parmars.put("type",type+"");
			parmars.put("mobile", mobile);
			// Constructing the RequestManager does not send anything. The callback is attached
			// first and request() at the end starts the call, the same order every method here
			// follows.
			RequestManager requestManager =  new RequestManager(RequestType.POST, "passport/getMobileCode",parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String s, Call call, Response response) {
					// A null ServiceInfo from the parser is reported as the fixed text "Response
					// null", so the listener still gets exactly one outcome.
					ServiceInfo info=BaseManager.parserCallBackSting(s);
					if (null==info) {
						listener.onError("Response null");
					}else if (info.isSuccess()) {
						// On success this caller gets the server's message text, not a data
						// payload.
						listener.onSuccess(info.getMsg());
					}else {
						// A server-side failure also ends in onError with the server's message, so
						// by callback alone a caller cannot tell it from a transport failure.
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					// onPreExecute runs before the superclass hook, so the caller can show
					// progress before the request goes out.
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					// When an HTTP response exists, its toString() is passed, which describes the
					// response rather than its body. Otherwise the exception message is passed,
					// which can be null.
					if (null!=response) {
						listener.onError(response.toString());
					}else {
						listener.onError(e.getMessage());
					}
				}
			});
			requestManager.request();
		}else {
			// Offline path: the listener is told synchronously and no callback will follow.
			listener.onNetWorkError();
		}
	}
		/**
		 * 注册
		 * @param listener
		 */
		public void register(String mobile,String authCode,final String pwd,final ContentListener<User> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				parmars.put("mobile", mobile);
				// The verification code travels under the key "verificaCode"; the same key is used
				// by the other code-checking calls below.
				parmars.put("verificaCode", authCode);
				parmars.put("password", pwd);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "passport/register",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// The data payload is expected to be a JSON object; a payload of
							// another JSON type would fail this cast inside the callback.
							JSONObject data =(JSONObject) info.getDataResponse();
							User user=null;
							if (null!=data) {
								// User is built from the returned object; with no data the
								// listener receives a null User on success, which callers must
								// accept.
								user =new User(data);
							}
							listener.onSuccess(user);
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						// After the listener is told, the superclass error hook runs as well,
						// unlike in getAuthCode.
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 验证手机验证码
		 * @param authCode
		 * @param listener
		 */
		public void checkAuthCode(String code,String mobile,String authCode,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Sends the caller's code value together with the mobile number and the
				// verification code in one form.
				parmars.put("code", code);
				parmars.put("mobile", mobile);
				parmars.put("verificaCode", authCode);
				// Uses the three-argument constructor like the others, so the map becomes the POST
				// form.
				RequestManager requestManager =  new RequestManager(RequestType.POST, "",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Success yields only the server message; no data payload is read.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 绑定手机
		 * @param pwd
		 * @param authCode
		 * @param listener
		 */
		public void bindMobile(String code,String mobile,String authCode,String pwd,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				parmars.put("code", code);
				parmars.put("mobile", mobile);
				parmars.put("verificaCode", authCode);
				// Same fields as checkAuthCode plus the password, all sent in one POST.
				parmars.put("password", pwd);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Only the message is forwarded on success, as with the other
							// string-result calls.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 登录
		 * @param listener
		 */
		public void login(String mobile,final String pwd,final ContentListener<User> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// The mobile number is sent under "account", not "mobile" as in register.
				parmars.put("account",mobile);
				parmars.put("password",pwd);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "passport/login",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Same parsing as register: a data object becomes a User, and a
							// missing object gives onSuccess(null).
							JSONObject data =(JSONObject) info.getDataResponse();
							User user=null;
							if (null!=data) {
								user =new User(data);
							}
							listener.onSuccess(user);
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 第三方登录
		 * @param listener
		 */
		public void thirdLogin(String type,String token,String uid,String openid,String tokenExpire,final ContentListener<User> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// All five values are put into the map unconditionally, including null or empty
				// ones, unlike updateUserInfo which filters empties.
				parmars.put("type",type);
				parmars.put("token",token);
				parmars.put("uid",uid);
				parmars.put("openid",openid);
				parmars.put("tokenExpire",tokenExpire);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Success is parsed into a User the same way as login and register.
							JSONObject data =(JSONObject) info.getDataResponse();
							User user=null;
							if (null!=data) {
								user =new User(data);
							}
							listener.onSuccess(user);
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		/**
		 * 找回密码
		 * @param listener
		 */
		public void findPwd(String code,String mobile,String authCode,String pwd,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Carries the same four fields as bindMobile; only the callback flow is shared.
				parmars.put("code", code);
				parmars.put("mobile", mobile);
				parmars.put("verificaCode", authCode);
				parmars.put("password", pwd);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Success passes the server message through unchanged.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 获取消息数
		 * @param uid
		 * @param listener
		 */
		public void getMsgInfo(String uid,final ContentListener<JSONObject> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// The user id is the only form field.
				parmars.put("uid", uid);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// The data payload is handed over as is, so onSuccess may receive null
							// when the server sends no data.
							listener.onSuccess((JSONObject) info.getDataResponse());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
			
		}
		
		/**
		 * 获取用户详情
		 * @param uid
		 * @param listener
		 */
		public void getUserInfo(String uid,final ContentListener<JSONObject> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Requests a user's details by id and forwards the raw data object without
				// building a User.
				parmars.put("uid", uid);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "mine/userinfo",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// As in getMsgInfo, the listener may get null on success.
							listener.onSuccess((JSONObject) info.getDataResponse());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 获取我的邀请信息
		 * @param listener
		 */
		public void getInviteInfo(final ContentListener<JSONObject> listener){
			if (NetworkManager.instance().isDataUp()) {
				// The two-argument constructor is used because this call sends no form fields.
				RequestManager requestManager =  new RequestManager(RequestType.POST, "mine/invite");
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Raw data object forwarded; null possible on success.
							listener.onSuccess((JSONObject) info.getDataResponse());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 *更新头像
		 * @param avatar
		 * @param listener
		 */
		public void updateAvatar(String avatar,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Sends the avatar value as a single field, exactly as given by the caller.
				parmars.put("avatar", avatar);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "mine/updateAvatar",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Only the server message is returned; no updated user data is read
							// back.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		
		/**
		 * 修改个人信息
		 * @param nickname
		 * @param sex
		 * @param city
		 * @param birth
		 * @param id_card
		 * @param join_time
		 * @param real_name
		 * @param listener
		 */
		public void updateUserInfo(String nickname,String sex,String city,String birth,String id_card,String join_time,String real_name,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Each field is sent only when non-empty, so a null or empty argument leaves that
				// field unchanged on the server side of the form. For example, nickname "runner"
				// with every other argument null sends just {nickname=runner}.
				if (!StringUtil.isEmpty(nickname)) {
					parmars.put("nickname", nickname);
				}
				if (!StringUtil.isEmpty(city)) {
					parmars.put("city", city);
				}
				if (!StringUtil.isEmpty(sex)) {
					parmars.put("sex", sex);
				}
				if (!StringUtil.isEmpty(birth)) {
					parmars.put("birth", birth);
				}
				if (!StringUtil.isEmpty(id_card)) {
					parmars.put("id_card", id_card);
				}
				if (!StringUtil.isEmpty(join_time)) {
					parmars.put("join_time", join_time);
				}
				if (!StringUtil.isEmpty(real_name)) {
					parmars.put("real_name", real_name);
				}
				// If every argument is empty, the POST still goes out with an empty form.
				RequestManager requestManager =  new RequestManager(RequestType.POST, "mine/updateUserinfo",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Success returns the server message only.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		/**
		 * 获取证书
		 * @param page
		 * @param listener
		 */
		public void getCertList(int page,final ContentListener<ResultInfo<JSONObject>> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// The page number is sent as text, for example page 1 becomes "1".
				parmars.put("page", page+"");
				RequestManager requestManager =  new RequestManager(RequestType.POST,"mine/certificateList",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// A new ResultInfo is built per response. The message, counts and list
							// are filled only when a data object is present; without one the
							// listener gets null.
							ResultInfo<JSONObject> resultInfo=new ResultInfo<JSONObject>();
							JSONObject data=(JSONObject) info.getDataResponse();
							if (null!=data) {
								resultInfo.setMessage(info.getMsg());
								// optInt yields 0 when "total" or "totalPage" is missing or not
								// numeric, so an absent count reads as zero.
								resultInfo.setTotalCount(data.optInt("total"));
								resultInfo.setTotalPage(data.optInt("totalPage"));
								// When "list" is missing or not an array, the info list is never
								// set on the ResultInfo.
								JSONArray array=data.optJSONArray("list");
								if (array!=null) {
									List<JSONObject> list=new ArrayList<JSONObject>();
									for (int i = 0; i < array.length(); i++) {
										// Entries that are not JSON objects are skipped. For
										// example, the array [{...}, 5, {...}] yields a list of
										// two objects.
										JSONObject jo=array.optJSONObject(i);
										if (jo!=null) {
											list.add(jo);
										}
									}
									// The list is set even when it is empty, so an empty "list"
									// array gives an empty list rather than none.
									resultInfo.setInfoList(list);
								}
								listener.onSuccess(resultInfo);
							}else {
								listener.onSuccess(null);
							}
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		/**
		 * 添加证书
		 * @param id
		 * @param name
		 * @param listener
		 */
		public void saveCert(String id,String name,String image,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// The id goes out under "ce_id", and each of the three fields is sent only when
				// non-empty.
				if (!StringUtil.isEmpty(id)) {
					parmars.put("ce_id", id);
				}
				if (!StringUtil.isEmpty(name)) {
					parmars.put("name", name);
				}
				if (!StringUtil.isEmpty(image)) {
					parmars.put("image", image);
				}
				// With all three arguments empty, the request is still sent with an empty form.
				RequestManager requestManager =  new RequestManager(RequestType.POST,"mine/setCertificate",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Success yields the server message only.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		/**
		 * 重置密码
		 * @param oldpwd
		 * @param newPwd
		 * @param listener
		 */
		public void resetPassword(String oldpwd,String newPwd,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Old and new passwords are both sent unconditionally, under "oldpwd" and
				// "newpwd".
				parmars.put("oldpwd", oldpwd);
				parmars.put("newpwd", newPwd);
				RequestManager requestManager =  new RequestManager(RequestType.POST, "",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Only the message is forwarded on success.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				listener.onNetWorkError();
			}
		}
		/**
		 * 意见反馈
		 * @param content
		 * @param listener
		 */
		public void feedback(String content,final ContentListener<String> listener){
			// Delegates with no extra fields, so only the content, when non-empty, is posted.
			feedback(content,null, listener);
		}
		/**
		 * Posts feedback text plus any extra fields copied from joData.
		 */
		public void feedback(String content,JSONObject joData,final ContentListener<String> listener){
			if (NetworkManager.instance().isDataUp()) {
				Map<String, String> parmars = new HashMap<String, String>();
				// Empty content is left out of the form rather than sent as an empty value.
				if (!StringUtil.isEmpty(content)) {
					parmars.put("content", content);
				}
				// Each key of joData is copied as a string via optString. Because these puts come
				// after content, a joData key named "content" replaces the text argument. For
				// example, content "a" with joData {content:"b"} sends content=b.
				if (joData!=null) {
					Iterator<?> it=joData.keys();
					while (it.hasNext()) {
						String key=it.next().toString();
						parmars.put(key, joData.optString(key));
					}
				}
				RequestManager requestManager =  new RequestManager(RequestType.POST, "common/feedback",parmars);
				requestManager.setRequestListener(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						ServiceInfo info=BaseManager.parserCallBackSting(s);
						if (null==info) {
							listener.onError("Response null");
						}else if (info.isSuccess()) {
							// Success returns the server's message text to the caller.
							listener.onSuccess(info.getMsg());
						}else {
							listener.onError(info.getMsg());
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						listener.onPreExecute();
						super.onBefore(request);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						if (null!=response) {
							listener.onError(response.toString());
						}else {
							listener.onError(e.getMessage());
						}
						super.onError(call, response, e);
					}
				});
				requestManager.request();
			}else {
				// Offline: only onNetWorkError is delivered and nothing is sent.
				listener.onNetWorkError();
			}
		}
}
