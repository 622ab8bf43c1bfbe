/*
 * Describes one resource in an event's blocks by id, name, type and position.
 */
package com.torbedor.personal.tracking;

public class ResData {

    public String id;
    public String name;
    public String type;
    public String pos;
}
