package net.cylalix.app.eyu.widget.pulltorefresh;

/**
 * The labels a pull-to-refresh header shows while it is pulled, ready to be released, and refreshing.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
