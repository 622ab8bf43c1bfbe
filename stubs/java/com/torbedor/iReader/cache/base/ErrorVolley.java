// Stands in for the host app's Volley load error.
package com.torbedor.iReader.cache.base;

public class ErrorVolley extends Exception {
    public String mCacheKey;

    public ErrorVolley(String cacheKey, Throwable cause) {
        super(cause);
        mCacheKey = cacheKey;
    }
}
