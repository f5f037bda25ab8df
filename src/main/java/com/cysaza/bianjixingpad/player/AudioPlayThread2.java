package com.cysaza.bianjixingpad.player;

import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.other.mmaudio;

import java.util.Arrays;

/**
 * The audio loop of an export (started by startExport). Buffer by buffer it collects the sounds
 * at audioTime, mixes them as AudioPlayThread does and hands the buffer to the muxer with its
 * time in seconds. Stretches without sound are written as silence, so the audio track has no
 * gaps. It stays at most one buffer ahead of the video loop, ends at the end of the timeline, on
 * bit 4 (stopAll) or when the video loop ended early, and then sets bit 2.
 */
class AudioPlayThread2 extends Thread {

	/**
	 * Sample frames per buffer: 1024 frames at 44100 Hz are about 23.2 ms.
	 */
	private static final int CACHE_SIZE = 1024;

	AudioPlayThread2(CPlayer player) {
		this.player = player;
	}

	public void run() {
		MediaConfig.logEvent("CPlayer", "export audio thread start ");
		// 本线程处理的操作码：结束、播放
		int[] operations = { 4, 9 };
		FrameCache frames[] = { new FrameCache(), new FrameCache() };

		// The end bit is set even if the loop ends by an exception, so stopAll never waits for a
		// thread that is gone.
		try {
			// Milliseconds of audio in one buffer.
			double frameSize = 1000.0 * CACHE_SIZE / player.audioHeader.sampleRate;
			int bufferBytes = CACHE_SIZE * player.audioHeader.blockAlign;
			for (int i = 0; i < 2; i++) {
				frames[i].data = new byte[bufferBytes];
			}
			long length = player.timeline.getTotalLength();

			while (true) {
				int op = player.popOperation(2, operations);
				if (op == 0) {
					break;
				}
				if (op == player.noOperation) {
					sleep(10);
					continue;
				}
				if (player.audioTime >= length) {
					break;
				}
				// Until the video loop has reached the end, audio waits for it to catch up. A video
				// loop that ended early (failed export) is not waited for.
				if (player.position < length && player.audioTime > player.position + frameSize) {
					if ((player.busyMask & (1 << 3)) != 0) {
						break;
					}
					sleep(2);
					continue;
				}
				player.audioThreadBusy = true;
				player.collectFrameEffects(player.audioTime);

				// 第一段声音写入frames[0]，其余的混入frames[0]
				Arrays.fill(frames[0].data, (byte) 0);
				boolean first = true;
				for (int i = 0; i < player.activeEffects.size(); i++) {
					FileBgmClip sound = (FileBgmClip) player.activeEffects.get(i);
					if (!sound.pending) {
						continue;
					}
					for (int k = 0; k < 2; k++) {
						// timestamp holds the valid byte count of data, reset before each render.
						frames[k].timestamp = bufferBytes;
					}
					if (first) {
						sound.renderFrame(frames[0], (int) player.audioTime, 0, player.exportMode);
						first = false;
					} else {
						sound.renderFrame(frames[1], (int) player.audioTime, 0, player.exportMode);
						// A clip that rendered nothing is not mixed in.
						if (frames[1].timestamp > 0) {
							mmaudio.mergeWaveData(player.audioHeader, frames[0].data,
									frames[1].data, bufferBytes, (int) frames[1].timestamp);
						}
					}
				}
				CPlayer.writeAudioSample(frames[0].data, bufferBytes, player.audioTime / 1000.0);
				player.audioTime += frameSize;
				player.audioThreadBusy = false;
			}
		} catch (InterruptedException e) {
			MediaConfig.logError("CPlayer", "export audio thread interrupted");
		} catch (RuntimeException e) {
			MediaConfig.logError("CPlayer", "export audio thread ended by " + e);
			player.exportFailed = true;
		} finally {
			player.audioThreadBusy = false;
			for (int i = 0; i < 2; i++) {
				frames[i].recycle();
			}
			player.activeEffects.clear();
			player.setFlag(2);
		}
	}

	final CPlayer player;
}
