/*
 * Generic status code, message and typed value; the code starts at 0 and the message empty.
 */
package com.torbedor.personal.model;

import java.io.Serializable;

public class HttpResult<T> implements Serializable{

	public int mStatusCode = 0;
	public String mStatusMessage = "";
	public T mValue;


}
