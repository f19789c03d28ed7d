package net.cylalix.app.eyu.ui.loacl.media;

/**
 * Values the media pickers post on the EventBus.
 */
public class Constant {
    /** Value of the upload status keys ("upload_status", "teacher_*_upload", "student_work_answer"). */
    public static String UPLOAD_SUCCESS = "upload_success";
}
