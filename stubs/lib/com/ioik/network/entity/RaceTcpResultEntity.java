// Stand-in for the com.ioik.network SDK's RaceTcpResultEntity: the TCP race's winner ("ip:port").
package com.ioik.network.entity;

public class RaceTcpResultEntity {
    private String url;

    public RaceTcpResultEntity(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
