/*
 * Worker thread that talks to the feedback endpoint in one of two modes chosen at construction.
 * With no message, it POSTs the app key and device id to the base URL. It then parses a JSON reply
 * whose message field is success into FeedbackItem objects and sends them to the handler in a
 * Bundle under KEY_FEEDBACK_ITEMS. With a non-empty message, it POSTs the app key, content and
 * device id to the postmessage path. After a post, or a fetch that ends without success or with a
 * caught network or JSON error, it sends an empty message, so handlers must accept messages with
 * no items.
 */
package com.seldaria.android.gostart.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.seldaria.android.gostart.AbstractThread;
import com.seldaria.android.gostart.Constants;
import com.seldaria.android.gostart.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackThread extends AbstractThread {

	public static final String KEY_DATA	= "key_data";
	public static final String KEY_FEEDBACK_ITEMS = "key_feedback_items";
	
	/**
	 * Modes: TYPE_GET_LIST fetches the message list, TYPE_POST_MESSAGE sends mMessage.
	 */
	private static final int TYPE_GET_LIST			= 0;
	private static final int TYPE_POST_MESSAGE		= 1;

	public static final String STR_APPKEY			= "appkey";
	public static final String STR_UUID				= "uuid";
	public static final String STR_CONTENT			= "content";
	public static final String STR_MESSAGE			= "message";
	public static final String STR_SUCCESS			= "success";
	public static final String STR_DATA				= "data";
	public static final String STR_ID				= "id";
	public static final String STR_PUBDATE			= "pubdate";
	public static final String STR_TYPE				= "type";
	
	private final Handler mHandler;
	private int mCurrentType = TYPE_GET_LIST;
	private String mMessage = "";
	private String mAppKey = "";
	private Context mContext = null;
	
	public FeedbackThread(Handler handler, String appKey, Context context) {
		mContext = context;
		mHandler = handler;
		mAppKey = appKey;
	}
	
	/**
	 * A null or empty message leaves the thread in list mode; for example, passing "" fetches the
	 * list instead of posting.
	 */
	public FeedbackThread(Handler handler, String message, String appKey, Context context) {
		this(handler, appKey, context);
		if (!StringUtils.isEmpty(message)) {
			mCurrentType = TYPE_POST_MESSAGE;
		}
		mMessage = message;
	}
	
	public void run() {
		
		TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent as the uuid, which ties the conversation to this device; reading
		// it needs the phone-state permission.
		String uuid = tManager.getDeviceId();
		// Tracks whether the closing empty message is still owed to the handler.
		boolean sendMessage = true;
		
		if (mCurrentType == TYPE_GET_LIST) {
			super.setUrl(Constants.URL_PREFIX);
			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			paramList.add(new BasicNameValuePair(STR_APPKEY, mAppKey));
			paramList.add(new BasicNameValuePair(STR_UUID, uuid));

			try {
				String jsonString = super.executePost(paramList);
				Log.e("feedback thread", jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				String message = jsonObject.optString(STR_MESSAGE);
				// Compared without case, so SUCCESS and Success are accepted too.
				if (STR_SUCCESS.equalsIgnoreCase(message)) {
					JSONArray array = jsonObject.getJSONArray(STR_DATA);
					ArrayList<FeedbackItem> items = new ArrayList<FeedbackItem>();
					for (int i = 0; i < array.length(); ++ i) {
						JSONObject itemObject = array.getJSONObject(i);
						FeedbackItem item = new FeedbackItem();
						item.id = itemObject.optString(STR_ID);
						item.appkey = itemObject.optString(STR_APPKEY);
						item.uuid = itemObject.optString(STR_UUID);
						item.content = itemObject.optString(STR_CONTENT);
						item.pubdate = itemObject.optString(STR_PUBDATE);
						// type arrives as a string and is parsed to the int the adapter uses to
						// choose the bubble side.
						item.type = Integer.parseInt(itemObject.optString(STR_TYPE));
						items.add(item);
					}
					
					Bundle data = new Bundle();
					data.putParcelableArrayList(KEY_FEEDBACK_ITEMS, items);
					Message msg = new Message();
					msg.setData(data);
					mHandler.sendMessage(msg);
					// The items message has already been delivered, so the empty message is
					// skipped.
					sendMessage = false;
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (TYPE_POST_MESSAGE == mCurrentType) {
			// The path is appended directly to the base URL, which gives URL_PREFIX +
			// "/postmessage".
			super.setUrl(Constants.URL_PREFIX + "/postmessage");
			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			paramList.add(new BasicNameValuePair(STR_APPKEY, mAppKey));
			paramList.add(new BasicNameValuePair(STR_CONTENT, mMessage));
			paramList.add(new BasicNameValuePair(STR_UUID, uuid));

			try {
				String jsonString = super.executePost(paramList);
				Log.e("feedback thread", jsonString);
				// The reply is only logged, not parsed, so any completed POST ends in the empty
				// message.
				sendMessage = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (sendMessage) {
			// An empty message with what = 0 carries no data, which the UI handlers treat as
			// "nothing to show" or "post finished".
			mHandler.sendEmptyMessage(0);
		}
	}

}
