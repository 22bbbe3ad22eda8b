package com.seldaria.android.gostart.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaria.android.gostart.Constants;
import com.seldaria.android.gostart.R;
import com.seldaria.android.gostart.StringUtils;
import com.seldaria.android.gostart.activity.MainActivity;
import com.seldaria.android.gostart.stubs.FeedbackServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private static FeedbackServer sServer;
	private static int sDevice = 0;
	private String mDeviceId;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new FeedbackServer(new URL(Constants.URL_PREFIX).getPort());
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** Each test talks as a device of its own, so it starts with an empty conversation. */
	@Before
	public void setDevice() {
		Context context = RuntimeEnvironment.getApplication();
		mDeviceId = "device-" + (++sDevice);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(mDeviceId);
	}

	/** Posts to the server as curl would; type 1 is a support reply. */
	private void post(String content, int type) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_PREFIX + "/postmessage").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(("appkey=" + FeedbackActivity.STR_APPKEY + "&uuid=" + mDeviceId + "&type=" + type
				+ "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, connection.getResponseCode());
	}

	/** Waits, up to ten seconds each, for the running feedback threads, and delivers what they post. */
	private static void settle() throws Exception {
		boolean running = true;
		while (running) {
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof FeedbackThread) {
					thread.join(10000);
					running = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private FeedbackActivity open(String appKey) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
		intent.putExtra(FeedbackActivity.KEY_APPKEY, appKey);
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	private static ListView list(FeedbackActivity activity) {
		return (ListView) activity.findViewById(R.id.normal_item_list);
	}

	private static long lastSeen(Context context) {
		return context.getSharedPreferences("feedback_last_time", Context.MODE_PRIVATE).getLong("key_last_time", 0);
	}

	@Test
	public void conversationLoadsWithOwnMessagesRightAndRepliesLeft() throws Exception {
		FeedbackActivity activity = open(FeedbackActivity.STR_APPKEY);
		View empty = activity.findViewById(R.id.normal_item_list_empty);
		assertEquals(0, list(activity).getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.info_item_list_empty), ((TextView) empty).getText().toString());

		post("棋盘能放大吗？", 0);
		post("还有打谱功能", 0);
		long before = System.currentTimeMillis() / 1000 * 1000;
		post("下个版本会加上", 1);
		activity = open(FeedbackActivity.STR_APPKEY);
		ListView list = list(activity);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.normal_item_list_empty).getVisibility());

		String[] contents = { "棋盘能放大吗？", "还有打谱功能", "下个版本会加上" };
		for (int i = 0; i < contents.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(contents[i], ((TextView) row.findViewById(R.id.feedback_item_text)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.feedback_item_time)).getText().length() > 0);
			View area = row.findViewById(R.id.feedback_item_area);
			int[] rules = ((RelativeLayout.LayoutParams) area.getLayoutParams()).getRules();
			boolean own = i < 2;
			assertEquals(own, rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE);
			assertEquals(!own, rules[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE);
			assertEquals(own ? R.drawable.feedbackbg : R.drawable.feedbackbg1,
					shadowOf(area.getBackground()).getCreatedFromResId());
		}
		long seen = lastSeen(activity);
		assertTrue(seen >= before && seen <= System.currentTimeMillis());
	}

	@Test
	public void replyOtherThanSuccessLeavesListAsItWas() throws Exception {
		post("第一条", 0);
		FeedbackActivity activity = open(null);
		assertNull(list(activity).getAdapter());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.normal_item_list_empty).getVisibility());
		assertEquals(0, lastSeen(activity));
	}

	@Test
	public void sendPostsTrimmedTextAndReloadsButBlankSendsNothing() throws Exception {
		FeedbackActivity activity = open(FeedbackActivity.STR_APPKEY);
		EditText input = (EditText) activity.findViewById(R.id.feedback_input_text);
		input.setText("   ");
		activity.findViewById(R.id.feedback_send_button).performClick();
		settle();
		assertEquals("   ", input.getText().toString());
		assertEquals(0, list(activity).getAdapter().getCount());

		input.setText("  希望增加死活题  ");
		activity.findViewById(R.id.feedback_send_button).performClick();
		settle();
		assertEquals("", input.getText().toString());
		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("希望增加死活题", ((FeedbackItem) list.getAdapter().getItem(0)).content);
	}

	@Test
	public void tappingLinkOpensItAndOtherTextDoesNothing() throws Exception {
		post("https://example.com/go?lesson=1", 1);
		post("谢谢", 1);
		FeedbackActivity activity = open(FeedbackActivity.STR_APPKEY);
		ListView list = list(activity);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/go?lesson=1"), intent.getData());

		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linkRule() {
		assertTrue(StringUtils.isLink("http://example.com"));
		assertTrue(StringUtils.isLink("HTTPS://example.com/a/b?c=d"));
		assertFalse(StringUtils.isLink("see http://example.com"));
		assertFalse(StringUtils.isLink("ftp://example.com"));
		assertFalse(StringUtils.isLink("http://"));
		assertFalse(StringUtils.isLink(null));
	}

	@Test
	public void newReplyIsAnnouncedAtMostEveryThirtyMinutes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		post("能复盘吗？", 0);

		// the first start only stores a baseline
		Robolectric.setupActivity(MainActivity.class);
		settle();
		assertTrue(lastSeen(context) > 0);
		assertNull(ShadowToast.getLatestToast());

		// a reply newer than what the feedback screen showed
		open(FeedbackActivity.STR_APPKEY);
		Thread.sleep(1100);
		post("可以，在菜单里", 1);

		// a start within 30 minutes sends no request
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof FeedbackThread));
		settle();
		assertNull(ShadowToast.getLatestToast());

		// more than 30 minutes after the last check
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("last_check_time", System.currentTimeMillis() - 31 * 60 * 1000).commit();
		Robolectric.setupActivity(MainActivity.class);
		settle();
		assertEquals(context.getString(R.string.info_new_reply), ShadowToast.getTextOfLatestToast());
	}
}
