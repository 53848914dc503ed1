/*
 * Binds one message into a recycled chat row. Callers set the row's context through chained
 * setters, then bind() runs the shared part (time label, sender name and avatar, role, send
 * status, multi-select state, clicks) and hands the content to the kind's CallListener or to the
 * built-in content code. That code shows the image, voice or text view by kind, and for quotes the
 * quoted sender and text. The voice bar map and selected-id set are made lazily and reported to
 * their listeners when created.
 */
package unnamed;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.base.http.api.GroupActiveConfigurationApi;
import com.pelsavia.im.chat.adapter.ChatListAdapter;
import com.pelsavia.im.chat.view.audio.AudioPlayingView;
import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.netty.model.GroupMember;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import chat.cekrpqgi.yvaol830c9.R;

/**
 * Fills one chat row from its message (CallManager.with(type)...bind()): the time label when five
 * minutes passed since the message above, sender, role badge, send status, selection, clicks, then
 * the content of its kind (or the kind's own binder).
 */
public class MessageRowBinder {
    /**
     * Five minutes in milliseconds (5 × 60,000 = 300,000); a shorter gap from the previous message
     * hides the time label.
     */
    private static final long TIME_GAP_MS = 5 * 60_000;
    /**
     * Alpha 0x88 (136 of 255) keeps highlighted text readable under the fill.
     */
    private static final int HIGHLIGHT = Color.argb(0x88, 0xFF, 0xD5, 0x4F);

    /**
     * The row's message kind; it chooses the CallListener and the content branch, and is passed to
     * the click binders.
     */
    public final int type;
    public int position;
    public BaseMessageHolder holder;
    public MsgBean message;
    /**
     * Null for the first row, which always shows its time label.
     */
    public MsgBean previousMessage;
    public String searchKeyword;
    public String highlightText;
    public String senderAvatar;
    public String groupName;
    public boolean showNickname;
    /**
     * first is the name, second the avatar; used only for received messages outside group chats.
     */
    public Pair<String, String> senderPair;
    public boolean receiptsDisabled;
    public boolean allowCopy;
    public boolean groupChat;
    public int languageType;
    public ImageEffects.TextClickListener textListener;
    public BaseMessageHolder.VoidCallback retryListener;
    public String chatTargetId;
    public ArrayMap<String, List<AudioPlayingView.AudioBar>> audioPlayingMap;
    public boolean multiSelectMode;
    public List<MsgBean> selectedMessages;
    public AudioPlayingMapListener audioListener;
    public ChatListAdapter.GameMsgListener gameMsgListener;
    public ChatListAdapter.SelectionListener selectionListener;
    public HashSet<String> selectedMessageIds;
    public GroupActiveConfigurationApi.Result groupActiveConfig;
    public boolean showTimeSeparator;

    MessageRowBinder(int type) {
        this.type = type;
    }

    //<editor-fold desc="Settings">
    public MessageRowBinder position(int position) {
        // Each setter stores its value and returns this binder so calls chain; holder and message
        // must be set before bind(), as bindCommon dereferences both without checks.
        this.position = position;
        return this;
    }

    public MessageRowBinder holder(BaseMessageHolder holder) {
        this.holder = holder;
        return this;
    }

    public MessageRowBinder message(MsgBean message) {
        this.message = message;
        return this;
    }

    public MessageRowBinder previousMessage(MsgBean previousMessage) {
        this.previousMessage = previousMessage;
        return this;
    }

