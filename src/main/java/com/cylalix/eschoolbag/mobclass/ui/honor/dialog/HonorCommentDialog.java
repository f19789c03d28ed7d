/*
 * Shows a full-screen evaluation result, calling Blur.display on its root view, and closes itself
 * after two seconds. Callers fill it with setData, passing a background choice and a CommentType
 * for the picture and tip, and then call show. show applies the blur and starts the dismiss timer.
 * dismiss, whether it comes from the close button or the timer, releases the blur and cancels any
 * pending timer.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.CommentType;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;
import com.cylalix.eschoolbag.mobclass.util.blur.Blur;

/**
 * @description 评价效果
 */

public class HonorCommentDialog extends Dialog {
    private final String TAG = "HonorCommentDialog";
    private View viewRoot;
    private View layoutContent;
    private View layoutHead;
    private ImageView ivHead;
    private TextView tvTips;
    private TextView btnClose;

    private Context mContext;

    public HonorCommentDialog(Context context) {
        super(context, R.style.ThemeDialog);
        mContext = context;
        setContentView(R.layout.dialog_honor_comment);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The back key and outside taps can't close it; only the close button or the timer can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        viewRoot = findViewById(R.id.layout_root);
        layoutContent = findViewById(R.id.layout_content);
        layoutHead = findViewById(R.id.layout_head);
        ivHead = findViewById(R.id.iv_head);
        tvTips = findViewById(R.id.tv_tips);
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewUtil.margins_y(mContext, 0, 200, 0, 0, layoutContent);
        ViewUtil.size_x(mContext, 600, 600, layoutHead);
        ViewUtil.size_x(mContext, 350, 350, ivHead);
        ViewUtil.font(mContext, 48, tvTips);
        ViewUtil.size_x(mContext, 120, 120, tvTips);
        ViewUtil.margins_y(mContext, 0, 550, 0, 0, tvTips);
        ViewUtil.size_y(mContext, 266, 138, btnClose);
        ViewUtil.margins_y(mContext, 0, 0, 0, 52, btnClose);
        ViewUtil.font(mContext, 42, btnClose);
    }

    /**
     * headBg 0 picks honor_comment_bg0 with the shape_oval_e15353 tip background; any other value
     * picks honor_comment_bg1 with shape_oval_36cdff.
     */
    public void setData(int headBg, CommentType commentType) {
        if (headBg == 0) {
            layoutHead.setBackgroundResource(R.drawable.honor_comment_bg0);
            tvTips.setBackgroundResource(R.drawable.shape_oval_e15353);
        } else {
            layoutHead.setBackgroundResource(R.drawable.honor_comment_bg1);
            tvTips.setBackgroundResource(R.drawable.shape_oval_36cdff);
        }
        ivHead.setBackgroundResource(commentType.getHeadId());
        tvTips.setText(commentType.getTips());
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates the dialog.
     */
    private Handler mHandler = new Handler();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void show() {
        // A call made while the dialog is already showing does nothing, so the blur isn't applied
        // twice and the timer isn't restarted.
        if (!isShowing()) {
            Blur.display(mContext, viewRoot);
            // Clearing first leaves at most one pending dismiss.
            mHandler.removeCallbacks(dismissRunnable);
            mHandler.postDelayed(dismissRunnable, 2000);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The blur is released on every dismiss, pairing with the display call in show.
        Blur.release();
        try {
            // Removing the timer stops it from firing again after a manual close.
            mHandler.removeCallbacks(dismissRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
