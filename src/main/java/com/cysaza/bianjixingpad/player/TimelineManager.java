/*
 * Keeps the project's five tracks and edits them: index 0 holds main clips, 1 transitions, 2
 * images, 3 text and 4 audio. A main clip's transitionIndex points into track 1, and the
 * transition at index k lies between real main clips k and k+1. A head marker (clipType 21) and a
 * tail marker (clipType 22) are excluded from that count. Insert and remove calls can run
 * layoutTracks, which recomputes every transitionIndex, main-clip start time and view position.
 * The lock array is static and shared by all instances.
 */
package com.cysaza.bianjixingpad.player;

import android.graphics.Rect;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.TitleEffectBase;
import com.cysaza.bianjixingpad.effect.clip.TransitionEffect;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//负责ETimeline的编辑工作，如插入、删除、移动等
public class TimelineManager {
	
	public static int parseIndexA = 0;
	public static int parseIndexB = 0;


	public Track[] tracks = new Track[5];
	/**
	 * Each constructor replaces these locks for all code, and release sets them to null for
	 * everyone.
	 */
	public static Object[] trackLocks = null;

	public TimelineManager() {

		trackLocks = new Object[5];

		for (int i = 0; i < 5; i++) {
			tracks[i] = new Track();
			trackLocks[i] = new Object();
		}
		
	}
	
	

