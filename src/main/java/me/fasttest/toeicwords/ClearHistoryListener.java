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
		Cursor c = activity.database.rawQuery("UPDATE questionTable SET youra=?",  new String[] {(""+0)});
		c.moveToFirst();
		c.close();
		activity.database.close();	
		SharedPreferences.Editor edit=activity.prefs.edit();
		// Covers groups 0 to 19 and rows 0 to 4 only.
		for(int i=0; i<20; i++){
			for (int j=0; j<5; j++) {
				edit.putInt(i+"_"+j, 0);
			}
			
		}
		edit.commit();
		
	}

}
