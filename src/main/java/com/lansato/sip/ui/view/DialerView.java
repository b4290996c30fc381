/*
 * A custom dialer panel that inflates its keypad layout into itself and fills thirteen
 * single-character fields, seven leading and six trailing, from key presses. A shared index,
 * focusflag, names the field the next digit goes into. A key press writes there through
 * checkNumber, the text watcher stores the character in mEnterInfo and moves focus forward,
 * deleteNumber clears backward, and tapping a field moves the index to it. isdelete records that
 * the last step was a delete, so the next digit refills the cleared field. The call key joins the
 * filled fields, checks their counts and hands a built number and type to the registered call
 * listener.
 */
package com.lansato.sip.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansato.sip.R;

/**
 * 拨号键盘自定义view
 *
 */

public class DialerView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private OnCallButtonClickListener onCallButtonClickListener;

    private OnLeftFunctionButtonClickListener onLeftFunctionButtonClickListener;

    private View callRuleView;

    private OnCallRuleClickListener onCallRuleClickListener;

    private LinearLayout call;
    private LinearLayout delete;
    private LinearLayout add;
    private LinearLayout button0;
    private LinearLayout button1;
    private LinearLayout button2;
    private LinearLayout button3;
    private LinearLayout button4;
    private LinearLayout button5;
    private LinearLayout button6;
    private LinearLayout button7;
    private LinearLayout button8;
    private LinearLayout button9;
    private LinearLayout button10;
    private LinearLayout button11;
    /**
     * Field ids in on-screen order; the position in this array is the index focusflag uses for
     * each field, so 0–6 are the leading block and 7–12 the trailing six that a call always needs.
     */
    private final int[] mEditView = {R.id.edt_1, R.id.edt_2, R.id.edt_3, R.id.edt_4, R.id.edt_5, R.id.edt_6, R.id.edt_7, R.id.edt_8, R.id.edt_9, R.id.edt_10, R.id.edt_11, R.id.edt_12, R.id.edt_13};
    /**
     * Last character written to each field, set by the text watcher; the call key reads an entry
     * only while its field still holds one character, so entries left behind by a clear are
     * ignored.
     */
    private String[] mEnterInfo = new String[13];

    public DialerView(Context context) {
        this(context, null);
    }

    public DialerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private EditText[] mEditText = new EditText[13];

    /**
     * Index of the field that receives the next digit; it starts at 7, the first of the six
     * trailing fields, and can fall to -1 after field 0 is deleted.
     */
    private int focusflag = 7;

    /**
     * The context must be an Activity, since it is cast to one to hide the soft keyboard; fields
     * are looked up after initView, once the layout has been inflated.
     */
    public DialerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialer, this, true);
        ((Activity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        for (int i = 0; i < 13; i++) {
            mEditText[i] = (EditText) findViewById(mEditView[i]);
            mEditText[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tapped field takes the next digit itself, whatever a delete before it did.
                    isdelete = false;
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
                        case R.id.edt_12:
                            focusflag = 11;
                            break;
                        case R.id.edt_13:
                            focusflag = 12;
                            break;

                    }

                    // The event is forwarded by hand while the input type is off, and returning
                    // true keeps the field's own touch handling from running a second time with
                    // the keyboard-enabled type; the cursor then goes after the field's character.
                    int inType = mEditText[focusflag].getInputType();
                    // 临时关闭输入类型，使触摸时不弹出软键盘
                    mEditText[focusflag].setInputType(InputType.TYPE_NULL);
                    mEditText[focusflag].onTouchEvent(event);//调用系统的onTouch事件
                    mEditText[focusflag].setInputType(inType);//恢复原来的输入类型
                    mEditText[focusflag].setSelection(mEditText[focusflag].getText().length());
                    return true;
                }
            });
            mEditText[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                }

                ;

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                }

                ;

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.e("dialer", "Editable:" + editable);
                    if (editable.length() == 1) {
                        mEnterInfo[focusflag] = editable.toString();
                        if (focusflag < 12) {

                            mEditText[focusflag + 1].requestFocus();
                            focusflag = focusflag + 1;
                            mEditText[focusflag].setSelection(mEditText[focusflag].getText().toString().length());
                            if (focusflag == 12) {
                                Selection.setSelection(mEditText[focusflag].getEditableText(), mEditText[focusflag].getText().length());
                            }

                        }

                    }

                }
            });
            // Initial focus matches focusflag's starting value of 7.
            if (i == 7) {
                mEditText[7].requestFocus();
                mEditText[7].setSelection(mEditText[7].getText().length());
            }

        }

    }

    public void setOnCallButtonClickListener(OnCallButtonClickListener onCallButtonClickListener) {
        this.onCallButtonClickListener = onCallButtonClickListener;
    }

    public void setOnLeftFunctionButtonClickListener(OnLeftFunctionButtonClickListener onLeftFunctionButtonClickListener) {
        this.onLeftFunctionButtonClickListener = onLeftFunctionButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no1:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no2:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no3:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no4:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no5:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no6:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no7:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no8:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no9:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no10:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no11:
                checkNumber(v.getTag().toString());
                break;
            case R.id.no0:
                checkNumber(v.getTag().toString());
                break;
            case R.id.call:
                StringBuffer sb1 = new StringBuffer();
                StringBuffer sb2 = new StringBuffer();
                // Splits filled fields into the leading block (0–6) and the trailing block (7–12);
                // empty fields are skipped, so gaps just shorten the counts.
                for (int i = 0; i < 13; i++) {
                    if (i < 7 && mEditText[i].length() == 1) {
                        sb1.append(mEnterInfo[i]);
                    }
                    if (i > 6 && i < 13 && mEditText[i].length() == 1) {
                        sb2.append(mEnterInfo[i]);
                    }

                }
                String s = sb1.toString() + sb2.toString();
                // Accepted entries have all six trailing fields and either all seven leading
                // fields or none. Example: 1234567 and 890123 give a 13-digit s and the number
                // 123456789012301 with type 0; 890123 alone gives the fixed prefix, then 890123,
                // then 01, with type 1.
                if (sb1.length() == 0 || sb1.length() == 7) {
                    String phoneNumber = "";
                    int type = -1;
                    if (sb2.length() == 6) {
                        if (s.length() == 13) {
                            phoneNumber = s + "01";
                            type = 0;
                        } else if (s.length() == 6) {
                            phoneNumber = "0100101" + sb2.toString() + "01";
                            type = 1;
                        }
                        // Nothing is sent when no listener is registered.
                        if (onCallButtonClickListener != null && phoneNumber.length() > 0) {
                            onCallButtonClickListener.onClick(v, phoneNumber, type);

                        }
                    }

                }
                // An error toast follows for a partly filled leading block or a trailing block
                // short of six; the else keeps it to one toast when both are wrong.
                if (sb1.length() > 0 && sb1.length() < 7) {
                    Toast.makeText(getContext(), R.string.call_number_error, Toast.LENGTH_SHORT).show();

                } else if (sb2.length() != 6) {
                    Toast.makeText(getContext(), R.string.call_number_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.delete:
                deleteNumber();
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.delete:

                deleteAll(v.getContext());
                break;
        }
        // Returning false leaves the press unconsumed, so the click on release also runs
        // deleteNumber after deleteAll: it clears the empty field 7 again and leaves focus 6 with
        // isdelete set, and the next digit steps forward into field 7.
        return false;
    }

    private boolean isdelete;

    private void checkNumber(String number) {
        // After one or more deletes, the focus sits one field before the last cleared field.
        // Stepping forward refills that field: digits in fields 7 and 8 leave focus 9, delete,
        // delete gives focus 6, and the next digit goes into field 7.
        if (isdelete) {
            isdelete = false;
            focusflag++;
        }
        // Keeps the index inside the array when focus is -1, the value a delete from field 0
        // leaves, so the digit lands in field 0.
        if (focusflag == -1) {
            focusflag = 0;
        }

        // setText runs the text watcher at once, which stores the digit and moves focus to the
        // next field before this method returns.
        mEditText[focusflag].setText(number);
    }

    /**
     * After a digit the focus sits on the next, empty field, so this first steps back to the filled
     * field before it, then clears the focused field and steps back one. Nothing happens after
     * field 0 has been cleared, because the focus is then -1.
     */
    private void deleteNumber() {
        // Tells the next checkNumber to step forward into the field cleared here.
        isdelete = true;
        if (focusflag > 0 && mEditText[focusflag].length() == 0 && mEditText[focusflag - 1].length() > 0) {
            focusflag--;
        }
        if (focusflag >= 0) {
            mEditText[focusflag].getText().clear();
            int inType = mEditText[focusflag].getInputType();
            mEditText[focusflag].setInputType(InputType.TYPE_NULL);
            mEditText[focusflag].setInputType(inType);
            mEditText[focusflag].requestFocus();
            mEditText[focusflag].setSelection(mEditText[focusflag].length());
            focusflag--;
        }


    }

    /**
     * Long-press reset: vibrates for 200 ms, empties every filled field and puts focus back on
     * field 7, the constructor's start position. Clearing fires the text watcher with length 0,
     * which changes nothing, so focus is set afterwards by hand.
     */
    private void deleteAll(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        for (int i = 0; i < 13; i++) {
            if (mEditText[i].length() == 1) {
                mEditText[i].setText("");
            }
        }
        focusflag = 7;

        int inType = mEditText[focusflag].getInputType();
        mEditText[focusflag].setInputType(InputType.TYPE_NULL);
        mEditText[focusflag].setInputType(inType);
        mEditText[focusflag].requestFocus();
        mEditText[focusflag].setSelection(mEditText[7].length());
        Log.e("dialer9", "focusflag:" + focusflag);
    }

    /**
     * Wires the call, delete, add and twelve key views to this class; a key's character comes from
     * its view tag, which onClick passes to checkNumber.
     */
    private void initView() {
        call = (LinearLayout) findViewById(R.id.call);
        delete = (LinearLayout) findViewById(R.id.delete);
        add = (LinearLayout) findViewById(R.id.add);
        button0 = (LinearLayout) findViewById(R.id.no0);
        button1 = (LinearLayout) findViewById(R.id.no1);
        button2 = (LinearLayout) findViewById(R.id.no2);
        button3 = (LinearLayout) findViewById(R.id.no3);
        button4 = (LinearLayout) findViewById(R.id.no4);
        button5 = (LinearLayout) findViewById(R.id.no5);
        button6 = (LinearLayout) findViewById(R.id.no6);
        button7 = (LinearLayout) findViewById(R.id.no7);
        button8 = (LinearLayout) findViewById(R.id.no8);
        button9 = (LinearLayout) findViewById(R.id.no9);
        button10 = (LinearLayout) findViewById(R.id.no10);
        button11 = (LinearLayout) findViewById(R.id.no11);

        call.setOnClickListener(this);
        delete.setOnClickListener(this);
        add.setOnClickListener(this);
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button10.setOnClickListener(this);
        button11.setOnClickListener(this);

        button2.setOnTouchListener(this);
        button3.setOnTouchListener(this);
        button4.setOnTouchListener(this);
        button5.setOnTouchListener(this);
        button6.setOnTouchListener(this);
        button7.setOnTouchListener(this);
        button8.setOnTouchListener(this);
        button9.setOnTouchListener(this);
        delete.setOnLongClickListener(this);
        delete.setOnTouchListener(this);
    }

    /**
     * Receives the number built by the call key and its type: 0 when all thirteen fields are
     * filled, 1 when only the trailing six are.
     */
    public interface OnCallButtonClickListener {
        void onClick(View v, String phoneNumber, int type);
    }

    public interface OnLeftFunctionButtonClickListener {
        void onClick(View v, String phoneNumber, int type);
    }

    public interface OnCallRuleClickListener {
        void onClick(View v);
    }

    private float old_x = 0;
    private float old_y = 0;
    private float new_x = 0;
    private float new_y = 0;

    /**
     * Returns false so touches on the keys and the delete view go on to their click and long-click
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return false;
    }
}
