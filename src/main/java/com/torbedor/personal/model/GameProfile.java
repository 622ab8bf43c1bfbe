/*
 * Serializable profile flags with a pinned serialVersionUID; changing it breaks the reading of
 * previously serialized instances.
 */
package com.torbedor.personal.model;

import java.io.Serializable;

public class GameProfile implements Serializable{

    private static final long serialVersionUID = -5737109548028507886L;

    public boolean isShow;
    public String url;
    public int sex;
}
