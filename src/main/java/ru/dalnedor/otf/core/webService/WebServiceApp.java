package ru.dalnedor.otf.core.webService;

/**
 * Chooses the backend: the dev or the master address, unless the system property
 * "otf.backend.url" names another one.
 */
public class WebServiceApp {
    private static String baseUrlDev;
    private static String baseUrlMaster;

    public static void setBaseUrlDev(String url) {
        baseUrlDev = url;
    }

    public static void setBaseUrlMaster(String url) {
        baseUrlMaster = url;
    }

    public static void setBaseUrl(boolean dev) {
        String url = System.getProperty("otf.backend.url");
        ServiceApp.BASE_URL = url != null ? url : dev ? baseUrlDev : baseUrlMaster;
    }
}
