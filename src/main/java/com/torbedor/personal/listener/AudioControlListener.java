/*
 * Extends FollowListener with audio playback handling and a per-user registry of
 * AudioUpdateListener callbacks, which are added and removed by user name.
 */
package com.torbedor.personal.listener;

import com.torbedor.personal.model.DiscoverBean;
import com.torbedor.personal.widget.PlayControlView;

public interface AudioControlListener extends FollowListener {
    void handleTing(DiscoverBean.AudioInfo audioInfo, PlayControlView playControlView);

    void putAudioUpdateListener(String userName, AudioUpdateListener listener);

    void removeAudioUpdateListener(String userName);
}
