/*
 * Runs the home screen, which has three tabs, a list of score-range rows, spinners for word group
 * and time, and outside links. onCreate wires the views and listeners, copies the bundled word
 * database into app storage if it is missing, then fills the list and hands row clicks to
 * QuestionLauncher. The list adapter is rebuilt when the group changes, on start and when the
 * clear-history dialog opens. The adapter and the listeners read the group, options, prefs and
 * spinners directly from this activity.
 */
package me.fasttest.toeicwords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	TextView progressText, subProgressText;
	Spinner groupSpinner, countSpinner; 
	ToggleButton timerToggle;
	Button alertButton, webButton, appsButton, voteButton;
	View tabView1, tabView2, tabView3;
	ListView listView;
	/**
	 * Twenty score ranges plus two special rows. The adapter's row count and the per-row
	 * preference keys both come from this array, and the adapter gives positions 20 and 21 their
	 * own colours.
	 */
	public String[] options={"20", "40", "60", "80", "100", "120", "140", "160", "180", "200", "220", "240", "260", "280", "300", "320", "340", "360", "380", "400", "HARD", "Random Test"};
	int selection=0, alertValue=0, group;
	SharedPreferences prefs;
	SQLiteDatabase database;
	
	/**
	 * Tries to open the database file read-only at its app path. A failed open is caught and
	 * counted as absent, and an opened handle is closed at once.
	 */
	private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try
        {
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath("mydb.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e) {}
        if (checkDB != null) {

			checkDB.close();
		}
        
		return checkDB!=null;
	}
	
	public void initViews() {
		subProgressText=(TextView) findViewById(R.id.subprogname);
		groupSpinner=(Spinner) findViewById(R.id.spinner1);
		countSpinner=(Spinner) findViewById(R.id.spinner2);
		progressText=(TextView) findViewById(R.id.progname);	
		timerToggle=(ToggleButton) findViewById(R.id.toggleButton1);
		tabView1=findViewById(R.id.tabview1);
		tabView2=findViewById(R.id.tabview2);
		tabView3=findViewById(R.id.tabview3);
		alertButton=(Button) findViewById(R.id.myalertbutton);
		webButton=(Button) findViewById(R.id.visitmyweb);
		appsButton=(Button) findViewById(R.id.seemyapps);
		voteButton=(Button) findViewById(R.id.votemyapp);
		
		tabView1.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		tabView2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		tabView3.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		alertButton.setOnClickListener(this);
		webButton.setOnClickListener(this);
		appsButton.setOnClickListener(this);
		timerToggle.setOnClickListener(this);
		voteButton.setOnClickListener(this);
		groupSpinner.setOnItemSelectedListener(this);
		
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		TabSpec tabSpec1 = tabHost.newTabSpec("tab_test1");
		tabSpec1.setIndicator("Home", getResources().getDrawable(R.drawable.home_icon_3));
		tabSpec1.setContent(R.id.tabview1);
		 

		TabSpec tabSpec2 = tabHost.newTabSpec("tab_test2");
		tabSpec2.setIndicator("Setting", getResources().getDrawable(R.drawable.setting_icon));
		tabSpec2.setContent(R.id.tabview2);
		

		TabSpec tabSpec3 = tabHost.newTabSpec("tab_test3");
		tabSpec3.setIndicator("About", getResources().getDrawable(R.drawable.sun_icon));
		tabSpec3.setContent(R.id.tabview3);
	
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.setCurrentTab(0);
		
		
		// prefs is null until this line runs, and the adapter reads it, so initViews must run
		// before any list adapter is set, as onCreate does.
		prefs = getSharedPreferences("TEST", MODE_PRIVATE);
		
	}

	/**
	 * When the database is missing, streams the asset of the same name into the app's database
	 * path in 1024-byte chunks. When the file already exists nothing is copied. Errors are printed
	 * rather than thrown, so startup continues.
	 */
	public void  copyDatabase() {
		boolean checker = databaseExists();
		try {
			if (!checker) { // copy from assets only when the database is not there yet
				  SQLiteDatabase databasex = openOrCreateDatabase("mydb.sqlite", MODE_PRIVATE, null);
	            		InputStream myInput=getApplicationContext().getAssets().open("mydb.sqlite");
			        OutputStream myOutput=new FileOutputStream(getDatabasePath("mydb.sqlite").getPath());
					
					byte[] buffer=new byte[1024];
					int length;
				
			        // read returns -1 at the end of the stream, and the loop also stops on a read
			        // of 0 bytes.
			        while 	((length=myInput.read(buffer))>0) {
				        myOutput.write(buffer, 0, length);	
				    }
			
					myOutput.flush();
				    myOutput.close();
				    myInput.close();
				    databasex.close();

			}
			
		}catch(Exception e) {
			System.out.println("error: " + e.getMessage());
		}	
	}
	
	/**
	 * Shows a Yes/No dialog that the back key cannot dismiss. Yes runs ClearHistoryListener and No
	 * only closes the dialog.
	 */
	private void showClearHistoryDialog() {
		AlertDialog.Builder clearHistoryAlert = new AlertDialog.Builder(this);
		clearHistoryAlert.setTitle("Clear Studying History?");
		clearHistoryAlert.setCancelable(false);
		clearHistoryAlert.setPositiveButton("Yes", new ClearHistoryListener(this));
		
		listView.setAdapter(new ButtonAdapter(this, this));
	
		clearHistoryAlert.setNegativeButton("No", new DismissDialogListener(this));
		
		clearHistoryAlert.show();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
			case R.id.toggleButton1: 
				System.out.println(timerToggle.isChecked());
				break;
				
			case R.id.myalertbutton: 
				showClearHistoryDialog();
				alertValue=10;
				break;
		
			case R.id.visitmyweb: 	
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vocabtrainer.example")));
				break;
				
			case R.id.seemyapps: 
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=sampledeveloper")));
				break;
		
			case R.id.votemyapp: 
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=me.fasttest.toeicwords")));
				break;
				
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initViews();
			
		copyDatabase();
	
		listView=(ListView) findViewById(R.id.mylistview);
		
		listView.setAdapter(new ButtonAdapter(this, this));
		
		// Row clicks go to QuestionLauncher, which reads group, the timer toggle and the time
		// spinner from this activity.
		listView.setOnItemClickListener(new QuestionLauncher(this));

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return true;
	}

	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {	
		// The adapter is replaced before group is updated. Its rows read group only when they are
		// drawn, in a later layout pass, so they show the new group's scores. The label shows the
		// group counted from 1.
		listView.setAdapter(new ButtonAdapter(this, this));
		group=groupSpinner.getSelectedItemPosition();
		progressText.setText(Integer.toString(group+1));
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// With nothing selected the label falls back to group 1, while group keeps its last value.
		selection=0;
		progressText.setText("1");	
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding the adapter on each start shows any scores that changed in preferences while
		// another screen was in front.
		listView.setAdapter(new ButtonAdapter(this, this));
	}
	
}
