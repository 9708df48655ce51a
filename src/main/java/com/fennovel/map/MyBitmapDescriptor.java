/*
 * Wraps a Maps bitmap descriptor built from a drawable resource id, so callers pass plain resource
 * ids.
 */
package com.fennovel.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MyBitmapDescriptor {
	BitmapDescriptor mBitmapDescriptor;
	
	public MyBitmapDescriptor(int pResId){
		mBitmapDescriptor = BitmapDescriptorFactory.fromResource(pResId);
	}
}
