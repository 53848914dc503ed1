package unnamed;

import android.content.Context;

import chat.cekrpqgi.yvaol830c9.R;

import com.blankj.utilcode.util.Utils;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.im.chat.api.StickersPackageUsedListApi;
import com.pelsavia.im.chat.bean.BigEmojiPackage;
import com.pelsavia.im.chat.bean.EmojiBean;
import com.pelsavia.im.chat.bean.EmojiPackage;
import com.pelsavia.im.chat.bean.StickersPackageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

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
        packagesChanged();
    }

    public synchronized List<BigEmojiPackage> getBigEmojiPackages() {
        return new ArrayList<>(bigEmojiPackages);
    }

    // The chat panel's packages: the emoji, then the added sticker packages, refreshed from the server.

    /** Told when the packages or a page's content change. */
    public interface OnEmojiModifyListener {
        void onEmojiPackagesChanged();

        void onEmojiPageChanged();
    }

    private final List<OnEmojiModifyListener> modifyListeners = new CopyOnWriteArrayList<>();
    private String userUid = "";

    /** The packages held belong to this user; another user's are dropped. */
    public synchronized void init(Context context, String userUid) {
        if (!this.userUid.equals(userUid)) {
            bigEmojiPackages.clear();
            this.userUid = userUid;
        }
    }

    /** The panel's own packages: the emoji, then the collected stickers. */
    public static List<EmojiPackage> loadEmojiPackages() {
        List<EmojiPackage> list = loadDefaultEmojiPackages();
        EmojiPackage collect = new EmojiPackage();
        collect.id = "collect";
        collect.type = EmojiPackage.TYPE_COLLECT;
        collect.iconRes = R.drawable.ic_emoji_collect;
        list.add(collect);
        return list;
    }

    /** The emoji package: every emoji of TextEmojiFilter's set, then the delete key. */
    public static List<EmojiPackage> loadDefaultEmojiPackages() {
        EmojiPackage emoji = new EmojiPackage();
        emoji.id = "emoji";
        emoji.type = EmojiPackage.TYPE_EMOJI;
        emoji.iconRes = TextEmojiFilter.emojiResIds[0];
        for (int i = 0; i < TextEmojiFilter.emojiResIds.length; i++) {
            emoji.emojis.add(new EmojiBean(TextEmojiFilter.emojiResIds[i], EmojiBean.TYPE_EMOJI, i));
        }
        emoji.emojis.add(new EmojiBean(R.drawable.ic_emoji_delete, EmojiBean.TYPE_DELETE, -1));
        List<EmojiPackage> list = new ArrayList<>();
        list.add(emoji);
        return list;
    }

    /** Fetches the packages the user added; done hears whether that worked (the held ones stay on failure). */
    public void reload(Utils.Consumer<Boolean> done) {
        HttpManager.postAsync(new StickersPackageUsedListApi(), new HttpCallback<HttpData<List<StickersPackageBean>>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<List<StickersPackageBean>> result) {
                synchronized (EmojiManager.this) {
                    bigEmojiPackages.clear();
                    for (StickersPackageBean bean : result.getData()) {
                        bigEmojiPackages.add(new BigEmojiPackage(bean));
                    }
                }
                done.accept(true);
            }

            @Override
            public void onFail(Exception e) {
                done.accept(false);
            }
        });
    }

    public void addOnEmojiModifyListener(OnEmojiModifyListener listener) {
        modifyListeners.add(listener);
    }

    public void removeOnEmojiModifyListener(OnEmojiModifyListener listener) {
        modifyListeners.remove(listener);
    }

    private void packagesChanged() {
        for (OnEmojiModifyListener listener : modifyListeners) {
            listener.onEmojiPackagesChanged();
        }
    }
}
