package com.lansato.sip.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lansato.sip.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical A-Z(#) strip beside the contact list. Touching a letter shows it in the overlay that
 * init(root) finds (R.id.fast_position) and moves the list to the first contact with that
 * initial, as the adapter's letter index gives it.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView overlay;
	private ListView listView;
	private Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.title_blue));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void init(View root) {
		overlay = (TextView) root.findViewById(R.id.fast_position);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** letter -> position of the first contact with that initial */
	public void setAlphaIndexer(Map<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - (cell - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			overlay.setVisibility(View.GONE);
			return true;
		}
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
		overlay.setText(letter);
		overlay.setVisibility(View.VISIBLE);
		Integer position = alphaIndexer.get(letter);
		if (position != null) {
			listView.setSelection(position);
		}
		return true;
	}
}
