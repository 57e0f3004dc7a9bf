/*
 * Implements IUserCenter by driving a FloatWindowManager for the floating window and a
 * CallbackManager for activity results. init must run first, because it sets isInit and creates
 * both helpers. Until then the show, hide and resetLoop calls only log a warning, and release does
 * nothing. Logout notification registers a callback under the logout request code, and
 * onActivityResult passes every result to that same manager.
 */
package com.velvonex.usercenter.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.IUserCenter;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.usercenter.exception.UserCenterException;
import com.velvonex.usercenter.util.UserCenterInfo;
import com.velvonex.usercenter.widget.FloatWindowManager;

public class UserCenter implements IUserCenter {

  /**
   * Set by init; it gates the window calls below.
   */
  private boolean isInit = false;
  private CallbackManager mLogoutCallbackManager;
  private FloatWindowManager mFloatWindowManager;
  private Context mContext;

  public UserCenter() {
  }

  @Override
  public void init(Context context) {
    isInit = true;
    mContext = context;
    mFloatWindowManager = new FloatWindowManager(mContext);
    mLogoutCallbackManager = CallbackManager.Factory.create();
  }

  @Override
  public void setUserInfo(UnionUserInfo userInfo) {
    // Checks the manager rather than isInit, so info passed before init is dropped without a
    // message.
    if (mFloatWindowManager != null) {
      mFloatWindowManager.setUserInfo(userInfo);
    }
  }

  @Override
  public void showFloatWindow(Context context) {
    if (!isInit) {
      LogUtil.w("UserCenter is not init");
      return;
    }
    Log.d(UserCenterInfo.TAG, "UserCenter showFloatWindow");
    mFloatWindowManager.show();
  }

  @Override
  public void hideFloatWindow(Context context) {
    if (!isInit) {
      LogUtil.w("UserCenter is not init");
      return;
    }
    Log.d(UserCenterInfo.TAG, "UserCenter hideFloatWindow");
    mFloatWindowManager.hide();
  }


  @Override
  public void release() {
    if (isInit) {
      mFloatWindowManager.release();
      Log.d(UserCenterInfo.TAG, "UserCenter release");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Needs init to have run, because the manager is created there.
    mLogoutCallbackManager.onActivityResult(requestCode, resultCode, data);
  }


  @Override
  public void registerLogoutCallback(final UnionCallBack callBack) {
    // Also throws before init, since a null field fails the instanceof test.
    if (!(mLogoutCallbackManager instanceof CallbackManagerImpl)) {
      throw new UserCenterException("Unexpected CallbackManager, please use the provided Factory.");
    }
    ((CallbackManagerImpl) mLogoutCallbackManager)
        .registerCallback(
            CallbackManagerImpl.RequestCodeOffset.Logout.toRequestCode(),
            new CallbackManagerImpl.Callback() {
              // Ignores resultCode and data: any result for the logout request code is reported as
              // success with a null result.
              @Override
              public void onActivityResult(int resultCode, Intent data) {
                callBack.onSuccess(null);
              }
            });


  }


  @Override
  public void resetLoop(int intervalTime) {
    if (!isInit) {
      LogUtil.w("UserCenter is not init");
      return;
    }
    mFloatWindowManager.resetLoop(intervalTime);
  }
}
