/*
 * Joins the country code and the zone id with a comma, e.g. "US,America/New_York"; a locale
 * without a country gives a leading comma.
 */
package com.md.videokernal.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Where the device is, from what it knows without a network: its locale's country and its
 * time zone.
 */
public class AddressUtils {

	public static String getAddress() {
		return Locale.getDefault().getCountry() + "," + TimeZone.getDefault().getID();
	}
}
