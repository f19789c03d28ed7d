/*
 * Holds one ranked row for the honor board: its id, name, bonus points, deduction points and rank.
 * The total is not stored but computed from the two point fields on each call.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.bean;

/**
 * @description 荣耀榜-学生
 */

public class HonorBean {

    /**
     * id : 106
     * name : 学生2
     * sort : 0
     * plusScore : 20
     * subScore : 10
     */

    private String id;
    private String name;
    private int plusScore;      //加分
    private int subScore;       //减分
    private int sort;           //排名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    /**
     * Zero-pads a one-digit group number. For "第3组", stripping 第 and 组 leaves "3", which is
     * formatted as "第03组", and that replaces the match. A name like "第12组" doesn't match the
     * one-digit pattern and comes back unchanged; name must be non-null.
     */
    public String getFormatName(){
        String compile1 = "第[0-9]组";
        String compile2 = "第|组";
        String format = "第0%s组";
        return name.replaceAll(compile1, String.format(format, name.replaceAll(compile2, "")));
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPlusScore() {
        return plusScore;
    }

    public void setPlusScore(int plusScore) {
        this.plusScore = plusScore;
    }

    public int getSubScore() {
        return subScore;
    }

    public void setSubScore(int subScore) {
        this.subScore = subScore;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
    /**
     * Adds the two stored fields as they are; plusScore 20 and subScore 10 give 30.
     */
    public int getTotalScore(){
        return plusScore + subScore;
    }
}
