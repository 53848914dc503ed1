package com.pelsavia.base.http.api;

import java.util.List;
import java.util.Objects;

import unnamed.ApiRequest;

/** The translation channels the user may use, each with the languages it translates into. */
public class TranslateGetChannelAndLanguageListApi implements ApiRequest {
    public String userUid;

    @Override
    public String getApi() {
        return "/translate/channel/list";
    }

    public TranslateGetChannelAndLanguageListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /** One channel; two are equal when their ids are. */
    public static class Response {
        public String id;
        public String name;
        public List<LangTableDTO> lang_table;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public List<LangTableDTO> getLang_table() {
            return lang_table;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Response && Objects.equals(id, ((Response) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(id);
        }

        /** A language: its code (slug) and its name. */
        public static class LangTableDTO {
            public String slug;
            public String name;

            public String getSlug() {
                return slug;
            }

            public String getName() {
                return name;
            }
        }
    }
}
