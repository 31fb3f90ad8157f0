// Stand-in for the AppsFlyer analytics SDK: keeps the events it is given, sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    static final AppsFlyerLib instance = new AppsFlyerLib();
    public final List<String> events = new ArrayList<String>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
    }
}
