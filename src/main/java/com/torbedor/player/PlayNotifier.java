/*
 * Drives the playback notification for subscription audio and digest tasks by packing a task's
 * title, message, cover, player state and detail link into a Bundle and asking the host, through
 * PluginRely.startService, to show, update or clear it. The shared callback from getMediaCallback
 * turns player events into show calls (new state 3) or update calls. registerReceiver handles the
 * notification's play and exit broadcasts and routes them to PlayerManager, dropping any earlier
 * receiver first so at most one is registered. Every public entry returns early unless
 * CommonUtils2.isAbove720() holds.
 */
package com.torbedor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.sign.PlayTasker;
import com.torbedor.personal.util.CommonUtils2;

public class PlayNotifier
{
	/**
	 * Created on the first getMediaCallback call and reused by every later caller.
	 */
	private static PlayStateCallback mediaCallback;
	/**
	 * A null task falls back to the player's current task; only SubscribePlayTasker and DigestData
	 * tasks produce a notification, and any other type does nothing.
	 */
	public static void show(PlayTasker task)
	{
		if(!CommonUtils2.isAbove720())
			return;
		if(task == null)
			task = PlayerManager.getInstance().getCurrentPlayTask();
		if(task != null && task instanceof SubscribePlayTasker)
		{
			SubscribePlayTasker st = (SubscribePlayTasker)task;

			Bundle b = new Bundle();
			b.putString("title", st.mNotificationTitle);
			b.putString("message",st.mNotificationMsg);
			b.putString("coverpath", st.mNotificationCoverPath);
			b.putString("coverurl", st.mNotificationCoverUrl);
			b.putInt("status", st.mPlayerState);
			b.putString("url", st.mDetailUrl);

			// The same Bundle goes to updateAudioPlayEntry, whose flag is true only for player
			// state 3.
			PluginRely.startService(1, null, b, "com.torbedor.ireader.subscribe.shownotification");
			// state 3 means playing
			PluginRely.updateAudioPlayEntry(3 == st.mPlayerState, b);
		}else if(task != null && task instanceof DigestData)
		{
			DigestData dd = (DigestData)task;
            // mDesc must be non-null here. A digest whose description holds the subscribe detail
            // path reuses that link, with appendURLParam applied, as the notification's url.
            if(dd.mDesc.contains("zybk/subscribe/detail?")){
				Bundle b = new Bundle();
				b.putString("title", dd.mCardTitle);
				b.putString("message",dd.mCardRecLag);

				// Unlike subscribe tasks, which carry their own cover path, a digest's cover path
				// is computed from its cover URL.
				b.putString("coverpath", PluginRely.getDownloadFullIconPathHashCode(dd.mCardPic));
				b.putString("coverurl", dd.mCardPic);
				b.putInt("status", dd.mPlayerState);
				b.putString("url",PluginRely.appendURLParam(dd.mDesc));

				PluginRely.startService(1, null, b, "com.torbedor.ireader.subscribe.shownotification");
				PluginRely.updateAudioPlayEntry(3 == dd.mPlayerState, b);
			}else{
				// Other digests get a notification only when isAbove730 holds; otherwise any
				// existing notification is cleared instead.
				if(CommonUtils2.isAbove730()) {
					Bundle b = new Bundle();
					b.putString("title", dd.mCardTitle);
					b.putString("message", dd.mCardRecLag);

					b.putString("coverpath", PluginRely.getDownloadFullIconPathHashCode(dd.mCardPic));
					b.putString("coverurl", dd.mCardPic);
					b.putInt("status", dd.mPlayerState);
					// The url points at the digest detail fragment by id, and the whole DigestData
					// is attached, so DigestData must be Serializable for putSerializable to
					// accept it.
					b.putString("url","plugin://pluginwebdiff_bookshelfcard/DigestDetailFragment?id=" + dd.mID);
					b.putSerializable("data_digest_detail", dd);
					PluginRely.startService(1, null, b, "com.torbedor.ireader.subscribe.shownotification");
					PluginRely.updateAudioPlayEntry(3 == dd.mPlayerState, b);
				}else{
					clear();
				}
			}

		}
	}
	/**
	 * Builds the same Bundle as show, through the same task-type branches, but sends the
	 * updatenotification action so the host refreshes rather than shows.
	 */
	public static void update(PlayTasker task)
	{
		if(!CommonUtils2.isAbove720())
			return;
		if(task == null)
			task = PlayerManager.getInstance().getCurrentPlayTask();
		if(task != null && task instanceof SubscribePlayTasker)
		{
			SubscribePlayTasker st = (SubscribePlayTasker)task;
			Bundle b = new Bundle();
			b.putString("title", st.mNotificationTitle);
			b.putString("message",st.mNotificationMsg);
			b.putString("coverpath", st.mNotificationCoverPath);
			b.putString("coverurl", st.mNotificationCoverUrl);
			b.putInt("status", task.mPlayerState);
			b.putString("url", st.mDetailUrl);
			PluginRely.startService(1, null, b, "com.torbedor.ireader.subscribe.updatenotification");
			PluginRely.updateAudioPlayEntry(3 == st.mPlayerState, b);
		}else if(task != null && task instanceof DigestData)
		{
			DigestData dd = (DigestData)task;
            if(dd.mDesc.contains("zybk/subscribe/detail?")) {

				Bundle b = new Bundle();
				b.putString("title", dd.mCardTitle);
				b.putString("message", dd.mCardRecLag);

				b.putString("coverpath", PluginRely.getDownloadFullIconPathHashCode(dd.mCardPic));
				b.putString("coverurl", dd.mCardPic);
				b.putInt("status", dd.mPlayerState);
				b.putString("url", PluginRely.appendURLParam(dd.mDesc));
				PluginRely.startService(1, null, b, "com.torbedor.ireader.subscribe.updatenotification");
				PluginRely.updateAudioPlayEntry(3 == dd.mPlayerState, b);
			}else{
				if(CommonUtils2.isAbove730()) {
					Bundle b = new Bundle();
					b.putString("title", dd.mCardTitle);
					b.putString("message", dd.mCardRecLag);

					b.putString("coverpath", PluginRely.getDownloadFullIconPathHashCode(dd.mCardPic));
					b.putString("coverurl", dd.mCardPic);
					b.putInt("status", dd.mPlayerState);
					b.putString("url","plugin://pluginwebdiff_bookshelfcard/DigestDetailFragment?id=" + dd.mID);
					b.putSerializable("data_digest_detail", dd);
					PluginRely.startService(1, null, b, "com.torbedor.ireader.subscribe.updatenotification");
					PluginRely.updateAudioPlayEntry(3 == dd.mPlayerState, b);
				}else{
					clear();
				}
			}
		}
	}
	/**
	 * The clear action carries no Bundle.
	 */
	public static void clear()
	{
		if(!CommonUtils2.isAbove720())
			return;
		PluginRely.startService(1, null, null, "com.torbedor.ireader.subscribe.clearnotification");
	}

