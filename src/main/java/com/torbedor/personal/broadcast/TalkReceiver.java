/*
 * Closes a fragment without animation when the send-talk broadcast arrives, unless it is already
 * finishing. The receiver is registered on the fragment's activity and removed from it through the
 * two helper methods, which belong in pairs around the fragment's life.
 */
package com.torbedor.personal.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class TalkReceiver extends BroadcastReceiver {

    /**
     * Checked for null before each use, so a null fragment makes the receiver do nothing.
     */
    private BaseFragment fragment;

    public TalkReceiver(BaseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.torbedor.iReader.send.talk".equals(intent.getAction())
                && fragment != null && !fragment.isFinishing()) {
            // 如果是发表动态接收到广播
            fragment.finishWithoutAnimation();
        }
    }

    public void registSendTalkBroadcast() {
        // Nothing is registered once the fragment is finishing. Any exception during registration
        // is ignored, which leaves the receiver unregistered.
        if (fragment != null && !fragment.isFinishing()) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.torbedor.iReader.send.talk");
                fragment.getActivity().registerReceiver(this, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skipped when the fragment is null. Exceptions, such as unregistering a receiver that
     * was never registered, are swallowed.
     */
    public void unregistSendTalkBroadcast() {
        if (fragment != null) {
            try {
                fragment.getActivity().unregisterReceiver(this);
            } catch (Exception e) {
            }
        }
    }
}
