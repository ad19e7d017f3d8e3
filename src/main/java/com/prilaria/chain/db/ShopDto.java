/*
 * Value holder for a shop's name, address, latitude, longitude and tracking id, set once in the
 * constructor and exposed only through getters.
 */
package com.prilaria.chain.db;

/**
 * 店舗情報（地図・解析用）
 *
 */
public class ShopDto {

	private String shopName;
	private String address;
	private double lat;
	private double lng;
	private String trackingId;

	public ShopDto(String shopName, String address, double lat, double lng, String trackingId) {
		this.shopName = shopName;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.trackingId = trackingId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getTrackingId() {
		return trackingId;
	}
}
