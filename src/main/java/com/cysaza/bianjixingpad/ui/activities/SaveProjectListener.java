/*
 * Writes the current project to an .efs XML file under MediaFiles.projectPath once a name is
 * entered, and writes a raw pixel thumbnail file next to it. The XML holds a project_info element,
 * then an upload_info element with the activity's upload state, then the XML of the project and of
 * the cache manager. Only a completed write clears the dirty flag and shows the new name. Any
 * failure shows a toast and is logged, and the player's earlier source is restored either way.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.util.Xml;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.dialogs.ProjectNameDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ProjectNameListener;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

class SaveProjectListener implements ProjectNameListener {
	final QditorMainActivity activity;

	SaveProjectListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNameEntered(ProjectNameDialog dialog,
			boolean finishAfterSave, String projectName) {
		// A new project is named from the current time in milliseconds plus .efs; for example, a
		// time of 123456 gives 123456.efs. The name is kept on the activity, so later saves
		// overwrite the same file.
		if (null == activity.projectFileName) {
			activity.projectFileName = new StringBuilder(String.valueOf(String.valueOf(Calendar
					.getInstance().getTimeInMillis()))).append(".efs").toString();
		}
		String fileName = activity.projectFileName;
		// The file name is appended to projectPath with no separator added between them.
		String filePath = new StringBuilder(String.valueOf(MediaFiles.projectPath)).append(fileName)
				.toString();
		// Set only when the player source was switched, so that only then is it switched back.
		boolean restoreSource = false;
		// Declared outside the try so the finally block can close a stream that a failed write
		// left open.
		FileOutputStream stream = null;
		try {
			// While the player reads from settingsStore, it is switched to cacheManager for the
			// save and switched back afterwards, also when the save fails.
			if (QditorApplication.player.timeline == QditorApplication.settingsStore) {
				QditorApplication.player.startPlayback(QditorApplication.cacheManager);
				restoreSource = true;
			}
			stream = new FileOutputStream(filePath);
			XmlSerializer serializer = Xml.newSerializer();
			String modifyDate = EditorUtil.formatDate(Calendar.getInstance()
					.getTimeInMillis());
			FrameCache image = null;
			try {
				serializer.setOutput(stream, "UTF-8");
				// A null encoding keeps the UTF-8 given to setOutput, and the declaration marks
				// the document as standalone.
				serializer.startDocument(null, Boolean.valueOf(true));
				serializer.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						true);
				serializer.startTag(null, "qditor");
				serializer.startTag(null, "project_info");
				serializer.attribute(null, "version", "1.0");
				serializer.attribute(null, "exportfile",
						activity.exportFile);
				serializer.attribute(null, "name", projectName);
				serializer.attribute(null, "modify_date", modifyDate);
				serializer.attribute(null, "duration",
						String.valueOf(QditorApplication.player.getDuration()));
				serializer.attribute(null, "platform", "android");
				// The thumbnail is the player's current frame. Its pixels are written raw with no
				// header, so a reader needs thumb_width and thumb_height to decode them.
				image = QditorApplication.player.captureFrame();
				// Four bytes per pixel, frameWidth by frameHeight. For example, 160 by 90 gives
				// 57600 bytes.
				byte[] pixels = new byte[4
						* (image.frameWidth * image.frameHeight)];
				image.bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
				// The thumbnail file sits at the project path plus .thumb, while thumb_path below
				// stores only the file name plus .thumb, relative to the project directory.
				FileOutputStream fos = new FileOutputStream(
						new StringBuilder(String.valueOf(filePath)).append(".thumb").toString());
				try {
					fos.write(pixels);
				} finally {
					fos.close();
				}
				serializer.attribute(null, "thumb_width",
						String.valueOf(image.frameWidth));
				serializer.attribute(null, "thumb_height",
						String.valueOf(image.frameHeight));
				serializer.attribute(null, "thumb_path", new StringBuilder(String.valueOf(fileName)).append(".thumb").toString());
				serializer.endTag(null, "project_info");
				// The frame is recycled as soon as its size is recorded and set to null, so the
				// catch block does not recycle it a second time.
				image.recycle();
				image = null;
				// Text fields are written as stored, and numeric state, error code and thumb
				// fields are written as decimal text.
				serializer.startTag(null, "upload_info");
				serializer.attribute(null, "youku_code_ok",
						activity.uploadInfo.youkuCodeOk);
				serializer.attribute(null, "youku_code_last",
						activity.uploadInfo.youkuCodeLast);
				serializer.attribute(null, "youku_state", "" + activity.uploadInfo.youkuState);
				serializer.attribute(null, "youku_errorcode", "" + activity.uploadInfo.youkuErrorCode);
				serializer.attribute(null, "youku_thumb", "" + activity.uploadInfo.youkuThumb);

				serializer.attribute(null, "tudou_code_ok",
						activity.uploadInfo.tudouCodeOk);
				serializer.attribute(null, "tudou_code_last",
						activity.uploadInfo.tudouCodeLast);
				serializer.attribute(null, "tudou_state", "" + activity.uploadInfo.tudouState);
				serializer.attribute(null, "tudou_errorcode", "" + activity.uploadInfo.tudouErrorCode);
				serializer.attribute(null, "tudou_thumb", "" + activity.uploadInfo.tudouThumb);

				serializer.attribute(null, "qq_path",
						activity.uploadInfo.qqPath);
				serializer.attribute(null, "sina_path", activity.uploadInfo.sinaPath);
				serializer.attribute(null, "renren_path",
						activity.uploadInfo.renrenPath);
				serializer.attribute(null, "tencent_path",
						activity.uploadInfo.tencentPath);
				serializer.attribute(null, "weixin_path",
						activity.uploadInfo.weixinPath);
				serializer.attribute(null, "youtube_code",
						activity.uploadInfo.youtubeCode);
				serializer.attribute(null, "youtube_state", "" + activity.uploadInfo.youtubeState);
				serializer.attribute(null, "youtube_errorcode", "" + activity.uploadInfo.youtubeErrorCode);
				serializer.attribute(null, "youtube_thumb", "" + activity.uploadInfo.youtubeThumb);

				serializer.attribute(null, "facebook_path",
						activity.uploadInfo.facebookPath);
				serializer.attribute(null, "linkedin_path",
						activity.uploadInfo.linkedinPath);
				serializer.attribute(null, "twitter_path",
						activity.uploadInfo.twitterPath);
				serializer.endTag(null, "upload_info");

				// The project content and then the cache manager's state must be written before
				// the qditor element is closed, so that both end up inside it.
				EditorUtil.project.transferXml(serializer, null, true);

				QditorApplication.cacheManager.syncXml(
						serializer, null, true);
				EditorUtil.project.modified = false;
				serializer.endTag(null, "qditor");
				serializer.endDocument();
				serializer.flush();
				// Closed and set to null on success, so the finally block leaves it alone.
				stream.close();
				stream = null;
			} catch (Exception e) {
				// A failed write is passed on; the stream stays set and is closed below
				if (null != image) {
					image.recycle();
				}
				throw e;
			}
			// This runs only when the inner write succeeded, so the timeline and the name are
			// updated after a completed save.
			CTimelineCtrl.instance.dirty = false;
			activity.projectNameView.setText(projectName);
			activity.projectName = projectName;
			if (finishAfterSave) {
				activity.finish();
			}
			// On success the player is switched back to settingsStore only after the name and
			// dirty flag are updated.
			if (restoreSource == true) {
				QditorApplication.player
						.startPlayback(QditorApplication.settingsStore);
			}
		} catch (Exception e) {
			if (restoreSource == true) {
				QditorApplication.player
						.startPlayback(QditorApplication.settingsStore);
			}
			// The failure is shown; the activity still finishes on failure when asked, so a failed
			// save never blocks exit.
			Toast.makeText(activity, activity.getString(R.string.msg_save_err),
					Toast.LENGTH_LONG).show();
			if (finishAfterSave) {
				activity.finish();
			}
			MediaConfig.logError("Exception", new StringBuilder(String.valueOf(e
					.getMessage())).append(":Exception:step3 at ").append(
					activity.tag).toString());
		} finally {
			// Reached with a stream only after a failure. A close error is logged rather than
			// thrown, so it cannot replace the earlier outcome.
			if (null != stream)
				try {
					stream.close();
				} catch (Exception e) {
					MediaConfig.logError(
							"Exception",
							new StringBuilder(String.valueOf(e.getMessage())).append(
									":Exception:step3_1 at ").append(activity.tag)
									.toString());
				}
		}
	}
}
