/*
 * Parcelable holder for one bookable session: a price, two time strings, a session string and two
 * reservation flags. writeToParcel and CREATOR read and write the fields in one fixed order,
 * because a parcel is read back by position.
 */
package com.prilavex.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionBean implements Parcelable {

	String price;
	boolean canReserve;
	boolean myReserve;
	String time1;
	String time2;
	String session;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(price);
		// Each boolean is stored as one byte, 1 for true and 0 for false. Reading treats any
		// nonzero byte as true.
		dest.writeByte((byte) (canReserve ? 1 : 0));
		dest.writeByte((byte) (myReserve ? 1 : 0));
		dest.writeString(time1);
		dest.writeString(time2);
		dest.writeString(session);
	}

	/**
	 * Reads price, canReserve, myReserve, time1, time2, session in exactly the order writeToParcel
	 * writes them. A new field must be added at the same position in both methods, or every later
	 * field is misread.
	 */
	public static final Parcelable.Creator<SessionBean> CREATOR = new Parcelable.Creator<SessionBean>() {
		// 重写的创建对象的方法
		@Override
		public SessionBean createFromParcel(Parcel in) {
			SessionBean m = new SessionBean();
			m.price = in.readString();
			m.canReserve = in.readByte() != 0;
			m.myReserve = in.readByte() != 0;
			m.time1 = in.readString();
			m.time2 = in.readString();
			m.session = in.readString();
			return m;
		}

		@Override
		public SessionBean[] newArray(int size) {
			return new SessionBean[size];
		}
	};

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isCanReserve() {
		return canReserve;
	}

	public void setCanReserve(boolean canReserve) {
		this.canReserve = canReserve;
	}

	public boolean isMyReserve() {
		return myReserve;
	}

	public void setMyReserve(boolean myReserve) {
		this.myReserve = myReserve;
	}

	public String getTime1() {
		return time1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

}
