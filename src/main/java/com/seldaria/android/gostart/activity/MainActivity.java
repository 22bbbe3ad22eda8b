/*
 * Launcher screen that lists the main_list string array. Tapping a row opens DisplayActivity with
 * a bundled HTML asset, or ListActivity for the third row, and passes the row text on as the
 * screen title. onCreate also starts MobclickAgent reporting and runs FeedbackActivity.needNotify,
 * which shows a toast when new feedback replies are found. The options menu has a single feedback
 * entry that opens FeedbackActivity with the app key.
 */
package com.seldaria.android.gostart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.seldaria.android.gostart.R;
import com.seldaria.android.gostart.feedback.FeedbackActivity;
import com.mobclick.android.MobclickAgent;

public class MainActivity extends Activity {
	/**
	 * Item id of the feedback menu entry, matched again in onOptionsItemSelected.
	 */
	public static final int MENU_FEEDBACK	= Menu.FIRST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//统计应用启动数据
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		initUI();

		// needNotify returns at once if it ran in the last 30 minutes. Its callback runs on this
		// thread's Handler, so showing the toast from needUpdate is done on the UI thread.
		FeedbackActivity.needNotify(this, FeedbackActivity.STR_APPKEY, new FeedbackActivity.FeedbackListener() {

			public void needUpdate() {
				Toast.makeText(MainActivity.this, R.string.info_new_reply, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void initUI() {
		// Kept final so the click listener can read row titles from it.
		final String[] mainList = getResources().getStringArray(R.array.main_list);
		ListView normalListView = (ListView)findViewById(R.id.normal_item_list);
		normalListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mainList) );

		normalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ArrayAdapter reports each row's position as its id, so ids 0 to 3 are the first
				// four rows. Any further row falls to default and does nothing.
				switch ((int)id) {
				case 0:
					{
					// Row 0 shows history.html, row 1 rule.html, and row 3 tip.html, each through
					// DisplayActivity.
					Intent intent = new Intent(MainActivity.this, DisplayActivity.class);
					Bundle data = new Bundle();
					data.putString(DisplayActivity.KEY_HTML_NAME, "history.html");
					data.putString(DisplayActivity.KEY_TITLE, mainList[0]);
					intent.putExtras(data);
					startActivity(intent);
					break;
					}
				case 1:
					{
					Intent intent = new Intent(MainActivity.this, DisplayActivity.class);
					Bundle data = new Bundle();
					data.putString(DisplayActivity.KEY_HTML_NAME, "rule.html");
					data.putString(DisplayActivity.KEY_TITLE, mainList[1]);
					intent.putExtras(data);
					startActivity(intent);
					break;
					}
				case 2:
					{
					// ListActivity gets only a title, with no HTML asset name.
					Intent intent = new Intent(MainActivity.this, ListActivity.class);
					Bundle data = new Bundle();
					data.putString(DisplayActivity.KEY_TITLE, mainList[2]);
					intent.putExtras(data);
					startActivity(intent);
					break;
					}
				case 3:
					{
					Intent intent = new Intent(MainActivity.this, DisplayActivity.class);
					Bundle data = new Bundle();
					data.putString(DisplayActivity.KEY_HTML_NAME, "tip.html");
					data.putString(DisplayActivity.KEY_TITLE, mainList[3]);
					intent.putExtras(data);
					startActivity(intent);
					break;
					}
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Adds the one options entry, labelled by label_feedback with the system send icon.
		menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, R.string.label_feedback)
		.setIcon(android.R.drawable.ic_menu_send);

		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_FEEDBACK) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			// Sent as the appkey with every feedback request.
			intent.putExtra(FeedbackActivity.KEY_APPKEY, FeedbackActivity.STR_APPKEY);
			startActivity(intent);
		}
		// The super result is returned even after FeedbackActivity is started.
		return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		//统计应用启动数据
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//统计应用启动数据
		MobclickAgent.onPause(this);
	}
}
