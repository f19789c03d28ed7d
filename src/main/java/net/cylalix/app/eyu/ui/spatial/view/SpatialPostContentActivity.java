/*
 * Shows a post's full text on its own screen. The caller passes the HTML content in the intent,
 * and onCreate renders it into one TextView under a titled bar whose back button closes the
 * screen.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 文章全文
 */
public class SpatialPostContentActivity extends BaseActivity {

    /**
     * The content travels under the key "Content", which onCreate reads back. A null content shows
     * an empty page.
     */
    public static void launch(Context context, String content) {
        Intent intent = new Intent(context, SpatialPostContentActivity.class);
        intent.putExtra("Content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_post_content_activity);
        ((TextView) findViewById(R.id.title)).setText("文章内容");
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // the content is the post's HTML: its text shows, each picture as one placeholder character
        String content = getIntent().getStringExtra("Content");
        ((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(content == null ? "" : content));
    }
}
