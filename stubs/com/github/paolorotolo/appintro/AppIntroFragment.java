/*
 * Stand-in for AppIntro's com.github.paolorotolo.appintro.AppIntroFragment (the AppIntro served
 * here has no newInstance(SliderPage)): one slide showing its title, image and description on its
 * background colour. The page's values are copied into the arguments, so a SliderPage can be
 * refilled for the next slide.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";
    private static final String BG_COLOR = "bgColor";

    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, sliderPage.getTitle());
        args.putCharSequence(DESCRIPTION, sliderPage.getDescription());
        args.putInt(IMAGE, sliderPage.getImageDrawable());
        args.putInt(BG_COLOR, sliderPage.getBgColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(args.getInt(BG_COLOR));

        TextView title = new TextView(getContext());
        title.setText(args.getCharSequence(TITLE));
        // The title and description are always white here, because this stub carries no text
        // colours from the page, while the library's slide takes them from the SliderPage.
        title.setTextColor(Color.WHITE);
        title.setTextSize(28);
        layout.addView(title);

        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt(IMAGE));
        layout.addView(image);

        TextView description = new TextView(getContext());
        description.setText(args.getCharSequence(DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setTextSize(18);
        layout.addView(description);
        return layout;
    }
}
