/*
 * Builds a request with a JSON body that applies one decision to a batch of applications.
 * verfiyStatus is the decision, verfiyUserId the user deciding, and memreqParams the applications
 * as group and id pairs. Result models the outcome for one application: its memreqUuid, a result
 * flag and beStatus as a string.
 */
package com.pelsavia.im.chat.api;

import com.hjq.http.model.BodyType;

import java.util.List;

import unnamed.ApiRequest;
import unnamed.BodyTypeProvider;

/**
 * Agrees to (verfiyStatus true) or refuses join applications. The answer is a JSON array with an
 * object per application: {"<memreqUuid>": done, "beStatus": "<its status now>"}.
 */
public class GroupApplyVerifyApi implements ApiRequest, BodyTypeProvider {
    /**
     * One flag covers the whole batch, so mixed decisions need separate requests.
     */
    private boolean verfiyStatus;
    private String verfiyUserId;
    private List<MemReq> memreqParams;

    @Override
    public String getApi() {
        return "/group/apply/verify";
    }

    @Override
    public BodyType getBodyType() {
        // A JSON body lets memreqParams go out as an array of objects, which form fields cannot
        // express.
        return BodyType.JSON;
    }

    public GroupApplyVerifyApi setVerfiyStatus(boolean verfiyStatus) {
        this.verfiyStatus = verfiyStatus;
        return this;
    }

    public GroupApplyVerifyApi setVerfiyUserId(String verfiyUserId) {
        this.verfiyUserId = verfiyUserId;
        return this;
    }

    public GroupApplyVerifyApi setMemreqParams(List<MemReq> memreqParams) {
        this.memreqParams = memreqParams;
        return this;
    }

    /** One application: its group and id. */
    public static class MemReq {
        public final String groupId;
        /**
         * Both fields are final, so a MemReq cannot change once built.
         */
        public final String memreqUuid;

        public MemReq(String groupId, String memreqUuid) {
            this.groupId = groupId;
            this.memreqUuid = memreqUuid;
        }
    }

    /** The outcome for one application. */
    public static class Result {
        private String memreqUuid;
        private boolean result;
        /**
         * Held here as a String, while list records keep beStatus as an int.
         */
        private String beStatus;

        public String getMemreqUuid() {
            return memreqUuid;
        }

        public void setMemreqUuid(String memreqUuid) {
            this.memreqUuid = memreqUuid;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public String getBeStatus() {
            return beStatus;
        }

        public void setBeStatus(String beStatus) {
            this.beStatus = beStatus;
        }
    }
}
