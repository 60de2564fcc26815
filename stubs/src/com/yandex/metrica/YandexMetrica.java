package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Yandex Metrica: activation is accepted and nothing is reported anywhere.
 */
public class YandexMetrica {

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
