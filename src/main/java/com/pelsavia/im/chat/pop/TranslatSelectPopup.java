/*
 * Bottom list that picks one translation channel, or one language of the channel named by
 * channelCode. The mode is fixed by isRequestChannel. onCreate sets the title, wires the rows and
 * starts loadOptions(). The request's result is turned into rows by options(). A tap closes the
 * popup and reports the option in the argument slot that matches the mode.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.TranslateGetChannelAndLanguageListApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.TranslateModifyRvAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;

/**
 * Picks a translation channel, or a language of the channel channelCode names. A tap on a row hands
 * it to the listener (as the channel, or as the language) and closes the popup; Cancel closes it.
 */
public class TranslatSelectPopup extends BottomPopupView {

    public interface OnSelectListener {
        /** One of the two is null: the channel in language mode, the language in channel mode. */
        void onSelected(TranslateModifyRvAdapter.TranslateOption channel, TranslateModifyRvAdapter.TranslateOption lang);
    }

    /**
     * Sent as the user uid of the channel-list request.
     */
    private final String userUid;
    private final boolean isRequestChannel;
    private final String channelCode;
    private final OnSelectListener listener;
    private final TranslateModifyRvAdapter adapter = new TranslateModifyRvAdapter();

    public TranslatSelectPopup(Context context, String userUid, boolean isRequestChannel, String channelCode, OnSelectListener listener) {
        super(context);
        this.userUid = userUid;
        this.isRequestChannel = isRequestChannel;
        this.channelCode = channelCode;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_translat_select;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_title)).setText(isRequestChannel
                ? R.string.chat_translate_select_channel : R.string.chat_translate_select_language);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            TranslateModifyRvAdapter.TranslateOption option = adapter.getItem(position);
            dismiss();
            if (listener != null) {
                // For example, in channel mode a tapped channel is passed as the first argument
                // with null second. In language mode it is the reverse.
                listener.onSelected(isRequestChannel ? option : null, isRequestChannel ? null : option);
            }
        });
        loadOptions();
    }

    private void loadOptions() {
        HttpManager.postAsync(new TranslateGetChannelAndLanguageListApi().setUserUid(userUid),
                new HttpCallback<HttpData<List<TranslateGetChannelAndLanguageListApi.Response>>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<List<TranslateGetChannelAndLanguageListApi.Response>> result) {
                        adapter.setList(options(result.getData()));
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failures go to the shared exception handler, and the list keeps whatever
                        // rows it had.
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }

    /**
     * A null response gives an empty list. For example, channels g (languages en, fr) and b give
     * options g and b in channel mode. In language mode with channelCode "g", they give options en
     * and fr.
     */
    private List<TranslateModifyRvAdapter.TranslateOption> options(List<TranslateGetChannelAndLanguageListApi.Response> channels) {
        List<TranslateModifyRvAdapter.TranslateOption> options = new ArrayList<>();
        if (channels == null) {
            return options;
        }
        for (TranslateGetChannelAndLanguageListApi.Response channel : channels) {
            if (isRequestChannel) {
                options.add(new TranslateModifyRvAdapter.TranslateOption(channel.getId(), channel.getName()));
            } else if (channel.getId() != null && channel.getId().equals(channelCode) && channel.getLang_table() != null) {
                // Channels with a null id, a different id, or a null language table add nothing,
                // so an unmatched channelCode leaves the list empty.
                for (TranslateGetChannelAndLanguageListApi.Response.LangTableDTO lang : channel.getLang_table()) {
                    options.add(new TranslateModifyRvAdapter.TranslateOption(lang.getSlug(), lang.getName()));
                }
            }
        }
        return options;
    }
}
