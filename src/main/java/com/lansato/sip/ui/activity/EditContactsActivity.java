/*
 * Lets the user build a location code by drilling down through six levels (garden, sub-garden,
 * building, unit, floor, room) and save it as a local contact under a name. The garden list comes
 * from one login-style request in onCreate. Each pick from a level's list dialog sends that
 * level's code to the server, and the response fills the list of the next level down. The six Tree
 * lists are shared by reference with their Adapters, so the network callbacks refresh the dialogs
 * by mutating the lists in place. Saving passes the name, the last picked code and a " - "-joined
 * path label to ContactsHelper, either as an update to the contact passed in or as a new insert.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.BindDeviceBean;
import com.lansato.sip.json.GetBindListJson;
import com.lansato.sip.json.GetBindListReponseJson;
import com.lansato.sip.json.GetTreeJson;
import com.lansato.sip.json.GetTreeReponseJson;
import com.lansato.sip.json.GetTreeReponseJson.Tree;
import com.lansato.sip.json.LoginErrorReponseJson;
import com.lansato.sip.json.LoginJson;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.json.LoginOkReponseJson.BindServerAddress;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.util.CallFormat;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class EditContactsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Record id of the contact being edited, trimmed; stays null unless the passed MyContacts has
	 * a non-empty id, and that null is what makes save23 insert rather than update.
	 */
	private String auto_id;
	private CheckBox agenFirendCheckBox;
	private EditText nameEditText;
	private EditText idEditText;
	private ImageButton delButton;
	private LinearLayout bottomLayout;

	private TitleBarView mTitleBarView;

	/**
	 * Contact passed in through the FLAG_MSG extra; null when the activity is opened without one.
	 */
	private MyContacts myContacts;

	/**
	 * Intent extra key under which a serializable MyContacts is read in initData.
	 */
	public static final String FLAG_MSG = "myContacts";
	public static final String FLAG_TYPE = "type";
	public static final int FLAG_TYPE_SAVE = 1;
	public static final int FLAG_TYPE_EDIT = 0;
	/**
	 * Either FLAG_TYPE_SAVE or FLAG_TYPE_EDIT as read from the FLAG_TYPE extra, defaulting to
	 * FLAG_TYPE_SAVE; it only controls which views are shown.
	 */
	private int type;
	
	/**
	 * Code of the most recent pick in any level dialog; each pick overwrites it, and save only
	 * accepts it when it has exactly 23 characters.
	 */
	private String locationCode;
	
	/**
	 * Order matters: initView must run before initData, which uses delButton, and before the
	 * layout listeners are set. progressDialog must exist before getCommunityList shows it, and
	 * the lists and adapters must exist before any network callback writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		initView();
		initData();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		mTitleBarView.setBackgroundBlue();
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTxtRightVisible(View.VISIBLE);
		mTitleBarView.getTxtRight().setText(R.string.save);
		// The title bar's right text acts as the save button; the left button just closes the
		// screen.
		mTitleBarView.getTxtRight().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});
		mTitleBarView.setTitleText(R.string.edit_contacts);
		mTitleBarView
				.setBtnLeftOnclickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// These lists are created once and never reassigned; the callbacks only clear and refill
		// them, so each Adapter built below keeps seeing the current data.
		roomList = new ArrayList<Tree>();
		floorList = new ArrayList<Tree>();
		unitList = new ArrayList<Tree>();
		buildingList = new ArrayList<Tree>();
		subGardenList = new ArrayList<Tree>();
		gardenList = new ArrayList<Tree>();
		
		roomAdapter = new Adapter(this, roomList);
		floorAdapter = new Adapter(this, floorList);
		unitAdapter = new Adapter(this, unitList);
		buildingAdapter = new Adapter(this, buildingList);
		subGardenAdapter = new Adapter(this, subGardenList);
		gardenAdapter = new Adapter(this, gardenList);
		
		// All six level rows route to onClick, which opens the matching list dialog.
		roomLayout.setOnClickListener(this);
		floorLayout.setOnClickListener(this);
		unitLayout.setOnClickListener(this);
		buildingLayout.setOnClickListener(this);
		subGardenLayout.setOnClickListener(this);
		gardenLayout.setOnClickListener(this);
		
		// Starts the only request that fills gardenList; the other levels stay empty until a
		// higher level is picked.
		getCommunityList();
	}

/**
 * Asks the server for the children of a picked node and stores them in one level's list, as chosen
 * by the area value in the response. It shares progressDialog with getCommunityList.
 */
