/*
 * Builds a hidden full-screen WebView on top of the Cocos2d-x content once the engine activity is
 * created, and hands it out through getBackHandler(). updateUi() ties the view's visibility to
 * whether it holds a page. The chrome client sends the page's file chooser to this activity as its
 * FileChooserListener, and subclasses supply reset().
 */
package com.callenia.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callenia.photo.FileChooserChromeClient;
import com.callenia.photo.listener.FileChooserListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the native game runs under the engine, and a web layer over it shows the
 * pages that the game loads through getBackHandler().
 */
public abstract class BaseGameActivity extends Cocos2dxActivity implements FileChooserListener {

    private WebView webLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance that is already finishing gets no web layer, so its getBackHandler() returns
        // null.
        if (!isFinishing()) {
            prepare();
        }
    }

    public void prepare() {
        webLayer = new WebView(this);
        webLayer.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside the layer instead of handing it to
        // another app.
        webLayer.setWebViewClient(new WebViewClient());
        webLayer.setWebChromeClient(new FileChooserChromeClient(this));
        webLayer.setVisibility(View.GONE);
        addContentView(webLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getBackHandler() {
        return webLayer;
    }

    /**
     * Shows the web layer while it holds a page, and hides it otherwise.
     */
    public void updateUi() {
        webLayer.setVisibility(webLayer.getUrl() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the game when its UI state changed.
     */
    public void dispatchUiUpdate() {
    }

    public abstract void reset();
}
