// Stand-in for outside code that cannot be had: the channel framework (prj.chameleon.channelapi) that loads
// prj.chameleon.Dalan.DalanChannelAPI. Only the members DalanChannelAPI overrides or calls through super.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

public class SingleSDKChannelAPI {

    public static abstract class SingleSDK {
        protected IAccountActionListener accountActionListener;
        protected UserInfo userInfo;
        protected String mChannelId;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        public boolean onLoginRsp(String loginRsp) {
            return true;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName,
                                    String serverId, String currencyName, String payInfo, int rate,
                                    int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName,
                                 String serverId, String productName, String productID, String payInfo,
                                 int productCount, int realPayMoney, String notifyUrl, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }

        public void onStart(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }
}
