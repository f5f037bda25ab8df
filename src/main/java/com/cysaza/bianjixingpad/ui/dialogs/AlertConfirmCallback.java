/*
 * Confirms the download-error message: it closes the message dialog and, when the download dialog
 * was set to finish on cancel, also finishes the main activity.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import com.cysaza.bianjixingpad.QditorActivity;

class AlertConfirmCallback implements MessageCallback {
    	final DownloadProgressHandler handler;
    	
    	AlertConfirmCallback(DownloadProgressHandler handler) {
    		this.handler = handler;
    	}
    	
		@Override
		public void onConfirm(MessageDialog md) {
			md.cancel();
			if(handler.dialog.finishOnCancel) {
				QditorActivity.instance.finish();
			}
		}
        
    };
