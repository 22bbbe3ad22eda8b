package com.seldaria.android.gostart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldaria.android.gostart.R;
import com.mobclick.android.MobclickAgent;

/**
 * Lists the players entries under the title passed in KEY_TITLE.
 */
public class ListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setTitle(getIntent().getStringExtra(DisplayActivity.KEY_TITLE));
		ListView listView = (ListView) findViewById(R.id.normal_item_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.players)));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
