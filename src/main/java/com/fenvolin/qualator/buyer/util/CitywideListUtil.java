package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CitywideListUtil {
	private static List<GpsManager.LastKnownLocation> lastKnownLocationList = new ArrayList<>();

	private static void loadTestLocation(){
		GpsManager.LastKnownLocation location = null;
		
		location = new GpsManager.LastKnownLocation();
		location.city = "大连";
		location.latitude = 39.0359962400;
		location.longitude = 121.6553560000;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "北京";
		location.latitude = 39.9766784223;
		location.longitude = 116.4947464613;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "杭州";
		location.latitude = 30.2905588203;
		location.longitude = 120.0742131188;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "天津";
		location.latitude = 39.08510;
		location.longitude = 117.19937;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "西安";
		location.latitude = 34.34127;
		location.longitude = 108.93984;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "青岛";
		location.latitude = 36.06623;
		location.longitude = 120.38299;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "深圳";
		location.latitude = 22.541575;
		location.longitude = 113.980847;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "上海";
		location.latitude = 31.153208;
		location.longitude = 121.429116;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "广州";
		location.latitude = 23.149415;
		location.longitude = 113.257291;
		lastKnownLocationList.add(location);
		
		location = new GpsManager.LastKnownLocation();
		location.city = "成都";
		location.latitude = 30.697218;
		location.longitude = 104.073694;
		lastKnownLocationList.add(location);
	}
	
	
	public static int isCurrentCity(String city){
		if(lastKnownLocationList.size() == 0){
			loadTestLocation();
		}
		
		int index = -1;
		if(!TextUtils.isEmpty(city)){
			for(int i = 0; i < lastKnownLocationList.size(); i++){
				if(lastKnownLocationList.get(i).city.contains(city)){
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	public static List<GpsManager.LastKnownLocation> getLastKnownLocationList(){
		if(lastKnownLocationList.size() == 0){
			loadTestLocation();
		}
		return lastKnownLocationList;
	}
	
	public static String subFormatCityName(String cityName){
		String formatedCity = null;
		if(TextUtils.isEmpty(cityName)){
			formatedCity = null;
		}else{
			formatedCity = cityName;
			CharSequence lastCharSubString = cityName.subSequence(cityName.length() - 1, cityName.length());
			if (lastCharSubString.equals("市")) {
				formatedCity = cityName.substring(0, cityName.length() - 1);
			}
		}
		return formatedCity;
	}
}
