/*
 * Runs the player's audio output on its own thread. It takes operations from the player's shared
 * queue, mixes every pending background sound that is active at the audio clock into one PCM
 * buffer, writes that buffer to the player's AudioTrack and then advances the audio and play
 * clocks. It shares audioTime, playTime, activeEffects, the busy flag and the track with CPlayer,
 * and it needs audioHeader set before it starts. When the loop ends it stops and releases the
 * track and sets flag 2.
 */
package com.cysaza.bianjixingpad.player;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.other.mmaudio;

import java.util.Calendar;

class AudioPlayThread extends Thread {

	AudioPlayThread(CPlayer player) {
		this.player = player;
	}

	/**
	 * A loop that ends by an exception still reports thread end 2, so stopAll does not wait
	 * forever for it.
	 */
	public void run() {
		try {
			playLoop();
		} catch (RuntimeException e) {
			MediaConfig.logError("CPlayer", "audio thread ended by " + e);
			player.setFlag(2);
		}
	}

	private void playLoop() {
		// 本线程处理的操作码，popOperation返回其中的下标
		int[] operations = { 4, 6, 7, 9 };

		FrameCache frames[] = { new FrameCache(), new FrameCache() };
		// Buffer length in sample frames: the minimum stereo 16-bit buffer size in bytes divided
		// by 4 bytes per frame, rounded up, and never less than 1024.
		int cacheSize = Math.max(1024, (AudioTrack.getMinBufferSize(
				44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT) + 3) / 4);

		// Milliseconds that one full buffer lasts; 1024 frames at 44100 Hz give about 23.2 ms.
		double frameSize = 1000.0 * cacheSize / player.audioHeader.sampleRate;
		int bufferBytes = cacheSize * player.audioHeader.blockAlign;
		for (int i = 0; i < 2; i++) {
			// Here timestamp holds a byte count for data rather than a time; after rendering, that
			// many bytes are mixed and written.
			frames[i].timestamp = bufferBytes;
			frames[i].data = new byte[(int) frames[i].timestamp];
		}

		while (true) {
			int op = player.popOperation(4, operations);
			// op is an index into operations: 0 stops, 1 idles for a millisecond, 2 handles a seek
			// and 3 only renders. Any other value except noOperation also ends the loop.
			if (op >= 0 && op < 4 || op == player.noOperation) {
				if (op != player.noOperation) {
					player.audioThreadBusy = true;
					if (op == 0) {
						player.audioThreadBusy = false;
						player.audioThread = null;
						break;
					} else if (op == 1) {
						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						player.audioThreadBusy = false;
						continue;
					} else if (op == 2) {
						// Flushing drops samples still queued from before the seek, so that both
						// clocks restart at seekTime.
						player.audioTrack.flush();

						player.clearFlag(7);
						player.playTime = player.seekTime;
						player.audioTime = player.playTime;
					}

					// 等待主轨前两段影片中的一段准备好
					if (player.isLoading()
							&& player.timeline.tracks[0].clips.size() > 0) {
						// Ends once the effect thread has made its first pass, even if neither
						// clip could be loaded.
						while (player.isLoading()
								&& !((Clip) player.timeline.tracks[0].clips.get(0)).pending) {
							if ((player.timeline.tracks[0].clips.size() > 1)
									&& ((Clip) player.timeline.tracks[0].clips.get(1)).pending) {
								break;
							}
							try {
								sleep(100);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
						}
					}

					long currentTime = Calendar.getInstance().getTimeInMillis();
					player.collectFrameEffects(player.audioTime);

					// 第一段声音写入frames[0]，其余的混入frames[0]
					boolean needWrite = false;
					for (int i = 0; i < player.activeEffects.size(); i++) {
						// The cast requires every active effect to be a FileBgmClip; effects that
						// are not pending are skipped.
						FileBgmClip sound = (FileBgmClip) player.activeEffects.get(i);
						if (sound.pending) {
							if (!needWrite) {
								sound.renderFrame(frames[0],
										(int) player.audioTime, 0, player.exportMode);
							} else {
								sound.renderFrame(frames[1],
										(int) player.audioTime, 0, player.exportMode);
								// A second source that gave no bytes is not mixed; the thread
								// pauses 10 ms instead.
								if (frames[1].timestamp > 0) {
									mmaudio.mergeWaveData(player.audioHeader,
											frames[0].data, frames[1].data,
											(int) frames[0].timestamp,
											(int) frames[1].timestamp);
								} else {
									try {
										sleep(10);
									} catch (Exception e) {
									}
								}
							}
							needWrite = true;
						}
					}

					

			          // Nothing is written while paused, when no source was pending, or when the
			          // mix is empty; the 10 ms sleep keeps the loop from spinning.
			          if(player.playing&&needWrite&&frames[0].timestamp>0) { 
			                  player.audioTrack.write(frames[0].data, 0, (int)frames[0].timestamp); 
			         	} else {
				         try { sleep(10);}
				         	catch (Exception e){}
			          }
			         	 
			        


					// Restores the full byte count before the next pass, since the counts read
					// after rendering are what each source produced.
					for (int i = 0; i < 2; i++) {
						frames[i].timestamp = bufferBytes;
					}

					currentTime = (int) (Calendar.getInstance()
							.getTimeInMillis() - currentTime);

					try {
						sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// Elapsed wall time plus 1 ms, at least 1. With sound written, the audio clock
					// moves by one buffer length; otherwise it follows wall time. playTime always
					// follows wall time and is capped at the timeline's total length.
					if (player.playing) {
						if (((int) currentTime + 1) <= 0) {
							currentTime = 1L;
						} else {
							currentTime = (int)currentTime + 1;
						}
						if (needWrite) {
							player.audioTime += frameSize;
						} else {
							player.audioTime += currentTime;
						}

						player.playTime += currentTime;

						if (player.playTime > player.timeline.getTotalLength()) {
							player.playTime = (int) player.timeline.getTotalLength();
						}
					}

					player.audioThreadBusy = false;
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
				}
			} else {
				break;
			}
		}
		// Teardown runs after op 0 or an unknown op and empties the shared activeEffects before
		// flag 2 reports the end.
		if (player.audioTrack != null) {
			player.audioTrack.stop();
			player.audioTrack.release();
			player.audioTrack = null;
		}
		for (int i = 0; i < 2; i++) {
			frames[i].recycle();
			frames[i] = null;
		}
		player.activeEffects.clear();
		player.setFlag(2);
	}

	final CPlayer player;
}
