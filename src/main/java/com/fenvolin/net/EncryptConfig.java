/*
 * Process-wide holders for an optional header creator and URL rewriter; each setter replaces the
 * previous value, and the getters return null until one is set.
 */
package com.fenvolin.net;

import java.util.Map;

public class EncryptConfig {
	
	private static ICustomerHeaderCreator mHeaderCreator = null;
	private static IUrlRewrite mUrlRewrite = null;

	public static void setCustomerHeaderCreator(ICustomerHeaderCreator headerCreator){
		mHeaderCreator = headerCreator;
	}
	
	public static void setUrlRewrite(IUrlRewrite urlCenter){
		mUrlRewrite = urlCenter;
	}
	
	public static ICustomerHeaderCreator getCustomerHeadeerCreator(){
		return mHeaderCreator;
	}
	
	public static IUrlRewrite getUrlRewrite(){
		return mUrlRewrite;
	}
	
	public static interface ICustomerHeaderCreator{
		public Map<String,String> createCustomerHeader();
	}
	
	public static interface IUrlRewrite{
		public String rewriteUrl(String url);
	}
}
