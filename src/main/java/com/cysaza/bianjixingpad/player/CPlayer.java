/*
 * Drives preview playback and export of an edited timeline; the player object holds all the state
 * its worker threads share. startPlayback starts four threads (video, audio, timeline and effect),
 * and startExport starts an encoder plus export variants of the video and audio threads. Threads
 * and callers coordinate through bits in busyMask: play sets bits 9 and 10, seekTo sets bit 6, and
 * stopAll sets request bits and then blocks until bits 0 to 3 are all set before clearing
 * everything. collectEffects and collectFrameEffects rebuild the lists of clips active at the
 * current position from tracks 0 to 4. renderFrame then pushes those clips, transitions, base
 * effects, text and the logo to native calls, and in export mode stopAll closes the encoder and
 * file, reports the outcome to the host and deletes the file unless exportSuccess was set.
 */
package com.cysaza.bianjixingpad.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.WindowManager;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.core.bmp.BmpDocument;
import com.cysaza.bianjixingpad.core.bmp.BmpInfoHeader;
import com.cysaza.bianjixingpad.core.bmp.ColorProfile;
import com.cysaza.bianjixingpad.core.bmp.HeaderBlock;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.ImageClip;
import com.cysaza.bianjixingpad.effect.clip.TextClip;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.effect.clip.TransitionEffect;
import com.cysaza.bianjixingpad.ui.activities.BaseActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.SaveProgressDialog;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.util.ArrayList;

// 播放器类：负责时间线的播放、预览和导出等功能
public class CPlayer {

    // 线程同步标志位的位序号
    private final String logTag = "CPlayer";
    /**
     * Bit positions in busyMask. Some call sites pass the literals 5 and 8 directly, which are the
     * same positions as BIT_5 and BIT_8.
     */
    private final int BIT_11 = 11;
    private final int BIT_10 = 10;
    private final int BIT_9 = 9;
    private final int BIT_8 = 8;
    private final int BIT_7 = 7;
    private final int BIT_6 = 6;
    private final int BIT_5 = 5;
    private final int BIT_4 = 4;
    private final int BIT_3 = 3;
    private final int BIT_2 = 2;
    private final int BIT_1 = 1;
    private final int BIT_0 = 0;

    /**
     * Returned by popOperation when no listed bit is set.
     */
    public int noOperation = -1;

    // 线程同步标志位
    public volatile int busyMask = 0;
    /**
     * Guards the read-modify-write of busyMask: the four threads and the callers set and clear
     * bits at the same time, and a lost update (a stop bit or an end bit) would leave stopAll
     * waiting forever. Not the player's own monitor, which startPlayback holds while stopAll waits.
     */
    private final Object flagLock = new Object();
    /**
     * startPlayback and startExport clear all four, and stopPlayback polls until every one of them
     * is false.
     */
    public boolean timelineBusy, videoThreadBusy, audioThreadBusy, effectBusy;

    // 用于控制播放器的播放状态和用户交互
    public boolean followTimeline; // 播放前是否跳转到时间线位置
    public boolean needsRefresh; // 播放器是否需要刷新
    public boolean seekAccurate; // 跳转参数
    public boolean active; // 播放器是否处于活跃状态
    public boolean playing; // 播放器播放状态
    boolean exportMode; // 导出模式
    public CPlayerScreen playerScreen;  // 预览窗口
    public int playTime; // 当前视频时间点

    // 媒体信息
    public AudioTrack audioTrack = null;  // 喇叭播放
    public HeaderBlock audioHeader = new HeaderBlock(); // 音频信息
    public ColorProfile videoInfo = new ColorProfile(); // 视频信息
    public BmpDocument movieDoc = new BmpDocument(); // 输出的音视频格式
    public Thread videoThread; // 视频线程
    public Thread audioThread; // 音频线程
    public Thread timelineThread;
    public Thread effectThread;
    public FrameCache previewFrame = new FrameCache(); // 预览帧
    public FrameCache tempFrame = new FrameCache(); // 预览帧缓冲区

    // 渲染用的音视频信息
    public TimelineManager timeline = new TimelineManager(); // 时间线管理器
    public ArrayList activeClips = new ArrayList(); // 当前时间的视频、图片片段（同一时间可能会有好几个）
    /**
     * Besides audio clips, collectFrameEffects also adds the parent clip of each movie clip on
     * track 0 and, while playing, text clips.
     */
    public ArrayList activeEffects = new ArrayList(); // 当前时间的音频片段
    public ArrayList transitionClips = new ArrayList(); // 转场
    public ArrayList imageClips = new ArrayList(); // 图片特效
    public ArrayList textClips = new ArrayList(); // 文字
    public ArrayList animatedClips = new ArrayList(); // 视频轨道上的全部片段

    // 时间相关
    public double position;  // 当前时间
    public double audioTime; // 当前音频时间
    public double videoTime; // 当前视频时间
    public int seekTime; // 跳转目标时间
    double lastFrameTime = 0;

    // 视频导出相关
    int exportTick; // frames pushed by the export video thread
    private long exportStartTime;
    /**
     * Export tick last seen by waitForExport. startExport and stopAll reset it to 0, so the first
     * comparison after a restart counts any positive tick as progress.
     */
    private int lastExportTick = 0;
    /**
     * Chosen from the output width in startExport (5 above 1200 pixels, up to 20 at 400 or less).
     * 10 is only the value before any export.
     */
    int frameSkip = 10;
    /**
     * False until the first waitForExport of an export, which does a longer start-up wait than the
     * later calls.
     */
    private boolean exportStarted;
    /**
     * Non-null only from a successful createEncoder in startExport until stopAll closes it.
     * encodeFrame does nothing while it is null.
     */
    private CEncodeThread encoder = null;

    // 视频渲染相关
    public int movieHandle; // 视频导出句柄
    public int videoClipCount;
    /**
     * Reset to -1, together with transitionActive, whenever renderFrame finds no transition clip
     * at the position.
     */
    public int transitionId = -1; // 转场类型
    public boolean transitionActive = false;
    public boolean paused = false; // 视频播放是否暂停
    public long lastFrameTick = 0;
    public int lastPhotoId = -1;
    int photoClipCount;

    // 播放线程的状态
    public int playMode; // 0: every rendered frame is shown, 1: only once a grabbed frame is ready
    public int frameCount; // reset by the video thread when it starts
    public boolean grabFrameReady = false;
    public boolean seekFrameRendered = false; // set by the video thread once a paused seek is drawn
    /**
     * Set by startPlayback and cleared by the effect thread after its first pass, so the video and
     * audio threads wait for the first clips to be loaded only while it is set.
     */
    volatile boolean loading = false;
    private volatile boolean locked = false; // set while the user edits on the screen or timeline

    // 视频导出相关
    private String exportPath = "";
    boolean exportSuccess = false; // 导出是否成功
    boolean exportFailed = false; // 导出是否失败