	public static PlayStateCallback getMediaCallback()
	{
		if(mediaCallback == null)
		{
			mediaCallback = new PlayStateCallback() {
				@Override
				public void onPrepared(PlayTasker task) {
					
				}

				@Override
				public void onMediaError(PlayTasker task) {
					update(task);
				}

				@Override
				public void onPlayPositionChanged(PlayTasker task,
						int duration, int position, int bufferpercent) {

				}

				@Override
				public void onPlayerStateChanged(PlayTasker task, int newState) {
					// Only a change into state 3 sends show; every other new state, such as a
					// pause, sends update with the task's current state.
					if(newState == 3)
						show(task);
					else
						update(task);
				}

				@Override
				public boolean isNotification() {
					return true;
				}

				@Override
				public void onBufferingProgressChanged(PlayTasker task,
						int percent) {
					
				}

				// Completion, cancel and media errors all refresh the notification from the task's
				// current fields.
				@Override
				public void onCompletion(PlayTasker task) {
					update(task);
				}

				@Override
				public void cancel(PlayTasker task) {
					update(task);
				}
			};
		}
		return mediaCallback;
	}
	private static BroadcastReceiver notificationReceiver;
	public static void registerReceiver()
	{
		if(!CommonUtils2.isAbove720())
			return;
		// Dropping the previous receiver first keeps repeated calls from registering duplicates
		// that would each toggle playback on one broadcast.
		unregisterReceiver();
		notificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts are ignored unless PlayerManager reports isReal().
				if(!PlayerManager.getInstance().isReal())
					return;
				
				String action = intent.getAction();
				PlayTasker task;
				// Actions are the package name joined directly to the suffix with no separator,
				// and must match the strings added to the filter below.
				if((PluginRely.getAppContext().getPackageName() + "com.torbedor.iReader.subscribe.media.play").equals(action))
				{
					task = PlayerManager.getInstance().getCurrentPlayTask();
					if(task != null)
					{
						// Acts as a toggle: state 3 pauses; any other state restarts the task from
						// its stored mPencent value.
						if(3 == task.mPlayerState)
						{
							PlayerManager.getInstance().pause();
						}else{
							PlayerManager.getInstance().play(task, task.mPencent);
						}
					}
				}else if((PluginRely.getAppContext().getPackageName() + "com.torbedor.iReader.subscribe.media.exit").equals(action))
				{
					// The notification is cleared before playback stops.
					clear();
					PlayerManager.getInstance().stop();
				}
			}
		};
		IntentFilter filter = new IntentFilter();  
        filter.addAction(PluginRely.getAppContext().getPackageName() + "com.torbedor.iReader.subscribe.media.play");  
        filter.addAction(PluginRely.getAppContext().getPackageName() + "com.torbedor.iReader.subscribe.media.exit"); 
        // A failed registration is swallowed, leaving notificationReceiver set to the unregistered
        // receiver.
        try {
        	PluginRely.getAppContext().registerReceiver(notificationReceiver, filter);
		} catch (Exception e) {}
		
	}
	public static void unregisterReceiver()
	{
		if(!CommonUtils2.isAbove720())
			return;
		try
		{
			if(notificationReceiver != null)
				PluginRely.getAppContext().unregisterReceiver(notificationReceiver);
		}catch (Exception e) {
			
		}finally
		{
			// The reference is dropped even when unregistering throws, so a later call does not
			// retry it.
			notificationReceiver = null;
		}
		
	}
	
}
