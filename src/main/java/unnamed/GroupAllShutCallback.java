package unnamed;

/** A group's mute-all state, on the main thread: the members' mute-all and the service chat's, with the times each was set (ms, 0 never). */
public interface GroupAllShutCallback {
    void onResult(boolean isAllShut, boolean isServiceChatAllShut, long allShutTime, long serviceChatTime);

    void onFail(int code, String message);
}
