/*
 * Holds string constants used as action identifiers for the media picking flows. Every value
 * starts with the app package prefix "net.cylalix.app.eyu.ACTION_", ends with the same suffix, and
 * differs from all the others, so two actions can be told apart by plain string equality.
 */
package net.cylalix.app.eyu.ui.loacl.media;

public class Action {
	/**
	 * Single, multiple and default-multiple picks, plus a default video pick, are the general
	 * variants. The constants further down each pair a pick mode with a specific upload target.
	 */
	public static final String ACTION_PICK = "net.cylalix.app.eyu.ACTION_PICK_YUNXIAOJIA";
	public static final String ACTION_MULTIPLE_PICK = "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_YUNXIAOJIA";
	public static final String ACTION_MULTIPLE_PICK_DEFAULT= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_YUNXIAOJIA";
	public static final String ACTION_VIDEO_PICK_DEFAULT= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_DEFAULT_YUNXIAOJIA";
	
	/**
	 * A value must stay unique across this class. Reusing a string would make two flows
	 * indistinguishable to any code that compares actions.
	 */
	public static final String ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_YUNXIAOJIA";
	
	/**
	 * The teacher-work group has both a guidance target and a homework target, and each has a
	 * matching VIDEO variant below.
	 */
	public static final String ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_YUNXIAOJIA";
	public static final String ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_YUNXIAOJIA";
	
	
	/**
	 * The student-work group has answer, homework-again and guidance-again targets, and each also
	 * has a VIDEO counterpart below.
	 */
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_YUNXIAOJIA";
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_YUNXIAOJIA";
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_YUNXIAOJIA";
	
	
	/**
	 * From here on, targets come as a multiple-pick and video-pick pair. When adding a target,
	 * define both constants with the same naming pattern.
	 */
	public static final String ACTION_MULTIPLE_PICK_TO_RESOURCES= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_YUNXIAOJIA";
	public static final String ACTION_VIDEO_PICK_TO_RESOURCES= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_YUNXIAOJIA";
	
	public static final String ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_YUNXIAOJIA";
	public static final String ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_YUNXIAOJIA";
	
	public static final String ACTION_MULTIPLE_PICK_TO_AMS= "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_YUNXIAOJIA";
	public static final String ACTION_VIDEO_PICK_TO_AMS= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_AMS_YUNXIAOJIA";

    /**
     * Video-pick counterparts of the teacher and student work upload actions above; their names
     * mirror the MULTIPLE_PICK constants with VIDEO_PICK in place.
     */
    public static final String ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_YUNXIAOJIA";
    public static final String ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_YUNXIAOJIA";
    public static final String ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_YUNXIAOJIA";
    public static final String ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_YUNXIAOJIA";
    public static final String ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD= "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_YUNXIAOJIA";

}
