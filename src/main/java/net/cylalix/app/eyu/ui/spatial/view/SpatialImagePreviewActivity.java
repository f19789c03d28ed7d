/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent, one fragment per URL,
 * opening at the position the caller gives.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;

/**
 * 大图预览：每页一个SpatialImagePreviewFragment，从点击的位置开始
 */
public class SpatialImagePreviewActivity extends FragmentActivity {

    private ArrayList<String> mUrlList;

    public static void launch(Context context, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, SpatialImagePreviewActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("position", position);
        // Starting an activity from a context that is not an Activity needs a new task; without
        // the flag, startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_image_preview_activity);
        mUrlList = getIntent().getStringArrayListExtra("urls");
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        // A state pager adapter keeps only nearby pages' fragments alive and saves the others as
        // state, which suits long photo lists.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SpatialImagePreviewFragment.newInstance(mUrlList.get(position));
            }

            @Override
            public int getCount() {
                return mUrlList.size();
            }
        });
        // This is set after the adapter so the pages exist. With no position extra, the first
        // image shows.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
