// Stands in for the host app's "digest" card that carries audio.
package com.torbedor.iReader.sign;

import java.io.Serializable;

public class DigestData extends PlayTasker implements Serializable {
    public String mID;
    public String mDesc;
    public String mCardTitle;
    public String mCardRecLag;
    public String mCardPic;
}