    public MessageRowBinder searchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        return this;
    }

    public MessageRowBinder highlightText(String highlightText) {
        this.highlightText = highlightText;
        return this;
    }

    /** The avatar shown on my messages, when set. */
    public MessageRowBinder senderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
        return this;
    }

    public MessageRowBinder groupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public MessageRowBinder showNickname(boolean showNickname) {
        this.showNickname = showNickname;
        return this;
    }

    /** The peer's name and avatar in a one-to-one chat, when set. */
    public MessageRowBinder senderPair(Pair<String, String> senderPair) {
        this.senderPair = senderPair;
        return this;
    }

    public MessageRowBinder receiptsDisabled(boolean receiptsDisabled) {
        this.receiptsDisabled = receiptsDisabled;
        return this;
    }

    public MessageRowBinder allowCopy(boolean allowCopy) {
        this.allowCopy = allowCopy;
        return this;
    }

    public MessageRowBinder groupChat(boolean groupChat) {
        this.groupChat = groupChat;
        return this;
    }

    public MessageRowBinder languageType(int languageType) {
        this.languageType = languageType;
        return this;
    }

    public MessageRowBinder textListener(ImageEffects.TextClickListener textListener) {
        this.textListener = textListener;
        return this;
    }

    public MessageRowBinder retryListener(BaseMessageHolder.VoidCallback retryListener) {
        this.retryListener = retryListener;
        return this;
    }

    public MessageRowBinder chatTargetId(String chatTargetId) {
        this.chatTargetId = chatTargetId;
        return this;
    }

    public MessageRowBinder audioPlayingMap(ArrayMap<String, List<AudioPlayingView.AudioBar>> audioPlayingMap) {
        this.audioPlayingMap = audioPlayingMap;
        return this;
    }

    public MessageRowBinder multiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
        return this;
    }

    public MessageRowBinder selectedMessages(List<MsgBean> selectedMessages) {
        this.selectedMessages = selectedMessages;
        return this;
    }

    public MessageRowBinder audioListener(AudioPlayingMapListener audioListener) {
        this.audioListener = audioListener;
        return this;
    }

    public MessageRowBinder gameMsgListener(ChatListAdapter.GameMsgListener gameMsgListener) {
        this.gameMsgListener = gameMsgListener;
        return this;
    }

    public MessageRowBinder selectionListener(ChatListAdapter.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public MessageRowBinder selectedMessageIds(HashSet<String> selectedMessageIds) {
        this.selectedMessageIds = selectedMessageIds;
        return this;
    }

    public MessageRowBinder groupActiveConfig(GroupActiveConfigurationApi.Result groupActiveConfig) {
        this.groupActiveConfig = groupActiveConfig;
        return this;
    }

    /** Whether the group shows its members' activity level beside their role. */
    public MessageRowBinder showTimeSeparator(boolean showTimeSeparator) {
        this.showTimeSeparator = showTimeSeparator;
        return this;
    }
    //</editor-fold>

    public void bind() {
        // The shared part always runs first, so a kind with its own CallListener still gets time,
        // sender, status and selection; only the long-click wiring and content of bindContent are
        // replaced.
        bindCommon();
        CallListener own = CallManager.listenerOf(type);
        if (own != null) {
            own.bind(this);
        } else {
            bindContent();
        }
    }

    private void bindCommon() {
        BaseMessageHolder h = holder;
        MsgBean msg = message;
        boolean me = msg.isMeSend();
        if (h.timeView != null) {
            // Previous at 1,000,000 ms and this at 1,299,999 ms differ by 299,999, so the label
            // hides; at 1,300,000 it shows. A message older than the one above also hides it.
            boolean gap = previousMessage == null || msg.getLocalSendTime() - previousMessage.getLocalSendTime() >= TIME_GAP_MS;
            h.timeView.setVisibility(gap ? View.VISIBLE : View.GONE);
            h.setTimeText(msg.getLocalSendTime());
        }
        h.setReadStatusText(msg.getLocalSendTime());
        // Group members are looked up by chat and the sender's real uid; outside groups there is
        // no member.
        GroupMember member = groupChat ? GroupMemberCache.getInstance().getMember(chatTargetId, msg.getFromRealUid()) : null;
        boolean peer = !groupChat && !me && senderPair != null;
        // Name order: the group member's display name, else the peer's name from senderPair when
        // non-empty, else the nickname carried by the message.
        String name = member != null ? member.getRealShowName() : peer && !TextUtils.isEmpty(senderPair.first) ? senderPair.first : msg.getFromNickName();
        String avatar = msg.getFromAvatar();
        // Avatar order: my own senderAvatar, then the peer's from senderPair, then the group
        // member's, else the message's own; in a group my messages without senderAvatar fall
        // through to their sender's member avatar.
        if (me && !TextUtils.isEmpty(senderAvatar)) {
            avatar = senderAvatar;
        } else if (peer && !TextUtils.isEmpty(senderPair.second)) {
            avatar = senderPair.second;
        } else if (member != null && !TextUtils.isEmpty(member.getUserAvatar())) {
            avatar = member.getUserAvatar();
        }
        h.loadAvatar(ImageEffects.getDownloadUrl(avatar));
        // Names appear only on others' messages, and only in groups or when showNickname is set.
        h.setNicknameVisible(!me && (groupChat || showNickname), name);
        int role = member != null ? member.getRole() : msg.getGroupMemberRole();
        h.bindRoleAlias(role, member != null ? member.getActivityScore() : 0, showTimeSeparator, groupActiveConfig);
        // Null without a member, which hides the role name; the language picks the Chinese or
        // English name.
        String roleName = member == null ? null : LanguageManager.isChinese(languageType) ? member.getRoleName() : member.getRoleNameEn();
        h.setRoleName(!TextUtils.isEmpty(roleName), roleName);
        h.bindMessage(position, msg, !me);
        // With receipts off, only statuses at or above STATUS_SENT lose their indicator; lower
        // ones keep it.
        if (receiptsDisabled && msg.getSendStatus() >= MsgBean.STATUS_SENT) {
            h.hideSendStatus();
        }
        boolean checked = multiSelectMode && selectedMessages != null && selectedMessages.contains(msg);
        h.setSelectable(multiSelectMode);
        h.setChecked(checked);
        // Keeps selectedMessageIds matching the checked rows by fp; messages without an fp are
        // left out. A set made here is reported through onSelectionChanged before the first add,
        // and an unchecked row removes its fp, so ids drop out as rows rebind outside
        // multi-select.
        if (selectionListener != null && msg.getFp() != null) {
            if (selectedMessageIds == null) {
                selectedMessageIds = new HashSet<>();
                selectionListener.onSelectionChanged(selectedMessageIds);
            }
            if (checked) {
                selectedMessageIds.add(msg.getFp());
            } else {
                selectedMessageIds.remove(msg.getFp());
            }
        }
        h.bindEvents(position);
        View area = h.itemView.findViewById(R.id.area_long_click);
        // Only rows with a bubble area get the item click.
        if (area != null) {
            h.bindItemClick(area, type);
        }
    }

    private void bindContent() {
        View row = holder.itemView;
        // Any of these views may be absent from the layout; show() and the null checks below skip
        // missing ones.
        TextView text = row.findViewById(R.id.item_message_text_content_tv);
        ImageView image = row.findViewById(R.id.iv_content);
        View voice = row.findViewById(R.id.layout_voice);
        TextView quote = row.findViewById(R.id.tv_quote);
        View area = row.findViewById(R.id.area_long_click);
        if (area != null) {
            holder.bindLongClick(area, type);
        }
        // One content view is shown: the image for image, video and sticker, the voice layout for
        // voice, the text for every other kind, including cards, files and quotes.
        boolean media = type == MessageViewType.TYPE_IMAGE || type == MessageViewType.TYPE_VIDEO || type == MessageViewType.TYPE_STICKER;
        show(image, media);
        show(voice, type == MessageViewType.TYPE_VOICE);
        show(text, !media && type != MessageViewType.TYPE_VOICE);
        if (quote != null) {
            // Only quote messages look up the quoted message, by quoteID in this chat; when it is
            // not held the quote line hides. The quoted text is read as a text kind, so a quoted
            // {"text":"hi"} from sender N shows "N: hi".
            MsgBean quoted = type == MessageViewType.TYPE_QUOTE ? AppSession.getInstance().findMessage(chatTargetId, message.getQuoteID()) : null;
            show(quote, quoted != null);
            if (quoted != null) {
                quote.setText(quoted.getFromNickName() + ": " + textOf(quoted, MessageViewType.TYPE_TEXT));
            }
        }
        if (media) {
            holder.loadImage(imageUrl(), image, true);
        } else if (type == MessageViewType.TYPE_VOICE) {
            bindVoice(row);
        } else if (text != null) {
            showText(text, textOf(message, type));
        }
    }

    private void bindVoice(View row) {
        AudioPlayingView bars = row.findViewById(R.id.audio_playing_view);
        JsonObject content = json(message.getContent());
        // The length in seconds from the content's duration key; 0 when absent.
        int seconds = content.has("duration") ? content.get("duration").getAsInt() : 0;
        // Made once and reported through onMapChanged so the caller can pass it back on later
        // binds.
        if (audioPlayingMap == null) {
            audioPlayingMap = new ArrayMap<>();
            if (audioListener != null) {
                audioListener.onMapChanged(audioPlayingMap);
            }
        }
        // Bars are generated once per fp and reused, so a recycled row shows the same bars for the
        // same message.
        List<AudioPlayingView.AudioBar> kept = audioPlayingMap.get(message.getFp());
        if (kept == null) {
            kept = bars.generateBars(seconds);
            audioPlayingMap.put(message.getFp(), kept);
        }
        bars.setVoiceData(seconds, kept);
        // A playing message resumes the animation at its stored progress; otherwise playback
        // display is stopped.
        if (message.isPlay()) {
            bars.startPlaying();
            bars.updatePlayProgress(message.progress);
        } else {
            bars.stopPlaying();
        }
        ((TextView) row.findViewById(R.id.tv_voice_length)).setText(StringUtils.getString(R.string.audio_length, String.valueOf(seconds)));
    }

    /** The message's own file when it is still here, else the server's thumbnail or file. */
    private String imageUrl() {
        String local = message.getLocalFilePath();
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            return local;
        }
        // The thumbnail is preferred over the full file; the content's url key is the last resort.
        if (!TextUtils.isEmpty(message.getThumbPath())) {
            return ImageEffects.getDownloadUrl(message.getThumbPath());
        }
        if (!TextUtils.isEmpty(message.getFilePath())) {
            return ImageEffects.getDownloadUrl(message.getFilePath());
        }
        return ImageEffects.getDownloadUrl(string(json(message.getContent()), "url"));
    }

    /** The text, with links that tell textListener and the highlighted words marked. */
    private void showText(TextView view, String value) {
        SpannableString text = new SpannableString(value);
        boolean links = Linkify.addLinks(text, Linkify.WEB_URLS);
        // getSpans returns an array, so adding and removing spans inside the loop does not disturb
        // it. Each URLSpan is swapped for a ClickableSpan over the same range, so a tap reaches
        // textListener instead of the URLSpan's own opening of the link.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            String url = link.getURL();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (textListener != null) {
                        textListener.onTextClick(url);
                    }
                }
            }, text.getSpanStart(link), text.getSpanEnd(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.removeSpan(link);
        }
        // highlightText wins over searchKeyword; only one of them is marked.
        String mark = !TextUtils.isEmpty(highlightText) ? highlightText : searchKeyword;
        if (!TextUtils.isEmpty(mark)) {
            String lower = value.toLowerCase(Locale.ROOT);
            String find = mark.toLowerCase(Locale.ROOT);
            // Case-insensitive, non-overlapping matches: each search starts after the previous
            // match, so marking "aa" in "aaaa" colours 0–2 and 2–4.
            for (int at = lower.indexOf(find); at >= 0; at = lower.indexOf(find, at + find.length())) {
                text.setSpan(new BackgroundColorSpan(HIGHLIGHT), at, at + find.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Cleared when there are no links, so a recycled view drops a movement method from an
        // earlier bind.
        view.setMovementMethod(links ? LinkMovementMethod.getInstance() : null);
        view.setText(text);
    }

    /** What a message of this kind reads as: its text, or a short label of what it holds. */
    static String textOf(MsgBean msg, int kind) {
        JsonObject content = json(msg.getContent());
        switch (kind) {
            case MessageViewType.TYPE_IMAGE:
            case MessageViewType.TYPE_STICKER:
                return StringUtils.getString(R.string.chat_message_image);
            case MessageViewType.TYPE_VIDEO:
                return StringUtils.getString(R.string.chat_message_video);
            case MessageViewType.TYPE_VOICE:
                return StringUtils.getString(R.string.chat_message_voice);
            case MessageViewType.TYPE_CARD:
                return StringUtils.getString(R.string.chat_message_card, string(content, "nickname"));
            case MessageViewType.TYPE_FILE:
                return StringUtils.getString(R.string.chat_message_file, string(content, "name"));
            case MessageViewType.TYPE_MERGE_FORWARD:
                MergeForwardMessage merged = JsonUtil.getGson().fromJson(msg.getContent(), MergeForwardMessage.class);
                return StringUtils.getString(R.string.chat_message_merge, merged == null ? "" : merged.getTitle());
            case MessageViewType.TYPE_RECALLED:
                return msg.isMeSend() ? StringUtils.getString(R.string.chat_message_recalled_me)
                        : StringUtils.getString(R.string.chat_message_recalled, msg.getFromNickName());
            default:
                // The first of these keys present wins: {"notice":"x","text":"y"} reads as x.
                for (String key : new String[] {"content", "notice", "text"}) {
                    if (content.has(key)) {
                        return string(content, key);
                    }
                }
                // Content that is not a JSON object is shown raw, such as hello or an array; text
                // starting with { that held none of the keys reads as empty, as does null content.
                return msg.getContent() == null || msg.getContent().startsWith("{") ? "" : msg.getContent();
        }
    }

    /** The content's JSON object; an empty one when it is not one. */
    static JsonObject json(String content) {
        try {
            // Null, unparsable text and non-object JSON such as an array or a bare string all give
            // a new empty object, never null.
            JsonElement e = content == null ? null : JsonParser.parseString(content);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject content, String key) {
        JsonElement e = content.get(key);
        // Missing or JSON null give ""; a primitive gives its text, so 5 reads as "5"; an array or
        // object gives its JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
