/*
 * Opens a screen from the activity_web_view layout, puts the intent's title extra in its title
 * view and loads the intent's url extra in its WebView.
 */
package com.mitario.duanjumodule.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.duanjup.cmwhtaqi.R;

/** Shows the page of the "url" extra under the "title" extra. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.web_view_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view_page)).loadUrl(getIntent().getStringExtra("url"));
    }
}
