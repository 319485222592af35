/*
 * Runs a vocabulary quiz over a list of question IDs drawn from a local SQLite table. Each item is
 * taken through three modes: picking the matching word from four options (mode 0), choosing a
 * missing one- or two-letter fragment from six tiles (mode 1), and spelling a blanked stretch of
 * up to six letters tile by tile (mode 2). onCreate reads the level, group and timer settings from
 * the intent, loadGroup fills the parallel per-item lists, and showQuestion renders the item at
 * currentIndex. onClick routes answers to checkAnswer, which updates counters and flags, and the
 * next button calls nextQuestion, which skips solved items and rotates modes. Once every item is
 * solved in all three modes, attempt counts go back to the table and the accuracy is stored in
 * preferences.
 */
package me.fasttest.toeicwords;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class questionProcess extends Activity implements View.OnClickListener {
	Button questionButton, nextButton, optionButton0, optionButton1,
			optionButton2, optionButton3, clickedButton, optionButton10,
			optionButton11, optionButton12, optionButton13, optionButton14,
			optionButton15, menuButton, answerButton;
	TextView progressLabel;
	/**
	 * questionIds, attemptCounts and the three correctFlags lists are parallel: position i in each
	 * refers to the same quiz item. Every loader appends to all five together, so each list's size
	 * equals questionCount.
	 */
	ArrayList<Integer> questionIds = new ArrayList<Integer>();
	SharedPreferences prefs;
	ArrayList<Integer> attemptCounts = new ArrayList<Integer>();
	/**
	 * A 1 in correctFlagsN marks the item at that position as solved in mode N. nextIndex skips
	 * those positions, and checkAnswer is the only place that sets them.
	 */
	ArrayList<Integer> correctFlags0 = new ArrayList<Integer>();
	ArrayList<Integer> correctFlags1 = new ArrayList<Integer>();
	ArrayList<Integer> correctFlags2 = new ArrayList<Integer>();

	Cursor cursor;
	SQLiteDatabase database;
	RelativeLayout questionLayout;
	/**
	 * Positions of the items shown, appended by onCreate and nextQuestion and trimmed in
	 * nextQuestion.
	 */
	ArrayList<Integer> history = new ArrayList<Integer>();
	/**
	 * In mode 2 these record which of the up to six blanks have been filled. checkAnswer fills
	 * them strictly in order, and showQuestion clears them for each new item.
	 */
	boolean filled0, filled1, filled2, filled3, filled4, filled5;
	boolean isActive = true, isFirstRun = true;
	/**
	 * correctIndex is the button slot of the right option in modes 0 and 1, but in mode 2 it is
	 * the character offset where the blanks begin in currentAnswer. streak counts questions shown
	 * since the last mode change. savedIndexN keeps the position mode N had reached when it was
	 * left, so each mode starts at position 0 on its first visit.
	 */
	int questionCount = 0, level, currentIndex = 0, groupIndex, groupSize = 2,
			correctIndex, timerDuration, timeoutMs = 300, attemptTotal = 0,
			correctCount = 0, soundResId = 0, mode = 0, streak = 0,
			savedIndex0 = 0, savedIndex1 = 0, savedIndex2 = 0;
	/**
	 * currentAnswer is the mode 2 display string, whose blanks are replaced one tile at a time.
	 */
	String question, currentAnswer;
	/**
	 * timerOn is read from the intent; when it is true, showQuestion starts a countdown instead of
	 * writing the progress label.
	 */
	private boolean timerOn;
	private AdView adView;
	MediaPlayer popSound, correctSound, wrongSound, questionSound;
	CountDownTimer timer;

	// find the next index not yet answered correctly in the current mode, or -1
	public int nextIndex(int i) {
		// Steps forward from i, wrapping to 0, and returns the first position whose flag for the
		// current mode is not 1. With questionCount 3, i = 2, mode 0 and flags [1,0,1]: position 0
		// is skipped and position 1 is returned.
		int current = i;
		int index = 0;
		while (true) {
			current++;
			if (current == questionCount) // wrap to first
				current = 0;
			index++;
			// The counter lets each position be examined once, the starting one last. If every
			// item is flagged, the next step returns -1 instead of looping forever.
			if (index == questionCount + 1)
				return -1;
			switch (mode) {
			case 0:
				if (correctFlags0.get(current) != 1) {
					return current;
				}
				break;
			case 1:
				if (correctFlags1.get(current) != 1) {
					return current;
				}
				break;
			case 2:
				if (correctFlags2.get(current) != 1) {
					return current;
				}
				break;
			}
		}
	}

	// after 5 questions in a mode, switch to the next mode (0 -> 1 -> 2 -> 0)
	public void nextQuestion() {
		// Stops the countdown started for the question being left, so it cannot carry over to the
		// next one.
		if (timerOn) {
			timer.cancel();
		}
		// increment position currentIndex
		currentIndex = nextIndex(currentIndex);
		// streak is incremented by showQuestion, so five shown questions trigger the rotation. The
		// position just found by nextIndex is saved for the mode being left, and it has not been
		// shown yet. On returning to that mode it is shown directly; it is still unsolved, because
		// only that mode sets its own flags.
		if(streak >= 5) {
			switch (mode) {
			case 0:
				savedIndex0 = currentIndex;
				currentIndex = savedIndex1;
				streak = 0;
				mode = 1;
				break;
			case 1:
				savedIndex1 = currentIndex;
				currentIndex = savedIndex2;
				streak = 0;
				mode = 2;
				break;
			case 2:
				savedIndex2 = currentIndex;
				currentIndex = savedIndex0;
				streak = 0;
				mode = 0;
				break;
			}
		}

		// correctCount grows by one each time an item is solved in a mode, so questionCount * 3
		// means every item is solved in every mode. Until then at least one mode still has an
		// unsolved item.
		if (correctCount < questionCount * 3) {
			// -1 means the current mode has nothing left, either because nextIndex found no
			// unsolved item or because a restored saved index was -1. The exhausted mode saves -1
			// and the loop rotates until it reaches a mode with a real position.
			while (currentIndex == -1) {
				switch (mode) {
				// if run out of questions for this mode
				case 0:
					savedIndex0 = currentIndex;
					currentIndex = savedIndex1;
					streak = 0;
					mode = 1;
					break;
				case 1:
					savedIndex1 = currentIndex;
					currentIndex = savedIndex2;
					streak = 0;
					mode = 2;
					break;
				case 2:
					savedIndex2 = currentIndex;
					currentIndex = savedIndex0;
					streak = 0;
					mode = 0;
					break;
				}
			}
			// show question
			history.add(currentIndex);
			// only keep last 10 items in history
			if (history.size() == 10)
				history.remove(0);
			// set progress
			showQuestion();
		} else {
			// Persists the session's attempt counts before the summary. Accuracy is an integer
			// percent: for example, 60 correct out of 75 attempts gives 6000 / 75 = 80.
			saveAttemptCounts();
			int accuracy = (correctCount * 100) / attemptTotal;
			showMessage("Accuracy: " + accuracy + "%");
			// save level score to preference
			SharedPreferences.Editor editor = prefs.edit();
			// The key joins the group index and level, so group index 1 at level 3 stores under
			// "1_3".
			editor.putInt(groupIndex + "_" + level, accuracy);
			editor.commit();
			// add button to make users send feedback
			addFeedbackButton();
		}
	}

	/**
	 * Chooses one of three loaders, each of which appends to the parallel lists. It runs once from
	 * onCreate, before the first showQuestion. Level 0 in group 0 loads IDs 1 to 20.
	 */
	public void loadGroup(int level) {
		// Each group spans 400 IDs, group * 400 + 1 to + 400, and each level 20. Group 1, level 3
		// gives 461 to 480.
		if (level < 20) { // quiz levels from 1 to 20
			loadSequentialQuestions(groupIndex * 400 + level * 20 + 1,
					groupIndex * 400 + level * 20 + 20);
		} else if (level == 20) { // review questions attempted at least 5 times
			loadQuestionRange(groupIndex * 400 + 1, groupIndex * 400 + 400);
		} else { // review 20 random questions from the group
			loadRandomQuestions(groupIndex * 400 + 1, groupIndex * 400 + 400);
		}
	}

	/**
	 * Draws IDs uniformly from floor to ceiling inclusive. The range must hold at least 20 IDs for
	 * the loop to finish.
	 */
	public void loadRandomQuestions(int floor, int ceiling) {
		Set<Integer> set = new LinkedHashSet<Integer>();
		// The set rejects repeated draws, so the loop runs until it has 20 distinct IDs from floor
		// to ceiling.
		while (set.size() < 20) {
			// nextInt(ceiling - floor + 1) yields 0 to ceiling - floor, so for 401..800 it gives 0
			// to 399, shifted to 401 to 800.
			int i = new Random().nextInt(ceiling - floor + 1) + floor;
			set.add(i);
		}

		questionCount = set.size();
		// LinkedHashSet iterates in insertion order, so the quiz order is the order of the draws.
		Iterator<Integer> iter = set.iterator();
		while (iter.hasNext()) {
			questionIds.add(iter.next());
			attemptCounts.add(0);
			correctFlags0.add(0);
			correctFlags1.add(0);
			correctFlags2.add(0);
		}
	}

	// show stuff on screen
	public void showMessage(String message) {
		// Turns the quiz screen into a message panel by hiding all ten option buttons and the next
		// button. It is used for the final accuracy and for a review with no items.
		optionButton0.setVisibility(View.INVISIBLE);
		optionButton1.setVisibility(View.INVISIBLE);
		optionButton2.setVisibility(View.INVISIBLE);
		optionButton3.setVisibility(View.INVISIBLE);
		optionButton10.setVisibility(View.INVISIBLE);
		optionButton11.setVisibility(View.INVISIBLE);
		optionButton12.setVisibility(View.INVISIBLE);
		optionButton13.setVisibility(View.INVISIBLE);
		optionButton14.setVisibility(View.INVISIBLE);
		optionButton15.setVisibility(View.INVISIBLE);

		questionButton.setBackgroundColor(getResources().getColor(R.color.questionColor));
		questionButton.setTextSize(20);
		questionLayout.setBackgroundColor(getResources().getColor(
				R.color.backgroundColor));
		questionButton.setText(message);
		progressLabel.setBackgroundColor(Color.TRANSPARENT);
		progressLabel.setText("www.wordquiz.example");
		progressLabel.setTextColor(Color.WHITE);
		questionButton.setTextColor(Color.WHITE);
		nextButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * checkAnswer disables these after a mode 0 or 1 answer so a second click cannot count again;
	 * showQuestion re-enables them for the next item.
	 */
	public void setOptionsEnabled(boolean enabled) {
		optionButton0.setEnabled(enabled);
		optionButton1.setEnabled(enabled);
		optionButton2.setEnabled(enabled);
		optionButton3.setEnabled(enabled);
		optionButton10.setEnabled(enabled);
		optionButton11.setEnabled(enabled);
		optionButton12.setEnabled(enabled);
		optionButton13.setEnabled(enabled);
		optionButton14.setEnabled(enabled);
		optionButton15.setEnabled(enabled);
	}

	/**
	 * Mode 0 uses the four buttons o0 to o3. Modes 1 and 2 use the six tiles o10 to o15 and leave
	 * o0 visible but disabled and gray, showing the item's option0 text that showQuestion writes
	 * into it.
	 */
	public void showOptionButtons() {
		if (mode == 0) {
			optionButton10.setVisibility(View.INVISIBLE);
			optionButton11.setVisibility(View.INVISIBLE);
			optionButton12.setVisibility(View.INVISIBLE);
			optionButton13.setVisibility(View.INVISIBLE);
			optionButton14.setVisibility(View.INVISIBLE);
			optionButton15.setVisibility(View.INVISIBLE);
			optionButton0.setVisibility(View.VISIBLE);
			optionButton1.setVisibility(View.VISIBLE);
			optionButton2.setVisibility(View.VISIBLE);
			optionButton3.setVisibility(View.VISIBLE);
			optionButton0.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		} else {
			optionButton0.setEnabled(false);
			optionButton0.setBackgroundColor(getResources().getColor(R.color.grayColor));
			optionButton1.setVisibility(View.INVISIBLE);
			optionButton2.setVisibility(View.INVISIBLE);
			optionButton3.setVisibility(View.INVISIBLE);
			optionButton10.setVisibility(View.VISIBLE);
			optionButton11.setVisibility(View.VISIBLE);
			optionButton12.setVisibility(View.VISIBLE);
			optionButton13.setVisibility(View.VISIBLE);
			optionButton14.setVisibility(View.VISIBLE);
			optionButton15.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * youra holds the attempt counts that saveAttemptCounts writes, so this selects items that
	 * needed five or more attempts when they were last saved. questionCount can end at 0, which
	 * onCreate answers with a message instead of a question.
	 */
	public void loadQuestionRange(int floor, int ceiling) {
		cursor = database.rawQuery(
				"SELECT ID FROM questionTable WHERE ID>=? AND ID<=? AND youra>=?",
				new String[] { floor + "", ceiling + "", "5" });
		questionCount = 0;
		while (cursor.moveToNext()) {
			int questionId = cursor.getInt(cursor.getColumnIndex("ID"));
			questionIds.add(questionId);
			questionCount++;
			attemptCounts.add(0);
			correctFlags0.add(0);
			correctFlags1.add(0);
			correctFlags2.add(0);
		}
		cursor.close();
	}

	/**
	 * Resets colors, re-enables the options and counts the question toward streak. It then fills
	 * the question and options for the current mode, starts the timer or updates progress, loads
	 * the word's sound and requests an ad.
	 */
	public void showQuestion() {

		resetButtonColors();
		setOptionsEnabled(true);
		streak++;
		// This must follow setOptionsEnabled(true), because in modes 1 and 2 it disables o0 again.
		showOptionButtons();

		if (mode == 0) {
			// The item's own ID goes in first, followed by three distinct random IDs from 1 to
			// 1999. Insertion order makes id0 the item itself, so its option0 is the right answer
			// and the other rows' option0 texts are the distractors.
			Set<Integer> set = new LinkedHashSet<Integer>();
			set.add(questionIds.get(currentIndex));
			while (set.size() < 4) {
				int i = new Random().nextInt(1999) + 1;
				set.add(i);
			}
			Iterator<Integer> iter = set.iterator();
			int id0 = iter.next();
			int id1 = iter.next();
			int id2 = iter.next();
			int id3 = iter.next();
			cursor = database.rawQuery("SELECT * FROM questionTable WHERE ID=?",
					new String[] { id0 + "" });
			cursor.moveToFirst();
			question = cursor.getString(cursor.getColumnIndex("question"));
			questionButton.setText(question);

			String option0 = cursor.getString(cursor.getColumnIndex("option0"));
			cursor.close();
			cursor = database
					.rawQuery("SELECT * FROM questionTable WHERE ID=?", new String[] { id1 + "" });
			cursor.moveToFirst();
			String option1 = cursor.getString(cursor.getColumnIndex("option0"));

			cursor.close();
			cursor = database
					.rawQuery("SELECT * FROM questionTable WHERE ID=?", new String[] { id2 + "" });
			cursor.moveToFirst();
			String option2 = cursor.getString(cursor.getColumnIndex("option0"));

			cursor.close();
			cursor = database
					.rawQuery("SELECT * FROM questionTable WHERE ID=?", new String[] { id3 + "" });
			cursor.moveToFirst();
			String option3 = cursor.getString(cursor.getColumnIndex("option0"));

			// randomize options
			switch (new Random().nextInt(4)) {
			case 0:
				optionButton0.setText(option0);
				optionButton1.setText(option1);
				optionButton2.setText(option2);
				optionButton3.setText(option3);
				correctIndex = 0;
				break;
			case 1:
				optionButton0.setText(option1);
				optionButton1.setText(option0);
				optionButton2.setText(option2);
				optionButton3.setText(option3);
				correctIndex = 1;
				break;
			case 2:
				optionButton0.setText(option2);
				optionButton1.setText(option1);
				optionButton2.setText(option0);
				optionButton3.setText(option3);
				correctIndex = 2;
				break;
			case 3:
				optionButton0.setText(option3);
				optionButton1.setText(option1);
				optionButton2.setText(option2);
				optionButton3.setText(option0);
				correctIndex = 3;
				break;
			}
		} else if (mode == 1) {
			String option;

			// 1 or 2 letter options
			String letterSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

			int id = questionIds.get(currentIndex);
			// show question
			cursor = database
					.rawQuery("SELECT * FROM questionTable WHERE ID=?", new String[] { id + "" });

			cursor.moveToFirst();
			question = cursor.getString(cursor.getColumnIndex("question"));
			option = cursor.getString(cursor.getColumnIndex("option0"));
			optionButton0.setText(option);

			// randomize the string of letters
			letterSet = shuffleString(letterSet);
			// get missing options

			int letterNumber = 2;
			// Words of up to three letters get one blank at index 1. Longer words get a two-letter
			// fragment starting anywhere from 0 to length - 3; a 7-letter word gives beginIndex 0
			// to 4.
			if (question.length() <= 3) {
				// words of up to 3 letters only ask 1 letter
				letterNumber = 1;
			}

			int beginIndex = 1;
			if (question.length() > 3) {
				beginIndex = new Random().nextInt(question.length() - 2);
			}
			Set<String> set = new LinkedHashSet<String>();
			set.add(question.substring(beginIndex, beginIndex + letterNumber));

			// Start positions 0 to 22 keep even a two-letter slice inside the shuffled 26 letters.
			// The set rejects repeats, including a repeat of the right fragment, so there are six
			// distinct tiles with the right one first.
			while (set.size() < 6) {
				int i = new Random().nextInt(23);
				set.add(letterSet.substring(i, i + letterNumber));
			}

			Iterator<String> iter = set.iterator();
			String missing0 = iter.next();
			String missing1 = iter.next();
			String missing2 = iter.next();
			String missing3 = iter.next();
			String missing4 = iter.next();
			String missing5 = iter.next();

			// String.replace blanks every occurrence of the fragment in the word, not only the one
			// picked at beginIndex.
			String blankedQuestion = question.replace(missing0, (question.length() <= 3) ? "▢": "▢▢");
			questionButton.setText(blankedQuestion);
			// randomize options
			switch (new Random().nextInt(6)) {
			case 0:
				optionButton10.setText(missing0);
				optionButton11.setText(missing1);
				optionButton12.setText(missing2);
				optionButton13.setText(missing3);
				optionButton14.setText(missing4);
				optionButton15.setText(missing5);
				correctIndex = 0;
				break;
			case 1:
				optionButton10.setText(missing1);
				optionButton11.setText(missing0);
				optionButton12.setText(missing2);
				optionButton13.setText(missing3);
				optionButton14.setText(missing4);
				optionButton15.setText(missing5);
				correctIndex = 1;
				break;
			case 2:
				optionButton10.setText(missing2);
				optionButton11.setText(missing1);
				optionButton12.setText(missing0);
				optionButton13.setText(missing3);
				optionButton14.setText(missing4);
				optionButton15.setText(missing5);
				correctIndex = 2;
				break;
			case 3:
				optionButton10.setText(missing3);
				optionButton11.setText(missing1);
				optionButton12.setText(missing2);
				optionButton13.setText(missing0);
				optionButton14.setText(missing4);
				optionButton15.setText(missing5);
				correctIndex = 3;
				break;
			case 4:
				optionButton10.setText(missing4);
				optionButton11.setText(missing1);
				optionButton12.setText(missing2);
				optionButton13.setText(missing3);
				optionButton14.setText(missing0);
				optionButton15.setText(missing5);
				correctIndex = 4;
				break;
			case 5:
				optionButton10.setText(missing5);
				optionButton11.setText(missing1);
				optionButton12.setText(missing2);
				optionButton13.setText(missing3);
				optionButton14.setText(missing4);
				optionButton15.setText(missing0);
				correctIndex = 5;
				break;
			}
		} else {
			String answer, correctLetters;
			String letterString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			int letterIndex = 6;
			int id = questionIds.get(currentIndex);
			cursor = database
					.rawQuery("SELECT * FROM questionTable WHERE ID=?", new String[] { id + "" });
			cursor.moveToFirst();

			question = cursor.getString(cursor.getColumnIndex("question"));
			String option = cursor.getString(cursor.getColumnIndex("option0"));
			optionButton0.setText(option);
			// Short words are fully blanked and padded with random letters up to 6 tiles.
			// nextInt(26 - (6 - length) + 1) keeps the slice inside the alphabet. A 4-letter word
			// takes i from 0 to 24 and adds 2 letters.
			if (question.length() <= 6) {
				// A char array of length n holds n '\0' characters, and replacing each gives n
				// blanks. A 4-letter word shows four blanks, and correctIndex 0 marks the start of
				// the blanks.
				answer = new String(new char[question.length()]).replace("\0",
						"▢");
				correctIndex = 0;
				int i = new Random().nextInt(26 - (6 - question.length()) + 1);
				correctLetters = question
						+ letterString.substring(i, i + 6 - question.length());
			} else {
				// For words longer than six letters, i runs from 0 to length - 7, so the
				// six-letter slice fits; a 9-letter word gives i from 0 to 2. correctIndex = i
				// records where the blanks start.
				int i = new Random().nextInt(question.length() - 6);
				correctLetters = question.substring(i, i + 6);
				answer = question.replace(correctLetters, "▢▢▢▢▢▢");
				correctIndex = i;
			}
			currentAnswer = answer;
			questionButton.setText(answer);

			// Shuffles the six letters into tile order. With letterIndex 6 the later slices are
			// (2,3), (3,4), (4,5) and (5,6), so every tile holds one character.
			correctLetters = shuffleString(correctLetters);
			String letter0 = correctLetters.substring(0, 1);
			String letter1 = correctLetters.substring(1, 2);
			String letter2 = correctLetters.substring(2, letterIndex / 2);
			String letter3 = correctLetters.substring(letterIndex / 2,
					letterIndex - 2);
			String letter4 = correctLetters.substring(letterIndex - 2,
					letterIndex - 1);
			String letter5 = correctLetters.substring(letterIndex - 1,
					letterIndex);
			filled0 = false;
			filled1 = false;
			filled2 = false;
			filled3 = false;
			filled4 = false;
			filled5 = false;

			optionButton10.setText(letter0);
			optionButton11.setText(letter1);
			optionButton12.setText(letter2);
			optionButton13.setText(letter3);
			optionButton14.setText(letter4);
			optionButton15.setText(letter5);
		}

		// With the timer on, the progress label is left alone and a countdown of timerDuration
		// with a one-second interval is started for this activity.
		if (!timerOn) {
			progressLabel.setText("Group " + (groupIndex + 1) + ": "
					+ (currentIndex + 1) + " of " + questionCount);
		} else {
			timer = new QuestionCountdownTimer(this, timerDuration, 1000)
					.start();
		}

		// load sound for the question word
		if (soundResId > 0) {
			questionSound.release();
			soundResId = 0;
		}
		soundResId = getResources().getIdentifier(question.toLowerCase(), "raw",
				getPackageName());
		if (soundResId > 0) {
			questionSound = MediaPlayer
					.create(getApplicationContext(), soundResId);
		}
		// Closes the cursor from the last query of whichever branch ran. Mode 0 closes its first
		// three inline.
		cursor.close();
		adView.loadAd(new AdRequest());

	}

	/**
	 * Mode 2 builds the answer one tile per call and judges it once the blanks are full. Modes 0
	 * and 1 judge a single click by comparing the clicked button with the one at correctIndex.
	 */
	public void checkAnswer(int buttonId) {
		clickedButton = (Button) findViewById(buttonId);
		if (mode == 2) {

			boolean completed = false;
			popSound.start();
			// Each click fills the next unfilled blank in order. The character at correctIndex + k
			// is a blank, and replaceFirst swaps the first blank in currentAnswer for the tile's
			// letter. The used tile is hidden so it cannot be picked twice.
			if (!filled0) {
				filled0 = true;
				currentAnswer = currentAnswer.replaceFirst(
						currentAnswer.substring(correctIndex, correctIndex + 1),
						clickedButton.getText().toString());
				clickedButton.setVisibility(View.INVISIBLE);
			} else if (!filled1) {
				filled1 = true;
				currentAnswer = currentAnswer.replaceFirst(currentAnswer
						.substring(correctIndex + 1, correctIndex + 2),
						clickedButton.getText().toString());
				clickedButton.setVisibility(View.INVISIBLE);
				// A word of two to five letters is complete once that many blanks are filled;
				// longer or padded words complete at the sixth fill.
				if (question.length() == 2)
					completed = true;
			} else if (!filled2) {
				filled2 = true;
				currentAnswer = currentAnswer.replaceFirst(currentAnswer
						.substring(correctIndex + 2, correctIndex + 3),
						clickedButton.getText().toString());
				clickedButton.setVisibility(View.INVISIBLE);
				if (question.length() == 3)
					completed = true;
			} else if (!filled3) {
				filled3 = true;
				currentAnswer = currentAnswer.replaceFirst(currentAnswer
						.substring(correctIndex + 3, correctIndex + 4),
						clickedButton.getText().toString());
				clickedButton.setVisibility(View.INVISIBLE);
				if (question.length() == 4)
					completed = true;
			} else if (!filled4) {
				filled4 = true;
				currentAnswer = currentAnswer.replaceFirst(currentAnswer
						.substring(correctIndex + 4, correctIndex + 5),
						clickedButton.getText().toString());
				clickedButton.setVisibility(View.INVISIBLE);
				if (question.length() == 5)
					completed = true;
			} else if (!filled5) {
				filled5 = true;
				currentAnswer = currentAnswer.replaceFirst(currentAnswer
						.substring(correctIndex + 5, correctIndex + 6),
						clickedButton.getText().toString());
				clickedButton.setVisibility(View.INVISIBLE);
				completed = true;
			}
			questionButton.setText(currentAnswer);

			if (completed) {
				if (timerOn) {
					timer.cancel();
				}
				optionButton10.setVisibility(View.INVISIBLE);
				optionButton11.setVisibility(View.INVISIBLE);
				optionButton12.setVisibility(View.INVISIBLE);
				optionButton13.setVisibility(View.INVISIBLE);
				optionButton14.setVisibility(View.INVISIBLE);
				optionButton15.setVisibility(View.INVISIBLE);

				// update attempt counter
				attemptCounts.set(currentIndex,
						attemptCounts.get(currentIndex) + 1);
				attemptTotal++;

				// update correct counter
				if (question.equals(currentAnswer)) {
					correctFlags2.set(currentIndex, 1);
					// play sound
					if (soundResId > 0) {
						questionSound.start();
					}

					correctCount++;
					questionButton.setBackgroundColor(Color.GREEN);
				} else {
					wrongSound.start();
					questionButton.setBackgroundColor(getResources().getColor(R.color.incorrectOption));
					questionButton.setText(currentAnswer + "\n[" + question
							+ "]");
				}
			}
		} else {
			if (timerOn) {
				timer.cancel();
			}
			questionButton.setText(question);
			// The right button is found by offsetting from o0 in mode 0 or from o10 in mode 1 by
			// correctIndex. Setting the question text reveals the full word that mode 1 had
			// blanked.
			answerButton = (Button) findViewById((mode == 0) ? R.id.o0
					+ correctIndex : R.id.o10 + correctIndex);
			attemptTotal++;
			attemptCounts.set(currentIndex,
					attemptCounts.get(currentIndex) + 1);
			if (answerButton.getId() == clickedButton.getId()) {
				if (soundResId > 0) {
					questionSound.start();
				}
				correctCount++;
				if (mode == 0)
					correctFlags0.set(currentIndex, 1);
				else
					correctFlags1.set(currentIndex, 1);
				answerButton.setBackgroundColor(Color.GREEN);
			} else {
				wrongSound.start();
				clickedButton.setBackgroundColor(getResources().getColor(R.color.incorrectOption));
				answerButton.setBackgroundColor(Color.GREEN);
			}
			// Disabling the options limits each mode 0 or 1 question to one counted click; the
			// next button moves on.
			setOptionsEnabled(false);
		}
	}

	public void loadSequentialQuestions(int floor, int ceiling) {
		// The IDs are taken from the range itself without reading the table, and the items are
		// quizzed in ID order.
		questionCount = ceiling - floor + 1;
		for (int i = floor; i <= ceiling; i++) {
			// Stores i, so floor 461 and ceiling 480 give IDs 461 to 480 and a questionCount of 20.
			questionIds.add(i);
			attemptCounts.add(0);
			correctFlags0.add(0);
			correctFlags1.add(0);
			correctFlags2.add(0);
		}
	}

	/**
	 * Clears the green and incorrect colors left by the previous answer, including the question
	 * button, which mode 2 recolors.
	 */
	public void resetButtonColors() {
		optionButton0.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton1.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton3.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton10.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton11.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton12.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton13.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton14.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		optionButton15.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
		questionButton.setBackgroundColor(getResources().getColor(R.color.questionColor));
	}

	public void saveAttemptCounts() {
		// Overwrites youra with this session's attempt count for each item; loadQuestionRange
		// later reads it for review.
		for (int i = 0; i < questionCount; i++) {

			int questionId = questionIds.get(i);
			int count = attemptCounts.get(i);
			cursor = database.rawQuery(
					"UPDATE questionTable SET youra=? WHERE ID=?",
					new String[] { count + "", questionId + "" });
			cursor.moveToFirst();
			cursor.close();
		}
	}

	// returns the characters of the string in random order
	public String shuffleString(String string) {
		// Each pass picks a random remaining character and removes it, so every character appears
		// exactly once in the result; "ABC" can become "CAB".
		List<Character> chars = new ArrayList<Character>();
		for (char ch : string.toCharArray()) {
			chars.add(ch);
		}
		StringBuilder sb = new StringBuilder(string.length());
		while (chars.size() != 0) {
			int randPicker = (int) (Math.random() * chars.size());
			sb.append(chars.remove(randPicker));
		}
		return sb.toString();
	}

	public void addFeedbackButton() {
		Button btn = new Button(this);
		btn.setText("Give us your feedback!");
		btn.setTextSize(20);
		questionLayout.addView(btn);
		// The button receives layout parameters from addView, which in a RelativeLayout are
		// RelativeLayout ones. They are copied and given a centering rule.
		ViewGroup.LayoutParams params = btn.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(params);
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			btn.setLayoutParams(rlParams);
		}

		btn.setOnClickListener(new FeedbackListener(this));
	}

	public void initViews() {
		questionButton = (Button) findViewById(R.id.q);
		progressLabel = (TextView) findViewById(R.id.currentq);
		progressLabel.setTextColor(Color.WHITE);
		optionButton0 = (Button) findViewById(R.id.o0);
		optionButton1 = (Button) findViewById(R.id.o1);
		optionButton2 = (Button) findViewById(R.id.o2);
		optionButton3 = (Button) findViewById(R.id.o3);
		optionButton10 = (Button) findViewById(R.id.o10);
		optionButton11 = (Button) findViewById(R.id.o11);
		optionButton12 = (Button) findViewById(R.id.o12);
		optionButton13 = (Button) findViewById(R.id.o13);
		optionButton14 = (Button) findViewById(R.id.o14);
		optionButton15 = (Button) findViewById(R.id.o15);
		nextButton = (Button) findViewById(R.id.nex);
		menuButton = (Button) findViewById(R.id.men);

		questionButton.setSoundEffectsEnabled(false);
		optionButton0.setSoundEffectsEnabled(false);
		optionButton1.setSoundEffectsEnabled(false);
		optionButton2.setSoundEffectsEnabled(false);
		optionButton3.setSoundEffectsEnabled(false);
		optionButton10.setSoundEffectsEnabled(false);
		optionButton11.setSoundEffectsEnabled(false);
		optionButton12.setSoundEffectsEnabled(false);
		optionButton13.setSoundEffectsEnabled(false);
		optionButton14.setSoundEffectsEnabled(false);
		optionButton15.setSoundEffectsEnabled(false);
		nextButton.setSoundEffectsEnabled(false);
		menuButton.setSoundEffectsEnabled(false);

		questionLayout = (RelativeLayout) findViewById(R.id.questionview);

		optionButton1.setId(R.id.o1);
		optionButton2.setId(R.id.o2);
		optionButton3.setId(R.id.o3);
		optionButton11.setId(R.id.o11);
		optionButton12.setId(R.id.o12);
		optionButton13.setId(R.id.o13);
		optionButton14.setId(R.id.o14);
		optionButton15.setId(R.id.o15);

		questionButton.setOnClickListener(this);
		optionButton0.setOnClickListener(this);
		optionButton1.setOnClickListener(this);
		optionButton2.setOnClickListener(this);
		optionButton3.setOnClickListener(this);

		optionButton10.setOnClickListener(this);
		optionButton11.setOnClickListener(this);
		optionButton12.setOnClickListener(this);
		optionButton13.setOnClickListener(this);
		optionButton14.setOnClickListener(this);
		optionButton15.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		questionButton.setBackgroundColor(getResources().getColor(
				R.color.questionColor));
		questionButton.setTextColor(Color.BLACK);
		progressLabel.setBackgroundColor(Color.GRAY);
		questionLayout.setBackgroundColor(getResources().getColor(
				R.color.grayColor));
		// Private preferences where nextQuestion stores each group-and-level accuracy.
		prefs = getSharedPreferences("TEST", MODE_PRIVATE);
		// loadSounds - correct & wrong sounds for quiz mode
		correctSound = MediaPlayer.create(getApplicationContext(),
				R.raw.correctsound);
		correctSound.setVolume(0.3f, 0.3f);
		wrongSound = MediaPlayer.create(getApplicationContext(),
				R.raw.wrongsound);
		wrongSound.setVolume(0.3f, 0.3f);
		popSound = MediaPlayer.create(getApplicationContext(), R.raw.pop);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.men:
			// timer exists only after showQuestion has run with the timer on, and showQuestion
			// never runs when questionCount is 0.
			if (timerOn && questionCount > 0)
				timer.cancel();
			// questionSound exists only while a sound was found for the current word.
			if (soundResId > 0) {
				questionSound.release();
			}
			correctSound.release();
			wrongSound.release();
			popSound.release();
			database.close();
			finish();
			break;
		case R.id.nex:
			popSound.start();
			nextQuestion();
			break;
		case R.id.o0:
			checkAnswer(R.id.o0);
			break;
		case R.id.o1:
			checkAnswer(R.id.o1);
			break;
		case R.id.o2:
			checkAnswer(R.id.o2);
			break;
		case R.id.o3:
			checkAnswer(R.id.o3);
			break;
		case R.id.o10:
			checkAnswer(R.id.o10);
			break;
		case R.id.o11:
			checkAnswer(R.id.o11);
			break;
		case R.id.o12:
			checkAnswer(R.id.o12);
			break;
		case R.id.o13:
			checkAnswer(R.id.o13);
			break;
		case R.id.o14:
			checkAnswer(R.id.o14);
			break;
		case R.id.o15:
			checkAnswer(R.id.o15);
			break;
		// Tapping the word replays its sound when it has one.
		case R.id.q:
			if (soundResId > 0) {
				questionSound.start();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		initViews();

		// add adMob
		AdRequest adRequest = new AdRequest();
		adView = (AdView) findViewById(R.id.adMob);

		adView.loadAd(adRequest);
		questionLayout.setBackgroundColor(Color.WHITE);
		Bundle bundle = getIntent().getExtras();
		// The extras bundle is read without a null check, so the launching intent must supply it.
		level = bundle.getInt("QL", 0);
		// timer duration: 25s, minus 5s per timeCount step
		timerDuration = 25000 - bundle.getInt("timeCount", 0) * 5000;
		groupIndex = bundle.getInt("group", 0);

		database = openOrCreateDatabase("mydb.sqlite", MODE_PRIVATE, null);
		loadGroup(level);
		// timerOn only has to be set before the first showQuestion below, which reads it.
		timerOn = bundle.getBoolean("timerOn");

		// display question if questionCount > 0
		if (questionCount > 0) {
			showQuestion();
			// showQuestion does not record history itself, so the first item, at position 0 in
			// mode 0, is added here.
			history.add(currentIndex);
		} else {
			showMessage("This reviews hard questions from 20 previous lists.");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the same teardown as the Menu button, and returning true stops the default Back
		// handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timerOn && questionCount > 0)
				timer.cancel();
			if (soundResId > 0) {
				questionSound.release();
			}
			correctSound.release();
			wrongSound.release();
			popSound.release();
			database.close();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Rotation or the system can end the screen without Menu or Back, so it releases the same
		// things here; after Menu or Back, releasing and closing again does nothing.
		if (timerOn && questionCount > 0)
			timer.cancel();
		if (soundResId > 0) {
			questionSound.release();
		}
		correctSound.release();
		wrongSound.release();
		popSound.release();
		database.close();
		super.onDestroy();
	}

}
