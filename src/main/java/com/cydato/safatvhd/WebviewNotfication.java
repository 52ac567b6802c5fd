package com.cydato.safatvhd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * Shows the page at "datam" in a WebView. showHide "show" shows the button to MainActivity,
 * "hide" removes it; back follows GetBack as on the channel screens.
 */
public class WebviewNotfication extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        Button mButton = findViewById(R.id.button);
        String showHide = getIntent().getStringExtra("showHide");
        if (showHide != null && showHide.equals("show")) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WebviewNotfication.this, MainActivity.class));
                    finish();
                }
            });
        } else if (showHide != null && showHide.equals("hide")) {
            mButton.setVisibility(View.GONE);
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(address(getIntent().getStringExtra("datam")));
    }

    /** The page address; "datam" holds it as it is. */
    String address(String datam) {
        return datam;
    }

    @Override
    public void onBackPressed() {
        String getBack = getIntent().getStringExtra("GetBack");
        if (getBack != null && getBack.equals("noti")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
