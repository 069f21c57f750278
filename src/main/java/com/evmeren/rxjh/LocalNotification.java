/*
 * Parcelable record of a scheduled local notification: hour and minute, a send flag, title,
 * message and a bit mask of days. CREATOR rebuilds instances through the Parcel constructor, which
 * reads fields in the order writeToParcel writes them.
 */
package com.evmeren.rxjh;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalNotification implements Parcelable {
	public int hour;
	public int min;
	public int isSend;
	public String title;
	public String msg;
	/**
	 * Bit mask in which bit n set selects day n, as tested by checkWeekday.
	 */
	public int days;
	
	public LocalNotification(int hour, int min, int isSend, String title,
			String msg, int days) {
		this.hour = hour;
		this.min = min;
		this.isSend = isSend;
		this.title = title;
		this.msg = msg;
		this.days = days;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public LocalNotification(Parcel in) {
		hour = in.readInt();
		min = in.readInt();
		isSend = in.readByte();
		title = in.readString();
		msg = in.readString();
		days = in.readByte();
	}
	
	public static final int PARCEL_FALSE = 0;
	public static final int PARCEL_TRUE = 1;
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(hour);
		dest.writeInt(min);
		dest.writeInt(isSend);
		dest.writeString(title);
		dest.writeString(msg);
		dest.writeInt(days);
	}
	
	public static final Parcelable.Creator<LocalNotification> CREATOR = new Parcelable.Creator<LocalNotification>() {

		@Override
		public LocalNotification createFromParcel(Parcel in) {
			return new LocalNotification(in);
		}

		@Override
		public LocalNotification[] newArray(int size) {
			return new LocalNotification[size];
		}
	};
	
	/**
	 * Computes 2^day as an int; for example, with days = 10 (binary 1010), day 3 gives 8 & 10 = 8
	 * and so true, while day 2 gives 4 & 10 = 0 and so false.
	 */
	public boolean checkWeekday(int day){
		int v = (int) Math.pow(2, day);
		return (v&days)!=PARCEL_FALSE;
	}
}
