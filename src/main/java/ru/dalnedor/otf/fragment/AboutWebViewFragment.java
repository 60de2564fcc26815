/*
 * Builds a bare WebView and loads the params of the first navigation menu item whose controller
 * name equals the about-us constant, using them as the URL. If no item matches, the view stays
 * blank.
 */
package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.CustomDrawerItem;

/**
 * The web page (params) of the "about us" navigation item.
 */
public class AboutWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // A plain WebViewClient keeps the pages that a tapped link opens inside this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        for (CustomDrawerItem item : Repository.getmNavigationMenuItemsCurrentProject()) {
            if (App.NAME_VIEW_CONTROLLER_ABOUT_US.equals(item.getNameController())) {
                webView.loadUrl(item.getParams());
                break;
            }
        }
        return webView;
    }
}
