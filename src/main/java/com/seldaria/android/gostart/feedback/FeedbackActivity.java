/*
 * Feedback conversation screen, plus a static check for new replies. On each resume it starts a
 * FeedbackThread to fetch the message list. The Handler callback, on the UI thread, fills the
 * list, scrolls to the last entry and stores the newest pubdate in the feedback_last_time
 * preferences. The send button posts the trimmed text through another FeedbackThread; when that
 * thread reports back, the input is cleared and the list fetched again. needNotify, callable from
 * other screens, compares the newest fetched pubdate with that stored value to decide whether to
 * call a FeedbackListener.
 */
package com.seldaria.android.gostart.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaria.android.gostart.R;
import com.seldaria.android.gostart.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackActivity extends Activity {
	public static final String KEY_APPKEY = "key_appkey";
	/**
	 * App key MainActivity passes in, for both KEY_APPKEY and needNotify.
	 */
	public static final String STR_APPKEY = "gostart_android";

	/**
	 * KEY_LAST_TIME lives in the private file named by KEY_FEEDBACK_LAST_TIME and holds the newest
	 * seen pubdate in epoch milliseconds. LAST_CHECK_TIME lives in the default preferences and
	 * holds the time of the last needNotify call.
	 */
	private static final String KEY_LAST_TIME	= "key_last_time";
	private static final String KEY_FEEDBACK_LAST_TIME = "feedback_last_time";
	private static final String LAST_CHECK_TIME = "last_check_time";

	/**
	 * Replaced by each new request; earlier threads are left to finish on their own.
	 */
	private FeedbackThread mThread;
	private String mAppKey = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.feedback_activity);
		
		Intent intent = getIntent();
		// Null when the launching intent omits KEY_APPKEY, and then sent as is to the thread.
		mAppKey = intent.getStringExtra(KEY_APPKEY);
		
		initUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Fetching on every resume means returning to this screen picks up replies that came while
		// it was hidden.
		requestComments();
	}
	
	private void initUI() {
		final ListView listView = (ListView) findViewById(R.id.normal_item_list);

		TextView emptyView = (TextView) findViewById(R.id.normal_item_list_empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListAdapter adapter = listView.getAdapter();
				// The adapter is null until the first list arrives, and the instanceof test is
				// false for null, so early taps are ignored.
				if (adapter instanceof FeedbackListAdapter) {
					FeedbackListAdapter feedbackAdapter = (FeedbackListAdapter) adapter;
					FeedbackItem item = (FeedbackItem) feedbackAdapter.getItem(position);
					String link = item.content;
					// Only items whose content passes StringUtils.isLink open a viewer.
					if (StringUtils.isLink(link)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						startActivity(intent);
					}
				}
			}
		});
		
		Button sendButton = (Button) findViewById(R.id.feedback_send_button);
		sendButton.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				postMessage();
			}
		});
	}

	private void requestComments() {
		// The Handler is created on the UI thread, so handleMessage can touch views directly.
		mThread = new FeedbackThread( new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				List<FeedbackItem> items = data.getParcelableArrayList(FeedbackThread.KEY_FEEDBACK_ITEMS);
				// The thread sends a message without items when the fetch fails or the reply is
				// not a success; the current list is then left unchanged.
				if (items == null) {
					return;
				}
				ListView view = (ListView) FeedbackActivity.this.findViewById(R.id.normal_item_list);
				FeedbackListAdapter adapter = new FeedbackListAdapter(FeedbackActivity.this, items);
				view.setAdapter(adapter);
				view.setSelection( items.size() - 1 );

				SharedPreferences pref = getSharedPreferences(KEY_FEEDBACK_LAST_TIME, Context.MODE_PRIVATE );
				// kk reads hours as 1 to 24.
				final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss", Locale.getDefault()); 
				long lastTime = 0;
		    	for (FeedbackItem item : items) {
		    		long timeTemp = 0;
					try {
						Date date = formatter.parse(item.pubdate);
						timeTemp = date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
		    		// An unparsable pubdate counts as 0, so it never becomes the maximum; with no
		    		// parsable date, 0 is stored.
		    		if (lastTime < timeTemp) {
		    			lastTime = timeTemp;
		    		}
		    	}
		    	
		    	// Recording the newest date the user has now seen keeps needNotify from reporting
		    	// these replies again.
		    	pref.edit().putLong(KEY_LAST_TIME, lastTime).commit();
			}
		}, mAppKey, this);
		mThread.start();
	}
	
	private void postMessage() {
		final EditText editView = (EditText) findViewById( R.id.feedback_input_text );
		// Trimmed first, so input of only spaces is treated as empty and nothing is sent.
		String message = editView.getText().toString().trim();
		if (StringUtils.isEmpty(message)) {
			return;
		}
		
		mThread = new FeedbackThread( new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The post thread always ends with an empty message, so this clears the input and
				// reloads the list.
				editView.setText("");
				editView.clearFocus();
				requestComments();
			}
		}, message, mAppKey, this);
		mThread.start();
	}
	
	/**
	 * key is the app key passed to the fetch thread. listener is called on the calling thread's
	 * Handler.
	 */
	public static void needNotify(final Context context, String key, final FeedbackListener listener) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		long last = p.getLong(LAST_CHECK_TIME, 0);
		long now = System.currentTimeMillis();
		// The timestamp is written before the check, so every call, including ones that return
		// early, restarts the window. For example, calls at minutes 0, 20 and 45 all return early
		// after the first, because each is under 30 minutes after the one before.
		p.edit().putLong(LAST_CHECK_TIME, now).commit();
		Log.e("FeedbackActivity", "" + (now - last) );
		
		// 30 * 60 * 1000 = 1,800,000 ms. On the first call last is 0, so the difference is the
		// whole epoch time and the check proceeds.
		if ( (now - last) < 30 * 60 * 1000 ) {
			return;
		}
		
		FeedbackThread thread = new FeedbackThread( new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				List<FeedbackItem> items = data.getParcelableArrayList(FeedbackThread.KEY_FEEDBACK_ITEMS);
				SharedPreferences pref = context.getSharedPreferences(KEY_FEEDBACK_LAST_TIME, Context.MODE_PRIVATE );
				long lastTime = pref.getLong(KEY_LAST_TIME, 0);
				final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss", Locale.getDefault()); 
				long timeTemp = 0;
		    	long newTime = 0;
		    	if (items != null) {
			    	for (FeedbackItem item : items) {
			    		timeTemp = 0;
						try {
							Date date = formatter.parse(item.pubdate);
							timeTemp = date.getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
			    		if (newTime < timeTemp) {
			    			newTime = timeTemp;
			    		}
			    	}
		    	}
		    	
		    	// Nothing is reported until a baseline exists; after that, only a pubdate strictly
		    	// newer than the stored one triggers the listener.
		    	if (lastTime > 0 && newTime > lastTime) {
		    		listener.needUpdate();
		    	}
		    	
		    	// The first run only sets the baseline. If no date parses, newTime is 0, so the
		    	// next run is treated as a first run again.
		    	if (lastTime == 0) {
		    		//first time to init
		    		pref.edit().putLong(KEY_LAST_TIME, newTime).commit();
		    	}
			}
		}, key, context);
		thread.start();
	}

	/**
	 * Callback for needNotify, called when a reply newer than the stored time is found.
	 */
	public interface FeedbackListener {
		public void needUpdate();
	}
}
