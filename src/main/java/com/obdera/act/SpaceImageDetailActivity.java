/*
 * Full-screen image viewer that grows a picture out of the spot where its thumbnail sat and
 * shrinks it back there on exit. The thumbnail's screen position and size arrive as intent extras
 * and are handed to SmoothImageView before it becomes the content view. Back is routed through
 * zoomOut, so the activity finishes only when the reverse transform reports completion.
 */
package com.obdera.act;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.obdera.view.SmoothImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 图片浏览页 */
public class SpaceImageDetailActivity extends BaseAct {

    private String imageUrl;
    private int locationX;
    private int locationY;
    private int width;
    private int height;
    private int position;

    SmoothImageView imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which comes later in this method; a feature request
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏title
        imageUrl = getIntent().getStringExtra("images");
        position = getIntent().getIntExtra("position", 0);
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);

        imageView = new SmoothImageView(this);
        imageView.setOriginalInfo(width, height, locationX, locationY);
        imageView.transformIn();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));


        ImageLoader.getInstance().displayImage(imageUrl, imageView);
        setContentView(imageView);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so the image shrinks back before the activity closes.
        zoomOut();
    }

    public void zoomOut() {
        imageView.setOnTransformListener(new SmoothImageView.TransformListener() {

            @Override
            public void onTransformComplete(int mode) {
                // Only mode 2 finishes; any other completion mode leaves the viewer open.
                if (mode == 2) {
                    finish();
                }
            }
        });
        imageView.transformOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Turns off the system exit animation when finishing, so the shrink transform is the
            // last thing shown.
            overridePendingTransition(0, 0);
        }
    }

}
