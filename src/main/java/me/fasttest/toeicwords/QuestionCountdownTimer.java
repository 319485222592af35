/*
 * Counts down one question's time limit on a questionProcess screen and writes the remaining time
 * into its progress label on each tick. When time runs out it disables the option buttons, plays
 * the wrong-answer sound and, depending on the screen's mode, marks the correct option green,
 * shows the question text, or both. The question number is taken when the timer is constructed.
 */
package me.fasttest.toeicwords;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

class QuestionCountdownTimer extends CountDownTimer {
	
	final questionProcess activity;
	
	int questionNumber;
	
	QuestionCountdownTimer(questionProcess activity, long millisTime, long interval) {
		super(millisTime, interval);
		this.activity=activity;
		questionNumber = activity.currentIndex+1;
	}

	@Override
    public void onTick(long millisUntilFinished) {
		
		// With 125000 ms left, min is 2 and sec is 5, shown as "02:05".
		long min = ((millisUntilFinished/1000) / 60);
		long sec = (millisUntilFinished/1000) % 60;
    
		String timeLeft = String.format("%02d:%02d",min,sec);
		
		activity.progressLabel.setText("Group " + (activity.groupIndex +1)+": "+questionNumber+ " of "+ activity.questionCount + " [" + timeLeft+ "]" );
       
		
   
	}

    @Override
    public void onFinish() {
    	
    	activity.optionButton0.setEnabled(false);
		activity.optionButton1.setEnabled(false);
		activity.optionButton2.setEnabled(false);
		activity.optionButton3.setEnabled(false);	
		activity.optionButton10.setEnabled(false);
		activity.optionButton11.setEnabled(false);
		activity.optionButton12.setEnabled(false);
		activity.optionButton13.setEnabled(false);	
		activity.optionButton14.setEnabled(false);
		activity.optionButton15.setEnabled(false);
		
		
		activity.wrongSound.start();
				
		// Mode 0 finds the answer among the o0 buttons. Mode 1 finds it among the o10 buttons and
		// also shows the question. Mode 2 only shows the question. Any other mode only disables
		// the buttons and plays the sound.
		switch (activity.mode){
			case 0:
				// Relies on the button ids following o0 (or o10) in correctIndex order.
				activity.answerButton = ((Button) activity.findViewById(R.id.o0+activity.correctIndex));
				activity.answerButton.setBackgroundColor(Color.GREEN);	
				break;
			
			case 1:
				activity.answerButton = ((Button) activity.findViewById(R.id.o10+activity.correctIndex));
				activity.answerButton.setBackgroundColor(Color.GREEN);
				activity.questionButton.setText(activity.question);
				break;
			
			case 2:
				activity.questionButton.setText(activity.question);
				break;
		}
		
    }
    
}
