/*
 * Shows a web page and its title, both read from the fragment's "url" and "title" arguments, with
 * a back button that pops the activity's fragment back stack. While the fragment is started, a
 * host activity that implements InterceptBackListener is told to stop intercepting back;
 * interception is switched on again when the fragment is destroyed.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.InterceptBackListener;

public class PrivacyWebViewFragment extends Fragment {
    private WebView webView;
    private String pageUrl;
    private String pageTitle;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, because getArguments returns null
        // otherwise and this would throw.
        Bundle args = getArguments();
        pageUrl = args.getString("url");
        pageTitle = args.getString("title");
    }

    @Override
    public void onStart() {
        super.onStart();
        setInterceptBack(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wdb_app_static_webview, container, false);
        TextView content = root.findViewById(R.id.text);
        webView = root.findViewById(R.id.static_webview);
        titleView = root.findViewById(R.id.static_title);

        // The page reloads each time the view is rebuilt, for example when the fragment returns
        // from the back stack.
        webView.loadUrl(pageUrl);
        titleView.setText(pageTitle);

        root.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure here is ignored, such as getActivity returning null after the
                    // fragment has detached.
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    //ignore
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setInterceptBack(true);
    }

    private void setInterceptBack(boolean intercept) {
        // Hosts that don't implement the listener make this a no-op.
        if (getActivity() instanceof InterceptBackListener) {
            ((InterceptBackListener) getActivity()).markInterceptBack(intercept);
        }
    }
}
