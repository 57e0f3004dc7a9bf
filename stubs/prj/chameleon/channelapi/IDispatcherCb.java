// Stand-in for outside code that cannot be had: the channel framework's (prj.chameleon.channelapi) result
// callback, with only what DalanChannelAPI calls. Written from its callers.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
