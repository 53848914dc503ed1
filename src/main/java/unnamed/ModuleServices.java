package unnamed;

/** Services one module offers the others. */
public class ModuleServices {
    private static final ModuleServices INSTANCE = new ModuleServices();

    /** What the chat module tells the rest of the app about an open chat. */
    public interface ChatService {
        /** The chat's header changed: chatType 1 one-to-one, 2 group; memberCount "" when hidden. */
        void updateChatTitle(int chatType, boolean clearMessage, String chatId, String memberCount);
    }

    /** Posts each title change on the event bus under "updateChatTitle" as {chatType, clearMessage, chatId, memberCount}. */
    private final ChatService chatService = (chatType, clearMessage, chatId, memberCount) ->
            EventBus.getInstance().with("updateChatTitle").postValue(new Object[] {chatType, clearMessage, chatId, memberCount});

    public static ModuleServices getInstance() {
        return INSTANCE;
    }

    public ChatService getChatService() {
        return chatService;
    }
}
