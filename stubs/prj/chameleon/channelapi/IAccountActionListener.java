// Stand-in for outside code that cannot be had: the channel framework's (prj.chameleon.channelapi) account
// listener, with only what DalanChannelAPI calls. Written from its callers.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
