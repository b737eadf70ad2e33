// Stands in for the 1.x ExFilePicker library's picker screen (the registry serves only 2.1,
// whose API differs): lists one folder, lets the user open sub-folders and tick files, and
// returns the ticked files as an ExFilePickerParcelObject under its canonical class name.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ExFilePickerActivity extends Activity {

	private File mDir;
	private File[] mEntries;
	private TextView mPathView;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mPathView = new TextView(this);
		mListView = new ListView(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Button done = new Button(this);
		done.setText("선택 완료");
		root.addView(mPathView);
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(done);
		setContentView(root);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the parent folder; folders open instead of being ticked.
				if (position == 0) {
					mListView.setItemChecked(0, false);
					if (mDir.getParentFile() != null) {
						showDir(mDir.getParentFile());
					}
				} else if (mEntries[position - 1].isDirectory()) {
					showDir(mEntries[position - 1]);
				}
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnChecked();
			}
		});
		// No extras of the launching intent are read, so it always opens external storage and
		// allows many ticks, where the library's picker takes such options from the intent.
		showDir(Environment.getExternalStorageDirectory());
	}

	private void showDir(File dir) {
		mDir = dir;
		File[] files = dir.listFiles();
		mEntries = files != null ? files : new File[0];
		Arrays.sort(mEntries);
		mListView.clearChoices();
		mAdapter.clear();
		mAdapter.add("..");
		for (File f : mEntries) {
			mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		mPathView.setText(dir.getAbsolutePath());
	}

	private void returnChecked() {
		ArrayList<String> names = new ArrayList<String>();
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		for (int i = 1; i <= mEntries.length; i++) {
			if (checked.get(i) && mEntries[i - 1].isFile()) {
				names.add(mEntries[i - 1].getName());
			}
		}
		ExFilePickerParcelObject object = new ExFilePickerParcelObject(mDir.getAbsolutePath() + "/", names, names.size());
		Intent data = new Intent();
		data.putExtra(ExFilePickerParcelObject.class.getCanonicalName(), object);
		setResult(RESULT_OK, data);
		finish();
	}
}
