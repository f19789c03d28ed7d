package net.cylalix.app.eyu.ui.work;

/**
 * The upload progress dialog's type. The gallery shows its progress with BaseActivity's dialog and
 * only declares a field of this type.
 */
public class UploadDialog {
}
