/*
 * Shows one web page inside a WebView, with JavaScript on, pinch zoom without on-screen buttons,
 * and a starting zoom chosen from the screen density.
 */
package com.calvevo.coin.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvevo.coin.common.BaseFragment;

import runny.earn.R;

public class HealthFragment extends BaseFragment {

    public static ActionBar action;
    private View view;
    private TextView content_txt;

    public HealthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_health, container, false);

        // The layout must hold a WebView with id web_view, or the settings calls that follow throw
        // a NullPointerException.
        WebView wb = view.findViewById (R.id.web_view);
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);

        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Low density maps to CLOSE and high density maps to FAR. Any other density, such as
        // xhigh, keeps the MEDIUM default.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultZoom(zoomDensity);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport together with overview mode lays the page out at its own width, then zooms
        // out so it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        wb.loadUrl("https://www.runapp.example/category/%E5%81%A5%E5%BA%B7%E8%B3%87%E8%A8%8A/");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wb.setWebViewClient(new WebViewClient());

        wb.setScrollY(0);

        return view;
    }

}