    /**
     * Cast to BaseActivity by refreshHost, notifyHost, startPlayback, startExport and stopAll, so
     * anything stored here must be a BaseActivity.
     */
    public Object host = null; // 播放器主机
    public SaveProgressDialog saveDialog = null; // 保存项目对话框


    // 初始化播放器
    public CPlayer() {
        // Drops the TimelineManager made by the field initializer. timeline stays null until
        // startPlayback or startExport assigns one, so the methods that read its tracks without a
        // null check must not run before that.
        this.timeline = null;

        // Starts with bit 4, which stopAll sets before it waits, and bits 0 to 3, which stopAll
        // waits on, all clear.
        clearFlag(BIT_4);
        clearFlag(BIT_2);
        clearFlag(BIT_3);
        clearFlag(BIT_1);
        clearFlag(BIT_0);

        // 20 frames per second gives a frameDuration of 10000000 / 20 = 500000.
        setFrameRate(20);
    }

    // 释放预览帧
    public void release() {
        releasePreviewFrames();
    }

    /**
     * Recycles both frame buffers and then drops them. Afterwards previewFrame and tempFrame stay
     * null, so code that reads them after this call must handle null.
     */
    public void releasePreviewFrames() {
        if (this.previewFrame != null) {
            this.previewFrame.recycle();
        }
        this.previewFrame = null;
        if (this.tempFrame != null) {
            this.tempFrame.recycle();
        }
        this.tempFrame = null;
    }

    // 给播放器设置保存对话框
    public void setSaveDialog(SaveProgressDialog dialog) {
        this.saveDialog = dialog;
    }

    // 给播放器设置预览窗口
    public void setPlayerScreen(CPlayerScreen screen) {
        this.playerScreen = screen;
    }

    // 给播放器设置主机
    public void setHost(Object host) {
        this.host = host;
    }

    /**
     * These static helpers reach the shared player through QditorApplication.player. Unlike
     * encodeCurrentFrame and isExportMode they do not test it for null, so they must be called
     * only once it is set.
     */
    static public void refreshOn() {
        QditorApplication.player.refreshScreenOn();
    }

    static public void refreshOff() {
        QditorApplication.player.refreshScreenOff();
    }

    static public void applyLogoAndRefreshOff() {
        QditorApplication.player.applyLogo();
        QditorApplication.player.refreshScreenOff();
    }

    static public void waitExport() {
        QditorApplication.player.waitForExport();
    }

    /**
     * Called once a frame is ready in export. An EncodeException is logged and turned into
     * exportFailed, which stopAll later passes to the host's onStatus instead of throwing.
     */
    static public void encodeCurrentFrame() {
        if (QditorApplication.player != null) {
            try {
                QditorApplication.player.encodeFrame();
            } catch (EncodeException ex) {
                MediaConfig.logError(QditorApplication.player.logTag, "EncodeBuffer " + "EncodeException e=" + ex.toString());
                QditorApplication.player.exportFailed = true;
            }
        }
    }

    // 判断当前是否处于导出模式
    public static boolean isExportMode() {
        return QditorApplication.player != null ? QditorApplication.player.exportMode : false;
    }

    // 刷新主机的预览窗口
    public void refreshHost(boolean full) {
        // Acts only when full is true and a host is set, and even then asks the host's own player
        // screen for the non-forced refresh(false).
        if (full && this.host != null) {
            ((BaseActivity) host).getPlayerScreen().refresh(false);
        }
    }

    // 刷新预览窗口内容
    public void refreshScreenOn() {
        if (this.playerScreen != null) {
            this.playerScreen.refresh(true);
        }
    }

    public void refreshScreenOff() {
        if (this.playerScreen != null) {
            this.playerScreen.refresh(false);
        }
    }

    // 更新视频片段的解码状态
    private int updateClipsAt(boolean f, long l) {
        // Both lists are emptied first, so if track 0 is disabled or timeline is null they stay
        // empty and neither loop below does anything.
        activeClips.clear();
        animatedClips.clear();
        if (EditorUtil.project.trackEnabled[0]) {
            synchronized (TimelineManager.trackLocks[0]) {
                // 获取当前时间的渲染片段
                if (this.timeline != null) {
                    // activeClips gets only the clips covering the current position, while
                    // animatedClips gets every clip on track 0, so grabbers of clips away from the
                    // playhead are also repositioned.
                    this.timeline.tracks[0].collectClipsAt((int) this.position, this.activeClips);
                    this.timeline.tracks[0].fillClips(this.animatedClips);
                }
            }
        }

        int i;
        // 如果这一时刻是视频，则进行
        if (activeClips.size() > 0) {
            // Only the first active clip is refreshed, and it is driven by the audio clock
            // (audioTime) rather than position.
            Clip c = (Clip) activeClips.get(0);
            if (c.clipType == 11L) {
                FileMovieClip mc = (FileMovieClip) c;
                mc.updateFrameAt(f, (long) audioTime);
            }
        }

        for (i = 0; i < animatedClips.size(); i++) {
            Clip c = (Clip) animatedClips.get(i);
            if (c.clipType == 11L) {
                FileMovieClip mc = (FileMovieClip) c;
                // Maps timeline time to source time: with l = 5000, startTime = 3000 and
                // playStartTime = 1000, the grabber seeks to 3000 in the source.
                mc.seekGrabber(f, (l - mc.startTime) + mc.playStartTime);
            }
        }

        // Always returns 1; callers learn nothing from the result.
        return 1;
    }

