/*
 * Background thread that loads an effect file, given by path and name, into a fresh MediaInfo and
 * records the effect in a ResourceStore. It then reports the loaded width, height and path to the
 * main activity. A negative loader result or any exception ends the thread without calling
 * onEffectLoaded, and exceptions are logged with the activity tag.
 */
package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.core.EffectFileLoader;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaInfo;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.efs.resource.ResourceStore;

class EfsTransferThread extends Thread {
	final QditorMainActivity activity;
	private final EffectInfo task;
	private final String path;
	private final String name;

	EfsTransferThread(QditorMainActivity activity,String path, String name, EffectInfo task) {
		this.activity = activity;
		this.path = path;
		this.name = name;
		this.task = task;
	}

	public void run() {

		MediaInfo clip = new MediaInfo();
		try {
			if (EffectFileLoader.loadEffect(this.path,
					this.name, clip) >= 0) {

				ResourceStore eStore = new ResourceStore(
						this.activity);
				// Type 1 effects are stored through addAnim, and every other type goes through
				// addOther.
				if(task.type == 1) {
					eStore.addAnim(task);
				} else {
					eStore.addOther(task);
				}

				// The store is closed only on this success path; an exception thrown before this
				// point skips it.
				eStore.close();
			} else {
				return;
			}
		} catch (Exception e) {
			MediaConfig.logError("Exception",
					new StringBuilder(String.valueOf(e.getMessage())).append(
							":Exception:step6 at ").append(activity.tag)
							.toString());
			return;
		}

		activity.onEffectLoaded(clip.width, clip.height,
				clip.path);
	}
}
