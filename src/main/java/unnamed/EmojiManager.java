package unnamed;

import com.pelsavia.im.chat.bean.BigEmojiPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The sticker packages the user added, as the chat's emoji panel shows them. */
public class EmojiManager {
    private static final EmojiManager INSTANCE = new EmojiManager();

    private final List<BigEmojiPackage> bigEmojiPackages = new ArrayList<>();

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /** Adds the package, or replaces the one with its id. */
    public synchronized void saveEmojiPackage(BigEmojiPackage emojiPackage) {
        for (int i = 0; i < bigEmojiPackages.size(); i++) {
            if (Objects.equals(bigEmojiPackages.get(i).id, emojiPackage.id)) {
                bigEmojiPackages.set(i, emojiPackage);
                return;
            }
        }
        bigEmojiPackages.add(emojiPackage);
    }

    public synchronized List<BigEmojiPackage> getBigEmojiPackages() {
        return new ArrayList<>(bigEmojiPackages);
    }
}
