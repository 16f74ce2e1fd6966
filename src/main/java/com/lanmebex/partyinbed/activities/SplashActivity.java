/*
 * Full-screen splash that plays a staggered entrance animation and then moves on to MainActivity.
 * The saved locale and the app theme are applied, and the system bars are hidden, before
 * super.onCreate and the layout. The animation waits for the first window focus, and a flag makes
 * it run only once. The end listener of the last animation starts MainActivity and finishes this
 * screen, so the splash lasts as long as the animation.
 */
package com.lanmebex.partyinbed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.services.LanguageService;
import com.lanmebex.partyinbed.utils.AnimationBackgroundUtils;

public class SplashActivity extends Activity {

    /**
     * These indices multiply ITEM_DELAY to stagger the start times: title 1 at 200*1+200 = 400 ms,
     * title 2 at 600 ms, and both bottom views at 800 ms.
     */
    private static final int TITLE_1_ANIMATION_INDEX = 1;
    private static final int TITLE_2_ANIMATION_INDEX = 2;
    private static final int LOGO_ANIMATION_INDEX = 3;

    /**
     * Keeps the animation from restarting when focus comes back, for example after switching apps.
     */
    private boolean animationStarted = false;

    public static final int ITEM_DELAY = 200;
    public static final int STARTUP_DELAY = 200;
    public static final int ANIM_ITEM_DURATION = 700;
    private LanguageService languageService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        languageService = new LanguageService(this, getSharedPreferences(MainActivity.USER_PREFS, MODE_PRIVATE));
        languageService.setSavedLocale();

        setTheme(R.style.AppTheme);
        // Lay the content out behind the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AnimationBackgroundUtils.configureAnimation(findViewById(R.id.activity_layout));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // super is called only on the first focus gain; every later focus change is ignored
        // entirely.
        if (hasFocus && !animationStarted) {
            animationStarted = true;
            animate();
            super.onWindowFocusChanged(hasFocus);
        }
    }

    private void animate() {
        ImageView logo = findViewById(R.id.img_logo);

        // The logo starts right after STARTUP_DELAY and rises 250 px over 700 ms. The texts follow
        // with 500 ms animations.
        ViewCompat.animate(logo)
                .translationY(-250)
                .setStartDelay(STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION).setInterpolator(
                new DecelerateInterpolator(1.2f)).start();

        ViewCompat.animate(findViewById(R.id.splashTitle1))
                .translationY(-170)
                .alpha(1)
                .setStartDelay((ITEM_DELAY * TITLE_1_ANIMATION_INDEX) + STARTUP_DELAY)
                .setDuration(500).setInterpolator(
                new DecelerateInterpolator()).start();


        ViewCompat.animate(findViewById(R.id.splashTitle2))
                .translationY(-170)
                .alpha(1)
                .setStartDelay((ITEM_DELAY * TITLE_2_ANIMATION_INDEX) + STARTUP_DELAY)
                .setDuration(500).setInterpolator(
                new DecelerateInterpolator()).start();

        ViewCompat.animate(findViewById(R.id.poweredByTitle))
                .scaleY(1)
                .scaleX(1)
                .setStartDelay((ITEM_DELAY * LOGO_ANIMATION_INDEX) + STARTUP_DELAY)
                .setDuration(500).setInterpolator(
                new DecelerateInterpolator()).start();

        // Only this animation has a listener. It ends 800 + 500 = 1300 ms after animate() runs,
        // and that is when the main screen opens.
        ViewCompat.animate(findViewById(R.id.logoSplash))
                .scaleY(1)
                .scaleX(1)
                .setStartDelay((ITEM_DELAY * LOGO_ANIMATION_INDEX) + STARTUP_DELAY)
                .setDuration(500).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        }).setInterpolator(
                new DecelerateInterpolator()).start();
    }
}
