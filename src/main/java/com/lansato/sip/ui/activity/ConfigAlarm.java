/*
 * Edits the alarm server address and port kept in the default SharedPreferences under
 * "alarm_address" and "alarm_port". The fields start from the saved values, or an empty address
 * and port "6020" when none are stored. The title bar's right button checks and saves the values,
 * and the left button leaves without saving.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.lansato.sip.R;
import com.lansato.sip.ui.TitleView;

public class ConfigAlarm extends Activity {
	private TitleView titleView;
	private EditText ipEditText,portEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_alarm);
		titleView = (TitleView)findViewById(R.id.titleView);

		titleView.setTitle(R.string.accounts_setup);
		titleView.setLeftButton(getString(R.string.return_), new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				ConfigAlarm.this.finish();
			}
		});
		titleView.setRightButton(getString(R.string.save), new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				ConfigAlarm.this.save();
			}
		});
		ipEditText = (EditText)findViewById(R.id.ip_editText);
		portEditText = (EditText)findViewById(R.id.port_editText);
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
	    String ip = sharedPreferences.getString("alarm_address","");
	    // Port 6020 is shown the first time, before any value has been saved.
	    String port = sharedPreferences.getString("alarm_port","6020");

	    ipEditText.setText(ip);
    	portEditText.setText(port);		
	}
	
	private void save() {
		
    	// Both values are trimmed, so a field holding only spaces counts as empty.
    	String ip = ipEditText.getText().toString().trim();
    	String port = portEditText.getText().toString().trim();
    	
		// The address is checked first, so only one error is shown at a time, on the first empty
		// field, which also gets focus.
		if(ip.length() ==0){
			ipEditText.requestFocus();
			ipEditText.setError(Html.fromHtml("<font color='red'>" + this.getString(R.string.hint_input_alarm_server_address) + "</font>"));
		}else if(port.length() == 0){
			portEditText.requestFocus();
			 portEditText.setError(Html.fromHtml("<font color='red'>" + this.getString(R.string.hint_input_alarm_server_port) + "</font>"));
		}else{
		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		    SharedPreferences.Editor editor = sharedPreferences.edit();
		    editor.putString("alarm_address", ip);
		    editor.putString("alarm_port", port);
		    // commit writes synchronously, so the values are stored before the screen closes.
		    editor.commit();   
		    ConfigAlarm.this.finish();
		}
	}
	
}
