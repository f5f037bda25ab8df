package com.cysaza.bianjixingpad.player;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;

import java.util.ArrayList;

/**
 * Loads the resources of the clips around the play time during playback (started by
 * startPlayback; an export loads its clips inline in collectEffects and collectFrameEffects).
 * Clips overlapping [t - BEHIND, t + AHEAD] are marked pending (movie clips with their sound),
 * clips outside it are released while playing; t is the play clock while playing, else the
 * position last drawn or sought. While paused nothing is released, since the editing screens
 * load and use clip resources of their own then. The first pass clears the player's loading state.
 * An update request (bit 5) makes a pass at once and asks the video thread for a new frame
 * (bit 11). It ends on bit 4 and then sets bit 0.
 */
class EffectThread extends Thread {

	private static final int BEHIND = 1000;
	private static final int AHEAD = 2000;
	/**
	 * Milliseconds between two passes when no update is requested.
	 */
	private static final int PASS_INTERVAL = 50;

	EffectThread(CPlayer player) {
		this.player = player;
	}

	public void run() {
		MediaConfig.logEvent("CPlayer", "effect thread start ");
		// 本线程处理的操作码：结束、刷新
		int[] operations = { 4, 5 };
		long lastPass = 0;
		boolean first = true;

		// The end bit is set even if the loop ends by an exception, so stopAll never waits
		// for a thread that is gone.
		try {
			while (true) {
				int op = player.popOperation(2, operations);
				if (op == 0) {
					break;
				}
				long now = System.currentTimeMillis();
				if (op == 1 || first || now - lastPass >= PASS_INTERVAL) {
					player.effectBusy = true;
					if (op == 1) {
						player.clearFlag(5);
					}
					// While playing, the clips follow the play clock that the audio runs on;
					// otherwise the position last drawn or sought.
					boolean playing = player.playing;
					preparePass(playing ? player.getPlayTime() : (long) player.position, playing);
					lastPass = now;
					if (first) {
						first = false;
						player.loading = false;
					}
					if (op == 1) {
						// The video thread draws the current frame again with the changed clips.
						player.requestExportFrame();
					}
					player.effectBusy = false;
				}
				try {
					sleep(10);
				} catch (InterruptedException e) {
				}
			}
		} finally {
			player.loading = false;
			player.effectThread = null;
			player.setFlag(0);
		}
	}

	/**
	 * A clip that fails to load is logged and tried again on the next pass.
	 */
	private void preparePass(long time, boolean release) {
		TimelineManager timeline = player.timeline;
		if (timeline == null) {
			return;
		}
		ArrayList clips = new ArrayList();
		for (int i = 0; i < 5; i++) {
			if (EditorUtil.project.trackEnabled[i]) {
				synchronized (TimelineManager.trackLocks[i]) {
					timeline.tracks[i].fillClips(clips);
				}
			}
		}
		for (int i = 0; i < clips.size(); i++) {
			Clip c = (Clip) clips.get(i);
			try {
				if (c.startTime < time + AHEAD && c.startTime + c.duration > time - BEHIND) {
					load(c);
				} else if (release) {
					unload(c);
				}
			} catch (RuntimeException e) {
				MediaConfig.logError("CPlayer", "effect thread: clip " + c.clipType + " at " + c.startTime + ": " + e);
			}
		}
	}

	/**
	 * The same steps as the export's inline loading: a movie clip is synced before it is marked,
	 * and its sound (movie clips, and the sounds of balloon and action texts) is marked with it.
	 */
	private void load(Clip c) {
		if (!c.pending) {
			if (c.clipType == 11L) {
				((FileMovieClip) c).syncToSource();
			}
			c.markPending();
		}
		Clip sound = soundOf(c);
		if (sound != null && !sound.pending) {
			sound.markPending();
		}
	}

	private void unload(Clip c) {
		if (c.pending) {
			c.clearPending();
		}
		Clip sound = soundOf(c);
		if (sound != null && sound.pending) {
			sound.clearPending();
		}
	}

	private static Clip soundOf(Clip c) {
		if (c.clipType == 11L || c.clipType == 54L || c.clipType == 55L) {
			return c.parent;
		}
		return null;
	}

	final CPlayer player;
}
