/*
 * Shows an album's images one per page and lets the user change the shared ImageUtils.sImageItems
 * selection from the preview. onCreate reads the album and the limit from the Intent and builds a
 * pager whose pages load each image by path. refresh redraws the counter, the check mark and the
 * complete button after every page change and every check tap. The selection is shared static
 * state, so the caller sees the changes without them being returned.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.R;

import java.util.List;

/**
 * Pages through an album's images (extras "Album", start index "p", "limit"); the check mark adds
 * the shown image to the gallery's selection or takes it out. "完成" returns "complete" = true, back
 * returns false; either way the gallery re-reads the selection.
 */
public class CustomGalleryPreActivity extends Activity implements View.OnClickListener {
    /**
     * The album's own image list, taken from the deserialized extra; its items match the gallery's
     * by path, so contains still finds them.
     */
    private List<ImageItem> mImages;
    /**
     * Falls back to CustomGalleryActivity.limit when the Intent carries no "limit".
     */
    private int mLimit;
    private ViewPager mPager;
    private TextView mTitle;
    private ImageView mCheck;
    private Button mComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_pre);
        Album album = (Album) getIntent().getSerializableExtra(Album.class.getSimpleName());
        mImages = album.getImages();
        mLimit = getIntent().getIntExtra("limit", CustomGalleryActivity.limit);
        mTitle = (TextView) findViewById(R.id.title);
        mCheck = (ImageView) findViewById(R.id.iv_check);
        mComplete = (Button) findViewById(R.id.btn_complete);
        mPager = (ViewPager) findViewById(R.id.pager);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        mCheck.setOnClickListener(this);
        mComplete.setOnClickListener(this);
        // Pages are plain ImageViews created on demand and removed when the pager drops them;
        // isViewFromObject works because instantiateItem returns the view itself as the key.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(CustomGalleryPreActivity.this);
                ImageLoader.getInstance().displayImage("file://" + mImages.get(position).getPath(), image,
                        ImageUtils.displayOptions());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        // refresh is also called directly after this, so the title and the mark are set even when
        // the start page is 0 and no page change happens.
        mPager.setCurrentItem(getIntent().getIntExtra("p", 0));
        refresh();
    }

    private void refresh() {
        int current = mPager.getCurrentItem();
        // The counter is 1-based: the third of 12 images reads 3/12.
        mTitle.setText((current + 1) + "/" + mImages.size());
        // The isEmpty check keeps get(current) from running on an empty album, where current is 0.
        boolean checked = !mImages.isEmpty() && ImageUtils.sImageItems.contains(mImages.get(current));
        mCheck.setImageResource(checked ? R.drawable.gallery_check_on : R.drawable.gallery_check_off);
        int count = ImageUtils.sImageItems.size();
        mComplete.setEnabled(count > 0);
        // For example, 2 chosen with a limit of 9 shows 完成(2/9); with none chosen the button is
        // disabled and reads 完成.
        mComplete.setText(count > 0 ? "完成(" + count + "/" + mLimit + ")" : "完成");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check:
                ImageItem item = mImages.get(mPager.getCurrentItem());
                // A chosen image is always removed. An unchosen one is added only while the
                // selection is below the limit; otherwise a toast names the limit.
                if (ImageUtils.sImageItems.contains(item)) {
                    ImageUtils.sImageItems.remove(item);
                } else if (ImageUtils.sImageItems.size() >= mLimit) {
                    Toast.makeText(this, getString(R.string.zone_choose_pic_num, "" + mLimit), Toast.LENGTH_SHORT).show();
                } else {
                    ImageUtils.sImageItems.add(item);
                }
                refresh();
                break;
            case R.id.btn_complete:
                close(true);
                break;
            case R.id.leftBtn:
                close(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close(false), so a result is set on this path too.
        close(false);
    }

    private void close(boolean complete) {
        // The result code is RESULT_OK in both cases, so only the "complete" extra tells the two
        // apart.
        setResult(RESULT_OK, new Intent().putExtra("complete", complete));
        finish();
    }
}
