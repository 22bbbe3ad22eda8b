/*
 * Holds one feedback message parsed from the server JSON; the list adapter draws type 0
 * right-aligned and any other type left-aligned.
 */
package com.seldaria.android.gostart.feedback;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackItem implements Parcelable {
	public String id;
	public String appkey;
	public String uuid;
	public String content;
	public String pubdate;
	public int type;
	
	public FeedbackItem() {
		id = null;
		appkey = null;
		uuid = null;
		content = null;
		pubdate = null;
		type = 0;
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	}

}
