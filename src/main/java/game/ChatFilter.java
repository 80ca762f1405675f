/*
 * One lazily created instance answers whether a chat text is blocked, and its check returns false
 * for every text. clears drops the instance, so the next getInstance builds a new one.
 */
package game;

/**
 * Decides whether a chat text is kept from the chat bubble (ChatBubble.setMessage). No copy
 * says what is blocked, so nothing is.
 */
public final class ChatFilter {
    private static ChatFilter instance;

    static {
        Static.regClass(63);
        cinitclone();
    }

    public static ChatFilter getInstance() {
        if (instance == null) {
            instance = new ChatFilter();
        }
        return instance;
    }

    /** True when the text must not be shown. */
    public final boolean isBlockedChat(String text) {
        return false;
    }

    public static void cinitclone() {
    }

    // Resets the static state of this class.
    public static void clears() {
        instance = null;
    }
}
