/*
 * A plain Serializable bean whose getters and setters only copy fields; nothing is checked or
 * derived. EyuApplication.saveObject writes it with Java serialization to a file in the app's
 * private storage, and readObject restores it.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/** The signed-in user, stored under "eyu.user"; its fields are named as the sign-in reply's user object. */
public class JyUser implements Serializable {

    /**
     * Fixed so that objects already on disk still deserialize after compatible field changes. If
     * the stored form no longer matches the class, EyuApplication.readObject catches the error and
     * returns null, just as when no user is stored.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field takes part in serialization, so renaming or retyping one changes the stored form
     * read back under "eyu.user".
     */
    private String personid;
    private String usertype;
    private String orgid;
    private String classid;
    private String name;
    private String usessionid;
    private String platformCode;
    private String loginPlatformCode;
    private String childName;
    private String mobnum;
    private String susertype;
    /**
     * Primitive booleans default to false, so a user whose data never set them reads as false
     * rather than unknown.
     */
    private boolean workUseBaiduCloud;
    private boolean netDiskUseBaiduCloud;

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsessionid() {
        return usessionid;
    }

    public void setUsessionid(String usessionid) {
        this.usessionid = usessionid;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getLoginPlatformCode() {
        return loginPlatformCode;
    }

    public void setLoginPlatformCode(String loginPlatformCode) {
        this.loginPlatformCode = loginPlatformCode;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getMobnum() {
        return mobnum;
    }

    public void setMobnum(String mobnum) {
        this.mobnum = mobnum;
    }

    public String getSusertype() {
        return susertype;
    }

    public void setSusertype(String susertype) {
        this.susertype = susertype;
    }

    public boolean isWorkUseBaiduCloud() {
        return workUseBaiduCloud;
    }

    public void setWorkUseBaiduCloud(boolean workUseBaiduCloud) {
        this.workUseBaiduCloud = workUseBaiduCloud;
    }

    public boolean isNetDiskUseBaiduCloud() {
        return netDiskUseBaiduCloud;
    }

    public void setNetDiskUseBaiduCloud(boolean netDiskUseBaiduCloud) {
        this.netDiskUseBaiduCloud = netDiskUseBaiduCloud;
    }
}
