/*
 * Adapts the channel API's calls for init, login, payment, logout, exit and the lifecycle onto the
 * UnionSDK singleton. Each SDK callback result is turned into an integer code on the caller's
 * IDispatcherCb. State is shared across calls. init stores the Activity that onLoginRsp later
 * needs. onLoginRsp stores the access token that every buy sends. logout stores the callback that
 * the logout listener, registered in init, reports to. The calls must run in order: init, then
 * login and onLoginRsp, and only then buy.
 */
package prj.chameleon.Dalan;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.ijunhai.sdk.common.util.Log;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class DalanChannelAPI extends SingleSDKChannelAPI.SingleSDK {

	private Activity activity;
	/**
	 * Stays null until onLoginRsp parses a token, and is copied into every PayInfo built by buy.
	 */
	private String accessToken;
	private String union_user_id;
	private String unionUserAccount;
	/**
	 * Null until logout runs. While it is null, an SDK-side logout is reported through the
	 * inherited accountActionListener instead.
	 */
	private IDispatcherCb logoutCb;

	@Override
	public void init(final Activity activity, boolean isDebug,
			final IDispatcherCb cb) {
		Log.d("UnionRebuild init");
		// The logout listener is registered once here. It reports 22 on success and 23 on failure,
		// and on success it falls back to the account listener when no logout callback was stored.
		UnionSDK.getInstance().setLogoutCallBack(new UnionCallBack() {

			@Override
			public void onSuccess(Object t) {
				Log.d("UnionRebuild setLogoutCallBack onSuccess");
				if (logoutCb != null) {
					Log.d("UnionRebuild logoutCb");
					logoutCb.onFinished(22, null);
				} else if (accountActionListener != null) {
					Log.d("UnionRebuild accountActionListener");
					accountActionListener.onAccountLogout();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.d("UnionRebuild setLogoutCallBack onSuccess");
				if (logoutCb != null) {
					logoutCb.onFinished(23, null);
				}
			}
		});
		// Init outcome maps to code 0 on success and 8 on failure.
		UnionSDK.getInstance().init(activity, new UnionCallBack() {
			@Override
			public void onSuccess(Object t) {
				Log.d("UnionRebuild init onSuccess");
				cb.onFinished(0, null);
			}

			@Override
			public void onFailure(String msg) {
				Log.d("UnionRebuild init onFailure : " + msg);
				cb.onFinished(8, null);
			}
		});
		// Kept because onLoginRsp receives no Activity but must pass one to the SDK.
		this.activity = activity;

	}

	@Override
	public boolean onLoginRsp(String loginRsp) {
		Log.d("UnionRebuild loginRsp received");
		try {
			// Expects {"loginInfo":{"token":...,"uid":...}}. A missing key throws and is caught,
			// so the token can already be updated while the uid keeps its old value.
			JSONObject loginRspJson = new JSONObject(loginRsp);
			JSONObject loginInfo = loginRspJson.getJSONObject("loginInfo");
			accessToken = loginInfo.getString("token");
			union_user_id = loginInfo.getString("uid");
			LogUtil.d("token received");
			LogUtil.d("union_user_id = " + union_user_id);
			UnionUserInfo unionUserInfo = new UnionUserInfo();
			unionUserInfo.setAccess_token(accessToken);
			unionUserInfo.setUnion_user_id(union_user_id);
			UnionSDK.getInstance().onLoginRsp(activity, unionUserInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parent's result is returned whether or not parsing succeeded.
		return super.onLoginRsp(loginRsp);
	}

	@Override
	public void login(final Activity activity, final IDispatcherCb cb,
			final IAccountActionListener accountActionListener) {
		super.login(activity, cb, accountActionListener);
		Log.d("UnionRebuild  login");
		UnionSDK.getInstance().login(activity,
				new UnionCallBack<LoginResponse>() {
					@Override
					public void onSuccess(LoginResponse t) {
						Log.i("UnionRebuild login success");
						String authorizeCode = t.getAuthorizeCode();// 授权码
						Log.i("UnionRebuild authorize_code received");

						// Replaces the inherited userInfo on every successful login. The uid is
						// the union account, and the name is left empty.
						userInfo = new UserInfo();
						unionUserAccount = t.getUnionUserAccount();

						userInfo.uid = t.getUnionUserAccount();
						userInfo.name = "";
						// The session ID is the authorize code plus "#4.0", in URL-safe Base64
						// with padding and no line breaks. For example, code "abc" gives
						// "abc#4.0", which becomes "YWJjIzQuMA==".
						userInfo.sessionID = Base64.encodeToString(
								(authorizeCode + "#" + "4.0").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

						JSONObject jsonObject = JsonMaker.makeLoginResponse(
								userInfo.uid, userInfo.name, userInfo.sessionID,
								mChannelId, false, "");
						cb.onFinished(0, jsonObject);
						Log.d("userInfo = " + userInfo);
					}

					@Override
					public void onFailure(String msg) {
						Log.d("UnionRebuild login onFailure : " + msg);
						// Login failure maps to code 4.
						cb.onFinished(4, null);
					}
				});
	}

	@Override
	public void logout(final Activity activity, final IDispatcherCb cb) {
		Log.d("UnionRebuild logout");
		// The SDK reports the logout result through the listener set in init, not here. The stored
		// callback is never cleared, so later logouts also go to it.
		this.logoutCb = cb;
		UnionSDK.getInstance().logout(activity);
	}

	@Override
	public void charge(Activity activity, String orderId, String roleId,
			String roleName, String serverId, String currencyName, String payInfo,
			int rate, int realPayMoney, boolean allowUserChange, String notifyUrl,
			final IDispatcherCb cb) {
		// Forwards to buy with currencyName as both product name and product ID and a count of 1.
		// The rate and allowUserChange arguments are not passed on.
		buy(activity, orderId, roleId, roleName, serverId, currencyName, currencyName,
				payInfo, 1, realPayMoney, notifyUrl, cb);
	}

	@Override
	public void buy(final Activity activity, final String orderId,
			String roleId, String roleName, String serverId, String productName,
			String productID, String payInfo, int productCount, int realPayMoney,
			String notifyUrl, final IDispatcherCb cb) {
		Log.d("UnionRebuild buy");

		PayInfo mPayInfo = new PayInfo();
		mPayInfo.setOut_trade_no(orderId);
		mPayInfo.setTotal_charge(realPayMoney);
		mPayInfo.setAccess_token(accessToken);
		mPayInfo.setAsync_callback_url(notifyUrl);
		mPayInfo.setProduct_id(productID);
		mPayInfo.setProduct_name(productName);
		mPayInfo.setProduct_amount(productCount);
		mPayInfo.setProduct_desc(payInfo);
		// Uses integer division. A count of 1 with realPayMoney 100 gives 1, with 600 it gives 0,
		// and a realPayMoney of 0 throws ArithmeticException.
		mPayInfo.setRate(productCount * 100 / realPayMoney);
		mPayInfo.setRole_id(roleId);
		mPayInfo.setRole_name(roleName);
		mPayInfo.setServer_id(serverId);
		// The order ID is sent twice, as the trade number and as the extend field.
		mPayInfo.setExtend(orderId);
		mPayInfo.setCurrency_code("CNY");

		UnionSDK.getInstance().pay(activity, mPayInfo,
				new UnionCallBack<Void>() {
					@Override
					public void onSuccess(Void t) {
						Log.d("UnionRebuild buy onSuccess");
						// Payment maps to code 0 on success and 11 on failure.
						cb.onFinished(0, null);
					}

					@Override
					public void onFailure(String msg) {
						Log.d("UnionRebuild buy onFailure : " + msg);
						cb.onFinished(11, null);
					}
				});
	}

	@Override
	public void exit(final Activity activity, final IDispatcherCb cb) {
		Log.d("UnionRebuild exit");
		// Both outcomes report code 25. Callers tell them apart by the "content" value: 33 means
		// continue playing and 32 means quit.
		UnionSDK.getInstance().exit(activity, new ExitCallBack() {
			@Override
			public void onContinueGame() {
				Log.d("UnionRebuild exit onContinueGame 继续游戏");
				JSONObject obj = new JSONObject();
				try {

					obj.put("msg", "继续游戏");
					obj.put("content", 33);
					obj.put("extra", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cb.onFinished(25, obj);
			}

			@Override
			public void onExitGame() {
				Log.d("UnionRebuild exit onExitGame 退出游戏");
				JSONObject obj = new JSONObject();
				try {

					obj.put("msg", "退出游戏");
					obj.put("content", 32);
					obj.put("extra", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cb.onFinished(25, obj);
			}
		});
	}

	@Override
	public void onResume(Activity activity, IDispatcherCb cb) {
		Log.d("UnionRebuild onResume");
		// In each lifecycle hook the SDK is notified first and the parent afterwards.
		// onActivityResult passes the SDK the codes and Intent but not the Activity.
		UnionSDK.getInstance().onResume(activity);
		super.onResume(activity, cb);
	}

	@Override
	public void onPause(Activity activity) {
		Log.d("UnionRebuild onPause");
		UnionSDK.getInstance().onPause(activity);
		super.onPause(activity);
	}

	@Override
	public void onStart(Activity activity) {
		Log.d("UnionRebuild onStart");
		UnionSDK.getInstance().onStart(activity);
		super.onStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.d("UnionRebuild onStop");
		UnionSDK.getInstance().onStop(activity);
		super.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d("UnionRebuild onDestroy");
		UnionSDK.getInstance().onDestroy(activity);
		super.onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d("UnionRebuild onActivityResult");
		UnionSDK.getInstance()
				.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(activity, requestCode, resultCode, data);
	}
}
