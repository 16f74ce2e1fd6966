package com.lanmebex.partyinbed.utils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class AnimationBackgroundUtils {
    private static final int FADE_DURATION = 2000;

    /**
     * Starts the animated gradient that a screen's root view carries as its background.
     */
    public static void configureAnimation(View layout) {
        AnimationDrawable animationDrawable = (AnimationDrawable) layout.getBackground();
        animationDrawable.setEnterFadeDuration(FADE_DURATION);
        animationDrawable.setExitFadeDuration(FADE_DURATION);
        animationDrawable.start();
    }
}
