/*
 * Identifier supplier holding a context, a listener, a support flag and three identifier strings.
 * The constructor is its only Java logic, and every interface method is declared native.
 */
package com.bun.miitmdid.oaid;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class IdSupplierImpl implements InnerIdSupplier {
	private SupplierListener listener;
	/**
	 * Starts out not supported, with each identifier an empty string rather than null.
	 */
	private boolean supported = false;
	private String oaid = "";
	private String vaid = "";
	private String aaid = "";
	private Context context;

	/**
	 * Stores the given context as is, with no null check.
	 */
	public IdSupplierImpl(Context context) {
		this.context = context;
	}

	static native Context access$13000(IdSupplierImpl instance);

	static native String access$13200(IdSupplierImpl instance, String value);

	private native void b();

	static native void access$13400(IdSupplierImpl instance);

	@Override
	public native boolean a();

	@Override
	public native boolean isSupported();

	@Override
	public native String getOAID();

	@Override
	public native String getUDID();

	@Override
	public native String getVAID();

	@Override
	public native String getAAID();

	@Override
	public native void a(SupplierListener listener);

	@Override
	public native void shutDown();


}
