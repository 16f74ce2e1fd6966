/*
 * Shows a three-slide introduction built on the AppIntro library. The saved app language is
 * applied before the slide texts are read from resources. A boolean intent extra decides where
 * Done leads: when opened from the main menu's rules button it closes and returns to the caller,
 * and otherwise it starts MainActivity, which is the first-launch path. The skip button is hidden,
 * so Done on the last slide and Back are the ways out.
 */
package com.lanmebex.partyinbed.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.services.LanguageService;

public class IntroActivity extends AppIntro {

    /**
     * Intent extra key. MainActivity sets it to true for the rules button; the first-launch intent
     * carries no extra, so it reads as false.
     */
    public static final String IS_INTRO_CALLED_FROM_MENU = "introFromMenu";
    private boolean isIntroCalledFromMenu;
    private SharedPreferences sp;
    private LanguageService languageService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isIntroCalledFromMenu = getIntent().getBooleanExtra(IS_INTRO_CALLED_FROM_MENU, false);
        sp = getSharedPreferences(MainActivity.USER_PREFS, MODE_PRIVATE);
        languageService = new LanguageService(IntroActivity.this, sp);
        // The locale must be applied before the getString calls below, or the slides would be
        // built in the previous language.
        languageService.setSavedLocale();


        setFlowAnimation();
        // The same SliderPage object is refilled for each of the three slides, with all four
        // fields set again before every addSlide call.
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getResources().getString(R.string.splash1_title));
        sliderPage.setDescription(getResources().getString(R.string.splash1_desc));
        sliderPage.setImageDrawable(R.drawable.s01);
        sliderPage.setBgColor(getResources().getColor(R.color.splash1));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage.setTitle(getResources().getString(R.string.splash2_title));
        sliderPage.setDescription(getResources().getString(R.string.splash2_desc));
        sliderPage.setImageDrawable(R.drawable.s02);
        sliderPage.setBgColor(getResources().getColor(R.color.splash2));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage.setTitle(getResources().getString(R.string.splash3_title));
        sliderPage.setDescription(getResources().getString(R.string.splash3_desc));
        sliderPage.setImageDrawable(R.drawable.s03);
        sliderPage.setBgColor(getResources().getColor(R.color.splash3));
        addSlide(AppIntroFragment.newInstance(sliderPage));

        // Hide Skip button.
        showSkipButton(false);
        showStatusBar(false);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The menu case simply returns to the caller. In the first-launch case MainActivity
        // finished itself before opening the intro, so the main screen has to be started again
        // here.
        if (isIntroCalledFromMenu) {
            onBackPressed();
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
