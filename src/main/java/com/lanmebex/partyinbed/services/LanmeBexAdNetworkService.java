/*
 * Fetches a list of ads for the default locale's language and this package, and shows one ad at a
 * time in a layout section of the registered activity. The raw response is cached in shared
 * preferences under one key. A working copy under a second key acts as a queue: each display takes
 * its head and writes the rest back. registerActiveActivity must run first, because every other
 * method uses the static activity and preferences it sets. It either starts a fetch, whose success
 * handler displays an ad, or displays straight from the cache. Clicks are logged with a second
 * request and then open the ad's link.
 */
package com.lanmebex.partyinbed.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.models.LanmeBexAdNetworkData;
import com.lanmebex.partyinbed.utils.VolleyUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Queue;

public class LanmeBexAdNetworkService {
    private static Activity activeActivity;
    private static SharedPreferences sp;
    private static final String ADS_ORIGINAL = "ads";
    private static final String ADS_QUEUE = "adsQueue";
    public static final int HEX_RADIX = 16;

    public static void fetchAdActivities() {
        RequestQueue queue = VolleyUtils.getRequestQueue(activeActivity.getApplicationContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                String.format(DbUtils.FETCH_AD_FOR_LOCALE, Locale.getDefault().getLanguage(), activeActivity.getPackageName()),
                LanmeBexAdNetworkService::onSuccessAdFetched,
                LanmeBexAdNetworkService::onError);
        // Volley's DefaultRetryPolicy arguments are the initial timeout, the retry count and the
        // backoff multiplier, so this request is retried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    private static void onSuccessAdFetched(String response) {
        // Only the raw copy is replaced. An unfinished working queue keeps being used, so fresh
        // ads take effect only once it empties or its head ad's language no longer matches.
        sp.edit().putString(ADS_ORIGINAL, response).commit();
        displayAd();
    }

    private static void displayAd() {
        try {
            Queue<LanmeBexAdNetworkData> adsQueue = GsonUtils.getAdsQueueFromJson(sp.getString(ADS_QUEUE, ""));
            // A null or empty result means there is no working queue or it is used up, so the
            // queue is rebuilt from the cached raw list.
            if (adsQueue == null || adsQueue.isEmpty()) {
                adsQueue = reloadAdsQueue();
            }
            if (adsQueue == null || adsQueue.isEmpty()) {
                return;
            }
            // With a queue of [A, B, C], this shows A and commits [B, C]. The next call shows B,
            // then C. After that the queue is empty and reloads from the raw list.
            LanmeBexAdNetworkData currentAdToDisplay = adsQueue.poll();
            // If the locale changed since the queue was built, for example from en to de, the
            // queue is rebuilt from the raw list and its first ad is used instead.
            if (!currentAdToDisplay.getLanguageCode().equals(Locale.getDefault().getLanguage())) {
                adsQueue = reloadAdsQueue();
                currentAdToDisplay = adsQueue.poll();
            }
            sp.edit().putString(ADS_QUEUE, GsonUtils.getJsonFromAdsQueue(adsQueue)).commit();
            // poll returns null when the rebuilt queue is empty, and then nothing is shown.
            if (currentAdToDisplay != null) {

                // The activity's layout must contain this section and every child id looked up
                // below. The section stays hidden until the end of this block.
                View viewGroup = activeActivity.findViewById(R.id.lanmeBexAdNetworkLayoutSection);

                TextView firstLine = viewGroup.findViewById(R.id.adFirstLine);
                TextView secondLine = viewGroup.findViewById(R.id.adSecondLine);
                ImageView image = viewGroup.findViewById(R.id.adImage);
                ImageView arrow = viewGroup.findViewById(R.id.adArrow);
                TextView adTitle = viewGroup.findViewById(R.id.adTitle);
                ImageView closeButton = viewGroup.findViewById(R.id.adCloseButton);
                firstLine.setText(currentAdToDisplay.getFirstLine());
                secondLine.setText(currentAdToDisplay.getSecondLine());
                if (currentAdToDisplay.getPathToImage() != null) {
                    // Picasso loads the image asynchronously. The image view becomes visible only
                    // when the load succeeds and is hidden when it fails.
                    Picasso.get().load(currentAdToDisplay.getPathToImage()).into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            image.setVisibility(View.GONE);
                        }
                    });
                } else {
                    image.setVisibility(View.GONE);
                }

                if (currentAdToDisplay.getBackgroundColorRgbCode() != null) {
                    try {
                        viewGroup.setBackgroundColor(Color.parseColor(currentAdToDisplay.getBackgroundColorRgbCode()));
                    } catch (Exception e) {
                        // an unparsable color keeps the default background
                    }
                }

