/*
 * Shows eleven EditTexts from the keyboard layout and moves input across them one character at a
 * time. The field focusflag, shared by every listener, holds the index of the field that was
 * touched or is being filled. A touch makes the touched field handle the event as numeric input,
 * then restores its input type. When the current field holds exactly one character, that character
 * is stored in mEnterInfo and focus moves to the next field, stopping at the eleventh.
 */
package com.lansato.sip;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class TestActivity extends Activity {
	
	private final int[] mEditView = new int[] {
			R.id.edt_1,R.id.edt_2,R.id.edt_3,R.id.edt_4,R.id.edt_5,R.id.edt_6,R.id.edt_7,R.id.edt_8,R.id.edt_9,R.id.edt_10,R.id.edt_11
	};
	
	/**
	 * Both arrays have 13 slots, but only indexes 0 to 10 are filled.
	 */
	private String[] mEnterInfo = new String[13];
	private EditText[] mEditText = new EditText[13];
	/**
	 * Index from 0 to 10 of the field being filled; both the touch and text listeners write it.
	 */
	private int focusflag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_keyboard_head);
		for(int i=0;i<11;i++){
			mEditText[i] = (EditText) findViewById(mEditView[i]);
			
			mEditText[i].setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Maps the touched view's id to its index; an unknown id keeps the previous
					// index.
					switch (v.getId()) {
					case R.id.edt_1:
						focusflag = 0;
						break;
					case R.id.edt_2:
						focusflag = 1;
						break;
					case R.id.edt_3:
						focusflag = 2;
						break;
					case R.id.edt_4:
						focusflag = 3;
						break;
					case R.id.edt_5:
						focusflag = 4;
						break;
					case R.id.edt_6:
						focusflag = 5;
						break;
					case R.id.edt_7:
						focusflag = 6;
						break;
					case R.id.edt_8:
						focusflag = 7;
						break;
					case R.id.edt_9:
						focusflag = 8;
						break;
					case R.id.edt_10:
						focusflag = 9;
						break;
					case R.id.edt_11:
						focusflag = 10;
						break;	
					default:
						break;
					}
					int inType = mEditText[focusflag].getInputType(); // backup the input type
					mEditText[focusflag].setInputType(InputType.TYPE_CLASS_NUMBER); // number input while handling the touch
					mEditText[focusflag].onTouchEvent(event); // let the EditText handle the touch
					mEditText[focusflag].setInputType(inType); // restore input type
					// The cursor is moved to the end, and returning true consumes the touch so
					// that the default handling does not process it again.
					mEditText[focusflag].setSelection(mEditText[focusflag].getText().length());
					
					
					return true;
				}
			});
			
			mEditText[i].addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				Log.e("keyboard_test", "Editable:"+s);
					// Only text of exactly one character counts; for example, typing 5 into the
					// third field stores "5" in mEnterInfo[2] and moves focus and focusflag to
					// index 3, while the last field, index 10, stores its character without
					// moving.
					if(s.length() == 1){
						mEnterInfo[focusflag] = s.toString();
						
						if (focusflag < 10) {
							mEditText[focusflag+1].requestFocus();
							focusflag = focusflag+1;
							mEditText[focusflag].setSelection(mEditText[focusflag].getText().toString().length());
						}
						
					}
				}
			});
			
			// Because this runs inside the loop, focus returns to the first field on each of the
			// 11 passes, so the screen opens with the first field focused.
			mEditText[0].requestFocus();
			mEditText[0].setSelection(mEditText[0].getText().length());
			
			mEditText[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
				}
				
			});
		}
		
	}
}
