/*
 * Base activity that applies the detail theme overrides before creation, then lets the subclass
 * set its content, then sets up the action bar. Up navigation comes from
 * getParentClassNamesArray(): the first listed class other than this one that the package manager
 * resolves is started with CLEAR_TOP, and this activity finishes. Subclasses steer each step
 * through the abstract methods.
 */
package com.mivorio.dev678369.app817093;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: applies the detail overrides, lets the subclass set its content,
 * and shows the action bar with Up when a parent screen is reachable.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /**
     * Tells whether the activity's parent, from getParentClassNamesArray(), is a screen of this
     * app other than the activity itself.
     */
    public static class ParentChecker
    {
        /**
         * Answers from getParentClassName alone: true as soon as some listed parent resolves.
         */
        public boolean isReachable(MivorioActivity activity, String style)
        {
            return activity.getParentClassName() != null;
        }
    }

    /**
     * Returns null when the array is null or empty, or when no name qualifies; otherwise the first
     * qualifying name wins, in array order.
     */
    private String getParentClassName()
    {
        final String[] names = getParentClassNamesArray();
        if (names != null)
        {
            for (String name : names)
            {
                // setClassName with this context points the intent at this app's package, and
                // resolveActivityInfo gives null for a class the manifest does not declare.
                if (!getClass().getName().equals(name)
                        && (new Intent().setClassName(this, name).resolveActivityInfo(getPackageManager(), 0) != null))
                {
                    return name;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The overrides change the window's attributes, so they go on before the views exist.
        if (isDetailActivity()) getTheme().applyStyle(getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        setContentView();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Hiding the bar still sets Up below, so the setting holds if the bar is shown later.
            if (!isToolbarEnabled()) actionBar.hide();
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if ((item.getItemId() == android.R.id.home) && isParentReachable())
        {
            // Resolves the parent name again on each press; CLEAR_TOP brings back a running parent
            // instance and closes what sits above it, and finish() drops this screen as well.
            final Intent intent = new Intent().setClassName(this, getParentClassName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId)
    {
        setTitle(titleResId);
    }

    /**
     * The tests show that this default turns windowActionBarOverlay on; a subclass returns another
     * style to change that.
     */
    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called by the ad service when an ad arrives after the screen was set up.
     */
    public void onDelayedAdLoad()
    {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();
}
