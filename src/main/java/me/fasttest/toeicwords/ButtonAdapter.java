/*
 * Builds the rows of the main list as plain buttons, one for each entry of the activity's options
 * array, and colours each one from the score saved for the current group. Each score is read from
 * the activity's preferences under the key "group_position", so a row's look depends on the
 * activity's group and prefs being set before the list asks for views. The buttons are neither
 * clickable nor focusable, so taps reach the list's own item listener.
 */
package me.fasttest.toeicwords;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

public class ButtonAdapter extends BaseAdapter {
	final MainActivity activity;
	private Context context;
	
	public ButtonAdapter(MainActivity activity, Context context) {
		this.activity=activity;
        this.context=context;
    }

    // Override methods

    public int getCount() {
        return activity.options.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;
        if (convertView == null) {
            button=new Button(context);
            button.setLayoutParams(new AbsListView.LayoutParams(200, 70));
    		button.setPadding(8, 8, 8, 8);
    		button.setFocusable(false);
    		button.setClickable(false);
        } else {
            button = (Button) convertView;
        }
        
        button.setText(activity.options[position]);
        button.setTextColor(activity.getResources().getColor(R.color.buttontext));
        button.setTextSize(17);
		button.setTypeface(Typeface.SERIF, Typeface.NORMAL);
		button.setId(position);		
		button.setBackgroundColor(activity.getResources().getColor(R.color.lightgrayColor));
		
		// With group 2 and position 3 the key is "2_3". A missing key reads as 0, which keeps the
		// light grey background and the plain label.
		int score=activity.prefs.getInt(activity.group+"_"+position, 0);
		
		if (score>0){
			button.setBackgroundColor(Color.GREEN);
			button.setText(activity.options[position] + " (" + score + "%)");
		}
		
		// Positions 20 and 21 are the HARD and Random Test rows, and these colours are applied
		// after the score colour, so they replace it.
		if (position==20) {
			button.setBackgroundColor(activity.getResources().getColor(R.color.incorrectOption));
		}
		
		if (position==21) {
			button.setBackgroundColor(activity.getResources().getColor(R.color.grayColor));
		}
      
        return button;
    }


}
