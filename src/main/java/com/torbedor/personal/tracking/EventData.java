/*
 * Holds one tracking event: the block, the clicked resource, the page, a list of ResData blocks
 * and an untyped ext payload.
 */
package com.torbedor.personal.tracking;

import java.util.List;

public class EventData {

    public String block_id;
    public String block_name;
    public String block_pos;
    public String block_type;
    public String cli_res_id;
    public String cli_res_name;
    public String cli_res_type;
    public String cli_res_pos;
    public String page_key;
    public String page_name;
    public String page_type;
    public String station_uid;
    public List<ResData> blocks;
    public Object ext;
}
