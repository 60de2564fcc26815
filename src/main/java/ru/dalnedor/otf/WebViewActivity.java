/*
 * Builds its layout in code: a toolbar coloured from ColorManager above a WebView that takes the
 * rest of the height, then titles the toolbar and loads the link.
 */
package ru.dalnedor.otf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import ru.dalnedor.otf.core.ColorManager;

/**
 * A web page (extra "link") under a toolbar titled with extra "name".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        layout.addView(toolbar);
        WebView webView = new WebView(this);
        // With a plain WebViewClient, followed links open inside this WebView instead of in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Zero height with weight 1 lets the page fill whatever the toolbar leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Made the action bar before setTitle, so the title is shown on this toolbar.
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("name"));
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
