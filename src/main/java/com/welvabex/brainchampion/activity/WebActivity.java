package com.welvabex.brainchampion.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.welvabex.brainchampion.R;

/**
 * Shows the page whose address comes in the EXTRA_URL extra, below the toolbar.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		super.initActionBar();

		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.loadUrl(getIntent().getStringExtra(BaseActivity.EXTRA_URL));
	}
}
