package org.lorvetra.andy.clicksync.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.lorvetra.andy.clicksync.FragmentListener;
import org.lorvetra.andy.clicksync.R;

/**
 * Signs in to the Play Store in a WebView and hands the Play Store cookie to the host.
 */
public class AuthFragment extends BaseFragment {
    private static final String PLAY_STORE_URL = "https://play.google.com/store";
    private static final String SIGN_IN_URL =
            "https://accounts.google.com/ServiceLogin?service=googleplay&continue=" + PLAY_STORE_URL;

    public static AuthFragment newInstance(FragmentListener listener) {
        AuthFragment fragment = new AuthFragment();
        fragment.mFragmentListener = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth, container, false);

        final View helpView = rootView.findViewById(R.id.layout_help_dialog);
        final WebView webView = rootView.findViewById(R.id.web_auth);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the sign-in has continued to the Play Store, its cookie is the session.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (isAdded() && url.startsWith(PLAY_STORE_URL) && cookie != null) {
                    mFragmentListener.onAuthSuccess(cookie, view.getSettings().getUserAgentString());
                }
            }
        });

        rootView.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(SIGN_IN_URL);
            }
        });

        return rootView;
    }
}
