// Stand-in for outside code that cannot be had: the channel framework's (prj.chameleon.channelapi) logged-in
// user, with only the fields DalanChannelAPI sets. Written from its callers.
package prj.chameleon.channelapi;

public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", name=" + name + "}";
    }
}
