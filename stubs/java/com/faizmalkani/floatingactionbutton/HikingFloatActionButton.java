// Stand-in for the floating action button library's view: a filled circle in the fab colour
// with its drawable centred inside.
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class HikingFloatActionButton extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mFabDrawable;

    public HikingFloatActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    public HikingFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setFabColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setFabDrawable(Drawable drawable) {
        mFabDrawable = drawable;
        invalidate();
    }

    public Drawable getFabDrawable() {
        return mFabDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
        if (mFabDrawable != null) {
            int left = (width - mFabDrawable.getIntrinsicWidth()) / 2;
            int top = (height - mFabDrawable.getIntrinsicHeight()) / 2;
            mFabDrawable.setBounds(left, top, left + mFabDrawable.getIntrinsicWidth(),
                    top + mFabDrawable.getIntrinsicHeight());
            mFabDrawable.draw(canvas);
        }
    }
}
