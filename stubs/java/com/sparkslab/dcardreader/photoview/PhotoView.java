// Stand-in for the zoomable PhotoView the code imports: an ImageView handing zoom to
// uk.co.senab.photoview.PhotoViewAttacher; while mAttacher.updateZoom is false a new image keeps the zoom.
package com.sparkslab.dcardreader.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoView extends ImageView {
    public Attacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mAttacher = new Attacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public static class Attacher extends PhotoViewAttacher {
        public boolean updateZoom = true;

        public Attacher(ImageView imageView) {
            super(imageView);
            // The super constructor's own update() ran before updateZoom was set; run it now.
            update();
        }

        @Override
        public void update() {
            if (updateZoom) {
                super.update();
            }
        }
    }
}
