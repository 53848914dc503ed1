/*
 * Popup attached to the notice editor. It lists either translation channels or the languages of
 * one channel, chosen once by isChannel. load() fetches every channel for the logged-in user and
 * builds the rows from the response. In channel mode a tap reports the channel and closes the
 * popup. In language mode each tap flips one tick and reports the whole ticked list. setChannelId
 * reloads the languages for a new channel.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.AttachPopupView;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.TranslateGetChannelAndLanguageListApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.TranslateModifyRvNoticeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * Opened below the notice editor's translation rows: the translation channels (a tap chooses one
 * and closes), or the chosen channel's languages (taps tick and untick; the ones with a
 * translation already, else English, come ticked).
 */
public class NoticeTranslatePopup extends AttachPopupView {
    public interface SelectionListener {
        void onChannelSelected(TranslateModifyRvNoticeAdapter.TranslateItem channel);

        void onLanguagesChanged(List<TranslateModifyRvNoticeAdapter.TranslateItem> list);
    }

    /**
     * Fixed for the life of the popup, so one instance never switches between channel rows and
     * language rows.
     */
    private final boolean isChannel;
    /**
     * Maps language slug to existing translation text, and may be null. When it is given, it
     * decides the initial ticks in language mode.
     */
    private final Map<String, String> translations;
    private final TranslateModifyRvNoticeAdapter adapter = new TranslateModifyRvNoticeAdapter();
    /**
     * The ticked channel in channel mode, or the channel whose languages are listed. A null value
     * matches no channel, so nothing is ticked or listed.
     */
    private String channelId;
    private SelectionListener listener;

    public NoticeTranslatePopup(Context context, boolean isChannel, String channelId, Map<String, String> translations) {
        super(context);
        this.isChannel = isChannel;
        this.channelId = channelId;
        this.translations = translations;
    }

    public void setOnClickListener(SelectionListener listener) {
        this.listener = listener;
    }

    /** Shows the languages of another channel, English ticked. */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        // The old rows are cleared first, so the previous channel's languages do not stay visible
        // while the new request is pending.
        adapter.setList(new ArrayList<>());
        load(false);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_notice_translate;
    }

    @Override
    protected void onCreate() {
        RecyclerView list = findViewById(R.id.rv_choices);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> onChoice(adapter.getItem(position), position));
        // With a translations map, the languages that already have text come ticked. Without one,
        // only English does.
        load(translations != null);
    }

    private void onChoice(TranslateModifyRvNoticeAdapter.TranslateItem item, int position) {
        if (isChannel) {
            dismiss();
            if (listener != null) {
                listener.onChannelSelected(item);
            }
            return;
        }
        // The item is changed in place and only its row is redrawn. The listener gets a newly
        // built list, not the adapter's items.
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
        if (listener != null) {
            listener.onLanguagesChanged(selected());
        }
    }

    /**
     * Builds fresh TranslateItems that carry only slug, name and a true flag, so callers cannot
     * change the adapter's rows through them.
     */
    private List<TranslateModifyRvNoticeAdapter.TranslateItem> selected() {
        List<TranslateModifyRvNoticeAdapter.TranslateItem> chosen = new ArrayList<>();
        for (TranslateModifyRvNoticeAdapter.TranslateItem item : adapter.getData()) {
            if (item.selected) {
                chosen.add(new TranslateModifyRvNoticeAdapter.TranslateItem(item.getSlug(), item.getName(), true));
            }
        }
        return chosen;
    }

    private void load(boolean fromTranslations) {
        TranslateGetChannelAndLanguageListApi api = new TranslateGetChannelAndLanguageListApi()
                .setUserUid(UserManager.getInstance().getLoginModel().getUserUID());
        // The context must be a LifecycleOwner, or this cast throws ClassCastException.
        HttpManager.postAsync((LifecycleOwner) getContext(), api,
                new HttpCallback<HttpData<List<TranslateGetChannelAndLanguageListApi.Response>>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<List<TranslateGetChannelAndLanguageListApi.Response>> result) {
                        List<TranslateModifyRvNoticeAdapter.TranslateItem> rows = new ArrayList<>();
                        for (TranslateGetChannelAndLanguageListApi.Response channel : result.getData()) {
                            // In channel mode every channel becomes a row, and a row is ticked
                            // when its id equals channelId.
                            if (isChannel) {
                                rows.add(new TranslateModifyRvNoticeAdapter.TranslateItem(channel.getId(), channel.getName(), channel.getId().equals(channelId)));
                            } else if (channel.getId().equals(channelId)) {
                                // Only the channel whose id equals channelId adds rows, and it
                                // adds one row per language.
                                for (TranslateGetChannelAndLanguageListApi.Response.LangTableDTO lang : channel.getLang_table()) {
                                    // For example, translations {"fr":"Bonjour","de":""} ticks fr
                                    // but not de, because de's text is empty. With
                                    // fromTranslations false, only the slug "en" is ticked.
                                    boolean ticked = fromTranslations ? !TextUtils.isEmpty(translations.get(lang.getSlug())) : "en".equals(lang.getSlug());
                                    rows.add(new TranslateModifyRvNoticeAdapter.TranslateItem(lang.getSlug(), lang.getName(), ticked));
                                }
                            }
                        }
                        // Replaces all rows at once, so a failed request leaves the earlier rows
                        // in place.
                        adapter.setList(rows);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // String.valueOf keeps a null exception message from throwing; the toast
                        // shows "null" instead.
                        ToastUtils.show(String.valueOf(e.getMessage()));
                    }
                });
    }
}
