package com.cysaza.bianjixingpad.player;

import android.graphics.Bitmap;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;

/**
 * The video loop of an export (started by startExport). Frame by frame at the stream rate it
 * waits for the exporter, collects and renders the clips at position, pushes the overlay layer
 * and has the frame encoded. Every frameSkip frames the save dialog gets the position. At the end
 * of the timeline it waits for the audio loop to finish, then reports the outcome through
 * finishExport. It ends on bit 4 (stopAll), at the end, or when encoding failed, and then sets
 * bit 3.
 */
class VideoPlayThread2 extends Thread {

	VideoPlayThread2(CPlayer player) {
		this.player = player;
	}

	public void run() {
		MediaConfig.logEvent("CPlayer", "export video thread start ");
		// 本线程处理的操作码：结束、播放
		int[] operations = { 4, 10 };
		// Milliseconds per frame: 50 at 20 frames per second.
		double frameDuration = 1000.0 / player.getFrameRate();
		FrameCache frame = new FrameCache();
		FrameCache photoFrame = new FrameCache();
		boolean reachedEnd = false;
		player.exportTick = 0;

		// The end bit is set even if the loop ends by an exception, so stopAll never waits for a
		// thread that is gone.
		try {
			// Both layers are drawn at the export size that startExport set as the design size.
			frame.frameWidth = EditorUtil.designWidth;
			frame.frameHeight = EditorUtil.designHeight;
			frame.bitmap = BitmapUtils.createArgbBitmap(frame.frameWidth, frame.frameHeight,
					Bitmap.Config.ARGB_8888);
			photoFrame.frameWidth = EditorUtil.designWidth;
			photoFrame.frameHeight = EditorUtil.designHeight;
			photoFrame.bitmap = BitmapUtils.createArgbBitmap(photoFrame.frameWidth,
					photoFrame.frameHeight, Bitmap.Config.ARGB_8888);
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
				if (player.position >= length) {
					reachedEnd = true;
					break;
				}
				player.videoThreadBusy = true;
				CPlayer.waitExport();
				player.videoTime = player.position;
				player.collectEffects();
				if (player.renderFrame(frame, photoFrame) > 0) {
					player.setImageFrame(frame);
				} else {
					CPlayer.nativeClearFrame(3);
				}
				CPlayer.encodeCurrentFrame();
				player.exportTick++;
				if (player.exportTick % player.frameSkip == 0) {
					player.reportExportProgress((int) player.position);
				}
				player.position += frameDuration;
				player.videoThreadBusy = false;
				if (player.exportFailed) {
					break;
				}
			}

			if (reachedEnd) {
				// The audio loop stops by itself at the end; the outcome is reported once it has
				// written its last samples, unless the export is stopped meanwhile.
				while ((player.busyMask & (1 << 2)) == 0 && (player.busyMask & (1 << 4)) == 0) {
					sleep(5);
				}
				// The dialog shows progress as a share of the length, so an empty timeline has none.
				if ((player.busyMask & (1 << 4)) == 0 && length > 0) {
					player.reportExportProgress((int) length);
				}
			}
		} catch (InterruptedException e) {
			MediaConfig.logError("CPlayer", "export video thread interrupted");
		} catch (RuntimeException e) {
			MediaConfig.logError("CPlayer", "export video thread ended by " + e);
			player.exportFailed = true;
		} finally {
			player.videoThreadBusy = false;
			frame.recycle();
			photoFrame.recycle();
			// A stopped export is ended by whoever stopped it. Otherwise the outcome is fixed
			// before bit 3 lets a stopAll through, and reported after.
			boolean stopped = (player.busyMask & (1 << 4)) != 0;
			if (!stopped) {
				player.exportSuccess = reachedEnd && !player.exportFailed;
			}
			player.setFlag(3);
			if (!stopped) {
				player.finishExport();
			}
		}
	}

	final CPlayer player;
}
