package net.cylalix.app.eyu.entity;

/** The school server's common reply: result ("000000" on success) and desc. */
public class BaseResponse {

    private String result;
    private String desc;

    public String getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }
}
