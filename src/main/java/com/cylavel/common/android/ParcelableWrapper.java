/*
 * Lets an arbitrary object travel inside a Parcel by writing a Binder owned by the wrapper instead
 * of the object. Reading it back casts the Binder to BinderStub and returns its enclosing wrapper,
 * so the same wrapper and value come out.
 */
package com.cylavel.common.android;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import com.cylavel.common.lang.Logger2;

public class ParcelableWrapper implements Parcelable {
	private static final Logger2 log = Logger2.LogFactory.getLogger();

	public static final Parcelable.Creator<ParcelableWrapper> CREATOR = new Parcelable.Creator<ParcelableWrapper>() {

		@Override
		public ParcelableWrapper createFromParcel(Parcel in) {
			try {
				// Within one process readStrongBinder returns the same local Binder object; a
				// binder from another process is a proxy, so the cast fails and null is returned
				// after logging.
				return ((BinderStub) in.readStrongBinder()).getOuter();
			}
			catch (ClassCastException e) {
				log.warn(e);
				return null;
			}
		}

		@Override
		public ParcelableWrapper[] newArray(int size) {
			return new ParcelableWrapper[size];
		}
	};

	public final Object value;
	private final BinderStub binder = new BinderStub();

	public ParcelableWrapper(Object value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The cast is unchecked, so a wrong target type fails only where the caller uses the result.
	 */
	public <A> A getValue(){
		return (A) value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder(binder);
	}
	
	class BinderStub extends Binder {
		ParcelableWrapper getOuter(){
			return ParcelableWrapper.this;
		}
	}

}
