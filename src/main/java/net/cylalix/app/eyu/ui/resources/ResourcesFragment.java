package net.cylalix.app.eyu.ui.resources;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The textbook resource list. Only its current chapter is read from outside, through self, the
 * instance that is showing.
 */
public class ResourcesFragment extends Fragment {
    public static ResourcesFragment self;
    private String curChapterId;
    private String curChapterName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (self == this) {
            self = null;
        }
    }

    public String getCurChapterId() {
        return curChapterId;
    }

    public String getCurChapterName() {
        return curChapterName;
    }
}
