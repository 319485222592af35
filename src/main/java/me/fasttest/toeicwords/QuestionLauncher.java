/*
 * Starts the question screen for the tapped list row through an implicit intent action. It passes
 * the row position, the current group, whether the timer toggle is on, and the selected time
 * spinner index as extras.
 */
package me.fasttest.toeicwords;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class QuestionLauncher implements AdapterView.OnItemClickListener {
	
	final MainActivity activity;

	QuestionLauncher(MainActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onItemClick(AdapterView parent, final View view, int position, long id) {
		Intent myIntent = new Intent("me.fasttest.toeicwords.QUESTIONPROCESS");

		// Row position 20 means HARD and 21 Random Test; timeCount is a spinner index, not
		// seconds.
		myIntent.putExtra("QL", position); 
		myIntent.putExtra("group", activity.group);
		myIntent.putExtra("timerOn", activity.timerToggle.isChecked());
		myIntent.putExtra("timeCount", activity.countSpinner.getSelectedItemPosition());
	
		
		activity.startActivity(myIntent);
	}

}
