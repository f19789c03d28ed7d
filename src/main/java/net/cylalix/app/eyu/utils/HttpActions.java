/*
 * Collects the request paths the app's managers send to, grouped by area (account, push, space
 * feeds and albums, work, uploads, net disk, groups), and builds full addresses from them.
 */
package net.cylalix.app.eyu.utils;

/**
 * The school server's paths. The server's address is a setting: {@link #server}, default loopback, or the system
 * property "eyu.server"; {@link #url(String)} turns a path into a full address.
 */
public class HttpActions {

    /**
     * Read once when the class loads; the field is public and not final, so it can be reassigned
     * at run time, and url reads its current value on each call.
     */
    public static String server = System.getProperty("eyu.server", "http://127.0.0.1:8080");

    public static final String LOGIN = "/account/login";
    public static final String QUERYPHONEACTCODE = "/account/queryPhoneActCode";
    public static final String ACCVALIDATE = "/account/validate";
    public static final String EDU_MESSAGER = "/edu/";
    public static final String BIND_PHONE = "/account/bindPhone";
    public static final String GETUI_ADD_CID = "/push/addCid";
    public static final String GETUI_DELETE_CID = "/push/deleteCid";
    public static final String SPATIAL_HOME_LIST = "/space/feed/list";
    public static final String SPATIAL_ADD_PRAISE = "/space/feed/praise";
    public static final String SPATIAL_SUB_COMMENT = "/space/feed/comment";
    public static final String SPATIAL_FORWARD = "/space/feed/forward";
    public static final String SPATIAL_ALBUM_LIST = "/space/album/list";
    public static final String SPATIAL_PHOTO_LIST = "/space/album/photos";
    public static final String SPATIAL_POST_CATEGORY = "/space/post/category";
    public static final String SPATIAL_POST_DETAIL = "/space/post/detail";
    /**
     * Unlike most paths, this one and the next four end in "?", ready for a query string to
     * follow.
     */
    public static final String SPATIAL_CREATE_ALBUM = "/space/album/create?";
    public static final String SPATIAL_UPLOAD_ALBUM_PHOTO = "/space/album/upload?";
    public static final String SPATIAL_UPLOAD_ALBUM_PHOTO_SAVE = "/space/album/save?";
    public static final String SPATIAL_POST_ADD = "/space/post/add?";
    public static final String SPATIAL_POST_UPLOAD = "/space/post/upload?";
    public static final String COMMIT_BLEND_HOMEWORK = "/work/commitBlendHomework";
    public static final String UPLOAD_RESOURCES = "/resources/upload";
    public static final String NETDISK_CREATEDISK_RESOURCES = "/netdisk/createDiskResources";
    public static final String UPLOAD_CLOUD = "/upload/cloud";
    public static final String UPLOAD_NETDISK_CLOUD = "/upload/netdiskCloud";
    public static final String UPLOAD_CMS = "/upload/cms";
    public static final String UPLOAD_IMG = "/upload/img";
    public static final String WORK_GUIDANCE_ANSWER = "/work/guidance/addAnswer";
    public static final String GROUP_LIST = "/group/list";

    /** A path starting with "/" gets the server prefixed; a full URL is kept. */
    public static String url(String pathOrUrl) {
        return pathOrUrl.startsWith("/") ? server + pathOrUrl : pathOrUrl;
    }
}
