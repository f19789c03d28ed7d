package com.cylalix.eschoolbag.mobclass.service.heartbeat.bean;

/**
 * A student of the class in the classroom, as the classroom PC sends it (Gson).
 */
public class ClassHeartBeatStudentBean {
    private String id;
    private String gId;     //小组id

    public String getId() {
        return id;
    }

    public String getgId() {
        return gId;
    }
}
