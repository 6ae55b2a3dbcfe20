/*
 * LinearLayout that reads the maximum bitmap width and height from a hardware-accelerated canvas
 * into TextureLimits. The constructors turn drawing on so onDraw runs, and onDraw turns it off
 * again after one pass. A software canvas, or a release before Ice Cream Sandwich, leaves the
 * limits unchanged.
 */
package com.mivorio.dev678369.app817093;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            if (canvas.isHardwareAccelerated())
            {
                TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
                TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
            }
        }
        setWillNotDraw(true);
    }
}
