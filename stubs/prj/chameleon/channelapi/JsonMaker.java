// Stand-in for outside code that cannot be had: the channel framework's (prj.chameleon.channelapi) helper that
// builds the login answer handed to the game. Written from its caller (DalanChannelAPI.login).
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMaker {
    private JsonMaker() {
    }

    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String channelId,
                                               boolean isGuest, String others) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("session_id", sessionId);
            json.put("channel", channelId);
            json.put("guest", isGuest);
            json.put("others", others);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
