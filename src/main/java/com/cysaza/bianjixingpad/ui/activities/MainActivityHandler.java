/*
 * Runs on the main activity's looper and turns integer message codes into UI work. This covers
 * play-button images, trim start and end updates, thumb placement, timeline preparation, tab
 * switching, list refreshes and selection, an update dialog and a save-error toast. Several
 * branches skip their work when the static list or adapter they touch is null. Unknown codes fall
 * to the default branch and do nothing.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;
import com.cysaza.bianjixingpad.ui.dialogs.ApkDownloadDialog;

class MainActivityHandler extends Handler {
	
	final QditorMainActivity owner;
	MainActivityHandler(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1:{
			// Code 1 shows the pause image; code 2 restores the play image.
			owner.playButton.setBackgroundResource(R.drawable.btn_pause);
			break;
			}
		case 2:
				owner.playButton.setBackgroundResource(R.drawable.btn_play);
			break;
		case 3:
			// arg1 carries the new time, widened to long for updateStart and updateEnd.
			QditorMainActivity.instance.updateStart((long)msg.arg1);
			break;
		case 4:
			QditorMainActivity.instance.updateEnd((long)msg.arg1);
			break;
		case 9:
			// keep the two handles aligned with the cursor view
			FrameLayout.LayoutParams cursorparams = (FrameLayout.LayoutParams) owner.cursorView.getLayoutParams();
			owner.cursorX = cursorparams.leftMargin;
			// Handles are placed relative to the scrolled cursor. Left is cursor start plus
			// thumbWidth; right is cursor end minus thumbWidth. With cursorX 300, scrollOffset
			// 100, width 50 and thumb width 10, left is 210 and right is 240.
			float newleft = owner.cursorX - owner.scrollOffset;
			
			FrameLayout.LayoutParams leftparams = (FrameLayout.LayoutParams) owner.leftThumb.getLayoutParams();
			leftparams.leftMargin = (int)newleft + owner.thumbWidth;
			leftparams.topMargin = -2;
			owner.leftThumb.setLayoutParams(leftparams);
			
			float newRight = (owner.cursorX + owner.cursorWidth) - owner.scrollOffset;
			FrameLayout.LayoutParams rightparams = (FrameLayout.LayoutParams) owner.rightThumb.getLayoutParams();
			rightparams.leftMargin = (int)newRight - owner.thumbWidth;
			rightparams.topMargin = -2;
			owner.rightThumb.setLayoutParams(rightparams);
			
			break;
		case 11:{
			
			// ScanRefreshThread posts this code. showProgress runs before PrepareTimelineTask is
			// started.
			owner.showProgress();
			
			new PrepareTimelineTask(owner).execute((Void)null, (Void)null, (Void)null);
			
			break;
		}
		case 12:{
				// Switches to the audio folder sub-tab and scrolls the audio list to its
				// selection. It passes true here, where the long-press path passes false.
				owner.deselectTabs();
				owner.mediaTab.setSelected(true);
				
				owner.audioFolderTab.setSelected(true);
				QditorMainActivity.audioList.relayout(true);
				QditorMainActivity.audioList.scrollToSelection(true);
				owner.audioLayout.setVisibility(View.VISIBLE);
			break;
		}
		case 13:
			if (QditorMainActivity.photoAdapter != null)
				QditorMainActivity.photoAdapter.notifyDataSetChanged();
			break;
			
		case 14:
			if (QditorMainActivity.aniAdapter != null)
				QditorMainActivity.aniAdapter.notifyDataSetChanged();
			break;
			
		case 15:
			// Codes 15 and 16 redraw the cell at index arg1, passing 0 as the second argument.
			if (QditorMainActivity.mediaList != null)
				QditorMainActivity.mediaList.refreshCell(msg.arg1, 0);
			break;
		case 16:
			if (QditorMainActivity.audioList != null)
				QditorMainActivity.audioList.refreshCell(msg.arg1, 0);
			break;
		case 17:
			if (QditorMainActivity.audioList != null)
				QditorMainActivity.audioList.clearSelection();
			break;
		case 18:
			if (QditorMainActivity.mediaList != null)
				QditorMainActivity.mediaList.clearSelection();
			break;
		case 19:
			owner.listView.smoothScrollToPosition(owner.listView.getCount());
			break;
			
		case 22:			
			if (QditorMainActivity.mediaList != null){
				QditorMainActivity.mediaList.relayout(false);
				// When arg1 is 1, the last base clip is selected and scrolled to; for a list of 4
				// base clips that is index 3.
				if(msg.arg1 == 1){
					QditorMainActivity.mediaList.select(QditorMainActivity.mediaList.getBaseClipCount()-1);
					QditorMainActivity.mediaList.scrollToSelection(false);
				}
			}			
			break;
		case 23:
			if (QditorMainActivity.audioList != null){
				QditorMainActivity.audioList.relayout(false);
				if(msg.arg1 == 1){
					QditorMainActivity.audioList.select(QditorMainActivity.audioList.getBaseClipCount()-1);
					QditorMainActivity.audioList.scrollToSelection(false);
				}
			}			
			break;
		case 24:{
			// Opens the image folder sub-tab in list mode, then records the bundle's filepath and
			// filename with code 12, the same code ImageFolderPickListener uses.
			MediaConfig.logError(owner.tag, "Define.MODIFY_SELECTED_IMAGE s");
			Bundle bundle = msg.getData();
			
			owner.deselectTabs();
			
			owner.imageFolderTab.setSelected(true);
			owner.mediaTab.setSelected(true);
			QditorMainActivity.photoAdapter.clearSelection();
			owner.listView.setAdapter(QditorMainActivity.photoAdapter);
			owner.gridMode = false;
			owner.listLayout.setVisibility(View.VISIBLE);
			
			owner.updateMediaDataDB(bundle.getString("filepath"), bundle.getString("filename"), 
					12);
			MediaConfig.logError(owner.tag, "Define.MODIFY_SELECTED_IMAGE e");
			break;
		}
		case 25:{
			
			Bundle data = msg.getData();
			// The bundle must carry a VersionInfo under the key versioninfo, which is then shown
			// in an ApkDownloadDialog.
			VersionInfo vInfo = (VersionInfo) data.getSerializable("versioninfo");
			
			ApkDownloadDialog dlg = new ApkDownloadDialog(owner, vInfo);
			dlg.show();
			break;
		}
		case 27:
			owner.refreshMedia();
			break;
		case 28:
			owner.updateTimeline();
			break;
		case 37:
			owner.rebuildEffectPlayList(msg.arg1);
			break;
		// Unlike codes 3 and 4, this one checks instance for null and uses rangeEnd, not arg1.
		case 102:{
			if (QditorMainActivity.instance != null)
				QditorMainActivity.instance.updateEnd(owner.rangeEnd);
			break;
		}
		case 38:
			// updateDisplay receives both arguments, then the list view scrolls to its end, as
			// code 19 does on its own.
			owner.updateDisplay(msg.arg1, msg.arg2);
			
			owner.listView.smoothScrollToPosition(owner.listView.getCount());
			break;
		case 42:
			// Only a positive arg1 shows the save-error toast; zero or a negative value stays
			// silent.
			if (msg.arg1 > 0) {
				String promtInfo = owner.getString(R.string.msg_save_err);
				Toast.makeText(owner, promtInfo, Toast.LENGTH_LONG).show();
			}
			break;
		case 48:
			owner.refreshState();
			break;
		default:
			break;
		}

		// Every code, handled or not, reaches Handler.handleMessage, whose default does nothing.
		super.handleMessage(msg);
	}

};
