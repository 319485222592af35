package me.fasttest.toeicwords;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;

class ClearHistoryListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;

	ClearHistoryListener(MainActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.database = activity.openOrCreateDatabase("mydb.sqlite", Context.MODE_PRIVATE, null);
		// rawQuery runs the UPDATE only when the cursor is stepped, hence moveToFirst.
		Cursor c = activity.database.rawQuery("UPDATE questionTable SET youra=?",  new String[] {"0"});
		c.moveToFirst();
		c.close();
		activity.database.close();	
		SharedPreferences.Editor edit=activity.prefs.edit();
		// Covers every group the spinner offers and every row of options.
		for(int i=0; i<activity.groupSpinner.getCount(); i++){
			for (int j=0; j<activity.options.length; j++) {
				edit.putInt(i+"_"+j, 0);
			}
			
		}
		edit.commit();
		// The dialog rebuilt the rows before Yes, so they are rebuilt again with the zeroed scores.
		activity.listView.setAdapter(new ButtonAdapter(activity, activity));
		
	}

}