	// 把ETimeline的内容按轨道保存到XML文件中，或从XML文件中加载
	public void syncXml(XmlSerializer xmlserializer,
			XmlPullParser xmlpullparser, boolean flag) throws IOException,
			XmlPullParserException {
		// Saving names each track by its index and writes the tracks in index order inside one
		// timeline element.
		if(flag) {  // 保存XML文件
			xmlserializer.startTag(null, "timeline");
			for(int i=0; i<5; i++) {
				switch(i) {
				case 0:
					tracks[i].trackType = "movie_track";
					break;
				case 1:
					tracks[i].trackType = "trans_track";
					break;
				case 2:
					tracks[i].trackType = "image_track";
					break;
				case 3:
					tracks[i].trackType = "text_track";
					break;
				case 4:
					tracks[i].trackType = "audio_track";
					break;
				}
				tracks[i].saveOrLoadXml(xmlserializer, xmlpullparser, flag);
			}
			xmlserializer.endTag(null, "timeline");
		} else { // 加载XML文件
			parseIndexA = 0;
			parseIndexB = 0;
			
			// Loading reads the five tracks in the same index order used for saving, then moves on
			// to the closing timeline tag.
			xmlpullparser.require(XmlPullParser.START_TAG, null, "timeline");
			for(int k=0; k<5; k++) {
				tracks[k].saveOrLoadXml(xmlserializer, xmlpullparser, flag);
			}
			while(xmlpullparser.next()!=XmlPullParser.END_TAG) {
				if (xmlpullparser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
			}
			xmlpullparser.require(XmlPullParser.END_TAG, null, "timeline");
		}

	}

	// 插入过渡效果
	public boolean insertTransition(Clip clip, int position, boolean refresh) {
		tracks[1].clips.add(position, clip);

		if (refresh) {
			layoutTracks();
		}
		return true;
	}
	
	

	// 把影片插入ETimeline中：按开始时间找到插入位置，需要时在其前面生成过渡效果
	public Clip insertClip(Clip clip, boolean refresh, boolean hasTransition) {
		Clip trans = null;
		int pos;

		int titleClip = 0;

		if (hasHeadMarker()) {
			titleClip = 1;
		}
		int trailClip = 0;

		if (hasTailMarker()) {
			trailClip = 1;
		}
		int num = tracks[0].clips.size() - trailClip;
		// The new clip goes before the first real clip whose midpoint is not earlier than its
		// start. With clips 0–4000 and 4000–10000, a start of 5000 passes midpoint 2000 but not
		// 7000, so pos is 1.
		for (pos = titleClip; pos < num; pos++) {
			Clip mainClip = (Clip) tracks[0].clips.get(pos);

			if (clip.startTime <= mainClip.startTime + mainClip.duration / 2)
				break;
		}

		tracks[0].clips.add(pos, clip);
		int temp = tracks[0].clips.size();
		if (hasHeadMarker()) {
			temp--;
		}
		if (hasTailMarker()) {
			temp--;
		}

		// A transition goes before the new clip at index pos - titleClip - 1. If the clip is first
		// but at least two real clips exist, the transition goes at index 0, toward the following
		// clip. Its duration is the project setting in seconds, converted to milliseconds.
		if (hasTransition) {
			if (pos > titleClip) {
				QditorMainActivity.transAdapter.refresh();

				TransitionEffect effect = (TransitionEffect) QditorMainActivity.transAdapter
						.getItem(0);
				trans = EditorUtil.cloneClip(effect, true, false);
				trans.duration = (long) (EditorUtil.project.settings.transitionDuration * 1000);
				// If the cache manager refuses the transition, the clone is released and null is
				// returned.
				if (!QditorApplication.cacheManager.insertTransition(trans, pos - titleClip - 1, false)) {
					EditorUtil.releaseClip(trans);
					trans = null;
				}
			} else if (pos == titleClip && temp > 1) {
				QditorMainActivity.transAdapter.refresh();

				TransitionEffect effect = (TransitionEffect) QditorMainActivity.transAdapter
						.getItem(0);
				trans = EditorUtil.cloneClip(effect, true, false);
				trans.duration = (long) (EditorUtil.project.settings.transitionDuration * 1000);
				if (!QditorApplication.cacheManager.insertTransition(trans, 0, false)) {
					EditorUtil.releaseClip(trans);
					trans = null;
				}
			}

		}

		if (refresh) {
			layoutTracks();
		}

		return trans;
	}

	// 在主轨的指定位置插入影片
	public void insertMainClip(Clip clip, int position, boolean refresh) {
		tracks[0].clips.add(position, clip);

		if (refresh) {
			layoutTracks();
		}
	}
	
	

	public void addTextItem(Clip clip) {
		tracks[3].addClip(clip);
	}
	
	public void addAudioItem(Clip clip) {
		tracks[4].addClip(clip);
	}

	// 把主轨的某一段影片删除掉，需要时连同它的过渡效果一起删除
	// clipType 21为片头标签，22为片尾标签
	public void removeClip(Clip clip, boolean refresh, boolean leftTransition) {
		// Markers never own a transition, so markers, and calls with leftTransition false, change
		// track 0 only.
		boolean delete = ((EffectClip) clip).clipType == 21
				|| ((EffectClip) clip).clipType == 22;

		if (delete || !leftTransition) {
			tracks[0].removeClip(clip);
			if (refresh)
				layoutTracks();
		} else if (((EffectClip) clip).transitionIndex != -1) {
			Clip trans = (Clip) tracks[1].clips
					.get((int) ((EffectClip) clip).transitionIndex);
			tracks[1].removeClip(trans);
			tracks[0].removeClip(clip);
			EditorUtil.releaseClip(trans);

			// Later clips lower their transitionIndex by one so each still points at the same
			// transition.
			for (int i = 0; i < tracks[0].clips.size(); i++) {
				EffectClip c = (EffectClip) tracks[0].clips.get(i);
				if (c.transitionIndex > ((EffectClip) clip).transitionIndex) {
					c.transitionIndex--;
				}
			}

			((EffectClip) clip).transitionIndex = -1;

			if (refresh)
				layoutTracks();
		} else {
			// A clip without its own transition takes transition 0 with it, the one toward its
			// successor. Because its index is -1, every non-negative index drops by one: 0, 1, 2
			// become -1, 0, 1.
			if (tracks[1].clips.size() > 0) {
				Clip trans = (Clip) tracks[1].clips.get(0);
				tracks[1].removeClip(trans);
				tracks[0].removeClip(clip);
				EditorUtil.releaseClip(trans);
				for (int i = 0; i < tracks[0].clips.size(); i++) {
					EffectClip c = (EffectClip) tracks[0].clips.get(i);
					if (c.transitionIndex > ((EffectClip) clip).transitionIndex) {
						c.transitionIndex--;
					}
				}
				((EffectClip) clip).transitionIndex = -1;

				if (refresh)
					layoutTracks();
			} else {
				tracks[0].removeClip(clip);
				if (refresh)
					layoutTracks();
			}
		}
	}

	public void detachTransition(Clip clip, boolean refresh,
			boolean hasNotOTransition) {
		// The duration is zeroed even if the transition stays in track 1, so layout gives it no
		// overlap.
		clip.duration = 0;

		if(hasNotOTransition) {
			for (int i = 0; i < tracks[1].clips.size(); i++) {
				Clip c = (Clip) tracks[1].clips.get(i);
				if (c == clip) {
					// Only the first entry that is this same object is removed; the timeline
					// control's handler receives message 3 carrying it, and the clip is not
					// released here.
					Message msg = CTimelineCtrl.instance.handler.obtainMessage();
					msg.what = 3;
					msg.obj = c;
					CTimelineCtrl.instance.handler.sendMessage(msg);
					tracks[1].clips.remove(i);
					break;
				}
			}
		}
		
		if (refresh) {
			layoutTracks();
		}
	}

	// 清空track
	public void updateTracks(boolean release) {
		for (int i = 0; i < 5; i++) {
			tracks[i].clearClips(release);
		}
	}

	/**
	 * After this, tracks and the shared locks are null, so no other method may be called on this
	 * instance.
	 */
	public void release() {
		updateTracks(true);
		for (int i = 0; i < 5; i++) {
			tracks[i] = null;
			if (trackLocks != null) {
				trackLocks[i] = null;
			}
		}
		tracks = null;
		trackLocks = null;

	}

	// 把图片加入图片轨道
	public void attachImage(Clip clip) {
		// The index returned by the image track is stored on the clip.
		clip.trackIndex = tracks[2].addClip(clip);
	}

	// 重新计算主轨上各影片和过渡效果的开始时间，并更新它们在界面上的位置
	public void layoutTracks() {
		EffectClip last;
		int headCount = 0;

		if (hasHeadMarker()) {
			headCount = 1;
		}

		if (tracks[0].clips.size() > 0) {

			((EffectClip) tracks[0].clips.get(0)).startTime = 0;

			// Each clip's defaultLength restarts at 500 and grows by every transition it overlaps.
			for (int i = 0; i < tracks[0].clips.size(); i++) {
				EffectClip current = (EffectClip) tracks[0].clips.get(i);
				current.defaultLength = 500;
				if (i < tracks[0].clips.size() - 1) {
					EffectClip next = (EffectClip) tracks[0].clips.get(i + 1);
					next.transitionIndex = -1;
				}

				if (i == 0) {
					current.transitionIndex = -1;

					if (((Clip) current).view != null) {
						Rect rect = CTimelineCtrl.instance.getClipRect(current,
								0);
						AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
								rect.width(), rect.height(), rect.left,
								rect.top);
						((Clip) current).view.setLayoutParams(param);
					}
				} else {
					// The first real clip after a head marker, and the tail marker, get no
					// transition; every other clip uses i - headCount - 1.
					if (!(i <= headCount || current.clipType == 22)) {
						current.transitionIndex = i - headCount - 1;
					} else {
						current.transitionIndex = -1;
					}

					last = (EffectClip) tracks[0].clips.get(i - 1);

					if (current.transitionIndex != -1) {// 当前的影片有过渡效果
						TitleEffectBase trans_title = (TitleEffectBase) tracks[1].clips
								.get((int) current.transitionIndex);

						// 过渡效果时长按500毫秒取整，并给前后影片留出余量
						long max_duration = last.duration - 500;
						if (last.transitionIndex != -1) {
							TitleEffectBase last_trans_title = (TitleEffectBase) tracks[1].clips
									.get((int) last.transitionIndex);
							max_duration = last.duration
									- last_trans_title.duration
									- 500;
						}

						// Example: the previous clip is 3000 ms with no transition of its own, and
						// the transition is 3000 ms. The limit of 2500 cuts the transition to
						// 2500, and a current clip of 2200 ms then caps it at 1200, rounded down
						// to 1000.
						if (trans_title.duration > max_duration) {
							trans_title.duration = max_duration > 500 ? (max_duration / 500)
									* 500
									: 500;
						}

						long maxByCurrent = current.duration - 1000;
						if (trans_title.duration > maxByCurrent) {
							trans_title.duration = (maxByCurrent / 500) * 500;

						}

						// Clips shorter than 1500 ms get no overlap, which also covers a negative
						// cap.
						if (current.duration < 1500) {
							trans_title.duration = 0;
						}

						// The clip starts before the previous one ends by the transition's length,
						// and the transition starts with it.
						current.startTime = last.startTime + last.duration
								- trans_title.duration;
						trans_title.startTime = current.startTime;

						last.defaultLength += trans_title.duration;
						current.defaultLength += trans_title.duration;
						if (trans_title.view != null) {
							Rect rect = CTimelineCtrl.instance.getClipRect(
									trans_title, 0);

							AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
									rect.width(), rect.height(), rect.left,
									rect.top);

							trans_title.view.setLayoutParams(param);
						}
					} else {
						current.startTime = last.startTime + last.duration;
					}

					// The previous clip's view is placed only now, after its defaultLength has
					// grown by this transition.
					if (last.view != null) {

						Rect rect = CTimelineCtrl.instance.getClipRect(last, 0);
						AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
								rect.width(), rect.height(), rect.left,
								rect.top);
						last.view.setLayoutParams(param);
					}

					if (current.view != null) {
						Rect rect = CTimelineCtrl.instance.getClipRect(current,
								0);
						AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
								rect.width(), rect.height(), rect.left,
								rect.top);
						current.view.setLayoutParams(param);

					}

				}

			}
		}
	}

	public void clearTracks() {
		for (int i = 0; i < 5; i++) {
			tracks[i].releaseClipResources();
		}
	}

	/**
	 * Gives the same result as getTotalLength: the longest track duration, or 0 when every track
	 * is empty.
	 */
	public long getMaxEnd() {
		long timelineEnd = 0;

		for (int i = 0; i < 5; i++) {
			if (tracks[i].getDuration() > timelineEnd) {
				timelineEnd = tracks[i].getDuration();
			}
		}
		return timelineEnd;
	}

	// 在clip开始时间所落在的影片处放入过渡效果，若该处已有过渡效果则替换它
	public boolean fillGap(Clip clip, Clip[] outs) {
		int num;
		boolean found = false;

		int headCount = 0;

		if (hasHeadMarker()) {
			headCount = 1;
		}
		boolean f_hasTailMarker = false;
		if (hasTailMarker()) {
			f_hasTailMarker = true;
		}
		num = tracks[0].clips.size();
		if (f_hasTailMarker) {
			num--;
		}
		// Walks the real clips between the markers. A start past the midpoint of clip i sets found
		// and moves the slot to clip i+1, while the last clip takes any start within it.
		for (int i = headCount; i < num; i++) {
			EffectClip currentClip = (EffectClip) tracks[0].clips.get(i);
			EffectClip nextClip = null;
			if (i < num - 1) {
				nextClip = (EffectClip) tracks[0].clips.get(i + 1);
			}
			if (currentClip.isActiveAt(clip.startTime) || found) {

				if (clip.startTime <= currentClip.startTime
						+ currentClip.duration / 2 || nextClip == null) {

					// The first real clip has no slot before it, so it is skipped.
					if (i == headCount) {
						continue;
					}

					if (currentClip.transitionIndex != -1) {
						Clip trans = (Clip) tracks[1].clips
								.get((int) currentClip.transitionIndex);
						// A replacement keeps the old transition's length when it is nonzero, can
						// return a clone of the old one in outs[0], and goes in at the same index,
						// followed by a relayout.
						if (trans.duration != 0) {
							clip.duration = trans.duration;
						}

						if (outs != null && outs.length > 0) {
							outs[0] = EditorUtil.cloneClip(trans, false, false);
						}

						detachTransition(trans, false, true);
						EditorUtil.releaseClip(trans);
						insertTransition(clip,
								(int) currentClip.transitionIndex, true);
					} else {

						// Without an existing transition, the clip goes into this clip's slot;
						// true is returned only when something is placed.
						insertTransition(clip, i - headCount - 1, true);
					}
					return true;
				} else {
					found = true;
				}
			}
		}

		return false;
	}

	public long getTotalLength() {
		long timelineEnd = 0;

		for (int i = 0; i < 5; i++) {
			timelineEnd = Math.max(timelineEnd, tracks[i].getDuration());
		}
		return timelineEnd;
	}

	public void trimTransitions() {
		// check and trim transitions

		boolean f_hasH_TextClip = false;
		if (hasHeadMarker()) {
			f_hasH_TextClip = true;
		}
		boolean f_hasTailMarker = false;
		if (hasTailMarker()) {
			f_hasTailMarker = true;
		}
		// Example: a head marker, three real clips and a tail marker give 5 - 1 - 1 - 1 = 2
		// transitions allowed.
		int maxTrans = tracks[0].clips.size()
				- (f_hasH_TextClip ? 1 : 0)
				- (f_hasTailMarker ? 1 : 0) - 1;

		// Surplus transitions are dropped from the end. Nothing is trimmed when no real clip
		// remains.
		while (tracks[1].clips.size() > maxTrans && maxTrans >= 0) {
			Clip c = (Clip) tracks[1].clips.get(tracks[1].clips.size() - 1);
			tracks[1].removeClip(c);
			EditorUtil.releaseClip(c);
		}
	}

	// 判断有没有片头标签
	public boolean hasHeadMarker() {
		// An empty track gives false; only the first clip's clipType is checked.
		return tracks[0].clips.size() > 0 ? ((Clip) tracks[0].clips
				.get(0)).clipType == 21 : false;
	}

	// 判断有没有片尾标签
	public boolean hasTailMarker() {
		return tracks[0].clips.size() > 0 ? ((Clip) tracks[0].clips
				.get(tracks[0].clips.size() - 1)).clipType == 22
				: false;

	}

	public Clip resizeItem(Clip currentClip, long time, long length) {
		Clip prev = null;
		// The check uses the old start and duration. Inside the old span only the times change and
		// layout reruns. Otherwise the clip is reinserted by its new start without a transition,
		// so insertClip returns null and so does this method.
		if (time >= currentClip.startTime
				&& time < currentClip.startTime + currentClip.duration) {
			currentClip.startTime = time;
			currentClip.duration = length;
			layoutTracks();
		} else {
			currentClip.startTime = time;
			currentClip.duration = length;
			removeClip(currentClip, false, false);
			prev = insertClip(currentClip, true, false);
		}
		return prev;
	}

}
