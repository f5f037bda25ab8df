/*
 * Shows the editor's preview on an OpenGL surface and turns touches on the text or title effect at
 * the playhead into moves, scales and rotations of that effect. onTouchEvent picks the effect into
 * the static QditorActivity.clipEffect and secondaryEffect fields, and handleTouch changes
 * clipEffect and copies the result onto secondaryEffect. Each change marks both effects locked and
 * asks the player to update. Edit state is kept apart per mode: playerEditState for the main
 * timeline and clipEditState for the clip timeline. Committing typed text goes through a message
 * posted to messageHandler, so createHandler and setEditText must run before any commit or exit
 * path touches the text box.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.TextActionClip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.effect.clip.TextClip;
import com.cysaza.bianjixingpad.effect.clip.TextEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleClipEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.player.TimelineManager;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;

// Screen for preview video/photo

public class CPlayerScreen extends GLSurfaceView implements
        SurfaceHolder.Callback {

    /**
     * These are values for clipEditState and playerEditState. handleTouch compares the state it is
     * given against MODE_CLIP, so move, scale and rotate run only while the state equals 2. They
     * are mutable statics, not constants.
     */
    public static int STATE_NONE = 0;
    public static int STATE_EDITING = 1;
    public static int MODE_CLIP = 2;

    // gesture mode
    public static int GESTURE_NONE = 0;
    /**
     * Values for gestureState. MOVE is set on a first touch that grabs the effect. SCALE is set
     * when a second finger lands more than 5 pixels from the first.
     */
    public static int GESTURE_MOVE = 1;
    public static int GESTURE_SCALE = 2;
    
    public SurfaceHolder surfaceHolder;

    /**
     * Log tag used by logEglErrors.
     */
    static String TAG = "GLRender";

    /**
     * Set by setPlayer and cleared by release. renderIfPlaying only checks it for null.
     */
    protected CPlayer player = null;
    /**
     * 1 means the first finger landed outside the effect's rectangle, so later moves rotate it. It
     * is reset to 0 whenever a finger lifts.
     */
    private int panMode = 0;
    /**
     * Last pointer position in view pixels. It is updated after each applied step, so every move
     * is measured from the previous one rather than from where the touch started.
     */
    private Point lastTouch = new Point();
    /**
     * clipEditState is consulted on the clip timeline and playerEditState on the main timeline;
     * see getEditState.
     */
    public int clipEditState = STATE_NONE;
    public int playerEditState = STATE_NONE;
    private boolean touching = false;
    EditText editText = null;
    private int gestureState = GESTURE_NONE; // 1.move 2.scale
    /**
     * 1 when the two fingers were farther apart horizontally than vertically at pointer-down. Only
     * type 53 scaling reads it, to choose which pair of edges moves.
     */
    private int scaleAxis = 0;

    // scale support
    private float lastSpacing = 0;
    private float currentSpacing = 0;
    // surface size
    private int viewWidth = 0;
    /**
     * Surface size recorded in surfaceChanged. It is used to convert pixel drags into the effects'
     * normalized units and is passed to clipEffect.draw.
     */
    private int viewHeight = 0;
    /**
     * editingClip and changed are cleared on every exit path. changed is set only when the effect
     * is moved or scaled on the main timeline.
     */
    Clip editingClip = null;
    boolean changed = false;

    /**
     * Created by createHandler. sendCommitMessage posts to it, so it must exist before any commit.
     */
    public Handler messageHandler;
    private GestureDetector gestureDetector;

    public CPlayerScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        // GLSurfaceView accepts the context factory and config chooser only before setRenderer.
        // setRenderMode is only valid after it, so this order is required.
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(new EglConfigChooser(5, 6, 5, 0, 8, 0));

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        setRenderer(new QditorRenderer());
        // Frames are drawn only when requestRender is called, through renderIfPlaying or refresh.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setFocusableInTouchMode(true);

        // This creates the gestureDetector that every handleTouch path except the default one
        // feeds.
        initListeners();
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called once a second finger is down. Example:
        // fingers at (0,0) and (30,40) give 50.
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Routes one touch for the selected effect. Types 21 and 22 always go to the gesture detector.
     * Otherwise, when panState equals MODE_CLIP, the effect's screen rectangle drives move, scale
     * or rotate, and the detector still sees the event. In any other state, the listed text types
     * go to the detector and all other types get default view handling. The return value is the
     * detector's or the view's result.
     */
    private boolean handleTouch(MotionEvent event, int panState) {
        boolean result = false;
        if (QditorActivity.clipEffect.clipType == 21L || QditorActivity.clipEffect.clipType == 22L) {
            result = gestureDetector.onTouchEvent(event);
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (panState == MODE_CLIP) {
                Rect clipRect = new Rect();
                // clipRect is filled by the effect for the current surface size and is then used
                // in pixel coordinates for hit tests and as the rotation center.
                QditorActivity.clipEffect.draw(clipRect, viewWidth, viewHeight);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // first finger
                        lastTouch.x = x;
                        lastTouch.y = y;

                        boolean isTouched = false;

                        // For types 53, 54 and 55, an effect lying almost entirely beyond an edge
                        // can be grabbed from anywhere. With a width of 800, wStep is 100, so a
                        // left edge past 700 or a right edge before 100 counts.
                        if ((int) QditorActivity.clipEffect.clipType == 54
                                || (int) QditorActivity.clipEffect.clipType == 55
                                || (int) QditorActivity.clipEffect.clipType == 53) {

                            // clip almost out of view: grab it anywhere
                            int wStep = viewWidth >> 3;
                            int hStep = viewHeight >> 3;
                            if (clipRect.left > (viewWidth - wStep) || clipRect.top > (viewHeight - hStep)
                                    || clipRect.right < wStep || clipRect.bottom < hStep) {
                                isTouched = true;
                            }
                        }

                        if (isTouched) {
                            touching = true;
                            gestureState = GESTURE_MOVE;
                        } else if (clipRect.contains(lastTouch.x, lastTouch.y)) {
                            // try to move
                            touching = true;
                            gestureState = GESTURE_MOVE;
                        } else {
                            // rotate
                            panMode = 1;
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        // Lifting any finger ends the whole gesture, including the second finger
                        // of a scale. The remaining finger does nothing until a new first touch.
                        gestureState = GESTURE_NONE;
                        touching = false;
                        panMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touching && gestureState == GESTURE_MOVE) {
                            // moving
                            // compute center offset
                            int xOff = x - lastTouch.x;
                            int yOff = y - lastTouch.y;

                            // changed is raised only on the main timeline. On the clip timeline
                            // the locked flags set below carry the change to saveIfChanged.
                            if (QditorApplication.player.isMainTimeline()) {
                                changed = true;
                            }

                            // Offsets are normalized to the surface. A 40-pixel drag on an
                            // 800-wide view gives 0.05.
                            float xNormal = (float) xOff / viewWidth;
                            float yNormal = (float) yOff / viewHeight;

                            switch ((int) QditorActivity.clipEffect.clipType) {
                                case 52: {
                                    TitleClipEffect tclip = (TitleClipEffect) QditorActivity.clipEffect;
                                    // secondaryEffect is cast to the same class as clipEffect, so
                                    // both must hold the same effect type whenever the state is
                                    // MODE_CLIP.
                                    TitleClipEffect tclip1 = (TitleClipEffect) QditorActivity.secondaryEffect;
                                    tclip.offsetPosition(xNormal, yNormal);
                                    // Copy the moved center rather than offsetting the second
                                    // effect too. In player mode both fields hold the same object,
                                    // so a second offset would move it twice.
                                    tclip1.center.set(tclip.center);
                                    // locked is the flag saveIfChanged tests before saving in clip
                                    // mode. Every branch sets it on both effects.
                                    tclip.locked = true;
                                    tclip1.locked = true;
                                    break;
                                }

                                case 54: {
                                    TextBalloonClip bclip = (TextBalloonClip) QditorActivity.clipEffect;
                                    TextBalloonClip bclip1 = (TextBalloonClip) QditorActivity.secondaryEffect;
                                    bclip.region.offset(xNormal, yNormal);
                                    // The region is copied, not offset a second time, for the same
                                    // shared-object reason given for case 52.
                                    bclip1.region.set(bclip.region);
                                    bclip.locked = true;
                                    bclip1.locked = true;
                                    break;
                                }
                                case 55: {
                                    TextActionClip aclip = (TextActionClip) QditorActivity.clipEffect;
                                    TextActionClip aclip1 = (TextActionClip) QditorActivity.secondaryEffect;
                                    aclip.region.offset(xNormal, yNormal);
                                    aclip1.region.set(aclip.region);
                                    aclip.locked = true;
                                    aclip1.locked = true;
                                    break;
                                }
                                case 53: {
                                    TextEffect teffect = (TextEffect) QditorActivity.clipEffect;
                                    TextEffect teffect1 = (TextEffect) QditorActivity.secondaryEffect;
                                    teffect.clipRect.offset(xNormal, yNormal);
                                    teffect1.clipRect.set(teffect.clipRect);
                                    teffect.locked = true;
                                    teffect1.locked = true;
                                    break;
                                }
                                case 51: {
                                    TextBaseClip tclip = (TextBaseClip) QditorActivity.clipEffect;
                                    TextBaseClip tclip1 = (TextBaseClip) QditorActivity.secondaryEffect;
                                    tclip.position.offset(xNormal, yNormal);
                                    tclip1.position.set(tclip.position);
                                    tclip.locked = true;
                                    tclip1.locked = true;
                                    break;
                                }
                            }

                            // Moving the anchor only after the offset is applied keeps each step
                            // incremental.
                            lastTouch.x = x;
                            lastTouch.y = y;
                            QditorApplication.player.requestUpdate();
                        } else if (gestureState == GESTURE_SCALE) {
                            // get new distance of 2 fingers
                            currentSpacing = spacing(event);
                            // The ratio is taken against the last applied distance, not the
                            // distance at pointer-down.
                            float scale = currentSpacing / lastSpacing;
                            // handle touch event for 2 fingers

                            if (currentSpacing > 20.0f) {
                                // A step applies only when the fingers are more than 20 pixels
                                // apart, the distance changed by more than 15, and the ratio is
                                // outside 0.9 to 1.1. From 100, a distance of 112 is ignored and
                                // the baseline stays 100. At 120 the ratio is 1.2, the step
                                // applies and the baseline becomes 120.
                                if (Math.abs(currentSpacing - lastSpacing) > 15.0f && (scale > 1.1f || scale < 0.9f)) {
                                    if (QditorApplication.player.isMainTimeline()) {
                                        changed = true;
                                    }

                                    // apply scale
                                    long fontSize = ((TextClip) QditorActivity.clipEffect).fontSize;
                                    switch ((int) QditorActivity.clipEffect.clipType) {
                                        case 52: {
                                            TitleClipEffect tclip = (TitleClipEffect) QditorActivity.clipEffect;
                                            TitleClipEffect tclip1 = (TitleClipEffect) QditorActivity.secondaryEffect;
                                            long newSize = EditorUtil.nextFontSize(scale, fontSize);
                                            // The ratio of new to old size is taken before
                                            // fontSize is overwritten, so updateSpacing receives
                                            // the real change.
                                            double ratio = (double) newSize / tclip.fontSize;

                                            // In player mode both fields hold one object. Updating
                                            // only once keeps updateSpacing from scaling the
                                            // spacing twice.
                                            if (tclip == tclip1) {
                                                tclip1.fontSize = newSize;
                                                tclip1.updateSpacing(ratio);
                                            } else {
                                                tclip.fontSize = newSize;
                                                tclip1.fontSize = newSize;

                                                tclip.updateSpacing(ratio);
                                                tclip1.updateSpacing(ratio);
                                            }

                                            tclip.locked = true;
                                            tclip1.locked = true;
                                            break;
                                        }

                                        case 54: {
                                            TextBalloonClip bclip = (TextBalloonClip) QditorActivity.clipEffect;
                                            TextBalloonClip bclip1 = (TextBalloonClip) QditorActivity.secondaryEffect;
                                            float xMove = bclip.region.width();
                                            float yMove = bclip.region.height();
                                            // Each edge moves half the growth, so the center stays
                                            // put. With width 0.2 and scale 1.2, left and right
                                            // each move 0.02 and the width becomes 0.24.
                                            bclip.region.left -= (xMove / 2) * (scale - 1);
                                            bclip.region.right += (xMove / 2) * (scale - 1);
                                            bclip.region.top -= (yMove / 2) * (scale - 1);
                                            bclip.region.bottom += (yMove / 2) * (scale - 1);
                                            // The balloon also scales its font from the same
                                            // ratio. The action clip in case 55 changes only its
                                            // region.
                                            bclip.fontSize = EditorUtil.nextFontSize(scale, fontSize);

                                            bclip1.region.set(bclip.region);
                                            bclip1.fontSize = bclip.fontSize;
                                            bclip.locked = true;
                                            bclip1.locked = true;
                                            break;
                                        }
                                        case 55: {
                                            TextActionClip aclip = (TextActionClip) QditorActivity.clipEffect;
                                            TextActionClip aclip1 = (TextActionClip) QditorActivity.secondaryEffect;
                                            float xMove = aclip.region.width();
                                            float yMove = aclip.region.height();
                                            aclip.region.left -= (xMove / 2) * (scale - 1);
                                            aclip.region.right += (xMove / 2) * (scale - 1);
                                            aclip.region.top -= (yMove / 2) * (scale - 1);
                                            aclip.region.bottom += (yMove / 2) * (scale - 1);

                                            aclip1.region.set(aclip.region);
                                            aclip.locked = true;
                                            aclip1.locked = true;
                                            break;
                                        }
                                        case 53: {
                                            TextEffect teffect = (TextEffect) QditorActivity.clipEffect;
                                            TextEffect teffect1 = (TextEffect) QditorActivity.secondaryEffect;
                                            float xMove = teffect.clipRect.width();
                                            float yMove = teffect.clipRect.height();
                                            // keep center in scale
                                            if (scaleAxis == 1) {
                                                // change in horizontal axis
                                                teffect.clipRect.left -= (xMove / 2) * (scale - 1);
                                                teffect.clipRect.right += (xMove / 2) * (scale - 1);
                                            } else {
                                                // change in vertical axis
                                                teffect.clipRect.top -= (yMove / 2) * (scale - 1);
                                                teffect.clipRect.bottom += (yMove / 2) * (scale - 1);
                                            }

                                            teffect.aspectRate = (teffect.clipRect.bottom - teffect.clipRect.top)
                                                    / (teffect.clipRect.right - teffect.clipRect.left);
                                            teffect1.clipRect.set(teffect.clipRect);
                                            teffect1.aspectRate = teffect.aspectRate;
                                            teffect.locked = true;
                                            teffect1.locked = true;
                                            break;
                                        }
                                        case 51: {
                                            TextBaseClip tclip = (TextBaseClip) QditorActivity.clipEffect;
                                            TextBaseClip tclip1 = (TextBaseClip) QditorActivity.secondaryEffect;

                                            long newSize = EditorUtil.nextFontSize(scale, fontSize);
                                            double ratio = (double) newSize / tclip.fontSize;

                                            if (tclip == tclip1) {
                                                tclip1.fontSize = newSize;
                                                tclip1.updateSpacing(ratio);
                                            } else {
                                                tclip.fontSize = newSize;
                                                tclip1.fontSize = newSize;

                                                tclip.updateSpacing(ratio);
                                                tclip1.updateSpacing(ratio);
                                            }

                                            tclip.locked = true;
                                            tclip1.locked = true;
                                            break;
                                        }
                                    }
                                    // reset mark
                                    lastSpacing = currentSpacing;
                                }
                            }
                            // The anchor is updated even when the step was ignored, because scale
                            // uses spacing rather than lastTouch.
                            lastTouch.x = x;
                            lastTouch.y = y;
                            QditorApplication.player.requestUpdate();
                        } else if (panMode == 1) {
                            // process rotate
                            double centerX = clipRect.centerX();
                            double centerY = clipRect.centerY();
                            // vector top-center
                            double preVectorX = lastTouch.x - centerX;
                            double preVectorY = lastTouch.y - centerY;
                            // vector cur-center
                            double curVectorX = x - centerX;
                            double curVectorY = y - centerY;
                            // where the |a| * |b|
                            double delta = Math.sqrt(preVectorX * preVectorX + preVectorY * preVectorY)
                                    * Math.sqrt(curVectorX * curVectorX + curVectorY * curVectorY);

                            // too small a movement is ignored
                            if (!(delta < 1)) {
                                // sin a = |a x b| / |a| * |b|
                                float delt = (float) Math
                                        .asin((preVectorX * curVectorY - curVectorX * preVectorY) / delta);
                                // radians to degrees
                                float angle = (float) (delt * 57.29579143313326);

                                // update clip's angle
                                switch ((int) QditorActivity.clipEffect.clipType) {
                                    case 54: {
                                        TextBalloonClip bclip = (TextBalloonClip) QditorActivity.clipEffect;
                                        TextBalloonClip bclip1 = (TextBalloonClip) QditorActivity.secondaryEffect;
                                        bclip.angle += angle;
                                        bclip1.angle = bclip.angle;
                                        bclip.locked = true;
                                        bclip1.locked = true;
                                        break;
                                    }
                                    case 55: {
                                        TextActionClip aclip = (TextActionClip) QditorActivity.clipEffect;
                                        TextActionClip aclip1 = (TextActionClip) QditorActivity.secondaryEffect;
                                        aclip.angle += angle;
                                        aclip1.angle = aclip.angle;

                                        aclip.locked = true;
                                        aclip1.locked = true;
                                        break;
                                    }
                                }
                                // The anchor moves only when a rotation was applied, so skipped
                                // tiny moves add up into the next step.
                                lastTouch.x = x;
                                lastTouch.y = y;
                                QditorApplication.player.requestUpdate();
                            } // end of big-enough delta

                        } // end of rotate
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // mark the scale
                        lastSpacing = spacing(event);
                        // only start when fingers are apart enough
                        if (lastSpacing > 5f) {
                            gestureState = GESTURE_SCALE;
                            // mark the scale axis, store in scaleAxis
                            float xLen = Math.abs(event.getX(0) - event.getX(1));
                            float yLen = Math.abs(event.getY(0) - event.getY(1));
                            // Equal spans choose the vertical axis.
                            scaleAxis = (xLen > yLen) ? 1 : 0;
                        }
                        break;
                }
                // process gesture
                result = gestureDetector.onTouchEvent(event);
            } else {
                // Outside the edit state, the text and title types still go to the detector so
                // they can be picked up. Any other type falls back to GLSurfaceView's default
                // touch handling.
                switch ((int) QditorActivity.clipEffect.clipType) {
                    case 52:
                    case 54:
                    case 55:
                    case 53:
                    case 51:
                    case 21:
                    case 22:
                        // paint mode
                        result = gestureDetector.onTouchEvent(event);
                        break;
                    default:
                        result = super.onTouchEvent(event);
                }
            }
        }
        return result;
    }

    /**
     * Drains every pending EGL error, logging each one as hex with the caller's name, and stops at
     * the first EGL_SUCCESS.
     */
    static void logEglErrors(String func, EGL10 egl) {
        for (;;) {
            int err = egl.eglGetError();
            if (err == EGL10.EGL_SUCCESS) {
                break;
            }
            String errMsg = String.format("%s: EGL error: 0x%x", func, err);
            MediaConfig.logError(TAG, errMsg);
        }
    }

    /**
     * Looks for the effect under the playhead. Track 3 is searched first, then track 0, each only
     * if enabled and while holding that track's lock. A track 0 hit counts only for types 21 and
     * 22. The result is null when nothing matches.
     */
    private Clip getCurrentTxtClip() {
        Clip result = null;
        // check text track
        if (EditorUtil.project.trackEnabled[3]) {
            synchronized (TimelineManager.trackLocks[3]) {
                result = QditorApplication.player.timeline.tracks[3].findClipAt((int) QditorApplication.player.getPlayTime());
            }
        }

        // check clip track for background
        if (result == null) {
            if (EditorUtil.project.trackEnabled[0]) {
                synchronized (TimelineManager.trackLocks[0]) {
                    result = QditorApplication.player.timeline.tracks[0].findClipAt((int) QditorApplication.player.getPlayTime());
                    if (result != null) {
                        if (result.clipType == 21L || result.clipType == 22L) {
                            // supported
                        } else {
                            result = null;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Despite the name, this redraws whenever a player has been set, without checking playback.
     */
    private void renderIfPlaying() {
        if (player != null) {
            requestRender();
        }
    }

    /**
     * Posts a commit for text still being typed, hides every clip on track 3, saves if needed and
     * clears player-mode edit state. The commit is only posted here, so it runs later on the
     * handler, after this method has hidden the clips.
     */
    final void resetEditing() {
        if (playerEditState == STATE_EDITING) {
            sendCommitMessage();
        }

        // hide all text clip
        ArrayList<Clip> clips=new ArrayList<Clip>();
        if (EditorUtil.project.trackEnabled[3]) {
            if (QditorApplication.player.timeline != null) {
                synchronized (TimelineManager.trackLocks[3]) {
                    QditorApplication.player.timeline.tracks[3].fillClips(clips);
                }
            }
        }
        
        for (int i=0; i< clips.size(); i++)
        {
            clips.get(i).setVisible(false);
        }
        
        saveIfChanged();

        playerEditState = STATE_NONE;
        editingClip = null;
        changed = false;
    }

    /**
     * Saves only on the clip timeline, only when clipEffect is locked. It hides the effect and
     * asks the main activity to refresh the effect being edited. On the main timeline it does
     * nothing.
     */
    final void saveIfChanged() {
        // save
        if (QditorActivity.clipEffect!=null &&QditorActivity.clipEffect.locked && QditorApplication.player.isClipTimeline()) {
            QditorActivity.clipEffect.hidden = true;
            QditorMainActivity.instance.refreshEditingEffect();
        }
    }

    /**
     * The argument is not read, and it always returns 0 after a possible redraw.
     */
    public int refresh(boolean b) {
        renderIfPlaying();
        return 0;
    }

    /**
     * Drops the player, anchor and text box references.
     */
    public void release() {
        player = null;
        lastTouch = null;
        editText = null;
    }
    
    /**
     * Only creates the message handler.
     */
    public void setupHandler(int width, int height) {
        createHandler();
    }

    /**
     * Ends text editing in both modes: resetEditing clears the player state, then the clip state
     * is cleared and the text box is hidden and emptied. editText must already be set. fx is
     * selected again only when the timeline control has two tracks.
     */
    public void endTextEdit(Clip fx) {
        resetEditing();

        // hide edit text
        clipEditState = STATE_NONE;

        CPlayerScreen.this.editText.setVisibility(View.INVISIBLE);
        CPlayerScreen.this.editText.setText("");

        if (CTimelineCtrl.trackCount == 2) {
            QditorMainActivity.instance.selectEffect(fx, 0);
        }
    }

    public void setPlayer(CPlayer player) {
        this.player = player;
    }

    public void createHandler() {
        messageHandler = new PlayerScreenHandler(this);
    }

    /**
     * Leaves the edit state of the current mode. It returns false when there is no edit or no
     * effect. Otherwise it posts a commit for pending text, hides the effect, clears that mode's
     * state and returns true. normal asks the player for an update.
     */
    public boolean exitEditMode(boolean normal) {
        // Player mode (the editor's main timeline) tracks playerEditState and edits clipEffect;
        // clip mode tracks clipEditState and edits secondaryEffect.
        int state = QditorApplication.player.isMainTimeline() ? playerEditState : clipEditState;
        if (state == STATE_NONE) {
            return false;
        }

        Clip effectView = QditorApplication.player.isMainTimeline() ? QditorActivity.clipEffect : QditorActivity.secondaryEffect;
        if(effectView==null)
        {
        	return false;
        }
        // save edited before hide
        if (state == STATE_EDITING) {
            // send commit
            sendCommitMessage();
        }

        effectView.setVisible(false);
        if (QditorApplication.player.isMainTimeline()) {
            playerEditState = CPlayerScreen.STATE_NONE;
        } else {
            clipEditState = CPlayerScreen.STATE_NONE;
            // Saving happens only on the clip-mode path. Player mode just clears its state.
            saveIfChanged();
        }

        if (normal) {
            QditorApplication.player.requestUpdate();
        }

        changed = false;
        editingClip = null;
        return true;
    }

    /**
     * Installs the drag listener and the gesture detector. handleTouch depends on the detector,
     * which is why the constructor calls this.
     */
    public void initListeners() {
        setOnDragListener(new PlayerDragListener(this));
        gestureDetector = new GestureDetector(this.getContext(), new PlayerGestureListener(this));
    }

    /**
     * Acts only while the text box is visible. It hides the box, writes the typed label into both
     * effects, redoes layout for types that need it and, in player mode, queues an undo step. It
     * then hides the keyboard.
     */
    public void commitEditText() {
        if (CPlayerScreen.this.editText != null && CPlayerScreen.this.editText.getVisibility() == View.VISIBLE) {
            CPlayerScreen.this.editText.setVisibility(View.INVISIBLE);
            String label = CPlayerScreen.this.editText.getText().toString();

            Clip backup = null;
            // The undo backup is taken only in player mode when the label changed. It must be cloned
            // before the label is assigned below, so it keeps the old text.
            if (QditorApplication.player.isMainTimeline() && !QditorActivity.clipEffect.label.equals(label)) {
                // set track's dirty
                CTimelineCtrl.instance.dirty = true;

                // clone last effect
                try {
                    // A failed clone is ignored. backup stays null, so no undo step is queued for
                    // this edit.
                    backup = EditorUtil.cloneClip(QditorActivity.clipEffect, false, false);
                } catch (Exception e) {
                }
            }

            // mark editing
            if (QditorApplication.player.isClipTimeline() && !QditorActivity.clipEffect.label.equals(label)) {
                // In clip mode a changed label locks both effects so saveIfChanged will save
                // them.
                QditorActivity.clipEffect.locked = true;
                QditorActivity.secondaryEffect.locked = true;
            }

            // In player mode both fields are one object, so this is a single assignment twice.
            QditorActivity.clipEffect.label = label;
            QditorActivity.secondaryEffect.label = label;

            // update text size
            if (QditorActivity.clipEffect.clipType == 51L && QditorActivity.clipEffect.effectType >= 7) {
                ((TextBaseClip) QditorActivity.clipEffect).updateTextLayout();
            }
            if (QditorActivity.secondaryEffect.clipType == 51L && QditorActivity.secondaryEffect.effectType >= 7) {
                ((TextBaseClip) QditorActivity.secondaryEffect).updateTextLayout();
            }

            if (QditorActivity.clipEffect.clipType == 52L && QditorActivity.clipEffect.effectType >= 6) {
                ((TitleClipEffect) QditorActivity.clipEffect).applyLayout();
            }
            if (QditorActivity.secondaryEffect.clipType == 52L && QditorActivity.secondaryEffect.effectType >= 6) {
                ((TitleClipEffect) QditorActivity.secondaryEffect).applyLayout();
            }

            if (QditorActivity.clipEffect.clipType == 21L && QditorActivity.clipEffect.effectType >= 6) {
                ((TitleOpeningClip) QditorActivity.clipEffect).updateLayout();
            }
            if (QditorActivity.secondaryEffect.clipType == 21L && QditorActivity.secondaryEffect.effectType >= 6) {
                ((TitleOpeningClip) QditorActivity.secondaryEffect).updateLayout();
            }

            if (QditorActivity.clipEffect.clipType == 22L && QditorActivity.clipEffect.effectType >= 6) {
                ((TitleEndingClip) QditorActivity.clipEffect).refreshLayout();
            }
            if (QditorActivity.secondaryEffect.clipType == 22L && QditorActivity.secondaryEffect.effectType >= 6) {
                ((TitleEndingClip) QditorActivity.secondaryEffect).refreshLayout();
            }

            // make undo list
            if (backup != null) {
                // The undo step pairs the clone taken before the label change with one taken after
                // the relayout. 4 is the kind code passed to queueMove.
                Clip copy = EditorUtil.cloneClip(QditorActivity.clipEffect, false, false);
                CTimelineCtrl.instance.queueMove(backup, copy, 4);
            }

            // hide soft input
            InputMethodManager imm = (InputMethodManager) QditorActivity.appContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // The keyboard is hidden using the text box's window token, so editText must still be
            // attached to a window.
            imm.hideSoftInputFromWindow(CPlayerScreen.this.editText.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing unless the text box is visible. Otherwise it posts message 201 for the handler
     * to commit the text, hides the keyboard and unlocks the player. When the box is hidden, the
     * player lock is left as it is.
     */
    public void sendCommitMessage() {
        if (CPlayerScreen.this.editText != null && CPlayerScreen.this.editText.getVisibility() == View.VISIBLE) {
            Message msg = messageHandler.obtainMessage();
            // commit the input text
            msg.what = 201;
            messageHandler.sendMessage(msg);

            // hide soft input
            InputMethodManager imm = (InputMethodManager) QditorActivity.appContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(CPlayerScreen.this.editText.getWindowToken(), 0);
            // Typing is left: the lock onDoubleTap took is released, as Enter does.
            QditorApplication.player.unlock();
        }
    }

    public void hideEditText() {
        CPlayerScreen.this.editText.setVisibility(View.INVISIBLE);
    }

    /**
     * Main timeline only. It drops a player-mode edit once the effect is no longer active at the
     * playhead, or once its view has returned to the normal state. Pending text is committed first
     * when typing was in progress.
     */
    public void cancelInvalidEdit() {
        if (QditorApplication.player.isMainTimeline()) {
            if (playerEditState != STATE_NONE) {
                // drop the edit once the clip is out of range or back to normal
                Clip edit = QditorActivity.clipEffect;
                if (edit != null
                        && (!edit.isActiveAt((int) QditorApplication.player.getPlayTime()) || edit.view.getState() == EffectView.STATE_NORMAL)) {
                    if (playerEditState == STATE_EDITING) {
                        sendCommitMessage();
                    }
                    edit.setVisible(false);
                    playerEditState = STATE_NONE;
                    editingClip = null;
                    changed = false;
                }
            }
        }
    }

    /**
     * Reports the state of whichever mode the player is in, the same choice exitEditMode makes.
     */
    public int getEditState() {
        return QditorApplication.player.isMainTimeline() ? playerEditState : clipEditState;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // A nonzero defaultSetting turns off all touch handling. The event is reported as not
        // handled.
        if (QditorActivity.defaultSetting != 0) {
            result = false;
        } else if (QditorApplication.player.isMainTimeline() && !QditorApplication.player.isLocked()) {
            // On an unlocked main timeline, the effect under the playhead becomes the target of
            // each event. A locked main timeline falls through to default handling.
            Clip texts = getCurrentTxtClip();
            if (texts != null) {
                QditorActivity.clipEffect = texts;
                // Both fields get the same object, which is why the move and scale code copies
                // values instead of applying changes twice.
                QditorActivity.secondaryEffect = texts;
                result = handleTouch(event, playerEditState);
            } else {
                result = super.onTouchEvent(event);
            }
        } else if (QditorApplication.player.isClipTimeline()) {
            if (QditorActivity.clipEffect == null) {
                result = super.onTouchEvent(event);
            } else {
                // On the clip timeline the already selected clipEffect is used and is not looked
                // up again.
                result = handleTouch(event, clipEditState);
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void requestRender() {
        super.requestRender();
    }

    /**
     * false marks the screen as stopped: any on-screen text edit is committed and left, and the
     * screen is redrawn.
     */
    public void setPlaying(boolean playing) {
        if (!playing) {
            // Stopping exits edit mode with an update request, and a frame is then rendered if a
            // player is set.
            exitEditMode(true);
        }
        renderIfPlaying();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        if (this.editText != null) {
            // The key listener is attached only to a non-null text box, and a later call replaces
            // the box and its listener.
            this.editText.setOnKeyListener(new PlayerKeyListener(this));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The size is stored before the call is passed on, so touch normalization and clipRect use
        // the new size at once.
        viewWidth = w;
        viewHeight = h;
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

}
