package com.pelsavia.imsdk.netty.model.call;

import java.util.Objects;

/** A person in a call. Equal by id: a member probed by id alone finds the full entry. */
public class CallMemberDTO {
    public String id;
    public String name;
    public String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CallMemberDTO && Objects.equals(id, ((CallMemberDTO) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
