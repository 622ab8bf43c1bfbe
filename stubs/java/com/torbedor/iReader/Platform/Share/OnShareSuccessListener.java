// Stands in for the host app's share-success callback.
package com.torbedor.iReader.Platform.Share;

public interface OnShareSuccessListener {
    void onShareSuccesss();
}
