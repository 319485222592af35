/*
 * Robolectric tests that drive MainActivity from start-up: the tabs, the one-time copy of the word
 * database, the Home list of levels with their saved scores, the group spinner, the intent a row
 * tap sends, the clear-history dialog and the About buttons. Each test starts activities through
 * start(), which runs the full setup and then drains the main looper, so queued work has run
 * before anything is checked. The copied database file and the scores in the TEST preferences
 * outlive one started activity. Several tests seed data through one activity and then start
 * another to see it read.
 */
package me.fasttest.toeicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

/**
 * The Home, Setting and About tabs as MainActivity starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric's paused main looper keeps posted tasks until it is drained. This runs
	 * everything due now, and the tests call it after selections and clicks so their effects land
	 * before the asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity start() {
		// setup() takes the activity through create, start, resume and visible, so the tabs, list
		// and spinners exist on return.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Builds a fresh row view from the adapter with nothing to recycle, so it shows the text and
	 * colour the adapter gives now. The cast fails if a row is not a Button.
	 */
	static Button row(MainActivity activity, int position) {
		return (Button) activity.listView.getAdapter().getView(position, null, activity.listView);
	}

	/**
	 * Works only for plain colour backgrounds. Any other drawable throws ClassCastException, which
	 * fails the test.
	 */
	static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/**
	 * Opens the database file the app copied, under the same name. The caller must close it.
	 */
	static SQLiteDatabase openDatabase(MainActivity activity) {
		return activity.openOrCreateDatabase("mydb.sqlite", Context.MODE_PRIVATE, null);
	}

	@Test
	public void startShowsThreeTabsAndCopiesTheWordDatabaseOnce() {
		MainActivity activity = start();
		TabHost tabHost = activity.findViewById(android.R.id.tabhost);
		String[] labels = {"Home", "Setting", "About"};
		int[] views = {R.id.tabview1, R.id.tabview2, R.id.tabview3};
		for (int i = 0; i < 3; i++) {
			// Tabs are found by the tags tab_test1 to tab_test3, and each must carry its label, an
			// icon and its own content view.
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabHost).getSpecByTag("tab_test" + (i + 1)));
			assertEquals(labels[i], tab.getIndicatorLabel());
			assertNotNull(tab.getIndicatorIcon());
			assertEquals(views[i], tab.getContentViewId());
		}

		File copied = activity.getDatabasePath("mydb.sqlite");
		assertTrue(copied.exists());
		SQLiteDatabase database = openDatabase(activity);
		// The copied file holds 2002 question rows. Setting youra on ID 5 marks the file, so a
		// second start can show whether it was copied again.
		assertEquals(2002, DatabaseUtils.queryNumEntries(database, "questionTable"));
		ContentValues attempts = new ContentValues();
		attempts.put("youra", 7);
		database.update("questionTable", attempts, "ID=?", new String[] {"5"});
		database.close();

		// A second start finds the database and keeps what was written to it.
		database = openDatabase(start());
		// Had the file been copied over again, ID 5 would have lost the 7.
		assertEquals(7, DatabaseUtils.longForQuery(database, "SELECT youra FROM questionTable WHERE ID=5", null));
		database.close();
	}

	@Test
	public void homeListsTheLevelsWithTheirScores() {
		// Scores go in through the first activity and are read by the second, because the list
		// takes its labels and colours when the activity starts. Keys are group_level: 0_2 is
		// group 1's third level and 0_20 its HARD row.
		MainActivity first = start();
		first.getSharedPreferences("TEST", Context.MODE_PRIVATE).edit().putInt("0_2", 85).putInt("0_20", 40).commit();
		MainActivity activity = start();

		// There are 22 rows: 20 levels labelled with their word counts, 20 to 400 in steps of 20,
		// then HARD at position 20 and Random Test at 21.
		assertEquals(22, activity.listView.getAdapter().getCount());
		assertEquals("20", row(activity, 0).getText().toString());
		assertEquals("400", row(activity, 19).getText().toString());
		assertEquals("Random Test", row(activity, 21).getText().toString());
		int plain = activity.getResources().getColor(R.color.lightgrayColor);
		assertEquals(plain, background(row(activity, 0)));

		Button scored = row(activity, 2);
		// A score is added in brackets to the level's label (60 for the third level), and the row
		// turns green.
		assertEquals("60 (85%)", scored.getText().toString());
		assertEquals(Color.GREEN, background(scored));
		// HARD keeps its own colour even with a score, and so does Random Test.
		assertEquals("HARD (40%)", row(activity, 20).getText().toString());
		assertEquals(activity.getResources().getColor(R.color.incorrectOption), background(row(activity, 20)));
		assertEquals(activity.getResources().getColor(R.color.grayColor), background(row(activity, 21)));
	}

	@Test
	public void choosingAGroupShowsItsNumberAndScores() {
		MainActivity activity = start();
		// This score is written after the list was built. It shows only because the selection
		// below rebuilds the list from the preferences.
		activity.prefs.edit().putInt("2_0", 70).commit();
		// progressText shows the group number, which is the selected index plus one, out of five
		// groups.
		assertEquals("1", activity.progressText.getText().toString());
		assertEquals(5, activity.groupSpinner.getCount());

		activity.groupSpinner.setSelection(2);
		idle();

		// Index 2 is group 3, whose rows read the keys 2_level, so 2_0 labels the first row.
		assertEquals("3", activity.progressText.getText().toString());
		assertEquals("20 (70%)", row(activity, 0).getText().toString());
		assertEquals("40", row(activity, 1).getText().toString());
	}

	@Test
	public void tappingARowSendsTheQuizIntentThatTheManifestResolves() {
		MainActivity activity = start();
		// The spinners and the toggle are read when the row is tapped, so they are set and the
		// looper drained first. The toggle starts off, so one click turns the timer on.
		activity.groupSpinner.setSelection(1);
		activity.countSpinner.setSelection(3);
		activity.timerToggle.performClick();
		idle();
		ListView list = activity.listView;

		list.performItemClick(row(activity, 4), 4, 4);

		// QL carries the tapped position, group carries the group index, and timeCount carries the
		// count spinner's index as set, 3.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("me.fasttest.toeicwords.QUESTIONPROCESS", intent.getAction());
		assertEquals(4, intent.getIntExtra("QL", -1));
		assertEquals(1, intent.getIntExtra("group", -1));
		assertTrue(intent.getBooleanExtra("timerOn", false));
		assertEquals(3, intent.getIntExtra("timeCount", -1));
		// Resolving through the package manager checks that the manifest maps this custom action
		// to questionProcess.
		assertEquals(questionProcess.class.getName(),
				activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
	}

	@Test
	public void clearingTheHistoryZeroesEveryScoreOnYesOnly() {
		MainActivity activity = start();
		// One key of each kind, across different groups: a Random Test score (level 21), a plain
		// level and a HARD score (level 20).
		activity.prefs.edit().putInt("4_21", 50).putInt("0_5", 60).putInt("3_20", 30).commit();
		SQLiteDatabase database = openDatabase(activity);
		database.execSQL("UPDATE questionTable SET youra=9 WHERE ID<10");
		database.close();

		// The negative button only dismisses the dialog, so the score survives.
		activity.alertButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(50, activity.prefs.getInt("4_21", 0));

		activity.alertButton.performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear Studying History?", shadowOf(dialog).getTitle().toString());
		// Yes zeroes every score key, not just plain levels, and sets youra to 0 on every row,
		// which the MAX below confirms.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		SharedPreferences prefs = activity.prefs;
		assertEquals(0, prefs.getInt("4_21", -1));
		assertEquals(0, prefs.getInt("0_5", -1));
		assertEquals(0, prefs.getInt("3_20", -1));
		database = openDatabase(activity);
		Cursor c = database.rawQuery("SELECT MAX(youra) FROM questionTable", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		database.close();
	}

	@Test
	public void aboutButtonsOpenTheirAddresses() {
		MainActivity activity = start();
		// Each button sends an ACTION_VIEW intent for its own address, in this order: the web
		// page, the developer's store search and the app's store page.
		Button[] buttons = {activity.webButton, activity.appsButton, activity.voteButton};
		String[] addresses = {"http://www.vocabtrainer.example",
				"https://play.google.com/store/search?q=sampledeveloper",
				"market://details?id=me.fasttest.toeicwords"};
		for (int i = 0; i < 3; i++) {
			buttons[i].performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(addresses[i], intent.getDataString());
		}
	}
}
