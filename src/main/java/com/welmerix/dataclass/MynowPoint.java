/*
 * One shared latitude/longitude holder. getInstance always returns the same eagerly created
 * object, and its values read 0.0 until they are set.
 */
package com.welmerix.dataclass;

public class MynowPoint {
	private static MynowPoint mynowpoint = new MynowPoint();
	private double latitude;
	private double lontitude;

	private MynowPoint() {
	}

	public static MynowPoint getInstance() {
		return mynowpoint;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}

}
