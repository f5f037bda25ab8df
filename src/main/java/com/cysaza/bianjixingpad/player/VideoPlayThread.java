/*
 * Runs the player's video rendering on its own thread. It takes operations from the player's
 * shared queue, renders the frame at the video clock into a full-size bitmap and a preview bitmap,
 * shows it, and sleeps for the rest of one frame period. It shares videoTime, playTime, position,
 * the busy flag and seekFrameRendered with CPlayer. When rendering falls behind it resyncs to the
 * play clock, and it sets flag 3 when the loop ends.
 */
package com.cysaza.bianjixingpad.player;

import android.graphics.Bitmap;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;

import java.util.Calendar;

class VideoPlayThread extends Thread {

	VideoPlayThread(CPlayer player) {
		this.player = player;
	}

	/**
	 * A loop that ends by an exception still reports thread end 3, so stopAll does not wait
	 * forever for it.
	 */
	public void run() {
		try {
			playLoop();
		} catch (RuntimeException e) {
			MediaConfig.logError("CPlayer", "video thread ended by " + e);
			player.setFlag(3);
		}
	}

	private void playLoop() {
		MediaConfig.logEvent("CPlayer", "m_hVideoPlayThread start ");
		// 本线程处理的操作码，popOperation返回其中的下标
		int[] operations = { 4, 6, 8, 10, 11 };
		double frameDuration = 1000.0 / player.getFrameRate();
		FrameCache frame = new FrameCache();
		frame.frameWidth = EditorUtil.designWidth;
		frame.frameHeight = EditorUtil.designHeight;
		frame.bitmap = BitmapUtils.createArgbBitmap(frame.frameWidth, frame.frameHeight, Bitmap.Config.ARGB_8888);

		FrameCache previewFrame = new FrameCache();
		if (QditorActivity.defaultSetting == 0) {
			previewFrame.frameWidth = EditorUtil.designWidth;
			previewFrame.frameHeight = EditorUtil.designHeight;
		} else {
			previewFrame.frameWidth = EditorUtil.displayWidth;
			// Preview height keeps the preview aspect ratio at display width and is rounded down
			// to a multiple of 16: width 1080 with a 640x360 preview gives 607, stored as 592.
			previewFrame.frameHeight = EditorUtil.displayWidth * MediaConfig.previewHeight
					/ MediaConfig.previewWidth;
			previewFrame.frameHeight = (previewFrame.frameHeight >> 4) << 4;
		}
		previewFrame.bitmap = BitmapUtils.createArgbBitmap(previewFrame.frameWidth,
				previewFrame.frameHeight, Bitmap.Config.ARGB_8888);

		player.playMode = 0;
		player.frameCount = 0;

		while (true) {
			int op = player.popOperation(5, operations);
			if (op >= 0 && op < 5 || op == player.noOperation) {
				if (op != player.noOperation) {
					player.videoThreadBusy = true;
					if (op == 0) {
						player.videoThreadBusy = false;
						player.videoThread = null;
						break;
					} else if (op == 1) {
						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						player.videoThreadBusy = false;
						continue;
					} else if (op == 2) {
						player.clearFlag(8);
						player.videoTime = player.seekTime;

					} else if (op == 3) {
						player.videoTime = player.playTime;
					} else if (op == 4) {
						player.clearFlag(11);
					}

					// Without a screen nothing is rendered, and the thread polls every 100 ms.
					if (player.playerScreen == null) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
						player.videoThreadBusy = false;
						continue;
					}

					// 等待主轨前两段影片中的一段准备好
					if (player.isLoading()
							&& player.timeline.tracks[0].clips.size() > 0) {
						// Blocks until clip 0 or clip 1 is pending, or until the effect thread
						// has finished its first pass (a clip that cannot load never becomes
						// pending).
						while (player.isLoading()
								&& !((Clip) player.timeline.tracks[0].clips.get(0)).pending) {
							if ((player.timeline.tracks[0].clips.size() > 1)
									&& ((Clip) player.timeline.tracks[0].clips
											.get(1)).pending) {
								break;
							}
							try {
								sleep(100);
							} catch (InterruptedException e) {
							}
						}
					}

					long currentTime = Calendar.getInstance()
							.getTimeInMillis();
					// The frame is drawn at the video clock.
					player.position = player.videoTime;
					player.collectEffects();
					if (player.renderFrame(frame, previewFrame) > 0) {
						player.setImageFrame(frame);
					} else {
						CPlayer.nativeClearFrame(3);
					}

					// The screen refreshes when playMode is below 1, in playMode 1 only once
					// grabFrameReady is set, and always for op 4.
					if (player.playerScreen != null
							&& (player.playMode < 1
									|| (player.playMode == 1 && player.grabFrameReady) || op == 4)) {
						player.playerScreen.refresh(false);
					}

					// After a seek while paused, this marks that the seek frame has been drawn.
					if (player.paused && op == 2
							&& !player.seekFrameRendered) {
						player.seekFrameRendered = true;
					}

					// Sleeps for the rest of the frame period: at 25 fps that is 40 ms, so a 15 ms
					// render sleeps 25 ms. An overrun sleeps 1 ms and snaps videoTime to playTime.
					currentTime = (int) frameDuration
							- (Calendar.getInstance().getTimeInMillis() - currentTime);
					if ((int) currentTime <= 0) {
						currentTime = 1;
						player.videoTime = player.playTime;
					}
					try {
						sleep(currentTime);
					} catch (InterruptedException e) {
					}
					player.videoThreadBusy = false;
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				break;
			}
		}
		// The bitmaps are freed only after the loop ends; flag 3 then reports the end.
		frame.recycle();
		previewFrame.recycle();
		player.setFlag(3);
	}

	final CPlayer player;
}
