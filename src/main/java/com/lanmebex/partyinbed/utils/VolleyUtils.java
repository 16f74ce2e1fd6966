package com.lanmebex.partyinbed.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VolleyUtils {
    private static RequestQueue requestQueue;

    /**
     * The app's one request queue: its dispatcher threads start on first use and serve every
     * later request.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Queues the request with the retry policy every other request of the app uses.
     */
    public static void sendRequest(StringRequest stringRequest, RequestQueue queue, Context context) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }
}
