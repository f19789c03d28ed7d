package net.cylalix.app.eyu.db;

/**
 * Entity of a contact row: a person or a group (isGroup = 1) as the contact lists show it, with the pinyin
 * and initial letter (zimu) of its section.
 */
public class Contact {

    private String name;
    private String pinYin;
    private String zimu;
    private String personId;
    private Integer isGroup;
    private boolean isOpen;
    private String photo;
    private String state;

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setIsGroup(Integer isGroup) {
        this.isGroup = isGroup;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setState(String state) {
        this.state = state;
    }

}
