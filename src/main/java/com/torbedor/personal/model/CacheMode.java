/*
 * Maps each cache policy constant to an integer request type through getRequstType.
 */
package com.torbedor.personal.model;

public enum CacheMode {

	CACHE_THEN_NET,
	CACHE_ELSE_NET,
	CACHE_ONLE,
	NET_ONLY;

	/**
	 * Only four values come back: 1, 10, 11 and 13.
	 */
	public int getRequstType() {
		switch (this) {
		case CACHE_ONLE:{
			return 1;//使用缓存内容
		}
		case NET_ONLY:{
			return 10;//只从网络下载
		}
		case CACHE_THEN_NET:{
			return 11;//有缓存就使用，没有时从网络获取
		}
		case CACHE_ELSE_NET:{
			return 13;
		}
		default:{
			return 11;
		}
		}
	}
}
