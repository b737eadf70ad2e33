/*
 * Replaces the six-argument Geocoder.getFromLocationName, the form that takes a bounding box,
 * under Robolectric. Any query returns one Korean-locale address whose line ends with the query,
 * with fixed coordinates, and the result limit and bounds are ignored.
 */
package com.lorsatix.newcllay.group;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stands in for the platform's geocoding service: every name finds one place in Seoul. */
@Implements(Geocoder.class)
public class GeocoderStandIn {

	@Implementation
	protected List<Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
		Address place = new Address(Locale.KOREA);
		place.setAddressLine(0, "서울 종로구 " + name);
		place.setCountryCode("KR");
		place.setLatitude(37.57);
		place.setLongitude(126.98);
		List<Address> list = new ArrayList<Address>();
		list.add(place);
		return list;
	}
}
