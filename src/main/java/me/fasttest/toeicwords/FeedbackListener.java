/*
 * Click listener for the button a finished quiz level shows: it has the questionProcess activity
 * it was built with open the app's store page through an ACTION_VIEW intent.
 */
package me.fasttest.toeicwords;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page from the button that a finished level shows.
 */
class FeedbackListener implements View.OnClickListener {
	
	final questionProcess activity;

	FeedbackListener(questionProcess activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=me.fasttest.toeicwords")));
	}

}
