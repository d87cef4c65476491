/*
 * Dialog-style activity that shows release notes from a raw resource in a WebView. onCreate builds
 * the views and starts LoadDataTask, which reads the resource on a background thread, then on the
 * UI thread encodes umlauts and ß as HTML entities, replaces the #market_link# placeholder with
 * the url_pro_market string and loads the page. WVClient hides the progress bar when the page has
 * loaded and sends tapped links to other apps. checkWhatsNew compares the stored WHATS_NEW_VERSION
 * with the package versionCode and opens this activity for newer versions; once it is finishing,
 * onPause starts ProfilesList.
 */
package de.lorleren.android.quickprofiles;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

public class WhatsNew extends Activity {
	private WebView mWebView;
	private Button btnClose;
	private ProgressBar pgrWaiting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and requestWindowFeature is called before
		// setContentView, because Android requires both orders.
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		setContentView(R.layout.whatsnew);

		mWebView = (WebView)findViewById(R.id.webkit);
		mWebView.setWebViewClient(new WVClient());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		btnClose = (Button)findViewById(R.id.btnClose);
		pgrWaiting = (ProgressBar)findViewById(R.id.pgrWaiting);

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WhatsNew.this.finish();
			}
		});

		new LoadDataTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a real finish, such as the close button, restarts ProfilesList; a pause while the
		// activity stays alive does not.
		if (isFinishing()) {
			Intent intent = new Intent();
			intent.setClass(this, ProfilesList.class);
			startActivity(intent);
		}
	}

	public static String htmlEntityEncode(String s) {
		// Each listed character becomes its named entity, e.g. "Grüße" becomes "Gr&uuml;&szlig;e".
		return s.replace("ä", "&auml;")
		.replace("ö", "&ouml;")
		.replace("ü", "&uuml;")
		.replace("Ä", "&Auml;")
		.replace("Ö", "&Ouml;")
		.replace("Ü", "&Uuml;")
		.replace("ß", "&szlig;");
	}

	private String loadData() {
		String readData = "Error reading What's New data. Sorry!";
		try {
			InputStream is = getResources().openRawResource(R.raw.whatsnew);
			// The whole resource is read in one call sized by available(), and the bytes are
			// decoded with the platform default charset; on IOException the fallback message is
			// returned.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			readData = new String(buffer);
		} catch (IOException e) {
			// keep the error message
		}
		return readData;
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			return loadData();
		}

		@Override
		protected void onPostExecute(String result) {
			String content = htmlEntityEncode(result);

			String link = getText(R.string.url_pro_market).toString();
			content = content.replace("#market_link#", link);

			mWebView.loadData(content, "text/html", "utf-8");
		}
	}

	private class WVClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pgrWaiting.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// open the link in an external app
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);

			// Returning true tells the WebView not to load the URL itself, since the ACTION_VIEW
			// intent has already handed it to another app.
			return true;
		}
	}

	public static void showWhatsNew(Activity ctx) {
		Intent i = new Intent();
		i.setClass(ctx, WhatsNew.class);
		ctx.startActivity(i);
	}

	public static boolean checkWhatsNew(Activity ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The default of 0 makes the notes show on the first run of any version with a positive
		// versionCode.
		int oldVersion = prefs.getInt("WHATS_NEW_VERSION", 0);
		int newVersion = 0;

		boolean showing = false;
		try
		{
			// If the lookup fails, newVersion stays 0, which is never greater than the stored
			// value, so nothing is shown.
			newVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}
		catch (Exception e) {
			// keep version 0
		}

		if (oldVersion < newVersion)
		{
			// The calling activity finishes before this one starts; ProfilesList is started again
			// when WhatsNew finishes, and returning true tells the caller it is finishing.
			ctx.finish();
			WhatsNew.showWhatsNew(ctx);

			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			ed.putInt("WHATS_NEW_VERSION", newVersion);
			ed.commit();
			showing = true;
		}

		return showing;
	}

}
