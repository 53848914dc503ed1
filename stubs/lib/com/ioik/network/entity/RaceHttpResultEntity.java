// Stand-in for the com.ioik.network SDK's RaceHttpResultEntity: the HTTP race's winner and candidates.
package com.ioik.network.entity;

import java.util.List;

public class RaceHttpResultEntity {
    private String url;
    private List<String> urlList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
