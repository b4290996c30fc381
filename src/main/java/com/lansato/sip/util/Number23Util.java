/*
 * Turns 23-digit intercom device codes into display names and type numbers. Each code is sliced
 * into fixed-width fields, and the methods then check which of those fields are all zeros. Every
 * classifying method cuts the same eight fields and tests the same zero patterns in the same
 * order, so the name methods, machineType and nameIsHost agree on what counts as a wall, host,
 * management or room code. Labels come from the app's string resources, and the community name
 * comes from CloudConfig, keyed either by the code's first eight characters or by a fixed key. The
 * two filter methods keep the hosts whose device code starts with a given prefix.
 */
package com.lansato.sip.util;

import android.content.Context;
import android.util.Log;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.json.GetHostListReponseJson;

import java.util.ArrayList;

/**
 * Stateless helper: every member is static and works only on its arguments, string resources and
 * CloudConfig lookups.
 */
public class Number23Util {

	/******************************** 外部接口 *****************************************************/

	// 根据23位编号获取名称
	public static String nameWith23(String deviceSipCode) {
		// Stays null when the code is null, is not 23 characters long, matches no pattern, or has
		// a field that fails to parse.
		String deviceName = null;

		// Field widths 4+4+2+3+2+3+3+2 add up to 23, so any other length is rejected before
		// slicing.
		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			// Fields are plain text slices and keep their leading zeros until Integer.parseInt
			// turns them into numbers.
			String number = deviceSipCode.substring(21, 23);

			try {
				// Wall pattern: the three area fields are set, building, unit, floor and room are
				// all zeros, and number is not. For example, number "03" gives the fixed literal
				// prefix followed by 3, because parseInt drops leading zeros.
				if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					deviceName = "围墙机"
							+ Integer.parseInt(number);
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					// The host pattern differs from the wall pattern only in that building and
					// unit are non-zero.
					deviceName =  "主机" + Integer.parseInt(number);
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& number.equalsIgnoreCase("00")) {
					// The management pattern is reversed: roomId carries the index and number must
					// be "00", so the name is built from roomId.
					deviceName =  "管理机"
							+ Integer.parseInt(roomId);
				}
				
			} catch (Exception e) {
				// Only a parse failure can land here, and because parseInt throws inside the
				// concatenation, the assignment is skipped and deviceName stays null.
				e.printStackTrace();
			}

		}

		return deviceName;
	}
	
	// 根据23位编号获取名称
	public static String nameWith23(Context context, String deviceSipCode) {
		// Uses the same patterns as the context-free overload but builds full localized names. It
		// also separates the small-door range (number 32 and up) from plain rooms, and passes
		// 10-character codes through unchanged.
		String deviceName = null;

		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);

			try {
			// The first eight characters (city plus region) form the config key whose stored value
			// prefixes most of the names built below.
			String communityId = deviceSipCode.substring(0, 8);
			String name = CloudConfig.getCloudConfig().getString(context, communityId);
			if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					// The result is the community name, the stage from subRegion, then the wall
					// label and its index, all joined by " - ".
					deviceName = name +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage)
							+ " - "
							+ context.getString(R.string.wall_machine)
							+ Integer.parseInt(number);
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					// Logs the raw two-digit number each time a host code matches, before it is
					// parsed.
					Log.e("devtag", "number:"+number);
					deviceName = name +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage)
							+ " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(R.string.building) + " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - "
							+ context.getString(R.string.host)
							+ Integer.parseInt(number);
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& number.equalsIgnoreCase("00")) {
					// Management names carry no community or stage prefix, unlike the other
					// branches here.
					deviceName = context.getString(R.string.manage_machine)
							+ Integer.parseInt(roomId);
				} 
				else if (!city.equalsIgnoreCase("0000") && !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000") && !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000") && !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00") && Integer.parseInt(number) >= 32) {
					// Branch order matters: a full room code whose number is 32 or more is a small
					// door device and must be tested before the general room branch below, which
					// would also match it. Numbering restarts at 1, so number "33" yields index 2
					// (33 - 31).
					deviceName = name +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(R.string.stage) + " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(R.string.building) + " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - " + Integer.parseInt(floor)
							+ context.getString(R.string.floor) + " - "
							+ Integer.parseInt(roomId)
							+ context.getString(R.string.room) + " - "
							+ context.getString(R.string.small_door_machine)
							+ (Integer.parseInt(number) - 31);
				} else if (!city.equalsIgnoreCase("0000") && !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000") && !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000") && !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					
					// Any remaining fully populated code with a number below 32 is named as the
					// room itself, and the number is not shown.
					deviceName = 
							 name +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage) + " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(
									R.string.building)
							+ " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - "
							+ Integer.parseInt(floor)
							+ context.getString(
									R.string.floor)
							+ " - "
							+ Integer.parseInt(roomId)
							+ context.getString(R.string.room);
				}
				
			} catch (Exception e) {
				// A failed parse or config lookup leaves deviceName null. Ten-character codes
				// never reach this try block.
				e.printStackTrace();
			}

		} else if (deviceSipCode != null && deviceSipCode.length() == 10) {
			// 10位编号原样返回
			deviceName = deviceSipCode;
		}

		// Returns null for null input and for any length other than 23 or 10.
		return deviceName;
	}
	
	/**
	 * 名称带小区名称
	 * @param context
	 * @param deviceSipCode
	 * @return
	 */
	public static String nameWith23B(Context context, String deviceSipCode, String communityName) {
		// Same logic as the two-argument overload, except the community name is supplied by the
		// caller instead of being looked up, so CloudConfig is not touched.
		String deviceName = null;

		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);

			try {
				if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					deviceName = communityName +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage)
							+ " - "
							+ context.getString(R.string.wall_machine)
							+ Integer.parseInt(number);
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					deviceName = 
							 communityName +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage)
							+ " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(R.string.building) + " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - "
							+ context.getString(R.string.host)
							+ (Integer.parseInt(number));
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& number.equalsIgnoreCase("00")) {
					// As in the other overload, the management name leaves out communityName and
					// the stage.
					deviceName = context.getString(R.string.manage_machine)
							+ Integer.parseInt(roomId);
				} 
				else if (!city.equalsIgnoreCase("0000") && !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000") && !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000") && !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00") && Integer.parseInt(number) >= 32) {
					// Example: subRegion "02", building "005", unit "01", floor "012", room "003"
					// and number "32" give communityName - 2 stage - 5 building - 1 unit - 12
					// floor - 3 room - small door label 1, with the labels taken from resources.
					deviceName = communityName +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(R.string.stage) + " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(R.string.building) + " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - " + Integer.parseInt(floor)
							+ context.getString(R.string.floor) + " - "
							+ Integer.parseInt(roomId)
							+ context.getString(R.string.room) + " - "
							+ context.getString(R.string.small_door_machine)
							+ (Integer.parseInt(number) - 31);
				} else if (!city.equalsIgnoreCase("0000") && !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000") && !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000") && !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					
					deviceName = 
							 communityName +" - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage) + " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(
									R.string.building)
							+ " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - "
							+ Integer.parseInt(floor)
							+ context.getString(
									R.string.floor)
							+ " - "
							+ Integer.parseInt(roomId)
							+ context.getString(R.string.room);
				}
				
			} catch (Exception e) {
				// A parse failure leaves deviceName null, exactly as in the other overloads.
				e.printStackTrace();
			}

		} else if (deviceSipCode != null && deviceSipCode.length() == 10) {
			// 10位编号原样返回
			deviceName = deviceSipCode;
		}

		return deviceName;
	}

	/**
	 * 1:管理机；2：围墙机或小门口机；4：主机；-2：房间；0：无法识别
	 * 
	 * @param deviceSipCode
	 * @return
	 */
	public static int machineType(Context context, String deviceSipCode) {
		// 0 is returned for null input, a wrong length, no matching pattern and a parse failure
		// alike, so callers cannot tell these cases apart.
		int machineType = 0;

		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);

			try {
				if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					// Wall devices and small door devices share type 2.
					machineType = 2;
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					machineType = 4;
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& buildingId.equalsIgnoreCase("000")
						&& unit.equalsIgnoreCase("00")
						&& floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& number.equalsIgnoreCase("00")) {
					machineType = 1;
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")
						&& Integer.parseInt(number) >= 32) {
					// Must stay ahead of the -2 branch; otherwise a room code with a number of 32
					// or above would be typed as a room.
					machineType = 2;
				} else if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					// Fully populated codes with a number below 32 are rooms.
					machineType = -2;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		return machineType;
	}

	/**
	 * 获取房间的完整名称
	 * 
	 * @param deviceSipCode
	 * @return
	 */
	public static String roomNameWith23(Context context, String deviceSipCode) {
		// Only the fully populated pattern gives a name. Numbers of 32 and up are still named as
		// the room, since this method makes no small-door split.
		String deviceName = null;

		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);
			try {
				// The community name comes from the fixed "key_communityname" entry rather than
				// from the code's own prefix, and it is fetched before the pattern check.
				String communityName = CloudConfig.getCloudConfig().getString(context, "key_communityname");
				if (!city.equalsIgnoreCase("0000")
						&& !region.equalsIgnoreCase("0000")
						&& !subRegion.equalsIgnoreCase("00")
						&& !buildingId.equalsIgnoreCase("000")
						&& !unit.equalsIgnoreCase("00")
						&& !floor.equalsIgnoreCase("000")
						&& !roomId.equalsIgnoreCase("000")
						&& !number.equalsIgnoreCase("00")) {
					deviceName = communityName + " - "
							+ Integer.parseInt(subRegion)
							+ context.getString(
									R.string.stage)
							+ " - "
							+ Integer.parseInt(buildingId)
							+ context.getString(
									R.string.building) + " - "
							+ Integer.parseInt(unit)
							+ context.getString(R.string.unit) + " - "
							+ Integer.parseInt(floor)
							+ context.getString(
									R.string.floor)
							+ " - "
							+ Integer.parseInt(roomId)
							+ context.getString(R.string.room);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return deviceName;
	}
	
	/**
	 * 获取小门口机的简单名称
	 * 
	 * @param context
	 * @param deviceSipCode
	 * @return
	 */
	public static String smallNameWith23(Context context, String deviceSipCode) {
		// The caller must pass a small door code. There is no pattern check and no try block, so a
		// non-digit field throws NumberFormatException to the caller, while a null or wrong-length
		// code returns null.
		String deviceName = null;

		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);
			String communityName = CloudConfig.getCloudConfig().getString(context, "key_communityname");
				// The index is number minus 31, following the 32-and-up convention above. The
				// trailing label here is a fixed literal, not a string resource.
				deviceName = communityName + " - "
						+ Integer.parseInt(subRegion)
						+ context.getString(R.string.stage) + " - "
						+ Integer.parseInt(buildingId)
						+ context.getString(R.string.building) + " - "
						+ Integer.parseInt(unit)
						+ context.getString(R.string.unit) + " - "
						+ Integer.parseInt(floor)
						+ context.getString(R.string.floor) + " - "
						+ Integer.parseInt(roomId)
						+ context.getString(R.string.room)
						+ " - " + "小门口机" + (Integer.parseInt(number) - 31);
		}

		return deviceName;
	}

	/**
	 * 管理机的名称
	 * 
	 * @param context
	 * @param deviceSipCode
	 * @return
	 */
	public static String manageNameWith23(Context context, String deviceSipCode) {
		// Builds the community name, stage and management index from subRegion and roomId only.
		// Like smallNameWith23, it checks the length but not the pattern, and parse failures reach
		// the caller.
		String deviceName = null;

		if (deviceSipCode != null && deviceSipCode.length() == 23) {
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);
			String communityName = CloudConfig.getCloudConfig().getString(context, "key_communityname");
				deviceName = communityName + " - "
						+ Integer.parseInt(subRegion) + context.getString(R.string.stage) + " - "
				        + context.getString(R.string.manage_machine) + Integer.parseInt(roomId);
		}

		return deviceName;
	}

	// 根据23位编号判断是主机还是分机
	// 1表示主机；2表示分机
	public static int nameIsHost(String deviceSipCode) {
			// The code must be non-null and at least 23 characters long; there is no length check
			// or try block, so shorter input makes substring throw.
			String city = deviceSipCode.substring(0, 4);
			String region = deviceSipCode.substring(4, 8);
			String subRegion = deviceSipCode.substring(8, 10);
			String buildingId = deviceSipCode.substring(10, 13);
			String unit = deviceSipCode.substring(13, 15);
			String floor = deviceSipCode.substring(15, 18);
			String roomId = deviceSipCode.substring(18, 21);
			String number = deviceSipCode.substring(21, 23);

			// Uses the host pattern shared with the other methods, and everything else, including
			// wall, management and room codes, returns 2.
			if (!city.equalsIgnoreCase("0000") && !region.equalsIgnoreCase("0000")
					&& !subRegion.equalsIgnoreCase("00")
					&& !buildingId.equalsIgnoreCase("000") && !unit.equalsIgnoreCase("00")
					&& floor.equalsIgnoreCase("000")
					&& roomId.equalsIgnoreCase("000")
					&& !number.equalsIgnoreCase("00")) {
				return 1;
			} else {
				return 2;
			}
	}
	
	// 根据communityId过滤到想要的数据集
	public static ArrayList<GetHostListReponseJson.Host> filterWithcommunityId(Context context,
			ArrayList<GetHostListReponseJson.Host> hosts, String id) {
		// Returns a new list in the input order and leaves the passed list unchanged.
		ArrayList<GetHostListReponseJson.Host> lists = new ArrayList<GetHostListReponseJson.Host>();

		
		for (GetHostListReponseJson.Host host : hosts) {
			// Logs the same id once for every host in the list.
			Log.e("devtag3", "id...:" + id);
			// A plain prefix match, so a longer id narrows the result; for example, the first
			// eight characters keep only codes that share city and region.
			if (host.getDeviceCode().startsWith(id)) {
				lists.add(host);
			}

		}
		return lists;
	}
	
	// 根据communityId过滤到想要的数据集
	public static ArrayList<GetHostListReponseJson.Host> filterBycommunityId(ArrayList<GetHostListReponseJson.Host> hosts, String id) {
		// The same prefix filter as filterWithcommunityId, without logging or a Context argument.
		ArrayList<GetHostListReponseJson.Host> lists = new ArrayList<GetHostListReponseJson.Host>();

		
		for (GetHostListReponseJson.Host host : hosts) {
			if (host.getDeviceCode().startsWith(id)) {
				lists.add(host);
			}

		}
		return lists;
	}

}
