package com.example.abubakar.diagniavolleyconfiguration;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleyConfiguration {

    /**
     * Timeout in milliseconds, 5000 meaning 5 seconds; it is static and mutable, so a change
     * affects all later requests.
     */
    public static int socketTimeOut = 5000;// socket timeout in milliseconds

    //Declaring our requestQueue from volley
    public RequestQueue requestQueue;

    //our class instance
    private static VolleyConfiguration instance;

    //constructor
    protected VolleyConfiguration(Context context) {
        //instantiating our request queue
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    //our method to set instance
    public static synchronized VolleyConfiguration setInstance(Context context) {
        // Only the first call creates the queue; later contexts are ignored.
        if (instance == null)
            instance = new VolleyConfiguration(context);
        return instance;
    }

    //our method to get instance
    public static synchronized VolleyConfiguration getInstance() {
        // setInstance must run before this, otherwise the call throws.
        if (instance == null) {
            throw new IllegalStateException(VolleyConfiguration.class.getSimpleName() +
                    " is not initialized, call getInstance(...) first");
        }
        return instance;
    }
}
