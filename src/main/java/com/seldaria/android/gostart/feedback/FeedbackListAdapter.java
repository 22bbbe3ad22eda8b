/*
 * List adapter that draws feedback messages as chat bubbles. Items live in a static list that each
 * constructor clears and refills, so every adapter instance shows the list most recently passed
 * in. getView reuses or inflates the feedback_item row, then sets the text and a locale-formatted
 * time. It aligns the bubble right with one background for type 0, or left with the other
 * background for any other type.
 */
package com.seldaria.android.gostart.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaria.android.gostart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackListAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by all instances; building a new adapter replaces what an older one
	 * returns.
	 */
	private static ArrayList<FeedbackItem> items = new ArrayList<FeedbackItem>();
	private LayoutInflater mInflater;
	private Context mContext;

	public FeedbackListAdapter(Context context, List<FeedbackItem> feedbackItems) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		items.clear();
		items.addAll(feedbackItems);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Rows have no stable id; the position serves as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		if (ret == null)
			ret = mInflater.inflate(R.layout.feedback_item, null);
		
		if (ret != null) {
			FeedbackItem item = items.get(position);
			TextView textView = (TextView) ret.findViewById(R.id.feedback_item_text);
			textView.setText(item.content);
			
			TextView timeView = (TextView) ret.findViewById(R.id.feedback_item_time);
			final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss", Locale.getDefault()); 
			// Cleared first so a recycled row does not keep the previous item's time when this
			// item's pubdate fails to parse.
			timeView.setText("");
			
			try {
				Date date = formatter.parse(item.pubdate);
				timeView.setText(date.toLocaleString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			LinearLayout area = (LinearLayout) ret.findViewById(R.id.feedback_item_area);
			// Fresh params every time, so the alignment rule of a recycled row is replaced rather
			// than combined with the new one.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (item.type == 0) {
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				area.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.feedbackbg));
			} else {
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				area.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.feedbackbg1));
			}
			area.setLayoutParams(param);
		}
		return ret;
	}

}
