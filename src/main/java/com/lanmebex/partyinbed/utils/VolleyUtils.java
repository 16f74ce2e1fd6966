package com.lanmebex.partyinbed.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

public class VolleyUtils {

    /**
     * Queues the request with the retry policy every other request of the app uses.
     */
    public static void sendRequest(StringRequest stringRequest, RequestQueue queue, Context context) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }
}
