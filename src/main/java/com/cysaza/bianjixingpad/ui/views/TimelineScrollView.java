/*
 * Scrolls the editor timeline horizontally and lets the user resize a clip by dragging one of its
 * edges. A touch down near a clip edge snapshots the clip and stops playback. Each move feeds the
 * pixel delta to applyDrag, which changes durations and trim times according to the touched row.
 * The up event hands the snapshot and an edited copy to CTimelineCtrl and reseeks the player.
 * Scrolling outside a drag starts playback if needed and posts a delayed seek message to the
 * timeline handler, and the locked flag makes the view consume all touches.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

public class TimelineScrollView  extends HorizontalScrollView {
	
    /**
     * selectedEffect is set on every down, but dragging becomes true only when the touch hit a
     * clip edge; it stays true until finishDrag runs.
     */
    private boolean dragging = false;
	/**
	 * lastTouch.x is in timeline content pixels: touch x plus scrollX minus displayWidth*55/128.
	 * applyDrag may shift it to absorb clamping.
	 */
	private Point lastTouch = new Point();
    private boolean rightEdgeDrag = false;
    private Clip selectedEffect = null;
    /**
     * dragMode is the touched row, y divided by iconSizeLarge, and it selects the branch in
     * applyDrag.
     */
    private int dragMode = 0;
    /**
     * effectSnapshot is a copy taken before any edit and is passed as the first argument in
     * finishDrag.
     */
    private Clip effectSnapshot = null;
    /**
     * touchSlop is the pixel distance from a clip edge that still counts as grabbing that edge.
     */
    private int touchSlop = 20;
    public boolean locked = false;
    
	/**
	 * Ends a drag: clips of type 21L go to moveClipsAfter and all others to queueMove, each with
	 * the pre-drag snapshot and a fresh clone of the edited clip. The player is then refreshed and
	 * sought to its current time. Nothing happens when no drag is active.
	 */
	private void finishDrag() {
		if (dragging) {
			if(selectedEffect.clipType == 21L){
				CTimelineCtrl.instance.moveClipsAfter(effectSnapshot, EditorUtil.cloneClip(selectedEffect,false,false), 6);
			}else{
				CTimelineCtrl.instance.queueMove(effectSnapshot, EditorUtil.cloneClip(selectedEffect,false,false), 6);
			}
			
            QditorApplication.player.requestUpdate();
            QditorApplication.player.seekTo((int)QditorApplication.player.getPlayTime());
			
			dragging = false;
            
            selectedEffect = null;
            
		}
	}
	
	
    // Resizes the selected clip; dragMode is the timeline row that was touched.
    private void applyDrag(int dx, int dy, int newX, int oldX){
        // In row 0, for clip types 11L, 12L, 21L and 22L, dx is clamped so the clip keeps at least
        // defaultLength plus minGap in pixels. For example, with duration 100 px, defaultLength 40
        // px and minGap 10, a right-edge drag allows dx down to -50 and a left-edge drag allows it
        // up to +50.
        if(dragMode==0){
            if(selectedEffect.clipType == 11L || selectedEffect.clipType == 12L || selectedEffect.clipType == 21L || selectedEffect.clipType == 22L){
                if(rightEdgeDrag == true){
                    dx = Math.max(dx, EditorUtil.project.settings.minGap + EditorUtil.timeToPixelScaled((int)selectedEffect.defaultLength,false) - EditorUtil.timeToPixelScaled((int)selectedEffect.duration,false));
                }else {
                    dx = Math.min(dx, EditorUtil.timeToPixelScaled((int)selectedEffect.duration,false) - EditorUtil.project.settings.minGap - EditorUtil.timeToPixelScaled((int)selectedEffect.defaultLength,false));
                }
            }
            
            if(selectedEffect.clipType == 11L){
                Rect r = CTimelineCtrl.instance.getClipRect(selectedEffect, dragMode);
                FileMovieClip fileMovieClip = (FileMovieClip)selectedEffect;
                if(rightEdgeDrag==true){
                    // A right-edge drag on an 11L clip stops at r.left plus the pixel width of
                    // sourceLength minus playStartTime, so it cannot run past the rest of the
                    // source.
                    if(r.right + dx > r.left + EditorUtil.timeToPixelScaled((int)(fileMovieClip.sourceLength-fileMovieClip.playStartTime),false))
                        dx = r.left + EditorUtil.timeToPixelScaled((int)(fileMovieClip.sourceLength-fileMovieClip.playStartTime),false) - r.right;
                    
                    // The length and the end point in the source move by the same time delta.
                    fileMovieClip.duration += EditorUtil.pixelToTimeScaled(dx,false);
                    fileMovieClip.playEndTime += EditorUtil.pixelToTimeScaled(dx,false);
                    
                    // Clamp order matters: cap at sourceLength, keep playEndTime within playStartTime
                    // plus duration, then raise to defaultLength, or to sourceLength when the source
                    // is shorter.
                    if(fileMovieClip.duration > fileMovieClip.sourceLength)
                        fileMovieClip.duration = fileMovieClip.sourceLength;
                    if(fileMovieClip.playEndTime > fileMovieClip.playStartTime + fileMovieClip.duration){
                        fileMovieClip.playEndTime = fileMovieClip.playStartTime + fileMovieClip.duration;
                    }
                    if(fileMovieClip.duration<fileMovieClip.defaultLength){
                    	if ( fileMovieClip.sourceLength>= fileMovieClip.defaultLength){
                    		fileMovieClip.duration = fileMovieClip.defaultLength;
                    	}else{
                    		fileMovieClip.duration = fileMovieClip.sourceLength;
                    	}
                    		
                    }
                    if(fileMovieClip.playEndTime<fileMovieClip.defaultLength){
                        fileMovieClip.playEndTime = fileMovieClip.playStartTime + fileMovieClip.defaultLength;
                    }
                    
                }else{
                    // A left-edge drag trims the source start. dx is floored at minus
                    // playStartTime in pixels, so the start cannot move before source time 0;
                    // dragging right by 500 ms shortens duration by 500 and raises playStartTime
                    // by 500.
                    if(dx < -EditorUtil.timeToPixelScaled((int)fileMovieClip.playStartTime,false))
                        dx = -EditorUtil.timeToPixelScaled((int)fileMovieClip.playStartTime,false);
                    
                    fileMovieClip.duration -= EditorUtil.pixelToTimeScaled(dx,false);
                    fileMovieClip.playStartTime += EditorUtil.pixelToTimeScaled(dx,false);
                    
                    if(fileMovieClip.duration<fileMovieClip.defaultLength){
                    	if ( fileMovieClip.sourceLength>= fileMovieClip.defaultLength){
                    		fileMovieClip.duration = fileMovieClip.defaultLength;
                    	}else{
                    		fileMovieClip.duration = fileMovieClip.sourceLength;
                    	}
                        
                    }
                    
                    // playStartTime goes back to 0 when it falls below 0 or beyond duration.
                    if(fileMovieClip.playStartTime<0)
                        fileMovieClip.playStartTime = 0;
                    
                    if(fileMovieClip.playStartTime>fileMovieClip.duration){
                        fileMovieClip.playStartTime = 0;
                    }
                    
                }
            }else if(selectedEffect.clipType == 12L || selectedEffect.clipType == 21L || selectedEffect.clipType == 22L){
                // The other clip types change only duration, and the left-edge case floors it at
                // defaultLength.
                if(rightEdgeDrag == true){
                    selectedEffect.duration += EditorUtil.pixelToTimeScaled(dx,false);
                }else{
                    selectedEffect.duration -= EditorUtil.pixelToTimeScaled(dx,false);
                    if(selectedEffect.duration < selectedEffect.defaultLength)
                        selectedEffect.duration = selectedEffect.defaultLength;
                }
            }
            
            // Every row-0 change ends with layoutTracks on the cache manager.
            QditorApplication.cacheManager.layoutTracks();
        }else if(dragMode==1){
            // Row 1 converts newX and oldX to time separately and uses the difference as the
            // delta. A right-edge drag keeps the duration at 1000 or more.
            if(rightEdgeDrag == true){
                selectedEffect.duration += EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                if(selectedEffect.duration < 1000)
                    selectedEffect.duration = 1000;
                
            }else{
                // A left-edge drag moves the start and shortens the clip by the same delta, so its
                // end stays fixed.
                selectedEffect.startTime += EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                selectedEffect.duration -= EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                // A start below 0 is cut back to 0 and its overshoot is taken from duration.
                // lastTouch.x is shifted by the same pixels, so the next delta starts from the
                // clamped edge.
                if(selectedEffect.startTime < 0){
                    lastTouch.x -= EditorUtil.timeToPixelScaled((int)selectedEffect.startTime, false);
                    selectedEffect.duration += selectedEffect.startTime;
                    selectedEffect.startTime = 0;
                }
                // Below 1000, the duration is set to 1000 and the start is moved back so the end
                // is kept; for example, start 4000 with duration 800 becomes start 3800 with
                // duration 1000, and the end is still 4800.
                if(selectedEffect.duration < 1000){
                    lastTouch.x += EditorUtil.timeToPixelScaled((int)selectedEffect.duration - 1000, false);
                    selectedEffect.startTime = selectedEffect.startTime - 1000 + selectedEffect.duration;
                    selectedEffect.duration = 1000;
                }
            }
            // After its times change, the clip is taken out of and added again to track 2 when its
            // view mode is 2, and to track 3 otherwise.
            if(selectedEffect.view.getMode() == 2){
                CTimelineCtrl.instance.tracks[2].removeClip(selectedEffect);
                CTimelineCtrl.instance.tracks[2].addClip(selectedEffect);
            }else{
                CTimelineCtrl.instance.tracks[3].removeClip(selectedEffect);
                CTimelineCtrl.instance.tracks[3].addClip(selectedEffect);
            }
        }else if(dragMode==2){
            // Row 2 edits only 61L clips and uses the same time-difference delta as row 1.
            if(selectedEffect.clipType == 61L){
                FileBgmClip fileBgmClip = (FileBgmClip)selectedEffect;
                // Right edge: duration and playEndTime grow together. Duration is then floored at
                // defaultLength (or at sourceLength if that is shorter), the played span is
                // floored at defaultLength, and duration is capped at the source left after
                // playStartTime.
                if(rightEdgeDrag == true){
                    fileBgmClip.duration += EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                    fileBgmClip.playEndTime += EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                    if(fileBgmClip.duration<fileBgmClip.defaultLength){
                    	if (fileBgmClip.sourceLength >= fileBgmClip.defaultLength){
                    		fileBgmClip.duration = fileBgmClip.defaultLength;
                    	}else{
                    		fileBgmClip.duration =fileBgmClip.sourceLength ;
                    	}
                        
                    }
                    if(fileBgmClip.playEndTime-fileBgmClip.playStartTime<fileBgmClip.defaultLength)
                        fileBgmClip.playEndTime = fileBgmClip.playStartTime + fileBgmClip.defaultLength;
                    if(fileBgmClip.duration>fileBgmClip.sourceLength - fileBgmClip.playStartTime){
                        fileBgmClip.duration = fileBgmClip.sourceLength - fileBgmClip.playStartTime;
                    }
                }else{
                    // Left edge: the source start is trimmed and duration is floored as on the
                    // right edge. playStartTime is reset to 0 when it is negative or past
                    // duration, and duration is capped at sourceLength minus playStartTime.
                    fileBgmClip.duration -= EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                    fileBgmClip.playStartTime += EditorUtil.pixelToTimeScaled(newX,true) - EditorUtil.pixelToTimeScaled(oldX,true);
                    if(fileBgmClip.duration<fileBgmClip.defaultLength){
                    	if (fileBgmClip.sourceLength >= fileBgmClip.defaultLength){
                    		fileBgmClip.duration = fileBgmClip.defaultLength;
                    	}else{
                    		fileBgmClip.duration =fileBgmClip.sourceLength ;
                    	}
                        
                    }
                    if(fileBgmClip.playStartTime<0)
                    	fileBgmClip.playStartTime = 0;
                    if(fileBgmClip.playStartTime>fileBgmClip.duration)
                    	fileBgmClip.playStartTime = 0;
                    if(fileBgmClip.duration>fileBgmClip.sourceLength - fileBgmClip.playStartTime){
                        fileBgmClip.duration = fileBgmClip.sourceLength - fileBgmClip.playStartTime;
                        fileBgmClip.playStartTime += fileBgmClip.sourceLength - fileBgmClip.playStartTime - fileBgmClip.duration;
                        fileBgmClip.startTime += fileBgmClip.sourceLength - fileBgmClip.playStartTime - fileBgmClip.duration;
                    }
                    
                }
                // After the clip is added back to track 4, the main activity is updated with the
                // player's current time.
                CTimelineCtrl.instance.tracks[4].removeClip(fileBgmClip);
                CTimelineCtrl.instance.tracks[4].addClip(fileBgmClip);
                
                int position =(int)QditorApplication.player.getPlayTime();
                QditorMainActivity.instance.updatePosition(position);
                
            }
        }

        
    }
    
    
	public TimelineScrollView(Context context) {
		super(context);
	}
	
	public TimelineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TimelineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timeline control scrolls and reads the scroll position through this static.
		CTimelineCtrl.timelineScroll = this;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
	    
		// When locked, every touch is intercepted and onTouchEvent consumes it, so neither the
		// children nor the scroller get it.
		if(locked == false){
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				selectedEffect = CTimelineCtrl.instance.getClipAtY((int) e.getY());
				if (selectedEffect != null) {
					// The row comes from y; for example, with iconSizeLarge 80, y 170 gives
					// dragMode 2.
					dragMode = ((int) e.getY() / (int)MediaConfig.iconSizeLarge) ;
					Rect r = CTimelineCtrl.instance.getClipRect(selectedEffect,dragMode);
					// Edge hit test in content pixels. For example, displayWidth 1280 gives an
					// offset of 550; x 600 with scrollX 300 becomes 350, which is within 20 of
					// r.left 340, so it is a left-edge drag. When the touch is within slop of both
					// edges, the left edge wins.
					if (Math.abs((int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128 - r.left) < touchSlop || Math.abs((int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128- r.right) < touchSlop) {
						// The snapshot is taken before any change, so finishDrag can hand over the
						// clip as it was.
						effectSnapshot = EditorUtil.cloneClip(selectedEffect,false,false);
						QditorApplication.player.stop();
						if (Math.abs((int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128 - r.left) < touchSlop) {
							rightEdgeDrag = false;
						} else {
							rightEdgeDrag = true;

						}
						
						dragging = true;
						lastTouch.x = (int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128;
						lastTouch.y = (int) e.getY();

					}
					

				}
				
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				finishDrag();

			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			   
					if (selectedEffect != null && selectedEffect.clipType == 61L && ((FileBgmClip)selectedEffect).isBackground()){
						
						return super.onInterceptTouchEvent(e); // background clips are not resized by dragging
					}				

				if (dragging && selectedEffect != null) {
					// The new position is stored in lastTouch before applyDrag is called, so newX
					// is one delta past it and newX minus oldX equals dX.
					int dX = (int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128 - lastTouch.x;
					int dY = (int) e.getY() + getScrollY() - lastTouch.y;
					lastTouch.x = (int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128;
					lastTouch.y = (int) e.getY();
					applyDrag(dX, dY, lastTouch.x + dX, lastTouch.x);
					
				}

			} 
			// Drag edits are made here, while the base class still decides whether to intercept
			// for scrolling.
			return super.onInterceptTouchEvent(e);
		}else
			return true;
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// With no active player, playback starts from cacheManager when it has content; an empty
		// timeline has nothing to seek, so the method returns.
		if (!QditorApplication.player.isActive()){
			if(QditorApplication.cacheManager.getTotalLength()>0 ){
				QditorApplication.player.startPlayback(QditorApplication.cacheManager);
			}else
				return;
		}
		// While not playing, message 5 is replaced and sent after 300 ms with arg1 set to the time
		// at scroll x. Scrolls within 300 ms of each other leave only the last message.
		if (!QditorApplication.player.isPlaying()) {
			CTimelineCtrl.instance.handler.removeMessages(5);
			Message msg = CTimelineCtrl.instance.handler.obtainMessage();
			msg.what = 5;
			msg.arg1 = EditorUtil.pixelToTime(l);
			CTimelineCtrl.instance.handler
					.sendMessageDelayed(msg, 300L);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
				// When locked, the event is consumed without scrolling.
				if (locked)
					return true;
				// A down during an active drag is consumed, so the scroller does not start.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if(dragging)
						return true;
					
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					// An up ends an active drag and is consumed.
					if(dragging){
						finishDrag();
						return true;
					}
				
				} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
	                if (selectedEffect != null && selectedEffect.clipType == 61L && ((FileBgmClip)selectedEffect).isBackground()){
                        return super.onTouchEvent(e); // background clips are not resized by dragging
                    }
				    
				    // During a drag, each move resizes the clip and is consumed, so the view does
				    // not scroll. A move without a drag stops any playback and then scrolls.
				    if (dragging && selectedEffect != null) {
						int dX = (int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128 - lastTouch.x;
						int dY = (int) e.getY() + getScrollY() - lastTouch.y;
						lastTouch.x = (int) e.getX() + getScrollX() - EditorUtil.displayWidth * 55 / 128;
						lastTouch.y = (int) e.getY();
						applyDrag(dX, dY, lastTouch.x + dX, lastTouch.x);
						return true;
					}
					else if (QditorApplication.player.isPlaying()) {
							QditorApplication.player.stop();
					}
				} 
				return super.onTouchEvent(e);
				
	}

}
