/*
 * Holds one barometer reading: time, latitude, longitude, altitude and pressure, set only in the
 * constructor.
 */
package com.renvanix.sunnycomb.service;

public class PressureSensorData {
	private double date;		//取得日時
	private double lat;		//緯度
	private double lon;		//経度
	private double altitude;	//高度
	private float pressure;	//取得した値
	
	public PressureSensorData(double date,double lat,double lon,double alt,float pres){
		this.date = date;
		this.lat = lat;
		this.lon = lon;
		this.altitude = alt;
		this.pressure = pres;
	}
	
	public double getDate(){
		return this.date;
	}
	
	public double getLat(){
		return this.lat;
	}
	
	public double getLon(){
		return this.lon;
	}
	
	public double getAlititude(){
		return this.altitude;
	}
	
	/**
	 * Pressure is stored as a float and widened to double on return.
	 */
	public double getPressure(){
		return this.pressure;
	}
}
