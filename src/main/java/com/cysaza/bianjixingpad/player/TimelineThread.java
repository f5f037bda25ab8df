package com.cysaza.bianjixingpad.player;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

/**
 * Keeps the play clock and the timeline in step during playback (started by startPlayback, not
 * by an export). It turns a seek request (bit 6) into the audio and video seeks (bits 7 and 8) at
 * seekTime, stops playback once the play time reaches the end of the timeline, and moves the
 * editor's timeline control along while the main timeline plays. It ends on bit 4 and then sets bit 1.
 */
class TimelineThread extends Thread {

	/**
	 * The timeline control is moved at most this often while playing, in milliseconds.
	 */
	private static final int CURSOR_INTERVAL = 100;

	TimelineThread(CPlayer player) {
		this.player = player;
	}

	public void run() {
		MediaConfig.logEvent("CPlayer", "timeline thread start ");
		// 本线程处理的操作码：结束、跳转、播放
		int[] operations = { 4, 6, 10 };
		long lastCursorTime = 0;

		// The end bit is set even if the loop ends by an exception, so stopAll never waits
		// for a thread that is gone.
		try {
			while (true) {
				int op = player.popOperation(3, operations);
				if (op == 0) {
					break;
				}
				if (op == 1) {
					player.timelineBusy = true;
					// The seek target is taken before the audio and video threads are released, so
					// both jump to the same time.
					player.clearFlag(6);
					int target = player.seekTime;
					if (target < 0) {
						target = 0;
						player.seekTime = 0;
					}
					player.position = target;
					player.videoTime = target;
					player.seekFrameRendered = false;
					player.setFlag(7);
					player.setFlag(8);
					// The cursor is not moved here: a seek comes from the timeline or the
					// player's controls, which have placed it already.
					lastCursorTime = System.currentTimeMillis();
					player.timelineBusy = false;
				} else if (op == 2) {
					player.timelineBusy = true;
					TimelineManager timeline = player.timeline;
					long length = timeline != null ? timeline.getTotalLength() : 0;
					if (player.playing && player.getPlayTime() >= length) {
						// The end is reached: playback stops there and the host is told. The host
						// hook runs on this thread; a host that touches its views here fails
						// after playing is already cleared, and this thread goes on.
						try {
							player.stop();
						} catch (RuntimeException e) {
							MediaConfig.logError("CPlayer", "host failed on play end: " + e);
						}
						moveCursor(length);
					} else if (System.currentTimeMillis() - lastCursorTime >= CURSOR_INTERVAL) {
						moveCursor(player.getPlayTime());
						lastCursorTime = System.currentTimeMillis();
					}
					player.timelineBusy = false;
				}
				try {
					sleep(op == 1 ? 1 : 10);
				} catch (InterruptedException e) {
				}
			}
		} finally {
			player.timelineThread = null;
			player.setFlag(1);
		}
	}

	/**
	 * Only the main timeline played in the editor (host and timeline control with its scroll
	 * view) has a cursor to move, and not while the user holds it.
	 */
	private void moveCursor(long time) {
		if (player.host != null && player.host == QditorMainActivity.instance
				&& player.isMainTimeline() && !player.isLocked() && CTimelineCtrl.instance != null
				&& CTimelineCtrl.instance.handler != null && CTimelineCtrl.timelineScroll != null) {
			CTimelineCtrl.instance.seekTo(time, 0);
		}
	}

	final CPlayer player;
}
