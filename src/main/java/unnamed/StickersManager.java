package unnamed;

import com.pelsavia.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The user's collected stickers, newest first. */
public class StickersManager {
    private static final StickersManager INSTANCE = new StickersManager();

    private final List<StickersBean> collected = new ArrayList<>();

    public static StickersManager getInstance() {
        return INSTANCE;
    }

    /** Puts a sticker the server has collected at the head of the list, once per key. */
    public synchronized void addLocal(StickersBean bean) {
        collected.removeIf(s -> Objects.equals(s.getStickersKey(), bean.getStickersKey()));
        collected.add(0, bean);
    }
}
