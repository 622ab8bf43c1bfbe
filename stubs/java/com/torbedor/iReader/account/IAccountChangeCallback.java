// Stands in for the host app's account-switch callback.
package com.torbedor.iReader.account;

public interface IAccountChangeCallback {
    boolean onBeforeAccountChange(String oldUserId, String newAccountId);

    boolean onAfterAccountChange(String oldUserId, String newAccountId);
}
