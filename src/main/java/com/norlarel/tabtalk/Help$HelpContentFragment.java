package com.norlarel.tabtalk;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * This fragment shows the content of the help file.
 */
public class Help$HelpContentFragment extends Fragment
{

    private WebView webView;

    /**
     * Creates a new HelpContentFragment.
     */
    public Help$HelpContentFragment()
    {
        // The WebView is created together with the fragment's view.
        this.webView = null;
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout's root must be a WebView. It is kept for loadPage and the resume and pause
        // calls.
        this.webView = (WebView) inflater.inflate(R.layout.help_view, container, false);
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // TEXT_AUTOSIZING needs KitKat.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        return (this.webView);
    }

    /**
     * Load the given URL into this fragment.
     */
    public final void loadPage(String url)
    {
        // A URL given before the view exists is dropped, not queued.
        if (this.webView != null)
        {
            this.webView.loadUrl(url);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (this.webView != null)
        {
            this.webView.onResume();
        }
    }

    @Override
    public final void onPause()
    {
        /* Pause the WebView while the fragment is paused. */
        if (this.webView != null)
        {
            // Paused before the base call. v() resumes it after the base call.
            this.webView.onPause();
        }
        super.onPause();
    }

}
