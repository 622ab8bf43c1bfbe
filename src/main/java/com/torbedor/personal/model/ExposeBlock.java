/*
 * Describes one block by name, id, type and position, with its list of BlockRes entries.
 */
package com.torbedor.personal.model;

import java.util.List;

public class ExposeBlock {

    public String name;
    public String id;
    public String type;
    public String pos;

    public List<BlockRes> res;
}
