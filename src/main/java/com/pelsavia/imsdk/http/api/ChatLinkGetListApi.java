/*
 * Describes the request for a chat's saved links. getApi names the path, setChatId fills the one
 * parameter and returns this for chaining, and ChatLinkDTO is one entry of the answer.
 */
package com.pelsavia.imsdk.http.api;

import java.util.Objects;

import unnamed.ApiRequest;

/** The links kept for a chat (a list of ChatLinkDTO). */
public class ChatLinkGetListApi implements ApiRequest {
    private String chatId;

    @Override
    public String getApi() {
        return "/chat/link/list";
    }

    public ChatLinkGetListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    /** A chat link: its name, icon and address. */
    public static class ChatLinkDTO {
        public String id;
        public String tagName;
        public String tagIcon;
        public String url;

        public String getTagName() {
            return tagName;
        }

        public String getTagIcon() {
            return tagIcon;
        }

        /**
         * All four fields take part, so two links with the same name but a different url or id are
         * unequal; hashCode hashes the same four fields to stay consistent with this.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ChatLinkDTO)) {
                return false;
            }
            ChatLinkDTO other = (ChatLinkDTO) o;
            return Objects.equals(id, other.id) && Objects.equals(tagName, other.tagName)
                    && Objects.equals(tagIcon, other.tagIcon) && Objects.equals(url, other.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, tagName, tagIcon, url);
        }
    }
}
