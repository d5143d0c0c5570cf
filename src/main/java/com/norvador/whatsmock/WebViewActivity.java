/*
 * Shows a single web page under a title bar: the URL and TITLE intent extras are read in onCreate,
 * the title is set, and the page is loaded only if a URL was given; the back button closes the
 * screen.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;

public class WebViewActivity extends BaseAdActivity implements View.OnClickListener{

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view1);
        findViewById(R.id.ibBack).setOnClickListener(this);
        Intent intent = getIntent();
        // The title defaults to empty and the URL to null, so missing extras give a blank title
        // and no page load.
        String title="";
        String webUrl=null;
        if(intent != null) {
            if(intent.hasExtra("URL")) {
                webUrl = intent.getStringExtra("URL");
            }
            if(intent.hasExtra("TITLE")) {
                title = intent.getStringExtra("TITLE");
            }
        }

        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.tvTitle);

        titleView.setText(title);


        if ( webUrl != null) {
            webView.loadUrl(webUrl);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }
    }
}
