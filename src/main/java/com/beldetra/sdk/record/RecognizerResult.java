/*
 * Parcelable with no fields: describeContents reports no special contents and writeToParcel writes
 * nothing.
 */
package com.beldetra.sdk.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizerResult implements Parcelable {


 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {

		
	}

}
