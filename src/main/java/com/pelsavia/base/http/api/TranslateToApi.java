/*
 * Builds one translation request. Each setter stores a field and returns the request, so content,
 * channel, target language and user can all be set in one chained expression before it is sent.
 */
package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Machine-translates a text into one language through a channel; the answer is the translation. */
public class TranslateToApi implements ApiRequest {
    public String content;
    public String channelCode;
    public String to;
    public String userUid;

    @Override
    public String getApi() {
        return "/translate/to";
    }

    public TranslateToApi setContent(String content) {
        this.content = content;
        return this;
    }

    public TranslateToApi setChannelCode(String channelCode) {
        this.channelCode = channelCode;
        return this;
    }

    public TranslateToApi setTo(String to) {
        this.to = to;
        return this;
    }

    public TranslateToApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
