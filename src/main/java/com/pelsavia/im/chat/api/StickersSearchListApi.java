/*
 * Describes a paged query for the featured single stickers and the shape of its answer. Setters
 * return the same object so calls chain, and getApi gives the endpoint path. Response holds one
 * page of StickersBean and the overall count.
 */
package com.pelsavia.im.chat.api;

import com.pelsavia.im.chat.bean.StickersBean;

import java.util.List;

import unnamed.ApiRequest;

/** One page of the featured single stickers. */
public class StickersSearchListApi implements ApiRequest {
    public String userUid;
    /**
     * Boxed, so the paging fields stay null instead of 0 until their setters run; the setters take
     * int and autobox.
     */
    public Integer pageNumber;
    public Integer pageSize;
    public Integer pageStart;

    @Override
    public String getApi() {
        return "/stickers/featured/list";
    }

    public StickersSearchListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersSearchListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public StickersSearchListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public StickersSearchListApi setPageStart(int pageStart) {
        this.pageStart = pageStart;
        return this;
    }

    /** One page of stickers and the number of stickers in all. */
    public static class Response {
        /**
         * Named records here, while StickersPackageMallGetListApi.Response names its list rows.
         */
        public List<StickersBean> records;
        /**
         * Counts stickers over all pages, so it can exceed records.size().
         */
        public int total;

        public List<StickersBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }
    }
}
