// Stands in for the host app's dialog button callback (event 11 = confirm, 12 = cancel).
package com.torbedor.iReader.ui.view.widget.dialog;

public interface IDefaultFooterListener {
    void onEvent(int eventType, Object msg);
}
