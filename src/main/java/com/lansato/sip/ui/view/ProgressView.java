/*
 * A frame view that inflates the progress bar layout into itself and keeps that layout's text
 * view, so setText can change the label it shows.
 */
package com.lansato.sip.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansato.sip.R;

public class ProgressView extends FrameLayout{
	private TextView textView;
	
	public ProgressView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_bar, this, true);
        textView = (TextView) findViewById(R.id.textview);
	}
	
	public void setText(String text){
		textView.setText(text);
	}
}
