package net.cylalix.app.eyu.ui.work.bean;

/** The server's answer to a work request: "000000" is success, desc tells why not. */
public class WorkResponse {
    private String result;
    private String desc;

    public String getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }
}
