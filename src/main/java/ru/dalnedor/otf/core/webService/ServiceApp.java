package ru.dalnedor.otf.core.webService;

/**
 * Address of the backend; WebServiceApp.setBaseUrl assigns it.
 */
public class ServiceApp {
    public static String BASE_URL = "";
}
