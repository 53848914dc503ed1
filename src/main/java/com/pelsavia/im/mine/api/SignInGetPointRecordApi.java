package com.pelsavia.im.mine.api;

import java.util.List;

import unnamed.ApiRequest;

/** The user's points records of one month, with the month's points gained and used. */
public class SignInGetPointRecordApi implements ApiRequest {
    private String year;
    /** "1".."12". */
    private String month;

    @Override
    public String getApi() {
        return "/signIn/pointRecord";
    }

    public SignInGetPointRecordApi setYear(String year) {
        this.year = year;
        return this;
    }

    public SignInGetPointRecordApi setMonth(String month) {
        this.month = month;
        return this;
    }

    public static class Response {
        public long gainIntegral;
        public long useIntegral;
        public List<IntegralRecordVo> integralRecordVos;

        public long getGainIntegral() {
            return gainIntegral;
        }

        public long getUseIntegral() {
            return useIntegral;
        }

        public List<IntegralRecordVo> getIntegralRecordVos() {
            return integralRecordVos;
        }
    }

    /** One record: points gained (positive) or used (negative), what for and when. */
    public static class IntegralRecordVo {
        public String recordName;
        public long integral;
        public String createTime;
    }
}
