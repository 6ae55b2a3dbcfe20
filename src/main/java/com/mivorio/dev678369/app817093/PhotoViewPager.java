/*
 * A plain ViewPager with one package-visible field, activeItem; the two-argument constructor is
 * the one layout inflation calls.
 */
package com.mivorio.dev678369.app817093;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager; activeItem is the view in use on the current page, cleared on a page change.
 */
public class PhotoViewPager extends ViewPager
{
    View activeItem;

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
