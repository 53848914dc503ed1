/*
 * Carries the pre-check for a forward. The chosen chats go out as Body entries together with
 * count, and the server answers with Response entries. Each Response pairs the refused chat's
 * DialogInfoDTO with an ExceptionInfoDTO giving the reason. Body and DialogInfoDTO hold the same
 * four fields, so an answer can be matched to its request by dialogId.
 */
package com.pelsavia.imsdk.http.api;

import java.util.List;

import unnamed.ApiRequest;

/** Asks the server which of the chats chosen can't receive a forward of count messages; it answers the refused ones. */
public class MessageForwardPreCheckApi implements ApiRequest {
    public List<Body> dialogs;
    /** The number of messages forwarded one by one (1 for one message or a merged forward). */
    public int count;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public MessageForwardPreCheckApi(List<Body> dialogs, int count) {
        this.dialogs = dialogs;
        this.count = count;
    }

    @Override
    public String getApi() {
        return "/message/forward/precheck";
    }

    /** A chat chosen: its id, type (0 user, 1 group), name and avatar. */
    public static class Body {
        public String dialogId;
        public int dialogType;
        public String nickname;
        public String avatar;

        public void setDialogId(String dialogId) {
            this.dialogId = dialogId;
        }

        public void setDialogType(int dialogType) {
            this.dialogType = dialogType;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /** A chat refused: the chat, and why. */
    public static class Response {
        public DialogInfoDTO dialogInfo;
        public ExceptionInfoDTO exceptionInfo;

        public DialogInfoDTO getDialogInfo() {
            return dialogInfo;
        }

        public void setDialogInfo(DialogInfoDTO dialogInfo) {
            this.dialogInfo = dialogInfo;
        }

        public ExceptionInfoDTO getExceptionInfo() {
            return exceptionInfo;
        }

        public void setExceptionInfo(ExceptionInfoDTO exceptionInfo) {
            this.exceptionInfo = exceptionInfo;
        }

        /**
         * The refused chat as the server sends it back; dialogType has a setter but no getter,
         * while the id, name and avatar can be read.
         */
        public static class DialogInfoDTO {
            public String dialogId;
            public int dialogType;
            public String nickname;
            public String avatar;

            public String getDialogId() {
                return dialogId;
            }

            public void setDialogId(String dialogId) {
                this.dialogId = dialogId;
            }

            public void setDialogType(int dialogType) {
                this.dialogType = dialogType;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }

        /**
         * code and message have only setters, so codeMsg is the one reason field that can be read
         * through a getter.
         */
        public static class ExceptionInfoDTO {
            public int code;
            public String message;
            /** The reason as shown to the user. */
            public String codeMsg;

            public void setCode(int code) {
                this.code = code;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getCodeMsg() {
                return codeMsg;
            }

            public void setCodeMsg(String codeMsg) {
                this.codeMsg = codeMsg;
            }
        }
    }
}
