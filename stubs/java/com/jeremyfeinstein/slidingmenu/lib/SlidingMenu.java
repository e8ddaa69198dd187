/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), an outside library the app
 * builds on but that is not available here as an androidx build. This small version keeps only
 * what the app's code uses. Written from the app's callers.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu (the "behind" view) under the content. showMenu() slides the content to the right
 * so that only behindOffset pixels of it stay on screen and makes the menu visible; showContent()
 * slides it back and hides the menu. While the menu shows, a tap on the visible strip of content
 * closes it. There is no drag gesture here.
 */
public class SlidingMenu extends FrameLayout {
    /** Touch mode: the menu may be dragged open from the screen edge only (kept, not acted on). */
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behindFrame;
    private final FrameLayout contentFrame;
    private boolean menuShowing;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        behindFrame = new FrameLayout(context);
        behindFrame.setVisibility(View.INVISIBLE);
        addView(behindFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // ----------------------------------------------------------------------- content and menu

    /**
     * Inflates layoutResId as the content, with the context's inflater (for an activity, the
     * window's, so fragment tags in the layout work).
     */
    public void setContent(int layoutResId) {
        setContent(LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, false));
    }

    /** Makes view the content, replacing the previous one. */
    public void setContent(View view) {
        contentFrame.removeAllViews();
        if (view.getLayoutParams() != null) {
            contentFrame.addView(view);
        } else {
            contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The current content view, or null. */
    public View getContent() {
        return contentFrame.getChildCount() > 0 ? contentFrame.getChildAt(0) : null;
    }

    /** Inflates layoutResId (with the context's inflater) as the menu. */
    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behindFrame, false));
    }

    /** Makes view the menu, replacing the previous one. */
    public void setMenu(View view) {
        behindFrame.removeAllViews();
        if (view.getLayoutParams() != null) {
            behindFrame.addView(view);
        } else {
            behindFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // ------------------------------------------------------------------------- show and hide

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The library slides the content over with an animation; here showMenu and showContent set the
     * end state at once, so isMenuShowing and the content's offset change within the call.
     */
    public void showMenu() {
        menuShowing = true;
        applyState();
    }

    public void showContent() {
        menuShowing = false;
        applyState();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    // ------------------------------------------------------------------------------ settings

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) behindFrame.getLayoutParams();
        lp.rightMargin = behindOffset;
        behindFrame.setLayoutParams(lp);
        applyState();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /** How much the menu fades while it slides (0..1); kept only, as there is no sliding. */
    public void setFadeDegree(float fadeDegree) {
        // No range check here; the library throws when the degree is outside 0 to 1.
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchMode) {
        // Any value is stored and never read; the library throws for a mode other than its own
        // touch-mode constants.
        this.touchModeAbove = touchMode;
    }

    // ------------------------------------------------------------------------------ internals

    private void applyState() {
        behindFrame.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
        contentFrame.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    /** While the menu shows, touches on the content strip are taken here and close the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getX() >= contentFrame.getTranslationX()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuShowing) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }

    /** Draws the shadow along the left edge of the slid content. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
            int right = (int) contentFrame.getTranslationX();
            shadowDrawable.setBounds(right - shadowWidth, 0, right, getHeight());
            shadowDrawable.draw(canvas);
        }
    }
}