                if (currentAdToDisplay.getTextColorRgbCode() != null) {
                    // Unlike the background color, this parse is not wrapped. An unparsable text
                    // color throws to the outer catch, which leaves the section hidden even though
                    // the queue was already advanced.
                    int textColor = Color.parseColor(currentAdToDisplay.getTextColorRgbCode());
                    firstLine.setTextColor(textColor);
                    secondLine.setTextColor(textColor);
                    adTitle.setTextColor(textColor);
                    // The close and arrow icons are wrapped and tinted with the text color, so
                    // they match the ad's text.
                    Drawable closeDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(activeActivity, R.drawable.ic_close));
                    DrawableCompat.setTint(closeDrawable, textColor);
                    closeButton.setImageDrawable(closeDrawable);
                    Drawable arrowDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(activeActivity, R.drawable.ic_arrow_right));
                    DrawableCompat.setTint(arrowDrawable, textColor);
                    arrow.setImageDrawable(arrowDrawable);
                }

                // The lambda needs an effectively final variable, and currentAdToDisplay is
                // reassigned above, so it is copied here.
                LanmeBexAdNetworkData finalCurrentAdToDisplay = currentAdToDisplay;
                viewGroup.setOnClickListener(view -> {
                    logAdClick(finalCurrentAdToDisplay.getId());
                    String adRef = finalCurrentAdToDisplay.getAdRef();
                    if (adRef != null && !adRef.isEmpty()) {
                        // For a link containing "youtube" and "v=", the text after the first "v="
                        // is taken as the video id, so a ref ending in "v=abc123" gives "abc123".
                        // The app scheme is tried first, and the web watch page is used if no app
                        // handles it.
                        if (adRef.contains("youtube") && adRef.contains("v=")) {
                            String youtubeId = adRef.split("v=")[1];
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
                            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
                            try {
                                activeActivity.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                activeActivity.startActivity(webIntent);
                            }
                        } else {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adRef));
                            // The browsable category plus a cleared component and selector make
                            // the intent resolve only by action, data and category, never to a
                            // named component.
                            myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            myIntent.setComponent(null);
                            myIntent.setSelector(null);
                            try {
                                activeActivity.startActivity(myIntent);
                            } catch (ActivityNotFoundException ex) {
                                // no app opens this link
                            }
                        }
                    }
                });

                // Closing hides the section only for this view. The next registration hides it
                // again, and the next display shows it.
                closeButton.setOnClickListener(view -> {
                    viewGroup.setVisibility(View.GONE);
                });
                viewGroup.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            // ad display failures are ignored
        }
    }

    /**
     * Copies the raw JSON over the working queue and parses it, so the queue restarts from the
     * first ad in the cached list.
     */
    private static Queue<LanmeBexAdNetworkData> reloadAdsQueue() {
        sp.edit().putString(ADS_QUEUE, sp.getString(ADS_ORIGINAL, "")).commit();
        return GsonUtils.getAdsQueueFromJson(sp.getString(ADS_QUEUE, ""));
    }

    /**
     * The request URL is formatted from the language, package name, the registered activity's
     * simple class name and the ad id. Both callbacks are empty, so the response and any failure
     * are ignored.
     */
    private static void logAdClick(int adId) {
        RequestQueue queue = VolleyUtils.getRequestQueue(activeActivity.getApplicationContext());
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                String.format(DbUtils.LOG_AD_CLICKED, Locale.getDefault().getLanguage(), activeActivity.getPackageName(), activeActivity.getClass().getSimpleName(), adId),
                LanmeBexAdNetworkService::onSuccessClickLogged,
                LanmeBexAdNetworkService::onError);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    /**
     * Ads are fetched when none are cached, or when this activity's fully qualified class name
     * equals adFetchingActivityName. Passing the main activity's name therefore refreshes the
     * cache each time that activity registers, while other activities show cached ads at once.
     */
    public static void registerActiveActivity(Activity activity, String adFetchingActivityName) {
        sp = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        activity.findViewById(R.id.lanmeBexAdNetworkLayoutSection).setVisibility(View.GONE);
        LanmeBexAdNetworkService.activeActivity = activity;
        // On the fetch path the ad appears only after a successful response. If the fetch fails,
        // nothing is shown for this registration.
        if (sp.getString(ADS_ORIGINAL, null) == null || sp.getString(ADS_ORIGINAL, null).isEmpty()
                || LanmeBexAdNetworkService.activeActivity.getClass().getName().equals(adFetchingActivityName)) {
            fetchAdActivities();
        } else {
            displayAd();
        }
    }

    private static void onError(VolleyError volleyError) {
    }

    private static void onSuccessClickLogged(String string) {
    }
}
