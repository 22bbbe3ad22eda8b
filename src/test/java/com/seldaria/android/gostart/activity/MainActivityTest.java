package com.seldaria.android.gostart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaria.android.gostart.R;
import com.seldaria.android.gostart.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity startMain() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Clicks a main-menu row and returns the intent it started. */
	private Intent clickRow(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.normal_item_list);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void mainMenuListsRowsAndOffersFeedback() {
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.normal_item_list);
		String[] rows = main.getResources().getStringArray(R.array.main_list);
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getAdapter().getItem(i));
		}

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(main.getString(R.string.label_feedback), menu.findItem(MainActivity.MENU_FEEDBACK).getTitle());
	}

	@Test
	public void guideRowsShowTheirPagesWithMarkersAsImages() {
		MainActivity main = startMain();
		String[] rows = main.getResources().getStringArray(R.array.main_list);
		int[] positions = { 0, 1, 3 };
		String[] headings = { "<h2>围棋历史</h2>", "<h2>围棋规则</h2>", "<h2>入门技巧</h2>" };
		for (int i = 0; i < positions.length; i++) {
			Intent intent = clickRow(main, positions[i]);
			assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
			DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
			TextView title = (TextView) display.findViewById(R.id.screen_title);
			assertEquals(rows[positions[i]], title.getText().toString());
			WebView webView = (WebView) display.findViewById(R.id.display_webview);
			String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
			assertTrue(html.startsWith("<!DOCTYPE HTML><html lang=\"zh-CN\" ><head></head><body>"));
			assertTrue(html, html.contains(headings[i]));
			assertFalse(html.contains("[[[["));
			// rule.html carries the [[[[board]]]] marker
			assertEquals(positions[i] == 1,
					html.contains("<div><img src=\"file:///android_asset/board.png\" width=\"100%\"></div>"));
		}
	}

	@Test
	public void playersRowListsPlayers() {
		MainActivity main = startMain();
		Intent intent = clickRow(main, 2);
		ListActivity players = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		assertEquals(main.getResources().getStringArray(R.array.main_list)[2], players.getTitle());
		ListView list = (ListView) players.findViewById(R.id.normal_item_list);
		String[] names = main.getResources().getStringArray(R.array.players);
		assertEquals(names.length, list.getAdapter().getCount());
		assertEquals(names[0], list.getAdapter().getItem(0));
	}

	@Test
	public void feedbackMenuOpensFeedbackWithAppKey() {
		MainActivity main = startMain();
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_FEEDBACK));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(FeedbackActivity.STR_APPKEY, intent.getStringExtra(FeedbackActivity.KEY_APPKEY));
	}
}
