/*
 * Plain record of four strings describing one block resource.
 */
package com.torbedor.personal.model;

public class BlockRes {

	public String id;
	public String name;
	public String type;
	public String pos;
}
