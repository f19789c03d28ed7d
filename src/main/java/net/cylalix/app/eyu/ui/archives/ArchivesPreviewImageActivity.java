/*
 * Reads an ImagePackage from the intent and builds a ViewPager over its URL list, with one
 * ImageView per page that Glide loads on creation. A "current/total" title is kept in step through
 * the page-change listener, and it is also set directly once at start.
 */
package net.cylalix.app.eyu.ui.archives;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;

/**
 * 预览本地图片：从"index"开始左右翻看ImagePackage里的图片
 */
public class ArchivesPreviewImageActivity extends Activity {

    private List<String> mUrls;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_preview_image_activity);
        // Precondition: the intent must carry an ImagePackage under "imagePackage"; otherwise the
        // next line throws a NullPointerException.
        ImagePackage imagePackage = (ImagePackage) getIntent().getSerializableExtra("imagePackage");
        mUrls = imagePackage.getUrls();
        mTitleTv = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView that instantiateItem returned for it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ArchivesPreviewImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // dontAnimate shows the loaded image without Glide's fade-in.
                Glide.with(ArchivesPreviewImageActivity.this).load(mUrls.get(position)).dontAnimate().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages outside the pager's offscreen limit are removed here, then rebuilt with a
                // fresh Glide load when they come back.
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // setCurrentItem to the page already shown, such as 0, fires no onPageSelected, so
        // showIndex is called directly below; with index 2 and five URLs the title reads "3/5".
        pager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        mTitleTv.setText((position + 1) + "/" + mUrls.size());
    }
}
