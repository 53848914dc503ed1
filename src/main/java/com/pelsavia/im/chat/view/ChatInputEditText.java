package com.pelsavia.im.chat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat input: tells what each single character typed is (so "@" can open the member list) and
 * keeps the mentions inserted as coloured "@name " spans, with the uid of each.
 */
public class ChatInputEditText extends EditText {

    public interface MentionInputListener {
        void onMentionInput(String text);
    }

    private final Map<String, String> mentionUids = new HashMap<>();
    private MentionInputListener mentionInputListener;

    public ChatInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && mentionInputListener != null) {
                    mentionInputListener.onMentionInput(s.subSequence(start, start + 1).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnMentionInputListener(MentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    /** Adds mentions: "@name " as inserted, to the uid it stands for. */
    public void setMentionMap(HashMap<String, String> mentions) {
        mentionUids.putAll(mentions);
    }

    /**
     * The mentions still whole in the text, each {"start", "end", "uid", "name"}; a mention edited
     * into other text is left out.
     */
    public ArrayList<HashMap<String, Object>> getMentionList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        Editable text = getText();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            String shown = text.subSequence(start, end).toString();
            String uid = mentionUids.get(shown);
            if (uid != null) {
                HashMap<String, Object> mention = new HashMap<>();
                mention.put("start", start);
                mention.put("end", end);
                mention.put("uid", uid);
                mention.put("name", shown.substring(1).trim());
                list.add(mention);
            }
        }
        return list;
    }
}
