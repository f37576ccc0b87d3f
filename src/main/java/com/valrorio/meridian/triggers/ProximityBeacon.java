package com.valrorio.meridian.triggers;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proximity Beacon Object
 * <p/>
 * This class represents a proximity beacon that might be unique or a beacon with an AP MAC.
 */
public class ProximityBeacon implements Serializable {
	private static final long serialVersionUID = -39483203096639876L;

	private static final MeridianLogger logger = MeridianLogger.forTag("ProximityBeacon");

	private String beaconName;
	private String hwType;

	private String macAddress;

	private String uuid;
	private int major;
	private int minor;

	private EditorKey mapKey;
	private float posX;
	private float posY;
	private String apMac;

	public ProximityBeacon() {
		// Missing coordinates are NaN, not 0, so isInvalid and toJson can tell that no position
		// was set.
		posX = Float.NaN;
		posY = Float.NaN;
	}

	public ProximityBeacon(int major, int minor) {
		posX = Float.NaN;
		posY = Float.NaN;

		this.major = major;
		this.minor = minor;
	}

	public ProximityBeacon(String macAddress) {
		posX = Float.NaN;
		posY = Float.NaN;

		if (!Strings.isNullOrEmpty(macAddress)) {
			// Only this constructor normalizes the MAC, e.g. "aa:bb:cc:dd:ee:ff" becomes
			// "AABBCCDDEEFF"; the other paths store it as given.
			this.macAddress = macAddress.replace(":", "").toUpperCase();
		}
	}

	/**
	 * Coordinates are stored as given, with no NaN default; name and hwType stay null.
	 */
	public ProximityBeacon(String macAddress, String apMac, String uuid, int major, int minor, EditorKey mapKey, float x, float y) {
		this.macAddress = macAddress;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.mapKey = mapKey;
		this.posX = x;
		this.posY = y;
		this.apMac = apMac;
	}

	public static List<ProximityBeacon> fromJSONArray(JSONArray array, String locationId) throws JSONException {
		List<ProximityBeacon> beacons = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			beacons.add(fromJSONObject(array.getJSONObject(i), locationId));
		}
		return beacons;
	}

	public static ProximityBeacon fromJSONObject(JSONObject obj, String locationId) throws JSONException {
		ProximityBeacon beacon = new ProximityBeacon();
		beacon.beaconName = obj.optString("name", "");
		beacon.macAddress = obj.optString("mac", "");
		// The default is the NaN set by the constructor, so an absent "x" or "y" leaves the beacon
		// without a position.
		beacon.posX = (float) obj.optDouble("x", beacon.posX);
		beacon.posY = (float) obj.optDouble("y", beacon.posY);
		// A map key is built only when "map" is non-empty. A locationId argument takes precedence
		// over "loc"; "loc" is read only when the argument is null or empty, and if both are empty
		// mapKey stays null.
		if (!Strings.isNullOrEmpty(obj.optString("map", ""))) {
			if (Strings.isNullOrEmpty(locationId)) {
				if (!Strings.isNullOrEmpty(obj.optString("loc", ""))) {
					String mapId = obj.getString("map");
					locationId = obj.getString("loc");
					beacon.mapKey = EditorKey.forMap(mapId, locationId);
				}
			} else {
				String mapId = obj.getString("map");
				beacon.mapKey = EditorKey.forMap(mapId, locationId);
			}
		}
		// A missing uuid becomes "", not null.
		beacon.uuid = obj.optString("uuid", "");
		// Missing major or minor reads as 0, and no 0..65535 range check is applied here.
		beacon.major = obj.optInt("major");
		beacon.minor = obj.optInt("minor");
		beacon.hwType = obj.optString("hw_type");
		beacon.apMac = obj.optString("ap_mac");

		return beacon;
	}

	public String getAddress() {
		return macAddress;
	}

	public String getApMac() {
		return apMac;
	}

	public int getMajor() {
		return major;
	}

	public EditorKey getMapKey() {
		return mapKey;
	}

	public int getMinor() {
		return minor;
	}

	public String getName() {
		return beaconName;
	}

	public String getUUID() {
		return uuid;
	}

	/**
	 * Returns the X coordinate of this proximity beacon on the map.
	 *
	 * @return The X coordinate of this proximity beacon
	 */
	public float getX() {
		return posX;
	}

	/**
	 * Returns the Y coordinate of this proximity beacon on the map.
	 *
	 * @return The Y coordinate of this proximity beacon
	 */
	public float getY() {
		return posY;
	}

	/**
	 * Is this a virtual beacon of an access point?
	 *
	 * @return true if this virtual beacon represents an access point
	 */
	public boolean isAP() {
		// The prefix match is case-sensitive. A beacon counts as an AP only if it also has an
		// apMac and a map.
		return !Strings.isNullOrEmpty(hwType) && (hwType.startsWith("ap") || hwType.startsWith("BT-AP")) && !Strings.isNullOrEmpty(apMac) && (mapKey != null);
	}

	/**
	 * Returns true if this proximity beacon lacks a UUID, a map or coordinates.
	 *
	 * @return Whether or not this proximity beacon is invalid.
	 */
	public boolean isInvalid() {
		return uuid == null || mapKey == null || Float.isNaN(posX) || Float.isNaN(posY);
	}

	public String majorMinorString() {
		// For example, major 12 and minor 34 give "12/34".
		return String.format("%s/%s", major, minor);
	}

	public void setMajor(int major) {
		// Values outside 0..65535 are ignored and the previous value is kept.
		if (major >= 0 && major <= 65535) {
			this.major = major;
		}
	}

	public void setMinor(int minor) {
		if (minor >= 0 && minor <= 65535) {
			this.minor = minor;
		}
	}

	public void setName(String name) {
		beaconName = name;
	}

	public JSONObject toJson() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("mac", macAddress);
			obj.putOpt("major", major);
			obj.putOpt("minor", minor);
			obj.putOpt("uuid", uuid);
			obj.putOpt("name", beaconName);

			if (mapKey != null) {
				obj.put("map", mapKey.getId());
				if (mapKey.getParent() != null) {
					// "loc" is written only when the key has a parent, which fromJSONObject needs
					// when it is called without a locationId.
					obj.put("loc", mapKey.getParent().getId());
				}
			}
			// Coordinates are written only as a pair, and only when both are set.
			if (!Float.isNaN(posX) && !Float.isNaN(posY)) {
				obj.putOpt("x", posX);
				obj.putOpt("y", posY);
			}
			obj.put("ap_mac", apMac);
			obj.put("hw_type", hwType);
			return obj;
		} catch (JSONException e) {
			// Callers get null instead of an exception.
			return null;
		}
	}

	@Override
	public String toString() {
		return "ProximityBeacon{" +
				"name='" + beaconName + '\'' +
				", map='" + mapKey + '\'' +
				", x=" + posX +
				", y=" + posY +
				", major=" + major +
				", minor=" + minor +
				'}';
	}
}
