package unnamed;

import com.pelsavia.base.http.HttpData;
import com.pelsavia.im.chat.api.StickersCollectListApi;
import com.pelsavia.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's collected stickers, newest first. */
public class StickersManager {
    private static final StickersManager INSTANCE = new StickersManager();

    private final List<StickersBean> collected = new ArrayList<>();

    public static StickersManager getInstance() {
        return INSTANCE;
    }

    /** Puts a sticker the server has collected at the head of the list, once per key; the listeners are told the list. */
    public void addLocal(StickersBean bean) {
        synchronized (this) {
            collected.removeIf(s -> Objects.equals(s.getStickersKey(), bean.getStickersKey()));
            collected.add(0, bean);
        }
        refreshed();
    }

    // The collection page: pages from the server, told to its listeners.

    /** Told a page of collected stickers, or the list as held after a local change. */
    public interface DataListener {
        void onFirstPageLoaded(List<StickersBean> list);

        void onPageLoaded(List<StickersBean> list, boolean isFirstPage);

        void onListRefreshed(List<StickersBean> list);
    }

    public static final int PAGE_SIZE = 20;
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    /** Loads page (from 1) of the collected stickers; page 1 replaces what is held. When the server fails, page 1 is what is held and later pages are empty. */
    public void loadPage(int page) {
        HttpManager.postAsync(new StickersCollectListApi().setPage(page, PAGE_SIZE), new HttpCallback<HttpData<List<StickersBean>>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<List<StickersBean>> result) {
                List<StickersBean> list = result.getData();
                synchronized (StickersManager.this) {
                    if (page == 1) {
                        collected.clear();
                    }
                    collected.addAll(list);
                }
                deliver(page, list);
            }

            @Override
            public void onFail(Exception e) {
                deliver(page, page == 1 ? held() : new ArrayList<>());
            }
        });
    }

    private void deliver(int page, List<StickersBean> list) {
        for (DataListener listener : listeners) {
            if (page == 1) {
                listener.onFirstPageLoaded(new ArrayList<>(list));
            } else {
                listener.onPageLoaded(new ArrayList<>(list), false);
            }
        }
    }

    /** Drops a sticker the server has removed; notify: tell the listeners the list as held. */
    public void removeLocal(StickersBean bean, boolean notify) {
        synchronized (this) {
            collected.removeIf(s -> Objects.equals(s.getId(), bean.getId()));
        }
        if (notify) {
            refreshed();
        }
    }

    private void refreshed() {
        for (DataListener listener : listeners) {
            listener.onListRefreshed(held());
        }
    }

    private synchronized List<StickersBean> held() {
        return new ArrayList<>(collected);
    }
}
