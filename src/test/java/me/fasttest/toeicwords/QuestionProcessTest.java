/*
 * Robolectric tests that open questionProcess with the intent MainActivity sends on a row tap,
 * then play through it by reading the screen. The right answer is worked out from questionTable
 * and the visible buttons. Helpers find the word and the right option in each of three modes: pick
 * the meaning in mode 0, fill the blanks with one of six tiles in mode 1, and spell with tiles
 * blank by blank in mode 2. Other helpers answer right or wrong and press Next, and finishLevel
 * chains them until Next disappears. The tests check colours, locking, the scores and attempt
 * counts saved to the shared preferences and database, HARD and Random Test, the countdown timer
 * and leaving the screen.
 */
package me.fasttest.toeicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashSet;

/**
 * The quiz screen, opened from the intent that a tap on a Home row sends.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionProcessTest {

	/**
	 * Mode 0 offers its choices on these four meaning buttons. Modes 1 and 2 use the six tile
	 * buttons in PIECES.
	 */
	static final int[] MEANINGS = {R.id.o0, R.id.o1, R.id.o2, R.id.o3};
	static final int[] PIECES = {R.id.o10, R.id.o11, R.id.o12, R.id.o13, R.id.o14, R.id.o15};
	/**
	 * The character the quiz shows in place of each missing letter, which the helpers search for
	 * and replace.
	 */
	static final String BOX = "\u25a2";

	@Before
	public void mediaHasALength() {
		// Gives every media data source a length of 100 ms with no preparation delay, so the
		// quiz's sounds can be loaded under ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	static questionProcess open(MainActivity main, int group, int row, boolean timerOn, int timeCount) {
		// The selections and the timer must be in place before the tap, since the tap packs them
		// into the intent. The toggle starts off, so one click turns the timer on.
		main.groupSpinner.setSelection(group);
		main.countSpinner.setSelection(timeCount);
		if (timerOn) {
			main.timerToggle.performClick();
		}
		MainActivityTest.idle();
		main.listView.performItemClick(MainActivityTest.row(main, row), row, row);
		// The quiz is built from the intent MainActivity actually started, so its extras are
		// exactly what a row tap sends.
		Intent intent = shadowOf(main).getNextStartedActivity();
		questionProcess quiz = Robolectric.buildActivity(questionProcess.class, intent).setup().get();
		MainActivityTest.idle();
		return quiz;
	}

	static questionProcess open(int group, int row) {
		// Uses a fresh MainActivity, with the timer off and count index 0.
		return open(MainActivityTest.start(), group, row, false, 0);
	}

	static String text(questionProcess quiz, int id) {
		return ((Button) quiz.findViewById(id)).getText().toString();
	}

	static String lookUp(questionProcess quiz, String column, String where, String value) {
		// Column and where are pasted into the SQL and only the value is bound, so callers pass
		// fixed column names. A value that matches no row makes stringForQuery throw.
		return DatabaseUtils.stringForQuery(quiz.database,
				"SELECT " + column + " FROM questionTable WHERE " + where + "=?", new String[] {value});
	}

	/** The word on the screen: shown in mode 0, found from its meaning in the hint otherwise. */
	static String word(questionProcess quiz) {
		return quiz.mode == 0 ? quiz.questionButton.getText().toString()
				: lookUp(quiz, "question", "option0", text(quiz, R.id.o0));
	}

	/** The id of the option that answers the question, in mode 0 or 1. */
	static int rightOption(questionProcess quiz) {
		String word = word(quiz);
		if (quiz.mode == 0) {
			// The option0 column holds a word's right meaning, so the right button is the one
			// showing that text.
			String meaning = lookUp(quiz, "option0", "question", word);
			for (int id : MEANINGS) {
				if (text(quiz, id).equals(meaning)) return id;
			}
		} else {
			String shown = quiz.questionButton.getText().toString();
			for (int id : PIECES) {
				String piece = text(quiz, id);
				// A one-letter tile fills one blank and a longer tile fills two. For example, tile
				// ES put into a shown T, two blanks, T gives TEST. The tile whose fill spells the
				// word is the right one.
				if (shown.replace(piece.length() == 1 ? BOX : BOX + BOX, piece).equals(word)) return id;
			}
		}
		// Reached in mode 2, which spell handles instead, or when no option fits.
		throw new AssertionError("no option answers " + word);
	}

	/** Mode 2: taps the tile for each blank in turn, the first one wrong if asked. */
	static void spell(questionProcess quiz, boolean right) {
		String word = word(quiz);
		boolean wrong = !right;
		String shown;
		// The shown text keeps the word's letters in place, so the index of the first blank is
		// also the index of the letter it needs.
		while ((shown = quiz.questionButton.getText().toString()).contains(BOX)) {
			char needed = word.charAt(shown.indexOf(BOX));
			Button tile = null, any = null;
			for (int id : PIECES) {
				Button candidate = quiz.findViewById(id);
				if (candidate.getVisibility() != View.VISIBLE) continue;
				any = candidate;
				// When wrong is set, this keeps a tile whose first letter differs from the needed
				// one; otherwise it keeps a matching tile. The last visible such tile wins.
				if ((candidate.getText().charAt(0) == needed) != wrong) tile = candidate;
			}
			// Only the first blank is ever answered wrong.
			wrong = false;
			// After a wrong tile the letter a later blank needs may be gone: any tile will do.
			(tile != null ? tile : any).performClick();
		}
	}

	static void answer(questionProcess quiz, boolean right) {
		if (quiz.mode == 2) {
			spell(quiz, right);
			return;
		}
		int rightId = rightOption(quiz);
		int tapped = rightId;
		if (!right) {
			// A wrong answer taps the last option in the list that is not the right one. In mode 1
			// that option is a tile.
			for (int id : quiz.mode == 0 ? MEANINGS : PIECES) {
				if (id != rightId) tapped = id;
			}
		}
		quiz.findViewById(tapped).performClick();
	}

	static void next(questionProcess quiz, int times) {
		// Next works even when nothing was answered, which the tests use to skip ahead to a later
		// mode.
		for (int i = 0; i < times; i++) {
			quiz.nextButton.performClick();
		}
	}

	/** Answers the first question wrong and every other right until the level ends. */
	static void finishLevel(questionProcess quiz) {
		// The loop stops once the level's end hides Next. It fails after 200 questions rather than
		// hanging.
		answer(quiz, false);
		next(quiz, 1);
		int shown = 0;
		while (quiz.nextButton.getVisibility() == View.VISIBLE) {
			assertTrue("the level does not end", ++shown < 200);
			answer(quiz, true);
			next(quiz, 1);
		}
	}

	static Button feedbackButton(questionProcess quiz) {
		// The feedback button is expected as the question layout's last child, and its text is
		// checked before it is used.
		View last = quiz.questionLayout.getChildAt(quiz.questionLayout.getChildCount() - 1);
		assertEquals("Give us your feedback!", ((Button) last).getText().toString());
		return (Button) last;
	}

	@Test
	public void aRowTapOpensTheQuizOnThatLevelsWords() {
		questionProcess quiz = open(1, 4);

		assertEquals("Group 2: 1 of 20", quiz.progressLabel.getText().toString());
		String word = quiz.questionButton.getText().toString();
		int id = Integer.parseInt(lookUp(quiz, "ID", "question", word));
		// Group 1, level 4 reads IDs 400 + 4 * 20 + 1 to + 20.
		assertTrue(id >= 481 && id <= 500);
		// questionIds lists the level's IDs in order, while the word shown first may be any of
		// them.
		assertEquals(481, (int) quiz.questionIds.get(0));
		assertEquals(500, (int) quiz.questionIds.get(19));
		assertTrue(quiz.findViewById(rightOption(quiz)).isEnabled());
	}

	@Test
	public void choosingTheMeaningMarksItAndLocksTheOptions() {
		questionProcess quiz = open(0, 0);
		int right = rightOption(quiz);
		answer(quiz, true);
		// A right answer turns its button green and locks all four meanings, so a second tap
		// cannot count.
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.findViewById(right)));
		for (int id : MEANINGS) {
			assertFalse(quiz.findViewById(id).isEnabled());
		}

		next(quiz, 1);
		right = rightOption(quiz);
		answer(quiz, false);
		// On a wrong tap the right button still turns green, and the tapped one, kept in
		// clickedButton, takes the incorrect colour.
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.findViewById(right)));
		assertEquals(quiz.getResources().getColor(R.color.incorrectOption), MainActivityTest.background(quiz.clickedButton));
		assertNotEquals(right, quiz.clickedButton.getId());
		assertFalse(quiz.optionButton0.isEnabled());
	}

	@Test
	public void fillingInMissingLettersShowsTheMeaningAsAHint() {
		questionProcess quiz = open(0, 0);
		// After five skips the sixth question is in mode 1.
		next(quiz, 5);

		assertEquals(1, quiz.mode);
		assertTrue(quiz.questionButton.getText().toString().contains(BOX));
		// In mode 1 the first meaning button becomes a locked gray hint, which word() reads, and
		// the other meaning buttons are hidden.
		assertFalse(quiz.optionButton0.isEnabled());
		assertEquals(quiz.getResources().getColor(R.color.grayColor), MainActivityTest.background(quiz.optionButton0));
		assertEquals(View.INVISIBLE, quiz.optionButton1.getVisibility());
		String word = word(quiz);
		int right = rightOption(quiz);
		answer(quiz, true);
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.findViewById(right)));
		// The right tile fills the blanks, so the whole word shows.
		assertEquals(word, quiz.questionButton.getText().toString());

		next(quiz, 1);
		right = rightOption(quiz);
		answer(quiz, false);
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.findViewById(right)));
		assertEquals(quiz.getResources().getColor(R.color.incorrectOption), MainActivityTest.background(quiz.clickedButton));
	}

	@Test
	public void spellingWithTilesFillsEachBlankInTurn() {
		questionProcess quiz = open(0, 0);
		// Ten skips reach the eleventh question, which is in mode 2.
		next(quiz, 10);

		assertEquals(2, quiz.mode);
		String word = word(quiz);
		spell(quiz, true);
		assertEquals(word, quiz.questionButton.getText().toString());
		// A complete spelling turns the word green, and the sixth tile is no longer visible.
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.questionButton));
		assertEquals(View.INVISIBLE, quiz.optionButton15.getVisibility());

		next(quiz, 1);
		word = word(quiz);
		spell(quiz, false);
		// A wrong tile ends in red, with the word added in brackets on a new line.
		assertTrue(quiz.questionButton.getText().toString().endsWith("\n[" + word + "]"));
		assertEquals(quiz.getResources().getColor(R.color.incorrectOption), MainActivityTest.background(quiz.questionButton));
	}

	@Test
	public void shortWordsGetSixTilesHoldingTheirLetters() {
		questionProcess quiz = open(0, 0);
		// Setting mode and currentIndex directly lets showQuestion draw the tiles for this one
		// word without playing up to it.
		quiz.mode = 2;
		// ID 10 is the 2-letter DO, the ninth word of group 1's first level (IDs 1 to 20).
		quiz.currentIndex = quiz.questionIds.indexOf(10);
		// The tiles are drawn anew on each call. So 200 draws check that six one-letter tiles
		// always appear and always include both of the word's letters.
		for (int i = 0; i < 200; i++) {
			quiz.showQuestion();
			StringBuilder tiles = new StringBuilder();
			for (int id : PIECES) {
				tiles.append(text(quiz, id));
			}
			assertEquals(6, tiles.length());
			assertTrue(tiles.indexOf("D") >= 0 && tiles.indexOf("O") >= 0);
		}
	}

	@Test
	public void aFinishedLevelShowsItsAccuracyAndSavesItsScoreAndAttempts() {
		MainActivity main = MainActivityTest.start();
		questionProcess quiz = open(main, 0, 0, false, 0);
		finishLevel(quiz);

		// 60 right answers out of 61 attempts.
		assertEquals("Accuracy: 98%", quiz.questionButton.getText().toString());
		// 60 of 61 is about 98.4%, saved as 98 under key 0_0, group 1's first level.
		assertEquals(98, quiz.prefs.getInt("0_0", 0));
		// Twenty words tried at least 3 times each make 60 attempts, and the one extra attempt
		// brings the sum to 61.
		assertEquals(61, DatabaseUtils.longForQuery(quiz.database,
				"SELECT SUM(youra) FROM questionTable WHERE ID BETWEEN 1 AND 20", null));
		assertEquals(3, DatabaseUtils.longForQuery(quiz.database,
				"SELECT MIN(youra) FROM questionTable WHERE ID BETWEEN 1 AND 20", null));
		feedbackButton(quiz);

		// A fresh MainActivity reads the saved score into the first row's label and colour.
		Button row = MainActivityTest.row(MainActivityTest.start(), 0);
		assertEquals("20 (98%)", row.getText().toString());
		assertEquals(Color.GREEN, MainActivityTest.background(row));
	}

	@Test
	public void feedbackOpensTheStorePage() {
		questionProcess quiz = open(0, 0);
		finishLevel(quiz);

		// The click goes through FeedbackListener, which starts the store page intent from the
		// quiz activity.
		feedbackButton(quiz).performClick();

		Intent intent = shadowOf(quiz).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=me.fasttest.toeicwords", intent.getDataString());
	}

	@Test
	public void hardReviewsWordsTriedFiveTimesOrTellsWhatItDoes() {
		MainActivity main = MainActivityTest.start();
		questionProcess quiz = open(main, 0, 20, false, 0);
		// With no word of the group tried five times, the HARD level shows only this explanation
		// and hides Next.
		assertEquals("This reviews hard questions from 20 previous lists.", quiz.questionButton.getText().toString());
		assertEquals(View.INVISIBLE, quiz.nextButton.getVisibility());

		SQLiteDatabase database = MainActivityTest.openDatabase(main);
		// IDs 30 and 31 reach 5 attempts and qualify, while 32 at 4 stays below the bar. The two
		// rows set to 9 must not be picked.
		database.execSQL("UPDATE questionTable SET youra=5 WHERE ID IN (30, 31)");
		database.execSQL("UPDATE questionTable SET youra=4 WHERE ID=32");
		// ID 0 and ID 401 lie outside group 1's IDs, 1 to 400.
		database.execSQL("UPDATE questionTable SET youra=9 WHERE ID IN (0, 401)");
		database.close();
		// Reopening through the same MainActivity reads the new counts, so the level now holds
		// exactly two words.
		quiz = open(main, 0, 20, false, 0);

		assertEquals("Group 1: 1 of 2", quiz.progressLabel.getText().toString());
		String id = lookUp(quiz, "ID", "question", quiz.questionButton.getText().toString());
		assertTrue(id.equals("30") || id.equals("31"));
	}

	@Test
	public void randomTestAsksTwentyDistinctWordsOfTheGroup() {
		questionProcess quiz = open(2, 21);

		assertEquals("Group 3: 1 of 20", quiz.progressLabel.getText().toString());
		// Group index 2 covers IDs 801 to 1200, and the set shows no ID was drawn twice.
		assertEquals(20, new HashSet<Integer>(quiz.questionIds).size());
		boolean secondHalf = false;
		for (int id : quiz.questionIds) {
			assertTrue(id >= 801 && id <= 1200);
			secondHalf |= id > 1000;
		}
		// 20 draws from all 400 IDs all miss the second half about once in a million runs.
		assertTrue(secondHalf);
		// The word on screen must be one of the drawn IDs.
		int shown = Integer.parseInt(lookUp(quiz, "ID", "question", quiz.questionButton.getText().toString()));
		assertTrue(quiz.questionIds.contains(shown));
	}

	@Test
	public void theTimerCountsDownThenLocksTheOptionsAndShowsTheAnswer() {
		questionProcess quiz = open(MainActivityTest.start(), 0, 0, true, 3);
		// 10 seconds for the fourth choice, less what passed before the first tick.
		assertTrue(quiz.progressLabel.getText().toString().matches("Group 1: 1 of 20 \\[00:(10|09)\\]"));
		// Four seconds later 5 or 6 seconds remain, depending on when the first tick fell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(quiz.progressLabel.getText().toString().matches(".*\\[00:0[56]\\]"));

		int right = rightOption(quiz);
		// Seven more seconds pass the limit. The quiz then marks the right meaning green and locks
		// it, as after an answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.findViewById(right)));
		assertFalse(quiz.findViewById(right).isEnabled());
		assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(quiz.wrongSound).getState());

		// The timer restarts for each question. In mode 1, running out fills the word in, as a
		// right answer would.
		next(quiz, 5);
		assertEquals(1, quiz.mode);
		String word = word(quiz);
		right = rightOption(quiz);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(Color.GREEN, MainActivityTest.background(quiz.findViewById(right)));
		assertEquals(word, quiz.questionButton.getText().toString());
	}

	@Test
	public void menuOrBackReleasesTheQuizAndReturnsToTheList() {
		questionProcess quiz = open(0, 0);
		// Menu finishes the activity and closes its database.
		quiz.menuButton.performClick();
		assertTrue(quiz.isFinishing());
		assertFalse(quiz.database.isOpen());

		quiz = open(MainActivityTest.start(), 0, 0, true, 4);
		// onKeyDown returns true for Back, so the key is consumed, and the quiz finishes the same
		// way.
		assertTrue(quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(quiz.isFinishing());
		assertFalse(quiz.database.isOpen());
		// The timer was cancelled, so the options stay as they were.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(quiz.optionButton0.isEnabled());
	}

	@Test
	public void tappingTheWordStaysSilentWithoutItsSound() {
		questionProcess quiz = open(0, 0);
		String word = quiz.questionButton.getText().toString();
		// getIdentifier gives 0, so the resources hold no raw sound named after this lowercased
		// word.
		assertEquals(0, quiz.getResources().getIdentifier(word.toLowerCase(), "raw", quiz.getPackageName()));

		quiz.questionButton.performClick();

		// The tap therefore leaves questionSound null and the word unchanged, while popSound is
		// loaded all the same.
		assertNull(quiz.questionSound);
		assertEquals(word, quiz.questionButton.getText().toString());
		assertNotNull(quiz.popSound);
	}
}
