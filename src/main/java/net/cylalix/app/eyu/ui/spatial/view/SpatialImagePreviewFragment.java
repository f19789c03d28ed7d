/*
 * Shows one image named by the "url" argument full screen. GIFs load through Glide into a plain
 * ImageView; other images load through Universal Image Loader with PhotoViewAttacher for zoom. A
 * tap finishes the host activity. A long press opens a save dialog, which loads the image again,
 * writes it as a JPEG to external storage and notifies the media scanner. Views are bound in
 * onViewCreated, loading starts in onActivityCreated, zoom is reset when the page is hidden, and
 * the bitmap is released in onDestroy.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;

public class SpatialImagePreviewFragment extends Fragment {
  /**
   * Created only for non-GIF images, so it stays null in the GIF branch.
   */
  private PhotoViewAttacher mAttacher;
  private String filePath;
  private ImageView       mImageView;

  /**
   * Kept in a field because the scanner client's callbacks must reach the connection built in the
   * same expression.
   */
  private MediaScannerConnection msc = null;
  private ProgressBar     mProgressBar;

  /**
   * The url goes into the arguments bundle, so it survives fragment recreation and is read back in
   * initData.
   */
  public static Fragment newInstance(String url) {
    SpatialImagePreviewFragment fragment = new SpatialImagePreviewFragment();
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflated with no parent, so the root's layout_* attributes are not applied.
    return inflater.inflate(R.layout.spatial_image_preview_fragment, null);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mImageView = (ImageView) view.findViewById(R.id.imgView);
    mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initData();
    initUI();
  }

  /**
   * When the page leaves view, zoom is reset so the image reappears unzoomed. The null checks
   * cover calls made before the view exists and GIF pages, which have no attacher.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser && mImageView != null && mAttacher != null) {
      mAttacher.reset();
    }
  }

  private void initData() {
    filePath = getArguments().getString("url");
  }

  private void initUI() {
    // Case-sensitive suffix test: "a.gif" goes to Glide, while "a.GIF" or a url with a query after
    // ".gif" goes to the zoomable branch.
    if (filePath.endsWith(".gif")) {
      mImageView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          getActivity().finish();
        }
      });
      mImageView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          showSaveDialog(filePath);
          return true;
        }
      });
      loadImageByGlide();
    } else {
      mAttacher = new PhotoViewAttacher(mImageView);
      mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
          getActivity().finish();
        }
      });
      mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          showSaveDialog(filePath);
          return true;
        }
      });
      loadImageByImageLoader();
    }
  }

  private void loadImageByGlide() {
    mProgressBar.setVisibility(View.VISIBLE);
    // Both listener methods return false, so Glide still does its normal work of setting the GIF
    // or the error state; they only hide the spinner.
    Glide.with(getActivity()).load(filePath).asGif().listener(new RequestListener<String, GifDrawable>() {
      @Override public boolean onException(Exception e, String model, Target<GifDrawable> target,
          boolean isFirstResource) {
        mProgressBar.setVisibility(View.GONE);
        return false;
      }

      @Override public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
          boolean isFromMemoryCache, boolean isFirstResource) {
        mProgressBar.setVisibility(View.GONE);
        return false;
      }
    }).into(mImageView);
  }

  private void loadImageByImageLoader() {
    ImageLoader.getInstance()
        .displayImage(filePath, mImageView, EyuApplication.defaultOptions(),
            new ImageLoadingListener() {
              @Override
              public void onLoadingStarted(String imageUri, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
              }

              @Override
              public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The load may finish after the host is gone or finishing; then no toast or view
                // update is made.
                if (getActivity() == null || getActivity().isFinishing()) {
                  return;
                }

                String message = null;
                // Each loader failure type maps to its own user message.
                switch (failReason.getType()) {
                  case IO_ERROR:
                    message = "下载错误";
                    break;
                  case DECODING_ERROR:
                    message = "图片无法显示";
                    break;
                  case NETWORK_DENIED:
                    message = "网络有问题，无法下载";
                    break;
                  case OUT_OF_MEMORY:
                    message = "图片太大无法显示";
                    break;
                  case UNKNOWN:
                    message = "未知的错误";
                    break;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                mProgressBar.setVisibility(View.GONE);

              }

              @Override
              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (getActivity() == null || getActivity().isFinishing()) {
                  return;
                }
                mProgressBar.setVisibility(View.GONE);
                // Recomputes the attacher's matrix for the newly set drawable, so zoom and fit use
                // the loaded image's size.
                mAttacher.update();
              }

              @Override
              public void onLoadingCancelled(String imageUri, View view) {
                if (getActivity() == null || getActivity().isFinishing()) {
                  return;
                }
                mProgressBar.setVisibility(View.GONE);
              }
            });
  }

  private void showSaveDialog(final String url) {
    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
    View view =
        LayoutInflater.from(getActivity()).inflate(R.layout.msg_savepic_dialog_view, null);
    TextView savepic_tv = (TextView) view.findViewById(R.id.savepic_tv);
    savepic_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogBuilder.dismiss();
        savePicture(url);
      }
    });
    dialogBuilder.setCustomView(view);
    // Null title, message and divider leave only the custom save view in the dialog.
    dialogBuilder.withTitle(null)
        .withMessage(null)
        .withDividerColor(null)
        .show();
  }

  /**
   * Gets the bitmap again through the image loader rather than from the ImageView, so this also
   * works for GIF pages. A progress dialog covers the load, and every outcome dismisses it.
   */
  private void savePicture(final String url) {
    ImageLoader.getInstance()
        .loadImage(url, EyuApplication.defaultOptions(), new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String s, View view) {
            UIHelper.showDialog(getActivity(), "正在保存...");
          }

          @Override
          public void onLoadingFailed(String s, View view, FailReason failReason) {
            UIHelper.dismissdialog();
          }

          @Override
          public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
            UIHelper.dismissdialog();
            try {
                // The save directory is created on first use if it is missing.
                String take_photo_save_path = Environment.getExternalStorageDirectory() + "/diandi100/";
              File dir = new File(take_photo_save_path);
              if (!dir.exists()) {
                dir.mkdirs();
              }
              // File names are timestamps to the second with a .jpg suffix.
              String photo_name =
                  DateFormat.format("yyyy-MM-dd HH.mm.ss", System.currentTimeMillis()).toString()
                      + ".jpg";
              final String photo_name_path = take_photo_save_path + photo_name;
              try (FileOutputStream fos = new FileOutputStream(photo_name_path)) {
                // Quality 100 writes the decoded bitmap as a JPEG at the highest quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                Toast.makeText(getActivity(), "已保存到相册", Toast.LENGTH_SHORT).show();
              } catch (Exception e) {
                Log.i("eee", e.toString());
                Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                // Returning here skips the gallery notification, since no file was written.
                return;
              }
              // Two notifications follow: a scan-file broadcast and a scanner connection that
              // scans the same path as image/jpeg.
              try {
                // 最后通知图库更新
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + photo_name_path)));
                //扫描更新相冊
                msc = new MediaScannerConnection(
                    getActivity(),
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                      @Override
                      public void onMediaScannerConnected() {
                        // Scanning can start only once the connection reports it is connected; the
                        // connection is closed when that scan completes.
                        msc.scanFile(photo_name_path, "image/jpeg");
                      }
                      @Override
                      public void onScanCompleted(String path, Uri uri) {
                        msc.disconnect();
                      }
                    }
                );
                msc.connect();
              } catch (Exception e) {
                e.printStackTrace();
                Log.i("eee", e.toString());
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onLoadingCancelled(String s, View view) {
            UIHelper.dismissdialog();
          }
        });
  }

  @Override public void onDestroy() {
    recycleImageView();
    super.onDestroy();
  }

  private void recycleImageView() {
    // Only a BitmapDrawable's bitmap is recycled; GIF or other drawables are just detached below.
    Drawable d = mImageView.getDrawable();
    if (d != null && d instanceof BitmapDrawable) {
      Bitmap bmp = ((BitmapDrawable) d).getBitmap();
      bmp.recycle();
    }
    // Clears the view's image and the drawable's callback, so neither keeps a reference to the
    // other after destroy.
    mImageView.setImageBitmap(null);
    if (d != null) {
      d.setCallback(null);
    }
  }
}
