package com.pelsavia.base.quickweb;

/** A web page opened inside the app: its id, name, icon and address. */
public class QuickWebEntity {
    public String qaUuid;
    public String qaName;
    public String qaAppPic;
    public String qaAppUrl;

    public void setQaUuid(String qaUuid) {
        this.qaUuid = qaUuid;
    }

    public void setQaName(String qaName) {
        this.qaName = qaName;
    }

    public void setQaAppPic(String qaAppPic) {
        this.qaAppPic = qaAppPic;
    }

    public void setQaAppUrl(String qaAppUrl) {
        this.qaAppUrl = qaAppUrl;
    }
}
