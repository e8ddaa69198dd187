/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app),
 * an outside library the app builds on but that is not available here as an androidx build.
 * This small version keeps only what the app's code uses. Written from the app's callers.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView puts the layout in the
 * menu's content, and setBehindContentView puts a layout in its behind (menu) view, so both are
 * found by findViewById and can take fragments.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;
    private boolean slidingMenuAttached;

    /**
     * The menu's open state is not saved, so after recreation it starts closed, while the library
     * restores whether it was open.
     */
    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    /** Puts the SlidingMenu in the window, once. */
    private void attachSlidingMenu() {
        // The menu goes into the window on the first setContentView or setBehindContentView call;
        // the library instead attaches it in onPostCreate and throws there if either layout was
        // never set.
        if (!slidingMenuAttached) {
            slidingMenuAttached = true;
            super.setContentView(getSlidingMenu());
        }
    }

    /** The layout becomes the content above the menu, replacing any earlier content. */
    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
        attachSlidingMenu();
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
        attachSlidingMenu();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        getSlidingMenu().setContent(view);
        attachSlidingMenu();
    }

    /** The layout becomes the menu behind the content. */
    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
        attachSlidingMenu();
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    /**
     * Removes the fragment(s) currently placed in the content by a transaction (such as the
     * device list that replaces the map into content_frame), leaving fragments declared in
     * layouts and those in the menu alone. Used by the side menu's log-out before finish().
     */
    public void removeCurrentFragment() {
        View content = getSlidingMenu().getContent();
        if (content == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || fragment.isInLayout() || !isInside(fragment.getView(), content)) {
                continue;
            }
            if (transaction == null) {
                transaction = manager.beginTransaction();
            }
            transaction.remove(fragment);
        }
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
    }

    private static boolean isInside(View view, View ancestor) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Back closes an open menu first. */
    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        super.onBackPressed();
    }
}
