package com.cylalix.app.ui;

/** User types; toString gives the code the server and the stored user use. */
public enum UserType {
    STUDENT("0"), TEACHER("1"), PARENT("2");

    private final String code;

    UserType(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
