/*
 * A RecyclerView that gives up its adapter when it leaves its window, so the adapter and its views
 * are no longer held by this view.
 */
package com.mivorio.dev678369.app817093;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current child views; the view then shows nothing
        // until an adapter is set again.
        swapAdapter(null, true);
    }
}
