package com.cylalix.eschoolbag.mobclass;

import com.cylalix.eschoolbag.mobclass.service.heartbeat.bean.ClassHeartBeatStudentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the teacher controller knows of the class in the classroom: the students the classroom PC
 * sent, with their group ids.
 */
public class AppData {
    /**
     * The classroom PC's address, a setting: the system properties "mobclass.pc.ip" and
     * "mobclass.pc.port", loopback by default. Tests point it at the stand-in's port.
     */
    public static String pcIp = System.getProperty("mobclass.pc.ip", "127.0.0.1");
    public static int pcPort = Integer.getInteger("mobclass.pc.port", 9600);

    private static final AppData data = new AppData();
    private List<ClassHeartBeatStudentBean> currentClassStudents = new ArrayList<>();

    public static AppData getData() {
        return data;
    }

    public List<ClassHeartBeatStudentBean> getCurrentClassStudents() {
        return currentClassStudents;
    }

    public void setCurrentClassStudents(List<ClassHeartBeatStudentBean> students) {
        currentClassStudents = students;
    }
}
