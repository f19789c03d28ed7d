/*
 * Carries one honor-board update: a sort type, student rows as HonorBean, group rows as
 * HonorGroupBean, and a separate SortBean list for students and for groups. It has only plain
 * getters and setters, and the lists are stored and returned as given, without copying.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.bean;

import java.util.List;

/**
 * @description 荣耀榜-更新信息
 */

public class EventHonor {
    private int SortType;
    private List<SortBean> GroupSort;   //小组排序
    /**
     * These are the same HonorBean rows that HonorStudentAdapter.setStudent accepts.
     */
    private List<HonorBean> StudentData;
    private List<SortBean> StudentSort;
    private List<HonorGroupBean> GroupData;

    public int getSortType() {
        return SortType;
    }

    public void setSortType(int sortType) {
        SortType = sortType;
    }

    public List<SortBean> getGroupSort() {
        return GroupSort;
    }

    public void setGroupSort(List<SortBean> groupSort) {
        GroupSort = groupSort;
    }

    public List<HonorBean> getStudentData() {
        return StudentData;
    }

    public void setStudentData(List<HonorBean> studentData) {
        StudentData = studentData;
    }

    public List<SortBean> getStudentSort() {
        return StudentSort;
    }

    public void setStudentSort(List<SortBean> studentSort) {
        StudentSort = studentSort;
    }

    public List<HonorGroupBean> getGroupData() {
        return GroupData;
    }

    public void setGroupData(List<HonorGroupBean> groupData) {
        GroupData = groupData;
    }
}
