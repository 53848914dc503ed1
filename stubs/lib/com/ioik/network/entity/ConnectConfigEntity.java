// Stand-in for the com.ioik.network SDK's ConnectConfigEntity: the found servers, cached as JSON.
package com.ioik.network.entity;

public class ConnectConfigEntity {
    private RaceTcpResultEntity racTcpResult;
    private RaceHttpResultEntity racHttpResult;
    private IMServerListEntity imServerList;
    private ConnectErrorEntity connectError;

    public RaceTcpResultEntity getRacTcpResult() {
        return racTcpResult;
    }

    public void setRacTcpResult(RaceTcpResultEntity racTcpResult) {
        this.racTcpResult = racTcpResult;
    }

    public RaceHttpResultEntity getRacHttpResult() {
        return racHttpResult;
    }

    public void setRacHttpResult(RaceHttpResultEntity racHttpResult) {
        this.racHttpResult = racHttpResult;
    }

    public void setImServerList(IMServerListEntity imServerList) {
        this.imServerList = imServerList;
    }

    public void setConnectError(ConnectErrorEntity connectError) {
        this.connectError = connectError;
    }
}
