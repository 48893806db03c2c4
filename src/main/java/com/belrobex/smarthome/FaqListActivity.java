/*
 * Builds the FAQ screen entirely in code. The faq_questions and faq_answers arrays are paired by
 * index into group and child maps for a SimpleExpandableListAdapter. That adapter is set on an
 * ExpandableListView, which becomes the content view. The action bar's home item closes the
 * screen.
 */
package com.belrobex.smarthome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FaqListActivity extends ActionBarActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each question is a group; its answer is the one child shown when the question is tapped.
		String[] questions = getResources().getStringArray(R.array.faq_questions);
		String[] answers = getResources().getStringArray(R.array.faq_answers);
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		// The loop is bounded by the number of questions, so answers must have at least as many
		// entries, or indexing answers throws.
		for (int i = 0; i < questions.length; i++) {
			groups.add(Collections.singletonMap("text", questions[i]));
			children.add(Collections.singletonList(Collections.singletonMap("text", answers[i])));
		}
		// Groups and children both use the single "text" key, mapped to text1 in each built-in
		// layout.
		String[] from = new String[] { "text" };
		int[] to = new int[] { android.R.id.text1 };
		ExpandableListView list = new ExpandableListView(this);
		list.setAdapter(new SimpleExpandableListAdapter(this,
				groups, android.R.layout.simple_expandable_list_item_1, from, to,
				children, android.R.layout.simple_list_item_1, from, to));
		setContentView(list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()){
		// The home (up) button simply finishes the activity instead of navigating to a parent.
		case android.R.id.home:
			finish();
			result= true;
			break;
		default:
			result= super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
