/*
 * Shows a titled page built from an HTML asset whose file name and title arrive in the launching
 * intent's extras. The asset is read line by line, and each [[[[name]]]] marker becomes a
 * full-width image of asset name.png. The result is wrapped in an HTML document and loaded into
 * the WebView. If opening or reading the asset throws, the initial fixed HTML string is loaded
 * instead.
 */
package com.seldaria.android.gostart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldaria.android.gostart.R;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DisplayActivity extends Activity {
	public static final String KEY_TITLE		= "key_title";
	public static final String KEY_HTML_NAME	= "key_html_name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display);

		initUI();
	}

	private void initUI() {
		// The extras must be present and carry both KEY_TITLE and KEY_HTML_NAME, as MainActivity
		// supplies them.
		Bundle bundle = getIntent().getExtras();

		String title = bundle.getString(KEY_TITLE);
		TextView titleView = (TextView) findViewById(R.id.screen_title);
		titleView.setText(title);

		WebView displayView = (WebView) findViewById(R.id.display_webview);
		String html = "<html><body>You scored <b>192</b> points.</body></html>";

		BufferedReader reader = null;
		try {
			String markerStart = "[[[[";
			String markerEnd = "]]]]";
			InputStream input = getAssets().open(bundle.getString(KEY_HTML_NAME));
			reader = new BufferedReader(new InputStreamReader(
					input));
			StringBuffer buffer = new StringBuffer();
			// readLine strips line endings, so a newline is appended back after every line to keep
			// the page text intact.
			String str = reader.readLine();
			while (str != null) {
				buffer.append(str);
				buffer.append("\n");
				str = reader.readLine();
			}

			html = buffer.toString();

			// replace each [[[[name]]]] marker with an image of the asset name.png
			int markerStartPos = html.indexOf(markerStart);
			while (markerStartPos >= 0) {
				int markerEndPos = html.indexOf(markerEnd);
				String imageName = html.substring(
						markerStartPos + markerStart.length(), markerEndPos);
				html = html.substring(0, markerStartPos)
						+ "<div><img src=\"file:///android_asset/" + imageName
						+ ".png\" width=\"100%\"></div>"
						+ html.substring(markerEndPos + markerEnd.length());
				// The search restarts from the beginning because the replacement shifts positions.
				// The loop ends once no start marker remains.
				markerStartPos = html.indexOf(markerStart);
			}

			// The lang attribute on the wrapper marks the content as Chinese.
			html = "<!DOCTYPE HTML><html lang=\"zh-CN\" ><head></head><body>"
					+ html + "</body></html>";
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		displayView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent sees this screen's visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