private void getInfo(String deviceCode) {
	progressDialog.setMessage(getString(R.string.getting_information));
	progressDialog.show();
	
	// pad the location code with zeros to 21 digits
	if (deviceCode.length() != 21) {
		// Example: a 5-character code gives missing = 16, so 16 zeros are appended to make 21. A
		// code longer than 21 gives a negative count, the loop does not run, and the code is sent
		// unchanged.
		int missing = 21 - deviceCode.length();
		for(int i=0 ; i<missing ; i++){
			deviceCode +="0";
		}
	}
	// The username saved in CloudConfig goes with the padded code in the request body.
	String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
	
	GetTreeJson getTreeJson = new GetTreeJson();
	getTreeJson.setUserName(username);
	getTreeJson.setLocationCode(deviceCode);

	OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
	OkHttpClient okHttpClient = okHttpSingleton.getClient();
	StringParser stringParser = new StringParser();
	OkHttpRequest okHttpRequest = new OkHttpRequest(
			OkHttpRequest.POST, "http://web.intercom.example:8080/tnserver/talkdevice", getTreeJson.getJson());
	okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
			new WRTCallback<JSONObject>(stringParser) {

				@Override
				public void onResponse(JSONObject response) {
					Log.e("ContactsDebug", "response:"+response);
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					try {
						GetTreeReponseJson getTreeReponseJson = GetTreeReponseJson.parse(response);
						// The area value picks which list receives the returned trees. Each case
						// also clears every list and label below that level, so an old deeper pick
						// cannot remain under a new parent. Any other area value changes nothing.
						switch (getTreeReponseJson.getArea()) {
						// Area 1 only refreshes rooms, the deepest level, so there is nothing
						// below it to reset.
						case 1:
							roomTxt.setText("");
							roomList.clear();
							roomList.addAll(getTreeReponseJson.getTrees());
							roomAdapter.notifyDataSetChanged();
						
						break;
						// Area 2 fills floors and clears the room level under them.
						case 2:
							floorTxt.setText("");
							roomTxt.setText("");
							roomList.clear();
							floorList.clear();
							floorList.addAll(getTreeReponseJson.getTrees());
							roomAdapter.notifyDataSetChanged();
							floorAdapter.notifyDataSetChanged();
						break;
						// Area 3 fills units and clears floors and rooms.
						case 3:
							unitTxt.setText("");
							roomTxt.setText("");
							floorTxt.setText("");
							roomList.clear();
							floorList.clear();
							unitList.clear();
							unitList.addAll(getTreeReponseJson.getTrees());
							roomAdapter.notifyDataSetChanged();
							floorAdapter.notifyDataSetChanged();
							unitAdapter.notifyDataSetChanged();
						break;
						// Area 4 fills buildings and clears units, floors and rooms.
						case 4:
							buildingTxt.setText("");
							unitTxt.setText("");
							floorTxt.setText("");
							roomTxt.setText("");
							roomList.clear();
							floorList.clear();
							unitList.clear();
							buildingList.clear();
							buildingList.addAll(getTreeReponseJson.getTrees());
							roomAdapter.notifyDataSetChanged();
							floorAdapter.notifyDataSetChanged();
							unitAdapter.notifyDataSetChanged();
							buildingAdapter.notifyDataSetChanged();
						break;
						// Area 5 fills sub-gardens and clears every level below. The garden label
						// and list are left as they are, because gardens only come from
						// getCommunityList.
						case 5:
							subGardenTxt.setText("");
							buildingTxt.setText("");
							unitTxt.setText("");
							floorTxt.setText("");
							roomTxt.setText("");
							roomList.clear();
							floorList.clear();
							unitList.clear();
							buildingList.clear();
							subGardenList.clear();
							subGardenList.addAll(getTreeReponseJson.getTrees());
							roomAdapter.notifyDataSetChanged();
							floorAdapter.notifyDataSetChanged();
							unitAdapter.notifyDataSetChanged();
							buildingAdapter.notifyDataSetChanged();
							subGardenAdapter.notifyDataSetChanged();
							
						break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException e) {
					super.onFailure(e);
					progressDialog.dismiss();
				}
			});
}

/**
 * One progress dialog is shared by getInfo and getCommunityList; it is created in onCreate, so
 * neither may run before that.
 */
private ProgressDialog progressDialog;

/**
 * Loads the top (garden) level by posting the stored username and password. A status of 1 means
 * success, and each returned server address becomes a Tree, which is how gardens get a text and a
 * code like the other levels.
 */
private void getCommunityList() {
	progressDialog.setMessage(getString(R.string.getting_information));
	progressDialog.show();

	String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
	String password = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_password");
	
	LoginJson loginJson = new LoginJson();
	loginJson.setUserName(username);
	loginJson.setPassword(password);
	loginJson.setCa("0");

	OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
	OkHttpClient okHttpClient = okHttpSingleton.getClient();
	StringParser stringParser = new StringParser();
	OkHttpRequest okHttpRequest = new OkHttpRequest(
			OkHttpRequest.POST, "http://web.intercom.example:8080/tnserver/user/apps", loginJson.getJson());
	okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
			new WRTCallback<JSONObject>(stringParser) {

				@Override
				public void onResponse(JSONObject response) {
					progressDialog.dismiss();
					try {
						// The cast expects "status" to be an Integer; any other type throws and is
						// caught below, leaving gardenList empty.
						int status = (Integer) response.get("status");

						if (status == 0) {
							@SuppressWarnings("unused")
							LoginErrorReponseJson httpErrorReponse = LoginErrorReponseJson.parse(response);
						}

						if (status == 1) {
							LoginOkReponseJson httpOkReponseJson = LoginOkReponseJson.parse(response);
							// Each address's name becomes the label and its id the code later sent
							// to getInfo. Entries are appended without clearing, which relies on
							// this method being called only once, from onCreate.
							for(BindServerAddress bindServerAddress : httpOkReponseJson.getBindServerAddressList()){
								Tree tree = new Tree();
								tree.setText(bindServerAddress.getName());
								tree.setCode(bindServerAddress.getId());
								gardenList.add(tree);
							}
							gardenAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(IOException e) {
					super.onFailure(e);
					progressDialog.dismiss();
				}
			});
}
	/**
	 * Binds the views from activity_add_contacts; every other method assumes these fields are set.
	 */
	private void initView() {
		nameEditText = (EditText) findViewById(R.id.name);
		idEditText = (EditText) findViewById(R.id.id);
		agenFirendCheckBox = (CheckBox) findViewById(R.id.agen_request_firend);
		delButton = (ImageButton) findViewById(R.id.deletebutton);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		roomLayout = (RelativeLayout) findViewById(R.id.room_num);
		floorLayout = (RelativeLayout) findViewById(R.id.floor_num);
		unitLayout = (RelativeLayout) findViewById(R.id.unit_num);
		buildingLayout = (RelativeLayout) findViewById(R.id.building_num);
		subGardenLayout = (RelativeLayout) findViewById(R.id.subgarden_num);
		gardenLayout= (RelativeLayout) findViewById(R.id.garden_num);
		
		gardenTxt = (TextView) findViewById(R.id.garden_num_txt);
		subGardenTxt = (TextView) findViewById(R.id.subgarden_num_txt);
		buildingTxt = (TextView) findViewById(R.id.building_num_txt);
		unitTxt = (TextView) findViewById(R.id.unit_num_txt);
		floorTxt = (TextView) findViewById(R.id.floor_num_txt);
		roomTxt = (TextView) findViewById(R.id.room_num_txt);
		
	}
	
	/**
	 * One adapter per level, each wrapping the list of the same level declared below.
	 */
	private Adapter roomAdapter;
	private Adapter floorAdapter;
	private Adapter unitAdapter;
	private Adapter buildingAdapter;
	private Adapter subGardenAdapter;
	private Adapter gardenAdapter;
	
	private ArrayList<Tree> roomList;
	private ArrayList<Tree> floorList;
	private ArrayList<Tree> unitList;
	private ArrayList<Tree> buildingList;
	private ArrayList<Tree> subGardenList;
	private ArrayList<Tree> gardenList;
/**
 * Labels showing the current pick per level; getInfo clears them, and save23 joins them into the
 * saved path label.
 */
private TextView roomTxt;
private TextView floorTxt;
private TextView unitTxt;
private TextView buildingTxt;
private TextView subGardenTxt;
private TextView gardenTxt;

/**
 * Tappable rows, one per level, registered with onClick in onCreate.
 */
private RelativeLayout roomLayout;
private RelativeLayout floorLayout;
private RelativeLayout unitLayout;
private RelativeLayout buildingLayout;
private RelativeLayout subGardenLayout;
private RelativeLayout gardenLayout;
	/**
	 * Dispatches taps from the six level rows and the delete button; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.garden_num:
			getGardenDailog();
		break;
		case R.id.subgarden_num:
			getSubGardenDailog();
			break;
		case R.id.building_num:
			getBuildingDailog();
			break;
		case R.id.unit_num:
			getUnitDailog();
			break;
		case R.id.floor_num:
			getFloorDailog();
			break;
		case R.id.room_num:
			getRoomDailog();
			break;
		case R.id.deletebutton:
			showDelete(myContacts);
			break;
	
		}

		
	}
	/**
	 * Shows the room list in a dialog. Rooms are the deepest level, so a pick makes no further
	 * request and only sets the label and locationCode.
	 */
	private void getRoomDailog() {
		// An empty list means the parent level has not been picked or its request failed, so a
		// toast is shown instead of an empty dialog.
		if(roomList.size() != 0){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_only_one, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(roomAdapter);
			
    		// The positive button has an empty label and no listener; the dialog closes through an
    		// item pick or the usual cancel gestures.
    		final AlertDialog dialog = new AlertDialog.Builder(this)
    		.setView(view)
    		.setPositiveButton("", null)
    		.create();
    		dialog.show();
			
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", roomList.get(position).getCode());
					roomTxt.setText(roomList.get(position).getText());
					// the room code is extended to the full 23-digit number
					locationCode = roomList.get(position).getCode()+"01";
					// The dialog is kept final so the item listener can close it after a pick.
					dialog.cancel();
				}
			});
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.get_cell_information_fail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same dialog flow as for rooms, but a floor pick also calls getInfo to load the rooms under
	 * it.
	 */
	private void getFloorDailog() {
		if(floorList.size() != 0){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_only_one, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(floorAdapter);
			
    		final AlertDialog dialog = new AlertDialog.Builder(this)
    		.setView(view)
    		.setPositiveButton("", null)
    		.create();
    		dialog.show();
			
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", floorList.get(position).getCode());
					floorTxt.setText(floorList.get(position).getText());
					// getInfo runs before locationCode is set, but it only starts an async request
					// and does not read locationCode, so the order has no effect.
					getInfo(floorList.get(position).getCode());
					locationCode = floorList.get(position).getCode();
					dialog.cancel();
				}
			});
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.get_cell_information_fail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same flow one level up: a unit pick loads its floors via getInfo and clears the floor and
	 * room picks when the response arrives.
	 */
	private void getUnitDailog() {
		if(unitList.size() != 0){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_only_one, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(unitAdapter);
			
    		final AlertDialog dialog = new AlertDialog.Builder(this)
    		.setView(view)
    		.setPositiveButton("", null)
    		.create();
    		dialog.show();
			
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", unitList.get(position).getCode());
					unitTxt.setText(unitList.get(position).getText());
					getInfo(unitList.get(position).getCode());
					locationCode = unitList.get(position).getCode();
					dialog.cancel();
				}
			});
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.get_cell_information_fail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A building pick loads its units; the response also clears the floor and room levels.
	 */
	private void getBuildingDailog() {
		if(buildingList.size() != 0){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_only_one, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(buildingAdapter);
			
    		final AlertDialog dialog = new AlertDialog.Builder(this)
    		.setView(view)
    		.setPositiveButton("", null)
    		.create();
    		dialog.show();
			
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", buildingList.get(position).getCode());
					buildingTxt.setText(buildingList.get(position).getText());
					getInfo(buildingList.get(position).getCode());
					locationCode = buildingList.get(position).getCode();
					dialog.cancel();
				}
			});
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.get_cell_information_fail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A sub-garden pick loads its buildings and clears everything below when the response arrives.
	 */
	private void getSubGardenDailog() {
		if(subGardenList.size() != 0){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_only_one, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(subGardenAdapter);
			
    		final AlertDialog dialog = new AlertDialog.Builder(this)
    		.setView(view)
    		.setPositiveButton("", null)
    		.create();
    		dialog.show();
			
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", subGardenList.get(position).getCode());
					subGardenTxt.setText(subGardenList.get(position).getText());
					getInfo(subGardenList.get(position).getCode());
					locationCode = subGardenList.get(position).getCode();
					dialog.cancel();
				}
			});
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.get_cell_information_fail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A garden pick sends the garden's id as the code to getInfo, which pads it to 21 characters
	 * before sending.
	 */
	private void getGardenDailog() {
		if(gardenList.size() != 0){
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_only_one, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(gardenAdapter);
			
    		final AlertDialog dialog = new AlertDialog.Builder(this)
    		.setView(view)
    		.setPositiveButton("", null)
    		.create();
    		dialog.show();
			
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("", gardenList.get(position).getCode());
					gardenTxt.setText(gardenList.get(position).getText());
					getInfo(gardenList.get(position).getCode());
					locationCode = gardenList.get(position).getCode();
					dialog.cancel();
				}
			});
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.get_cell_information_fail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fills the form from the intent and sets the layout for the save or edit mode. It runs after
	 * initView, since it uses the delete button, the text fields and the bottom layout.
	 */
	private void initData() {
		delButton.setOnClickListener(this);

		// getSerializableExtra returns null when no contact was passed, and all the prefill below
		// is then skipped.
		myContacts = (MyContacts) getIntent().getSerializableExtra(FLAG_MSG);
		if (myContacts != null) {
			String name = myContacts.getName();
			// The contact's display name is shown in the id field, not the name field.
			String devid = myContacts.getDisplayname();
			String id = myContacts.getAuto_id();
			// An empty or null id leaves auto_id null, so saving will insert a new contact.
			if (id != null && id.length() > 0) {
				auto_id = id.trim();
			}
			if (name != null) {
				nameEditText.setText(name.trim());
			}
			if (devid != null) {
				idEditText.setText(devid.trim());
			}
		}				
		// A missing extra falls back to FLAG_TYPE_SAVE; values other than the two flags leave the
		// layout as inflated.
		type = getIntent().getIntExtra(FLAG_TYPE, FLAG_TYPE_SAVE);
		if (type == FLAG_TYPE_SAVE) {
			agenFirendCheckBox.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else if (type == FLAG_TYPE_EDIT) {
			bottomLayout.setVisibility(View.VISIBLE);
			idEditText.setEnabled(true);
		}
	}

	/**
	 * Checks the form, then hands the entered name and locationCode to save23. With a name but no
	 * pick, locationCode is null, so both checks pass and the final else shows the toast.
	 */
	private void save() {

		String nameString = nameEditText.getText().toString().trim();
		// An empty name, or a locationCode set to an empty string, stops the save; trim() makes a
		// blank name count as empty.
		if ((nameString != null && nameString.equals(""))||(locationCode != null && locationCode .equals(""))) {
			Toast.makeText(this, R.string.please_enter_full_information,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only a 23-character code passes. A room pick gives the room code plus two characters, so
		// it reaches 23 only when the room code has 21 characters; a higher-level pick stores the
		// bare code.
		if(locationCode != null && locationCode.length() != 23){
			Toast.makeText(this, R.string.please_enter_full_information,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String name = gardenTxt.getText().toString() + subGardenTxt.getText().toString() + buildingTxt.getText().toString() + unitTxt.getText().toString() + floorTxt.getText().toString() + roomTxt.getText().toString();
		if (nameString != null && locationCode != null) {
			Log.e("ContactsDebug", "nameString:"+nameString);
			Log.e("ContactsDebug", "locationCode:"+locationCode);
			// The typed name is passed on; the path label is rebuilt inside save23.
			save23(nameString, locationCode);
		} else {
			Toast.makeText(this, R.string.please_enter_full_information,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Updates the stored contact for the account saved under key_username. auto_id must parse as
	 * an int, otherwise parseInt throws; with no stored account, nothing is written.
	 */
	public void updateContacts(Context mcontext, String auto_id, String name,
			String username, String devid, boolean isFirend, String remark) {
		String accont = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
		if (accont != null) {
			ContactsHelper.updateContacts(mcontext, accont,
					Integer.parseInt(auto_id), name, username, devid, isFirend,
					remark);
		}
	}

	/**
	 * Asks for confirmation, then deletes the contact by its parsed auto_id under the current
	 * account. The activity is closed after a confirm whether or not an account was found; cancel
	 * does nothing.
	 */
	private void showDelete(final MyContacts myContacts) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.waring_48)
				.setTitle(getString(R.string.contacts_delete))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String accont = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
								if (accont != null) {
									ContactsHelper.deleteContacts(
											getApplicationContext(), accont,
											Integer.parseInt(myContacts
													.getAuto_id()));
								}
								finish();
							}
						})
				.setNegativeButton(getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

	}

	/**
	 * Inserts a new contact. A non-null result from insertContacts is treated as an existing
	 * entry, and the user is offered to update that record instead. With no stored account,
	 * nothing happens and the screen stays open.
	 */
	private void addFirend(final String name, final String devId, final String remark) {
		final String accont = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
		if (accont != null) {
			final MyContacts result = ContactsHelper.insertContacts(
					getApplicationContext(), accont, name, null, devId, false,
					remark);
			// The update keeps the existing record's id and friend flag and replaces the name,
			// number and label with the new values.
			if (result != null) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.hint))
						.setIcon(R.drawable.waring_48)
						.setMessage(R.string.contacts_exist)
						.setPositiveButton(getString(R.string.contacts_update),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										ContactsHelper.updateContacts(
												getApplicationContext(),
												accont,
												Integer.parseInt(result
														.getAuto_id()), name,
												null, devId,
												result.isFirend(), remark);
										finish();
									}
								})
						.setNegativeButton(getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			} else {
				// A null result means nothing conflicted, so the screen closes.
				finish();
			}
		}
	}
	
	/**
	 * Shows each Tree's text in item_txt_only rows. It holds the caller's list itself, so changes
	 * made elsewhere appear after notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Tree> items;

		public Adapter(Context context, ArrayList<Tree> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id; item clicks read the list by position, not by id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are recycled through the ViewHolder tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_txt_only, null);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameTextView.setText(items.get(position).getText());
			return convertView;
		}

		class ViewHolder {

			public TextView nameTextView;

		}
	}

	/**
	 * Fetches the account's bound devices and keeps only those of type "W_TALK". With none left it
	 * shows unbindDialog; otherwise it converts the number with CallFormat using the first
	 * remaining device's number and calls save23 only if the result has 23 characters. It uses its
	 * own progress dialog, not the shared field.
	 */
	private void attemptConvertT23(final String name, final String number) {
		final ProgressDialog progressDialog = new ProgressDialog(
				EditContactsActivity.this);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
		String password = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_password");

		GetBindListJson getBindListJson = new GetBindListJson();
		getBindListJson.setUserName(username);
		getBindListJson.setPassword(password);

		OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient okHttpClient = okHttpSingleton.getClient();
		StringParser stringParser = new StringParser();
		OkHttpRequest okHttpRequest = new OkHttpRequest(
				OkHttpRequest.POST, "http://web.intercom.example:8080/tnserver/user/device",
				getBindListJson.getJson());
		okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
				new WRTCallback<JSONObject>(stringParser) {

					@Override
					public void onResponse(JSONObject response) {
						progressDialog.dismiss();
						try {
							GetBindListReponseJson getBindListReponseJson = GetBindListReponseJson
									.parse(response);
							ArrayList<BindDeviceBean> bindDeviceBeans = getBindListReponseJson
									.getBindDeviceBeans();
							// An iterator is used so unmatched devices can be removed while the
							// list is walked.
							Iterator<BindDeviceBean> iterator = bindDeviceBeans
									.iterator();
							while (iterator.hasNext()) {
								BindDeviceBean next = iterator.next();
								if (!next.getDeviceType().equalsIgnoreCase(
										"W_TALK")) {
									iterator.remove();
								}
							}
							if (bindDeviceBeans.isEmpty()) {
								unbindDialog(EditContactsActivity.this);
							} else {
								String T23 = null;
								if (number.length() != 23) {
									T23 = CallFormat.roomNumberT23(
											getApplicationContext(),
											bindDeviceBeans.get(0).getDevNum(),
											number);
								}
								// A null or wrong-length result ends in the same failure toast, so
								// save23 only ever gets a 23-character number from here.
								if (T23 == null) {
									Toast.makeText(
											getApplicationContext(),
											R.string.Save_failed_please_enter_23_number,
											Toast.LENGTH_SHORT).show();
								} else if (T23.length() != 23) {
									Toast.makeText(
											getApplicationContext(),
											R.string.Save_failed_please_enter_23_number,
											Toast.LENGTH_SHORT).show();
								} else {
									save23(name, T23);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									getApplicationContext(),
									R.string.Save_failed_please_enter_23_number,
									Toast.LENGTH_SHORT).show();
						}
					}

					// Transport failures show a server-error toast instead of the 23-digit hint.
					@Override
					public void onFailure(IOException e) {
						super.onFailure(e);
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.save_fail_server_exception,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Tells the user the save failed and offers to open BindDeviceActivity; the negative button's
	 * empty listener just lets the dialog close.
	 */
	private static void unbindDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.save_fail)
				.setMessage(R.string.please_bind_extension_or_enter_23_number)
				.setPositiveButton(R.string.bind_immediately,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								Intent intent = new Intent(context,
										BindDeviceActivity.class);
								context.startActivity(intent);
							}
						}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).create().show();
	}

	/**
	 * Joins the six level labels into a path label and stores the contact with the given number. A
	 * non-null number that is not 23 characters long returns silently; null passes through.
	 */
	public void save23(String name, String number) {
		if (number != null && number.length() != 23) {
			return;
		}
		// Each non-empty label gets " - " after it. Example: garden "A", sub-garden "", building
		// "B", unit "", floor "", room "C" gives "A - B - C"; with an empty room it ends "A - B -
		// ", keeping the trailing separator.
		String garden = gardenTxt.getText().toString();
		if(!"".equals(gardenTxt.getText().toString())){
			garden += " - ";
		}
		garden += subGardenTxt.getText().toString();
		if(!"".equals(subGardenTxt.getText().toString())){
			garden += " - ";
		}
		garden += buildingTxt.getText().toString();
		if(!"".equals(buildingTxt.getText().toString())){
			garden += " - ";
		}
		garden += unitTxt.getText().toString();
		if(!"".equals(unitTxt.getText().toString())){
			garden += " - ";
		}
		garden += floorTxt.getText().toString();
		if(!"".equals(floorTxt.getText().toString())){
			garden += " - ";
		}
		garden += roomTxt.getText().toString();
		// auto_id is only set when myContacts was non-null in initData, so myContacts can be read
		// here; the current friend flag is kept on update.
		if (auto_id != null && auto_id.trim().length() > 0) {
			updateContacts(this, auto_id, name, null, number,
					myContacts.isFirend(), garden);
			if (agenFirendCheckBox.isChecked()) {
			}
			finish();
		} else {
			// Without an id this is a new contact; addFirend handles a clash with an existing
			// entry and closes the screen itself.
			addFirend(name, number, garden);
		}
	}

}