    // 收集当前时间的渲染片段
    final int collectEffects() {
        int i;
        int k;
        int l;
        // Clips that were active on the previous call but no longer cover the position lose their
        // pending mark before the list is rebuilt, so they are prepared again if they come back
        // into range. This happens only in export mode.
        if (this.exportMode) {
            for (l = 0; l < this.activeClips.size(); l++) {
                Clip c = (Clip) this.activeClips.get(l);
                if (!c.isActiveAt((int) this.position)) {
                    c.clearPending();
                }
            }
        }

        this.activeClips.clear();
        // 获取当前需要播放的片段
        if (EditorUtil.project.trackEnabled[0]) {
            synchronized (TimelineManager.trackLocks[0]) {
                // No null check on timeline here: collectEffects needs an assigned timeline
                // whenever track 0 is enabled, and the same holds for tracks 1 to 3 below.
                this.timeline.tracks[0].collectClipsAt((int) this.position, this.activeClips);
            }
        }

        if (this.exportMode) {
            for (l = 0; l < this.activeClips.size(); l++) {
                Clip c = (Clip) this.activeClips.get(l);
                if (c.clipType == 11L) {
                    FileMovieClip mc = (FileMovieClip) c;
                    FileBgmClip ac = (FileBgmClip) mc.parent;
                    // A movie clip entering range during export is prepared only once, because
                    // markPending keeps this block from running for it again until clearPending
                    // above resets it.
                    if (!mc.pending) {
                        mc.syncToSource();
                        mc.markPending();
                        try {
                            // Waits 100 ms after preparing the clip; an interruption is swallowed
                            // and the preparation continues.
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        // The source is positioned at playStartTime only when that start lies past
                        // 1000; smaller offsets are left where syncToSource put the source.
                        if (mc.playStartTime > 1000) {
                            mc.getTimeAt(mc.playStartTime);
                        }
                    }
                    // The attached FileBgmClip, if any, is prepared and positioned at its own
                    // playStartTime once, independently of whether the movie clip was just
                    // prepared.
                    if (!(ac == null || ac.pending)) {
                        ac.markPending();
                        ac.getTimeAt(ac.playStartTime);
                    }
                } else {
                    // Any other type on track 0 is handled as an EffectClip and only marked
                    // pending.
                    EffectClip ec = (EffectClip) c;
                    if (!ec.pending) {
                        ec.markPending();
                    }
                }
            }
        }


        // 转场
        if (this.exportMode) {
            // Transitions (track 1), image effects (track 2) and text (track 3) repeat the same
            // pattern: in export, unmark clips that left the position, then rebuild the list from
            // the track.
            for (k = 0; k < this.transitionClips.size(); k++) {
                Clip c = (Clip) this.transitionClips.get(k);
                if (!c.isActiveAt((int) this.position)) {
                    c.clearPending();
                }
            }
        }
        this.transitionClips.clear();
        if (EditorUtil.project.trackEnabled[1]) {
            synchronized (TimelineManager.trackLocks[1]) {
                this.timeline.tracks[1].collectClipsAt((int) this.position, this.transitionClips);
            }
        }

        // 图片特效
        if (this.exportMode) {
            for (i = 0; i < this.imageClips.size(); i++) {
                Clip c = (Clip) this.imageClips.get(i);
                if (!c.isActiveAt((int) this.position)) {
                    c.clearPending();
                }
            }
        }
        this.imageClips.clear();
        if (EditorUtil.project.trackEnabled[2]) {
            synchronized (TimelineManager.trackLocks[2]) {
                this.timeline.tracks[2].collectClipsAt((int) this.position, this.imageClips);
            }
        }

        // 文字特效
        if (this.exportMode) {
            for (i = 0; i < this.textClips.size(); i++) {
                Clip c = (Clip) this.textClips.get(i);
                if (!c.isActiveAt((int) this.position)) {
                    c.clearPending();
                }
            }
        }
        this.textClips.clear();
        if (EditorUtil.project.trackEnabled[3]) {
            synchronized (TimelineManager.trackLocks[3]) {
                this.timeline.tracks[3].collectClipsAt((int) this.position, this.textClips);
            }
        }
        // Always returns 0.
        return 0;
    }

    // 收集指定时间的音频片段
    int collectFrameEffects(double time) {
        int i;
        int delta;
        if (this.exportMode) {
            for (i = 0; i < this.activeEffects.size(); i++) {
                Clip c = (Clip) this.activeEffects.get(i);
                if (!c.isActiveAt((int) time)) {
                    ((FileBgmClip) c).clearPending();
                }
            }
        }
        this.activeEffects.clear();
        if (EditorUtil.project.trackEnabled[4]) {
            synchronized (TimelineManager.trackLocks[4]) {
                this.timeline.tracks[4].collectClipsAt((int) time, this.activeEffects);
            }
        }
        delta = 0;
        ArrayList videoClips = new ArrayList();
        // Track 0 is read here even when trackEnabled[0] is false, so movie sound still plays with
        // the video track switched off.
        synchronized (TimelineManager.trackLocks[0]) {
            this.timeline.tracks[0].collectClipsAt((int) time, videoClips);
        }
        for (i = 0; i < videoClips.size(); i++) {
            Clip c = (Clip) videoClips.get(i);
            if (c.clipType == 11L) {
                FileMovieClip mc = (FileMovieClip) c;
                FileBgmClip ec = (FileBgmClip) mc.parent;
                // syncToSource runs on every call for each movie clip at the time, not only once
                // as in the export path of collectEffects.
                mc.syncToSource();
                if (ec != null) {
                    this.activeEffects.add(ec);
                }
            }
        }
        // A local list that shadows the textClips field, so gathering text for audio does not
        // disturb the list renderFrame draws.
        ArrayList textClips = new ArrayList();
        synchronized (TimelineManager.trackLocks[3]) {
            this.timeline.tracks[3].collectTextClipsAt((int) time, textClips);
        }
        // 未播放时只取第一个之前的片段，即不添加
        for (i = 0; i < textClips.size() && (i != 0 || this.playing); i++) {
            Clip c = (Clip) textClips.get(i);
            this.activeEffects.add(c);
        }
        // Walks the list backwards so remove(i) does not shift entries that have not been visited
        // yet. A clip whose markPending returns nonzero is dropped from this pass, and the others
        // get updateFrame.
        if (this.exportMode) {
            for (i = this.activeEffects.size() - 1; i >= 0; i--) {
                FileBgmClip mc = (FileBgmClip) this.activeEffects.get(i);
                if (!mc.pending) {
                    if (mc.markPending() != 0) {
                        this.activeEffects.remove(i);
                    } else {
                        mc.updateFrame();
                    }
                }
            }
        }
        // delta is never changed, so the result is always 0.
        return delta;
    }

    // 一个帧-渲染
    int renderFrame(FrameCache temp, FrameCache f) {
        int i;
        // While paused nothing is collected or sent to native code and -1 is returned;
        // waitForExport clears paused so the next frame can render.
        if (paused) {
            return -1;
        }
        int r_131 = 0;
        if (this.playerScreen != null) {
            this.playerScreen.cancelInvalidEdit();
        }
        // Sets the grabber modes of the movie clips on track 0 before the clips are seeked below.
        updateVideoFocus();

        int itemCnt = 0;
        int clipCnt = 0;
        long lastType = -1L;

        // 统计不同的片段
        for (i = 0; i < this.activeClips.size(); i++) {
            Clip clip = (Clip) this.activeClips.get(i);
            if (clip.clipType == 11L) {
                clipCnt++;
            } else if (clip.clipType == 12L) {
                itemCnt++;
            }
            if (i == 0) {
                lastType = clip.clipType;
            } else {
                long type = clip.clipType;
            }
        }

        // 记录不同片段的数量
        this.videoClipCount = clipCnt;
        this.photoClipCount = itemCnt;

        // Native video layers are cleared by count. With no movie clip the call gets -1; with
        // exactly one it gets 1 when that clip is first and others follow, and 2 otherwise. With
        // two or more movie clips no clear call is made.
        if (clipCnt < 1) {
            nativeClearVideoScreen(-1);
        } else if (clipCnt == 1) {
            if (lastType == 11L) {
                if (this.activeClips.size() > 1) {
                    nativeClearVideoScreen(1);
                } else {
                    nativeClearVideoScreen(2);
                }
            } else {
                nativeClearVideoScreen(2);
            }
        }

        // The photo layers follow the same rule, with type 12 in place of 11.
        if (itemCnt < 1) {
            nativeClearPhotoScreen(-1);
        } else if (itemCnt == 1) {
            if (lastType == 12L) {
                if (this.activeClips.size() > 1) {
                    nativeClearPhotoScreen(1);
                } else {
                    nativeClearPhotoScreen(2);
                }
            } else {
                nativeClearPhotoScreen(2);
            }
        }

        int moreThan2Clips = 0;
        // When two or more clips overlap, the second one is loaded first into the lower slot: a
        // movie is seeked in mode 1, and a photo goes into native photo slot 0.
        if (this.activeClips.size() > 1) {
            moreThan2Clips = 1;
            EffectClip tsc = (EffectClip) this.activeClips.get(1);

            switch ((int) tsc.clipType) {
                case 11:

                    int pos = (int) tsc.seek((int) this.position, 1);
                    break;
                case 12:

                    FilePhotoClip pc = (FilePhotoClip) tsc;
                    int phcid = pc.getCacheKey();
                    int ang = tsc.rotateAngle;
                    int o = tsc.originalAspect ? 1 : 0;
                    // Reuses the photo already in native slot 0 when its hash matches this clip's
                    // cache key, which skips rendering and uploading the bitmap again.
                    if (isPhotoLoaded(1, phcid)) {
                        nativeSetPhotoByUsed(0, 1, ang, o);
                        break;
                    }
                    // Otherwise the photo is rendered into f and uploaded with its cache key,
                    // rotation angle and original-aspect flag, so the next frame can take the
                    // reuse path.
                    if (tsc.renderFrame(f, (int) this.position, 6, this.exportMode) > 0L) {
                        nativeSetPhotoFrame(f.bitmap, f.frameWidth, f.frameHeight, phcid, 0, ang, o);
                        break;
                    }
                    break;
            }
        }
        if (this.activeClips.size() > 0) {
            int pos;
            EffectClip tsc = (EffectClip) this.activeClips.get(0);
            switch ((int) tsc.clipType) {
                case 11:

                    // With a second clip present, the first clip takes slot 2 for movies and
                    // native photo slot 1 for photos; alone it takes slot 1 and photo slot 0.
                    if (moreThan2Clips != 0) {
                        pos = (int) tsc.seek((int) this.position, 2);
                        break;
                    }
                    pos = (int) tsc.seek((int) this.position, 1);
                    break;
                case 12:

                    FilePhotoClip pc = (FilePhotoClip) tsc;
                    int phcid = pc.getCacheKey();
                    int ang = tsc.rotateAngle;
                    int o = tsc.originalAspect ? 1 : 0;
                    if (moreThan2Clips != 0) {
                        if (isPhotoLoaded(2, phcid)) {
                            nativeSetPhotoByUsed(1, 1, ang, o);
                            break;
                        }
                        if (tsc.renderFrame(f, (int) this.position, 6, this.exportMode) > 0L) {
                            nativeSetPhotoFrame(f.bitmap, f.frameWidth, f.frameHeight, phcid, 1, ang, o);
                            break;
                        }
                        break;
                    }

                    if (isPhotoLoaded(1, phcid)) {
                        nativeSetPhotoByUsed(0, 1, ang, o);
                        break;
                    }
                    if (tsc.renderFrame(f, (int) this.position, 6, this.exportMode) > 0L) {
                        nativeSetPhotoFrame(f.bitmap, f.frameWidth, f.frameHeight, phcid, 0, ang, o);
                        break;
                    }
                    break;
                // Opening and ending title clips (21 and 22) draw straight into temp, which counts
                // as one item in the result.
                case 21:
                case 22:

                    int rf = (int) tsc.renderFrame(temp, (int) this.position, 6, this.exportMode);
                    r_131 = 1;
                    break;
            }

        }
        this.animatedClips.clear();
        synchronized (TimelineManager.trackLocks[0]) {
            this.timeline.tracks[0].fillClips(this.animatedClips);
        }
        // Every movie clip on track 0 is advanced, not only those collected at the position; the
        // playing flag is passed on.
        for (i = 0; i < this.animatedClips.size(); i++) {
            Clip c = (Clip) this.animatedClips.get(i);
            if (c.clipType == 11L) {
                FileMovieClip mc = (FileMovieClip) c;
                mc.updateFrameAt(this.playing, (long) this.position);
            }
        }

        // 转场类型
        TransitionEffect te = null;
        if (this.transitionClips.size() > 0) {
            te = (TransitionEffect) this.transitionClips.get(0);
        }
        if (te != null) {
            // Only the first transition is applied. Its elapsed time is position minus its start,
            // so at position 12500 with a start of 12000 it receives 500.
            nativeSetTransEffect((int) te.effectType, (int) te.duration, (int) (this.position - te.startTime));
        } else {
            this.transitionId = -1;
            this.transitionActive = false;
            nativeSetTransEffect(-1, 0, 0);
        }
        // Base effects are sent between nativeSetBaseEffectBegin and nativeSetBaseEffectEnd. Type
        // 45 goes as kind 1 and type 41 as kind 0, and any other image clip is drawn into temp in
        // Java and counted.
        nativeSetBaseEffectBegin(); // 开始
        for (i = 0; i < this.imageClips.size(); i++) {
            ImageClip ic = (ImageClip) this.imageClips.get(i);
            if (ic != null) {
                if (ic.clipType == 45L) {
                    nativeSetBaseEffect(1, (int) ic.effectType, (int) ic.duration, (int) (this.position - ic.startTime));
                } else if (ic.clipType == 41L) {
                    if (ic.effectType == 24L) {
                        // For effect type 24 the trackIndex is passed in the slot the other
                        // effects use for duration.
                        nativeSetBaseEffect(0, (int) ic.effectType, ic.trackIndex, (int) (this.position - ic.startTime));
                    } else {
                        nativeSetBaseEffect(0, (int) ic.effectType, (int) ic.duration, (int) (this.position - ic.startTime));
                    }
                } else {
                    ic.render(temp, ((int) this.position) - ic.startTime);
                    r_131++;
                }
            }
        }
        nativeSetBaseEffectEnd(); // 结束

        // Each text clip draws into temp at its local time. The count rises for every entry,
        // including null ones that draw nothing.
        for (i = 0; i < this.textClips.size(); i++) {
            TextClip ic = (TextClip) this.textClips.get(i);
            if (ic != null) {
                ic.drawFrame(temp, ((int) this.position) - ic.startTime);
            }
            r_131++;
        }
        applyLogo();
        // Counts the items drawn into temp on the Java side: a title, Java-rendered image clips
        // and text entries. For example a title plus one text clip gives 2, and a frame made only
        // of movie and photo layers gives 0.
        return r_131;
    }

    private boolean isPhotoLoaded(int slot, int key) {
        // slot is 1-based here and 0-based in native code, so isPhotoLoaded(1, key) asks native
        // slot 0. A key of 0 or less never counts as loaded, so such photos are uploaded every
        // time.
        return key > 0 ? key == nativeGetPhotoHashID(slot - 1) : false;
    }

    void setImageFrame(FrameCache f) {
        nativeSetImageFrame(f.bitmap, f.frameWidth, f.frameHeight);
    }

    private int applyLogo() {
        // The logo is removed when there is no bitmap or when trackIndex is negative. Otherwise
        // the alpha sent is 255 minus transparency, so a transparency of 55 gives 205.
        if (EditorUtil.project.logoBitmap == null || EditorUtil.project.settings.trackIndex < 0) {
            nativeUnsetLogoImg();
        } else {
            nativeSetLogoImg(EditorUtil.project.logoBitmap, EditorUtil.project.logoBitmap.getWidth(), EditorUtil.project.logoBitmap.getHeight(), EditorUtil.project.settings.trackIndex, 255 - ((int) EditorUtil.project.settings.transparency), EditorUtil.project.settings.logoBounds.left, EditorUtil.project.settings.logoBounds.top, EditorUtil.project.settings.logoBounds.right, EditorUtil.project.settings.logoBounds.bottom);
        }
        return 0;
    }

    final void waitForExport() {
        // Acts only in export mode with a screen attached; otherwise it returns at once.
        if (this.playerScreen != null && this.exportMode) {
            // On the first call it unpauses, forces a refresh and polls up to 20 times 50 ms
            // (about one second) for the first native export tick. It returns whether or not a
            // tick appeared.
            if (!this.exportStarted) {
                QditorApplication.player.paused = false;
                this.playerScreen.refresh(true);
                this.exportStarted = true;
                for (int retryIndex = 0; retryIndex < 20; retryIndex++) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                    if (nativeGetExportTic() > 0) {
                        return;
                    }
                }
                return;
            }
            // Later calls hold the player's monitor. If the tick has not moved past the last seen
            // value, they poll for up to half a second, then record whatever tick they have and
            // let the next frame render even if none arrived.
            synchronized (this) {
                int i;
                int tic = nativeGetExportTic();
                if (this.lastExportTick < tic) {
                    i = 0;
                } else {
                    i = 0;
                    while (i < 100) { //check for 500 ms before giving up
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                        }
                        tic = nativeGetExportTic();
                        if (tic > this.lastExportTick) {
                            break; // found ticks, can continue
                        }
                        i++;
                    }
                }
                this.lastExportTick = tic;
                QditorApplication.player.paused = false;
                if (this.playerScreen != null) {
                    this.playerScreen.refresh(true);
                }
            }
        }
    }

    final void encodeFrame() throws EncodeException {
        if (this.exportMode && this.encoder != null) {
            // The frame is stamped with the current position, truncated to a whole number.
            this.encoder.pushFrame((long) this.position, false);
        }
    }

    // 设置帧率
    public void setFrameRate(int frameRate) {
        // frameDuration counts 10000000 units per second. Integer division means a rate of 3
        // stores 3333333, which getFrameRate reads back as 3, and a rate of 0 throws
        // ArithmeticException.
        this.videoInfo.frameDuration = 10000000 / frameRate;
    }

    public int getFrameRate() {
        return (int) (10000000L / this.videoInfo.frameDuration);
    }

    /**
     * Prepares the clips at time 0 and returns a new 300 by 200 frame (frameWidth by frameHeight).
     */
    public FrameCache captureFrame() {
        int i;
        int fc = 0;

        // Same preparation as the export path of collectEffects, but fixed at time 0 and run
        // regardless of exportMode: clips not active at 0 are unmarked, then the clips at 0 are
        // collected and marked pending.
        for (i = 0; i < this.activeClips.size(); i++) {
            Clip c1 = (Clip) this.activeClips.get(i);
            if (!c1.isActiveAt(0L)) {
                c1.clearPending();
            }
        }

        this.activeClips.clear();
        // 获取起始时间的片段
        if (EditorUtil.project.trackEnabled[0]) {
            synchronized (TimelineManager.trackLocks[0]) {
                this.timeline.tracks[0].collectClipsAt(0, this.activeClips);
            }
        }

        for (; fc < activeClips.size(); fc++) {
            Clip c1 = (Clip) activeClips.get(fc);
            if (c1.clipType == 11L) {
                FileMovieClip mc = (FileMovieClip) c1;
                if (!mc.pending) {
                    mc.syncToSource();
                    mc.markPending();
                }
            } else {
                EffectClip ec = (EffectClip) c1;
                if (!ec.pending) {
                    ec.markPending();
                }
            }
        }

        // A new frame on each call, handed to the caller; releasePreviewFrames does not reach it.
        FrameCache c = new FrameCache();
        c.frameWidth = 300;
        c.frameHeight = 200;
        c.bitmap = BitmapUtils.createArgbBitmap(c.frameWidth, c.frameHeight, Bitmap.Config.ARGB_8888);
        drawPreview(c);
        return c;
    }

    // 绘制预览图
    public int drawPreview(FrameCache frame) {
        // Only the first clip at the position is drawn: title clips use their own preview drawing,
        // and other clips render their frame at time 0.
        if (this.activeClips.size() > 0) {
            EffectClip tsc = (EffectClip) this.activeClips.get(0);
            if (tsc.clipType == 21L) {
                // 开头
                TitleOpeningClip todl = (TitleOpeningClip) tsc;
                todl.renderPreview(frame);
            } else if (tsc.clipType == 22L) { // 结束
                TitleEndingClip toul = (TitleEndingClip) tsc;
                toul.drawPreview(frame);
            } else {
                int rotdeg = tsc.rotateAngle;
                // Photo clips are always rendered without the rotation step, even when rotateAngle
                // is nonzero.
                if (rotdeg == 0 || tsc.clipType == 12L) {
                    tsc.renderFrame(frame, 0L, 6, this.exportMode);
                } else {
                    // 先渲染到临时帧，再旋转绘制到目标帧
                    FrameCache tfp = new FrameCache();
                    tfp.frameWidth = frame.frameWidth;
                    tfp.frameHeight = frame.frameHeight;
                    tfp.bitmap = BitmapUtils.createArgbBitmap(tfp.frameWidth, tfp.frameHeight, Bitmap.Config.ARGB_8888);
                    tsc.renderFrame(tfp, 0L, 6, this.exportMode);
                    Matrix m = new Matrix();
                    m.setRotate((float) rotdeg);
                    Bitmap bitmapRotAngle = BitmapUtils.cropBitmap(tfp.bitmap, 0, 0, tfp.bitmap.getWidth(), tfp.bitmap.getHeight(), m, false);
                    Canvas canoff2 = new Canvas(frame.bitmap);
                    canoff2.drawBitmap(bitmapRotAngle, new Rect(0, 0, bitmapRotAngle.getWidth(), bitmapRotAngle.getHeight()), new Rect(0, 0, frame.frameWidth, frame.frameHeight), new Paint());
                    BitmapUtils.recycleBitmap(bitmapRotAngle);
                    tfp.recycle();
                }
            }
        } else {
            // 轨道上什么也没有，显示默认图像
            Bitmap bitmap = BitmapUtils.decodeResource(QditorMainActivity.instance.getResources(), R.drawable.default_project_thumb);
            Canvas canoff = new Canvas(frame.bitmap);
            canoff.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, frame.frameWidth, frame.frameHeight), new Paint());
            BitmapUtils.recycleBitmap(bitmap);
        }
        // Always returns 0.
        return 0;
    }

    public boolean seekTo(int seekTarget) {
        return seekTo(seekTarget, true);
    }

    // 设置输出的音视频格式
    public boolean setupOutputSize(int width, int height) {
        // Stops any playback or export first, because the threads read videoInfo and movieDoc.
        stopAll();
        setFrameRate(20);
        this.videoInfo.header.compression = BmpInfoHeader.getDefaultCompression();
        this.videoInfo.header.flags = 0;
        this.videoInfo.header.bitCount = 32;
        this.videoInfo.header.planes = 1;
        this.videoInfo.header.width = width;
        this.videoInfo.header.height = height;
        // Four bytes per pixel at 32 bits, so 640 by 360 gives 921600; the product is computed in
        // int arithmetic.
        this.videoInfo.header.imageSize = this.videoInfo.header.bitCount * width * height / 8;
        this.videoInfo.keyFrameInterval = 15;
        this.movieDoc.video.format = this.videoInfo;
        this.audioHeader.sampleRate = 44100;
        this.audioHeader.bitsPerSample = 16;
        this.audioHeader.channels = 2;
        // With 16-bit stereo at 44100 Hz, blockAlign is 4, byteRate is 176400 and the bitrate
        // below is 1411200.
        this.audioHeader.blockAlign = (short) (this.audioHeader.bitsPerSample * this.audioHeader.channels / 8);
        this.audioHeader.byteRate = this.audioHeader.blockAlign * this.audioHeader.sampleRate;
        this.movieDoc.audio.format = this.audioHeader;
        this.movieDoc.audio.bitrate = this.audioHeader.byteRate * 8;
        if (EditorUtil.designWidth != width || EditorUtil.designHeight != height) {
            EditorUtil.designWidth = width;
            EditorUtil.designHeight = height;
        }
        // The old frame is recycled before the new bitmap is attached to the same FrameCache
        // object.
        if (this.previewFrame != null) {
            this.previewFrame.recycle();
        }
        this.previewFrame.bitmap = BitmapUtils.createArgbBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.active = false;
        this.exportMode = false;
        nativeClearFrame(1);
        nativeClearFrame(2);
        nativeClearFrame(3);
        return true;
    }

    public boolean seekTo(int seekTarget, boolean fastSeek) {
        boolean r_11 = false;
        // An inactive player ignores the seek and returns false. Otherwise the target and flag are
        // stored and bit 6 asks a worker thread to carry out the seek.
        if (isActive()) {
            this.seekTime = seekTarget;
            this.seekAccurate = fastSeek;
            this.needsRefresh = false;
            // A seek on the main timeline clears followTimeline, so the next play does not jump to
            // the timeline control's position.
            if (isMainTimeline()) {
                this.followTimeline = false;
            }
            setFlag(BIT_6);
            r_11 = true;
        }
        return r_11;
    }

    public void stop() {
        stopPlayback(-1);
    }

    public void requestUpdate() {
        // Uses the literal 5, the same bit as BIT_5.
        setFlag(5);
    }

    public void play() {
        // An empty or missing timeline makes play a no-op.
        if (this.timeline != null && this.timeline.getTotalLength() != 0) {
            if (this.followTimeline && isMainTimeline() && this.host != null) {
                // defaultSetting 0 starts from the timeline control's time, while 1 and 2 start
                // from 0; any other value keeps the current position.
                switch (QditorActivity.defaultSetting) {
                    case 0:
                        // 按照时间线播放
                        seekTo((int) CTimelineCtrl.instance.currentTime, false);
                        break;
                    case 1:
                    case 2:
                        // 从头播放
                        seekTo(0, false);
                        break;
                }
            }
            // Playing from the end rewinds to 0 first, so play after the last frame restarts the
            // timeline.
            if (getPlayTime() >= timeline.getTotalLength()) {
                position = 0.0;
                audioTime = 0.0;
                seekTo(0);
            }
            if (audioTrack != null) {
                audioTrack.play();
            }
            // stopPlayback clears these same two bits, so they stay set only while playing.
            setFlag(BIT_9);
            setFlag(BIT_10);
            this.playing = true;
            updateClipsAt(true, (long) this.position);
            notifyHost();
        }
    }

    /**
     * Puts every native layer and effect back to empty: no transition, no base effect, cleared
     * video and photo screens, and frames 1 to 3 cleared.
     */
    public static void resetNative() {
        nativeSetTransEffect(-1, 0, 0);
        nativeSetBaseEffect(0, -1, 0, 0);
        nativeClearVideoScreen(-1);
        nativeClearPhotoScreen(-1);
        nativeClearFrame(1);
        nativeClearFrame(2);
        nativeClearFrame(3);
    }

    public synchronized int startPlayback(TimelineManager timeline) {
        // Restarting with the same timeline is a no-op that returns 0. A different timeline first
        // stops the running threads and waits for them.
        if (isActive()) {
            if (this.timeline == timeline) {
                return 0;
            }
            stopAll();
        }
        if (this.host != null) {
            this.playerScreen = ((BaseActivity) this.host).getPlayerScreen();
        }

        // 重置特效、转场和画面
        resetNative();

        this.timeline = timeline;
        this.position = 0.0;
        this.audioTime = 0.0;
        this.videoTime = 0.0;
        this.playTime = 0;
        active = true;
        this.exportMode = false;
        this.seekAccurate = true;
        this.needsRefresh = true;

        // 清除标置位
        videoThreadBusy = false;
        timelineBusy = false;
        effectBusy = false;
        audioThreadBusy = false;
        followTimeline = true;
        // Stays true until the effect thread's first pass, so the video and audio threads wait for
        // the first clips.
        this.loading = true;
        clearFlag(BIT_4);
        clearFlag(BIT_6);
        // Clears bit 5 (the update request) and bit 8 by literal, together with bits 4, 6 and 7.
        clearFlag(5);
        clearFlag(8);
        clearFlag(BIT_7);

        // 清除原来的音频轨道
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }
        // Takes the device minimum and rounds it up to a multiple of 4 with a floor of 1024 times
        // 4. A minimum of 3528 gives 882, raised to 1024, so 4096 bytes; a minimum of 7000 stays
        // 7000.
        int tmpSize = AudioTrack.getMinBufferSize(44100, 3, 2);
        tmpSize = Math.max(1024, ((tmpSize + 3) / 4)) * 4;

        // 设置音频播放轨道
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, 3, 2, tmpSize, AudioTrack.MODE_STREAM);
        // The track exists before the threads start, so they can write to it from the start. The
        // audio thread runs at Thread.MAX_PRIORITY (10).
        this.videoThread = new VideoPlayThread(this);
        this.videoThread.start();
        this.audioThread = new AudioPlayThread(this);
        this.audioThread.setPriority(10);
        this.audioThread.start();
        this.timelineThread = new TimelineThread(this);
        this.timelineThread.start();
        this.effectThread = new EffectThread(this);
        this.effectThread.start();
        notifyHost();
        // On the main timeline with defaultSetting 0, the timeline control's duration is refreshed
        // for the new timeline.
        if (isMainTimeline() && this.host != null && QditorActivity.defaultSetting == 0) {
            CTimelineCtrl.instance.updateDuration();
        }
        return 0;
    }

    // 导出视频函数
    public int startExport(TimelineManager timeline, BmpDocument doc) {
        ((Activity) QditorActivity.appContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        MediaConfig.logError("Export", "Start Export");
        this.exportStartTime = System.currentTimeMillis();
        // Stopping first also finishes any earlier export, whose stopAll reports to the host and
        // may delete its file.
        stopAll();
        if (initBasicPlayer() < 0) {
            return -1;
        }
        this.lastExportTick = 0;
        this.exportStarted = false;
        this.transitionId = -1;
        this.lastPhotoId = -1;
        this.transitionActive = false;
        this.paused = false;
        this.lastFrameTick = 0;
        this.exportTick = 0;
        setStreamFrameRate(20);

        // 视频分辨率比特率等信息
        doc.audio.bitrate = 128; // 音频比特率
        // Bitrate and frameSkip depend only on width. 1280 gives 5 and 2500 kbps, 720 gives 15 and
        // 750 kbps, and exactly 400 falls to the last branch with 20 and 350 kbps.
        int width = doc.video.format.header.width;
        int height = doc.video.format.header.height;
        int audioBitrateKbps = doc.audio.bitrate;
        int vb; // 视频比特率
        int encodeFrameRate = 20;
        if (width > 1200) {
            this.frameSkip = 5;
            vb = 2500; // kbps
        } else if (width > 900) {
            this.frameSkip = 10;
            vb = 1600;
        } else if (width > 600) {
            this.frameSkip = 15;
            vb = 750;
        } else if (width > 400) {
            this.frameSkip = 15;
            vb = 400;
        } else {
            this.frameSkip = 20;
            vb = 350;
        }

        this.exportPath = doc.outputPath;
        this.exportSuccess = false;
        this.exportFailed = false;

        int videoBitrate = vb * 1000;
        int audioBitrate = audioBitrateKbps * 1000;
        EditorUtil.designWidth = width;
        EditorUtil.designHeight = height;
        boolean fileOpen = false;
        try {
            // Note the argument order: height comes before width.
            this.movieHandle = createMovieFile(doc.outputPath, doc.trackFile, height, width, videoBitrate, audioBitrate);
            if (this.movieHandle < 0) {
                MediaConfig.logError("Exception", "Exception: export_step1 at" + logTag);
                return -1;
            }
            fileOpen = true;

            this.encoder = new CEncodeThread();
            ((BaseActivity) this.host).refresh();
            // If the encoder cannot be built, the file just opened is closed and deleted, and no
            // thread is started.
            if (!this.encoder.createEncoder(width, height, videoBitrate, encodeFrameRate, EditorUtil.colorFormat, EditorUtil.codecName)) {
                this.encoder = null;
                closeMovieFile();
                MediaFiles.deleteFile(doc.outputPath);
                return -1;
            }
        } catch (Exception ex) {
            this.encoder = null;
            if (fileOpen) {
                closeMovieFile();
                MediaFiles.deleteFile(doc.outputPath);
            }
            MediaConfig.logError("Exception", ex.getMessage() + ":Exception: step1 at" + logTag);
            return -1;
        }
        // The encoder runs before the export threads start, so their first frames have somewhere
        // to go.
        this.encoder.start();

        this.movieDoc.video = doc.video;
        this.movieDoc.audio = doc.audio;
        this.timeline = timeline;

        position = 0.0;
        audioTime = 0.0;
        this.active = true;
        this.exportMode = true;
        this.playing = true;
        this.videoThreadBusy = false;
        this.timelineBusy = false;
        this.effectBusy = false;
        this.audioThreadBusy = false;
        setFlag(BIT_10);
        setFlag(BIT_9);
        // Bits 1 and 0 are set up front, so stopAll's waits on them return at once; only bits 3
        // and 2 must become set later for stopAll to finish.
        setFlag(BIT_1);
        setFlag(BIT_0);
        clearFlag(BIT_4);
        clearFlag(BIT_6);
        clearFlag(BIT_8);
        clearFlag(BIT_7);
        nativeClearPhotoScreen(-1);
        this.videoThread = new VideoPlayThread2(this);
        this.videoThread.start();
        this.audioThread = new AudioPlayThread2(this);
        this.audioThread.start();

        return 0;
    }

    // 等待标志位被置位，超时返回 0x102
    public int waitForBit(int bitIndex, long timeout) {

        long now = System.currentTimeMillis();
        // Polls every millisecond. A timeout of -1 waits without limit, and an interruption is
        // printed and the wait goes on.
        while ((busyMask & (1 << bitIndex)) == 0) {
            if (timeout != -1 && System.currentTimeMillis() - now > timeout) {
                return 0x102;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns the index into indexes, not the bit number, of the first set bit, or noOperation
     * when none is set. indexesCount must not exceed indexes.length.
     */
    public int popOperation(int indexesCount, int[] indexes) {
        int ti = 0;
        while (ti < indexesCount) {
            // With indexes {6, 5} and only bit 5 set, the result is 1, the position of 5 in the
            // array.
            if ((busyMask & (1 << indexes[ti])) != 0) {
                return ti;
            }
            ti++;
        }
        return this.noOperation;
    }

    public void stopAll() {
        // When inactive, the threads are not touched, but the export cleanup and state reset below
        // still run.
        if (isActive()) {
            clearFlag(BIT_11);
            clearFlag(BIT_10);
            clearFlag(BIT_9);
            setFlag(BIT_4);
            setFlag(BIT_8);
            setFlag(BIT_7);
            setFlag(BIT_6);
            // Blocks with no timeout until all of bits 3, 2, 1 and 0 are set, so stopAll hangs if
            // any of them is never set.
            waitForBit(3, -1);
            waitForBit(2, -1);
            waitForBit(1, -1);
            waitForBit(0, -1);

            // The end bits and request bits are cleared so the next startPlayback or startExport
            // begins from a clean mask.
            clearFlag(BIT_2);
            clearFlag(BIT_3);
            clearFlag(BIT_1);
            clearFlag(BIT_0);

            clearFlag(BIT_8);
            clearFlag(BIT_7);
            clearFlag(BIT_6);
            clearFlag(5);
            clearRenderLists();
        }
        if (exportMode) {
            lastExportTick = 0;
            exportStarted = false;
            if (encoder != null) {
                encoder.closeEncoder();
                encoder = null;
            }
            closeMovieFile();
            MediaConfig.logError("Export", "End Export");
            MediaConfig.logError("Export", "Export time=" + (System.currentTimeMillis() - exportStartTime));

            if (host != null) {
                ((BaseActivity) host).onStatus(exportSuccess, exportFailed, exportPath);
            }

            // A file left without exportSuccess, whether failed or cancelled, is deleted after the
            // host has been told.
            if (!exportSuccess) {
                MediaFiles.deleteFile(exportPath);
            }
        }

        this.active = false;
        this.exportMode = false;
        this.timeline = null;
        this.playing = false;
        audioTime = 0.0;
        position = 0.0;
        videoTime = 0.0;
        this.playTime = 0;
        this.seekTime = 0;
        this.transitionId = -1;
        this.lastPhotoId = -1;
        this.transitionActive = false;
        this.paused = false;
        this.lastFrameTick = 0;
        this.loading = false;
    }

    public void setFlag(int code) {
        synchronized (flagLock) {
            busyMask |= (1 << code);
        }
    }

    public void requestExportFrame() {
        if (isActive()) {
            setFlag(BIT_11);
        }
    }

    public void clearFlag(int code) {
        synchronized (flagLock) {
            // -1 - (1 << code) equals ~(1 << code); for code 3 that is -9, which clears only bit
            // 3.
            busyMask &= -1 - (1 << code);
        }
    }

    public void stopPlayback(int waitTimeout) {
        int maxRetryCount = 0;
        clearFlag(BIT_10);
        clearFlag(BIT_9);
        if (this.audioTrack != null) {
            this.audioTrack.pause();
            this.audioTrack.flush();
        }
        // Passes false so the movie clips on track 0 are repositioned at the stop point without
        // playing.
        updateClipsAt(false, (long) this.position);
        this.playing = false;
        notifyHost();
        // A negative timeout becomes -1, and then ++maxRetryCount < -1 fails at once, so stop()
        // returns without waiting. A positive n allows at most n - 1 sleeps of 1 ms.
        int retryTimes = waitTimeout;
        if (retryTimes < 0) {
            retryTimes = -1;
        }
        while ((this.videoThreadBusy || this.effectBusy || this.timelineBusy || this.audioThreadBusy)
                && ++maxRetryCount < retryTimes) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyHost() {
        if (this.host != null) {
            ((BaseActivity) this.host).resolveCode(0, 0);
        }
    }

    // 标记视频轨道上当前时间的视频片段
    public void updateVideoFocus() {
        ArrayList fa = new ArrayList();
        FileMovieClip first;
        synchronized (TimelineManager.trackLocks[0]) {
            // Reads the whole of track 0 with no null check on timeline, so renderFrame and other
            // callers need an assigned timeline.
            this.timeline.tracks[0].fillClips(fa);
            first = null;
        }
        for (int i = 0; i < fa.size(); i++) {
            Clip c = (Clip) fa.get(i);
            if (c.clipType == 11L) {
                // The first movie clip covering the position gets 1. Each later covering clip also
                // gets 1 and sets the first to 2, so two overlapping clips end up as 2 and 1.
                // Clips not at the position get -1.
                if (c.isActiveAt((long) this.position)) {
                    if (first == null) {
                        first = (FileMovieClip) c;
                        ((FileMovieClip) c).setGrabberRotation(1);
                    } else {
                        first.setGrabberRotation(2);
                        ((FileMovieClip) c).setGrabberRotation(1);
                    }
                } else {
                    ((FileMovieClip) c).setGrabberRotation(-1);
                }
            }
        }
    }

    public void clearRenderLists() {
        if (this.timeline != null) {
            // Also clears the timeline's tracks through clearTracks, not only the player's own
            // lists; animatedClips is left as it is.
            this.timeline.clearTracks();
        }
        this.activeEffects.clear();
        this.activeClips.clear();
        this.imageClips.clear();
        this.textClips.clear();
        this.transitionClips.clear();
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isClipTimeline() {
        // Both checks compare object identity with the application's shared instances, not
        // content.
        return this.timeline == QditorApplication.settingsStore;
    }

    public boolean isMainTimeline() {
        return this.timeline == QditorApplication.cacheManager;
    }

    public long getPlayTime() {
        return this.playTime;
    }

    public long getDuration() {
        return this.timeline != null ? this.timeline.getTotalLength() : 0L;
    }

    public BmpDocument getMovieDoc() {
        return this.movieDoc;
    }

    /**
     * True from startPlayback until the effect thread has made its first pass over the clips.
     */
    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Marks that the user is editing on the screen or the timeline. While locked, the timeline
     * thread does not move the timeline control to the play position, and the screen refuses edits
     * of the clip timeline.
     */
    public void lock() {
        this.locked = true;
    }

    public void unlock() {
        this.locked = false;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * 0 shows every rendered frame; 1 shows a frame only once a grabbed frame is ready.
     */
    public void setMode(int mode) {
        this.playMode = mode;
    }

    /**
     * Tells the save dialog how far the export has come, in timeline milliseconds.
     */
    void reportExportProgress(int time) {
        if (this.saveDialog != null) {
            this.saveDialog.updateProgress(time);
        }
    }

    /**
     * Ends an export from its video thread: the dialog is told the outcome, and its reset stops
     * the player (stopAll), which closes the file and deletes it unless exportSuccess is set.
     */
    void finishExport() {
        if (this.saveDialog != null) {
            this.saveDialog.notifyFinished(this.exportSuccess);
        }
    }

    /**
     * Returns a handle; startExport treats a negative value as failure.
     */
    private static native int createMovieFile(String outputFile, String trackFile, int height, int width, int vb, int ab);

    private static native void closeMovieFile();

    static native int writeAudioSample(byte[] audioData, int size, double time);

    private static native int initBasicPlayer();

    static public native void setDeviceColorFormat(int colorFormat, int codecId);

    private static native void setStreamFrameRate(int frameRate);

    /**
     * The native export frame counter that waitForExport compares against lastExportTick.
     */
    private static native int nativeGetExportTic();

    static native int nativeClearFrame(int layer);

    private static native int nativeClearVideoScreen(int layer);

    private static native int nativeClearPhotoScreen(int layer);

    /**
     * Returns the hash stored for a native photo slot (0-based), which isPhotoLoaded compares with
     * a clip's cache key.
     */
    private static native int nativeGetPhotoHashID(int photoID);

    private static native int nativeSetPhotoByUsed(int photoID, int display, int angle, int oa);

    private static native int nativeSetPhotoFrame(Bitmap bmp, int x, int y, int hash, int photoID, int angle, int oa);

    private static native int nativeSetImageFrame(Bitmap bmp, int x, int y);

    private static native void nativeSetBaseEffectBegin();

    private static native int nativeSetBaseEffect(int type, int id, int duration, int position);

    private static native void nativeSetBaseEffectEnd();

    private static native int nativeSetTransEffect(int id, int duration, int position);

    private static native int nativeSetLogoImg(Bitmap bmp, int x, int y, int type, int alpha, float left, float top, float right, float bottom);

    private static native int nativeUnsetLogoImg();

    public static native int nativeSetBubbleBmp(Bitmap bmp, int x, int y);

    public static native int nativeSetLenzBmp(Bitmap bmp, int x, int y);

}
