/*
 * Holds one row of the GROUP table as GroupDao reads and writes it. The seven constructor
 * arguments follow the column order 0 to 6 that GroupDao.readEntity uses.
 */
package net.cylalix.app.eyu.db;

/**
 * Entity mapped to table "GROUP": one group of the signed-in person, an open group or a discussion group
 * (often = 1 marks a frequently used discussion group).
 */
public class Group {

    /**
     * The row key stays null until the row is inserted; GroupDao.updateKeyAfterInsert then sets it
     * to the new row id.
     */
    private Long id;
    private String groupId;
    private String groupName;
    /**
     * Stored as 0 or 1 in a NOT NULL column, so unlike the boxed fields it has no null state.
     */
    private boolean isOpen;
    /**
     * Boxed so that a NULL column reads back as null rather than 0.
     */
    private Integer often;
    private String photo;
    private String state;

    public Group() {
    }

    public Group(Long id, String groupId, String groupName, boolean isOpen, Integer often, String photo, String state) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.isOpen = isOpen;
        this.often = often;
        this.photo = photo;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public Integer getOften() {
        return often;
    }

    public void setOften(Integer often) {
        this.often = often;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
