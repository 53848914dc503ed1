package com.pelsavia.imsdk.netty.model;

import java.util.Objects;

/** A text message's content. */
public class TextMsgContent {
    /** A user mentioned in the text; one is the same as another with the same id. */
    public static class AtUser {
        public String id;
        public String name;

        public AtUser(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof AtUser && Objects.equals(id, ((AtUser) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(id);
        }
    }
}
