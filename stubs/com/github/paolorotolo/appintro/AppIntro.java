/*
 * Stand-in for AppIntro's com.github.paolorotolo.appintro.AppIntro (the AppIntro served here lacks
 * the SliderPage API the app uses): a small working replacement with only the members the app
 * calls or overrides. It shows the added slides one at a time; its button goes to the next slide
 * and on the last one, where it reads DONE, calls onDonePressed. onSlideChanged runs on each
 * change, and the Skip button is hidden by showSkipButton(false).
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends FragmentActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int currentSlide = -1;
    private boolean flowAnimation;
    private FrameLayout container;
    private Button skipButton;
    private Button nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides sit in a plain FrameLayout and are swapped by fragment transactions, so, unlike
        // the library's ViewPager, they cannot be swiped and only the buttons move between them.
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setBackgroundColor(Color.DKGRAY);
        skipButton = new Button(this);
        skipButton.setText("SKIP");
        skipButton.setOnClickListener(v -> onSkipPressed(slides.get(currentSlide)));
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> onNextPressed());
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(skipButton, half);
        buttons.addView(nextButton, half);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (currentSlide < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void showSkipButton(boolean showButton) {
        skipButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * This only sets a flag, which showSlide reads to add a slide-left fragment animation on every
     * change after the first; the library instead gives its ViewPager a flow page transformer.
     */
    public void setFlowAnimation() {
        flowAnimation = true;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }

    private void onNextPressed() {
        if (currentSlide == slides.size() - 1) {
            onDonePressed(slides.get(currentSlide));
        } else {
            showSlide(currentSlide + 1);
        }
    }

    private void showSlide(int index) {
        Fragment oldFragment = currentSlide < 0 ? null : slides.get(currentSlide);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (flowAnimation && oldFragment != null) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(container.getId(), slides.get(index)).commitNow();
        currentSlide = index;
        nextButton.setText(index == slides.size() - 1 ? "DONE" : "NEXT");
        onSlideChanged(oldFragment, slides.get(index));
    }
}
