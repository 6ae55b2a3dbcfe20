/*
 * Builds one viewer page from its arguments Bundle, which newInstance fills and which also carries
 * the caption state. onCreateView inflates the page, applies the stored caption state, and hands
 * the photo to Glide with the cached thumbnail as a placeholder. setCaptionsVisible may be called
 * before or after the view exists, and both paths end in the same visibility.
 */
package com.mivorio.dev678369.app817093;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the viewer: the photo, loaded through Glide no larger than TextureLimits, with its
 * title and caption.
 */
public final class PhotoViewerFragment extends Fragment
{
    private ImageCache imageCache;
    private View titleView;
    private View captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible,
                                                  ImageCache imageCache)
    {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("path", path);
        arguments.putString("title", title);
        arguments.putString("caption", caption);
        arguments.putBoolean("captionsVisible", captionsVisible);
        fragment.setArguments(arguments);
        // The cache goes in a field, not in the arguments, so a fragment rebuilt by the system has
        // null here and onCreateView falls back to the shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle arguments = getArguments();
        final String path = arguments.getString("path");
        final View view = inflater.inflate(R.layout.photo_page, container, false);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        ((TextView)titleView).setText(arguments.getString("title"));
        ((TextView)captionView).setText(arguments.getString("caption"));
        // Goes through setCaptionsVisible so that a view created later shows whatever state an
        // earlier call stored.
        setCaptionsVisible(arguments.getBoolean("captionsVisible"), false);

        final ImageView photo = view.findViewById(R.id.photo);
        if (imageCache == null) imageCache = ImageCache.getInstance(getActivity());
        // The index's thumbnail, when it was loaded, shows until the full photo is decoded; a
        // drawable of its own keeps the index's view as it is.
        final BitmapDrawable thumbnail = imageCache.getBitmapDrawable(path, null);
        Glide.with(this).load("file:///android_asset/" + path).override(TextureLimits.maxWidth, TextureLimits.maxHeight)
                .placeholder(thumbnail == null ? null : new BitmapDrawable(getResources(), thumbnail.getBitmap())).into(photo);
        // Registers the photo for a long-press context menu, which the activity handles.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the title and caption; the state is kept for a view not created yet.
     */
    public void setCaptionsVisible(boolean visible, boolean closeAll)
    {
        // The arguments are what survive recreation; this needs a fragment made by newInstance,
        // because getArguments() is null otherwise.
        getArguments().putBoolean("captionsVisible", visible);
        // Before onCreateView both views are null, so only the stored state changes; title and
        // caption are set together, so one check covers both.
        if (titleView != null)
        {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
