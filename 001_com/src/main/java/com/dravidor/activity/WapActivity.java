/*
 * Builds the whole screen in code instead of from a layout: a FrameLayout root holds a vertical
 * page with the bar above the WebView, and the share panel is later stacked on that same root over
 * the page. The intent extras are read both at creation and each time a page reports its title, so
 * the title rule holds for every page the WebView loads, not just the first.
 */
package com.dravidor.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.share.ShareType;
import com.telmetor.bnf.utils.SysUtil;

/**
 * Web page screen: a top bar with back, the title and, for pages opened with WEB_POST (feedback,
 * goods, banners), a share action; below it a WebView that loads WEB_URL. Without WEB_TITLE the
 * page's own title is shown. Back closes the share panel, then steps back through the page history,
 * then closes the screen.
 */
public class WapActivity extends BaseActivity {

	public static final String WEB_TITLE = "WEB_TITLE";
	public static final String WEB_URL = "WEB_URL";
	public static final String WEB_POST = "WEB_POST";

	private FrameLayout mRoot;
	private TextView mTitle;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One size drives the bar: the back button is a barHeight square, the share button is
		// barHeight tall, and its side padding is a third of it, so a 48 px bar gives 16 px
		// padding.
		int barHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(getResources().getColor(R.color.theme));
		// the status bar is translucent (BaseActivity), so the bar starts below it
		bar.setPadding(0, SysUtil.getStatusHeight(this), 0, 0);
		ImageView back = new ImageView(this);
		back.setImageResource(R.drawable.icon_new_back);
		back.setScaleType(ImageView.ScaleType.CENTER);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(barHeight, barHeight));
		mTitle = new TextView(this);
		mTitle.setSingleLine(true);
		mTitle.setTextColor(0xFFFFFFFF);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setText(getIntent().getStringExtra(WEB_TITLE));
		// Width 0 with weight 1 gives the title whatever width the back and share buttons leave,
		// and single-line keeps a long title from growing the bar.
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// A missing WEB_POST extra counts as false, so the share action appears only when the
		// opener asked for it.
		if (getIntent().getBooleanExtra(WEB_POST, false)) {
			TextView share = new TextView(this);
			share.setText("分享");
			share.setTextColor(0xFFFFFFFF);
			share.setGravity(Gravity.CENTER);
			share.setPadding(barHeight / 3, 0, barHeight / 3, 0);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSharePanel();
				}
			});
			bar.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
		}

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The extra is checked on every title, so an explicit WEB_TITLE is never replaced,
				// even by pages reached later in the history.
				if (getIntent().getStringExtra(WEB_TITLE) == null) {
					mTitle.setText(title);
				}
			}
		});

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the WebView fill the height the bar leaves.
		page.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mRoot = new FrameLayout(this);
		mRoot.addView(page);
		setContentView(mRoot);
		mWebView.loadUrl(getIntent().getStringExtra(WEB_URL));
	}

	/**
	 * The channel panel of BaseActivity; a channel shares the page (title and address) through the
	 * host's share.
	 */
	private void showSharePanel() {
		// The panel and its listeners are built only on the first share; later taps only show it
		// again.
		if (mShareLayout == null) {
			mRoot.addView(generatorShareLayout());
			// A tap on the panel outside the channels hides it.
			mShareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manageShareLayout(false);
				}
			});
			View.OnClickListener channel = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manageShareLayout(false);
					String title = mTitle.getText().toString();
					// Title and address are read at tap time, so after browsing the page shown now
					// is shared; the shown title is passed twice.
					ShareModule module = new ShareModule(title, title, mWebView.getUrl());
					// The channel is chosen by comparing the tapped view with the channel views;
					// any view that is neither wechat nor timeline shares to weibo.
					module.mShareChannel = v == mShareWechat ? ShareType.WECHAT : v == mShareTimeline ? ShareType.TIMELINE : ShareType.WEIBO;
					doShare(module);
				}
			};
			mShareWechat.setOnClickListener(channel);
			mShareTimeline.setOnClickListener(channel);
			mShareWeibo.setOnClickListener(channel);
		}
		manageShareLayout(true);
	}

	@Override
	public void onBackPressed() {
		// A share panel that was open takes the back key, and the page history is left untouched.
		if (dismissShareLayout()) {
			return;
		}
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
