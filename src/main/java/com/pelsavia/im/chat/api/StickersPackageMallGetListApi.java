package com.pelsavia.im.chat.api;

import com.pelsavia.im.chat.bean.StickersPackageBean;

import java.util.List;

import unnamed.ApiRequest;

/** One page of the featured sticker packages, each marked with whether the user added it. */
public class StickersPackageMallGetListApi implements ApiRequest {
    public String userUid;
    public Integer pageNumber;
    public Integer pageSize;
    public Integer pageStart;

    @Override
    public String getApi() {
        return "/stickers/package/mall/list";
    }

    public StickersPackageMallGetListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersPackageMallGetListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public StickersPackageMallGetListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public StickersPackageMallGetListApi setPageStart(int pageStart) {
        this.pageStart = pageStart;
        return this;
    }

    /** One page of packages and the number of packages in all. */
    public static class Response {
        public List<StickersPackageBean> rows;
        public int total;

        public List<StickersPackageBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }
}
