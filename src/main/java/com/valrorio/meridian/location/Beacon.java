/*
 * Turns a BLE scan result into a beacon when its Apple manufacturer data has the iBeacon layout.
 * It keeps the device address, the RSSI and the decoded major and minor, and skips over the UUID
 * and measured power without keeping them.
 */
package com.valrorio.meridian.location;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.valrorio.meridian.triggers.ProximityBeacon;

/**
 * A beacon heard in a Bluetooth LE scan: a ProximityBeacon with its address, iBeacon major and
 * minor, and how loud it was heard (RSSI, dBm). A scan tells nothing of where the beacon stands,
 * so a heard beacon has no map and NaN coordinates.
 */
public class Beacon extends ProximityBeacon {

	/** Apple's company id, under which iBeacon advertisements carry their manufacturer data. */
	private static final int IBEACON_COMPANY_ID = 0x004C;

	private final int rssi;

	public Beacon(String address, int rssi, int major, int minor) {
		super(address);
		this.rssi = rssi;
		setMajor(major);
		setMinor(minor);
	}

	/**
	 * The beacon a scan result advertises, or null when it is no iBeacon. The iBeacon data is
	 * 0x02 0x15, the 16-byte proximity UUID, then major and minor (2 bytes each, big-endian) and
	 * the measured power.
	 */
	public static Beacon fromScanResult(ScanResult result) {
		ScanRecord record = result.getScanRecord();
		byte[] data = record == null ? null : record.getManufacturerSpecificData(IBEACON_COMPANY_ID);
		// 23 bytes are the two-byte prefix, 16 UUID bytes, major, minor and one power byte;
		// shorter data or another prefix is not an iBeacon.
		if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
			return null;
		}
		// Major sits at bytes 18 and 19, just after the prefix and the UUID. Masking with 0xFF
		// keeps Java's signed bytes from spreading into the int, so 0x01 0x2C gives 300 and 0xFF
		// 0xFF gives 65535 rather than -1.
		int major = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
		int minor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
		return new Beacon(result.getDevice().getAddress(), result.getRssi(), major, minor);
	}

	public int getRssi() {
		return rssi;
	}

	public String getMajorMinorString() {
		return majorMinorString();
	}
}
