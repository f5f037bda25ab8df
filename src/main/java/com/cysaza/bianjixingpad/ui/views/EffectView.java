/*
 * Draws one clip on the editing timeline and reacts when a drag on it ends. The clip's mode and
 * selection state pick a pair of track drawables in updateDrawables. drawContent then paints
 * either a centred transition icon in video mode, or the track background, edge holders, a
 * thumbnail and caption text. onDragEnd either passes the drop point to a higher-layer clip that
 * covers it, or moves its own clip to layer 0, re-adds the clip's view to CTimelineCtrl and
 * selects it. Touches go to a GestureDetector, and the Handler built in init redraws the view on
 * message 1.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

public class EffectView extends ImageView {

	/**
	 * DragShadow draws this bitmap as the shadow when it is not null; it is static, so it is
	 * shared by all instances.
	 */
	static Bitmap dragShadowBitmap = null;

	public static int MODE_TEXT = 0;
	public static int MODE_VIDEO = 1;
	public static int MODE_IMAGE = 2;
	public static int MODE_AUDIO = 2;

	Bitmap cachedBitmap = null;
	public static int STATE_SELECTED = 1;
	public static int STATE_NORMAL = 0;

	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;

	/**
	 * Holds one of the MODE_ values or the raw values 3 and 4, which updateDrawables and
	 * drawContent also handle; it is set by setMode.
	 */
	int mode;
	private int state;

	private Bitmap thumbnail;
	private String label;
	public Clip effect;
	public Handler handler;

	private Drawable holderDrawable = null;
	/**
	 * True only for a type 61 clip whose FileBgmClip reports background. setMode clears it, so
	 * setEffect must come after setMode.
	 */
	private boolean isBgMusic = false;

	private GestureDetector gestureDetector;

	/**
	 * Draws holderDrawable at the left and right edges, each 3/25 of the height wide and spanning
	 * the middle three fifths. For a height of 100 that is 12 px wide, from y 20 to 80.
	 */
	private void drawHolders(Canvas canvas) {

		int width = getWidth();
		int height = getHeight();
		int holderwidth = 3 * height / 5 / 5;
		holderDrawable.setBounds(0, 1 * height / 5, holderwidth, 4 * height / 5);
		holderDrawable.draw(canvas);
		holderDrawable.setBounds(width - holderwidth, 1 * height / 5, width,
				height * 4 / 5);
		holderDrawable.draw(canvas);
	}

	/**
	 * Stretches the selected or unselected drawable over the width. It returns without drawing
	 * when either drawable is null, which is the case for clip type 31.
	 */
	private void drawTrack(Canvas canvas, int width, int height) {
		if (selectedDrawable == null || unselectedDrawable == null)
			return;
		canvas.save();

		Rect rect = new Rect(0, 0, 0, height);
		// Past 3000 px the track is painted in clipped slices of about 1500 px. Each slice's
		// bounds reach 30 px past its clip on the sides that touch a neighbour, so only the first
		// and last slices show the drawable's own left and right ends.
		if (width > 3000) {
			rect.left = 0;
			rect.right = 1500;
			canvas.save();
			canvas.clipRect(rect);
			rect.right += 30;
			Drawable drawable = (state == STATE_SELECTED ? selectedDrawable
					: unselectedDrawable);
			drawable.setBounds(rect);
			drawable.draw(canvas);
			canvas.restore();

			int x;
			// Middle slices continue while x is below width - 3000. For width 5000 this draws only
			// 1500..3000, leaving 3000..3500 for the next step and 3500..5000 for the last slice.
			for (x = 1500; x < width - 1500 - 1500; x += 1500) {
				rect.left = x;
				rect.right = x + 1500;
				canvas.save();
				canvas.clipRect(rect);
				rect.left -= 30;
				rect.right += 30;
				drawable = (state == STATE_SELECTED ? selectedDrawable
						: unselectedDrawable);
				drawable.setBounds(rect);
				drawable.draw(canvas);
				canvas.restore();
			}

			rect.left = x;
			rect.right = width - 1500;
			canvas.save();
			canvas.clipRect(rect);
			rect.left -= 30;
			rect.right += 30;
			drawable = (state == STATE_SELECTED ? selectedDrawable
					: unselectedDrawable);
			drawable.setBounds(rect);
			drawable.draw(canvas);
			canvas.restore();

			rect.left = width - 1500;
			rect.right = width;
			canvas.save();
			canvas.clipRect(rect);
			rect.left -= 30;
			drawable = (state == STATE_SELECTED ? selectedDrawable
					: unselectedDrawable);
			drawable.setBounds(rect);
			drawable.draw(canvas);
			canvas.restore();
		} else {
			rect.left = 0;
			rect.right = width;
			Drawable drawable = (state == STATE_SELECTED ? selectedDrawable
					: unselectedDrawable);
			drawable.setBounds(rect);
			drawable.draw(canvas);
		}

		canvas.restore();
	}

	/**
	 * Paints the whole view from the current mode, state, effect, thumbnail and label; onDraw
	 * calls it.
	 */
	void drawContent(Canvas canvas) {

		int width = getWidth();
		int height = getHeight();

		// Nothing is drawn until layout has given the view a size.
		if (width == 0 || height == 0)
			return;

		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		if (mode == MODE_VIDEO) {
			// A video-mode view with no clip, or with a zero-length clip, stays blank.
			if (effect == null || effect.duration == 0)
				return;
			Drawable drawable = getResources().getDrawable(
					R.drawable.transeffect);
			if (drawable != null) {
				// The icon square has side width/2 at (width/4, height/4) and is inset by
				// width/32. For a 64x64 view the square spans 16..48 and the icon 18..46.
				int l = width >> 2;
				int t = height >> 2;
				int w = width >> 1;
				int b = width >> 5;

				if (state == STATE_SELECTED) {
					paint.setColor(getResources().getColor(R.color.blue));
					paint.setAntiAlias(true);
					paint.setDither(true);
					paint.setStrokeWidth(2);

					paint.setAntiAlias(true);
					// Selection shows as a blue rounded square behind the icon, filled because the
					// paint keeps its default style.
					canvas.drawRoundRect(new RectF(l, t, l + w, t + w), 6, 6,
							paint);
				}

				drawable.setBounds(l + b, t + b, l + w - b, t + w - b);
				drawable.draw(canvas);
			}
		} else {
			drawTrack(canvas, width, height);
			// For background music, the clip's first caption is matched, ignoring case, against
			// thirteen file names to pick the entry at the same index of
			// bgmusic_array_without_none. Any other name keeps "None".
			String tempText = "None";
			if (isBgMusic && effect != null) {
				String[] displayTexts = getResources().getStringArray(
						R.array.bgmusic_array_without_none);
				if (effect.caption[0].equalsIgnoreCase("Love.mp3"))
					tempText = displayTexts[0];
				else if (effect.caption[0].equalsIgnoreCase("Dream.mp3"))
					tempText = displayTexts[1];
				else if (effect.caption[0].equalsIgnoreCase("Happiness.mp3"))
					tempText = displayTexts[2];
				else if (effect.caption[0].equalsIgnoreCase("Childhood.mp3"))
					tempText = displayTexts[3];
				else if (effect.caption[0].equalsIgnoreCase("Nostalgia.mp3"))
					tempText = displayTexts[4];
				else if (effect.caption[0].equalsIgnoreCase("Rock.mp3"))
					tempText = displayTexts[5];
				else if (effect.caption[0].equalsIgnoreCase("Story.mp3"))
					tempText = displayTexts[6];
				else if (effect.caption[0].equalsIgnoreCase("Sad.mp3"))
					tempText = displayTexts[7];
				else if (effect.caption[0].equalsIgnoreCase("Travel.mp3"))
					tempText = displayTexts[8];
				else if (effect.caption[0].equalsIgnoreCase("Party.mp3"))
					tempText = displayTexts[9];
				else if (effect.caption[0].equalsIgnoreCase("Youth.mp3"))
					tempText = displayTexts[10];
				else if (effect.caption[0].equalsIgnoreCase("Vivid.mp3"))
					tempText = displayTexts[11];
				else if (effect.caption[0].equalsIgnoreCase("Joyful.mp3"))
					tempText = displayTexts[12];
			}

			// draw holders

			if (state == STATE_SELECTED && isBgMusic == false) {
				// Holders mark the ends of a selected clip; background music never gets them.
				drawHolders(canvas);
			}

			Paint p = new Paint();
			// Text size is a fifth of the view height, for example 20 px for a 100 px view.
			p.setTextSize(getHeight() / 5.0F);
			p.setColor(Color.BLACK);
			switch (mode) {
			// Case 0 is MODE_TEXT. A thumbnail, when set, is drawn as a square of side 7h/8 at
			// (h/6, h/16 + 1); otherwise the label is wrapped inside a 10 px side margin.
			case 0:
				if (thumbnail != null) {
					int l = 7 * height / 8;
					int x = height / 6;
					int y = height / 16 + 1;
					Paint bitmapPaint = new Paint();
					Rect src = new Rect(0, 0, thumbnail.getWidth(),
							thumbnail.getHeight());
					Rect dest = new Rect(x, y, x + l, y + l);
					bitmapPaint.setFilterBitmap(true);
					canvas.drawBitmap(thumbnail, src, dest, bitmapPaint);
				} else {
					final int border = 10;
					Rect rect = new Rect(border, 0, width - border,
							height);
					EditorUtil.drawMultilineText(canvas, rect, label, (byte) 0,
							p);
				}
				break;
			// Values 2 to 4 draw wrapped text, and background music shows the mapped name instead
			// of the label. Mode 1 never reaches this switch, because MODE_VIDEO is handled above.
			case 2:
			case 3:
			case 4:

				Rect rect2 = new Rect(10, 0, width - 10, height);
				if (isBgMusic) {
					EditorUtil.drawMultilineText(canvas, rect2, tempText,
							(byte) 0, p);
				} else {
					EditorUtil.drawMultilineText(canvas, rect2, label,
							(byte) 0, p);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Picks the selected and unselected drawables from mode and isBgMusic, using the video pair
	 * for modes other than 2, 3 and 4. Clip type 31 clears both, so drawTrack draws no track; only
	 * the other branch invalidates.
	 */
	private void updateDrawables() {

		int selectedRes = R.drawable.timeline_video_selected;
		int unselectedRes = R.drawable.timeline_video_unselected;
		switch (mode) {
		case 4:
			if (isBgMusic) {
				selectedRes = R.drawable.timeline_bgmusic_selected;
				unselectedRes = R.drawable.timeline_bgmusic_unselected;
			} else {
				selectedRes = R.drawable.timeline_audio_selected;
				unselectedRes = R.drawable.timeline_audio_unselected;
			}
			break;
		case 2:
			selectedRes = R.drawable.timeline_image_selected;
			unselectedRes = R.drawable.timeline_image_unselected;
			break;
		case 3:
			selectedRes = R.drawable.timeline_text_selected;
			unselectedRes = R.drawable.timeline_text_unselected;
			break;
		default:
			break;
		}

		if (effect != null && effect.clipType == 31L) {
			selectedDrawable = null;
			unselectedDrawable = null;
		} else {
			selectedDrawable = getResources().getDrawable(selectedRes);
			unselectedDrawable = getResources().getDrawable(unselectedRes);
			invalidate();
		}
	}

	public EffectView(Context context) {
		super(context);
		init();
	}

	/**
	 * Resets every field to a blank, unselected text-mode view and creates the gesture detector
	 * and handler, both tied to this view.
	 */
	public void init() {
		mode = MODE_TEXT;
		state = STATE_NORMAL;

		selectedDrawable = null;
		unselectedDrawable = null;

		thumbnail = null;
		label = "";
		effect = null;
		isBgMusic = false;
		holderDrawable = getResources().getDrawable(R.drawable.btn_holder);

		gestureDetector = new GestureDetector(getContext(),
				new TimelineGestureListener(this));

		handler = new EffectViewHandler(this);

	}

	/**
	 * Clears isBgMusic, so a later setEffect is needed to restore it, then reloads the drawables
	 * for the new mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		this.isBgMusic = false;
		updateDrawables();
	}

	/**
	 * When the view is selected and addundo is true, this looks for a clip on a higher layer of
	 * the same track group whose span strictly contains newTime, and forwards the drop to it with
	 * addundo false. Other clip types do nothing on that path. In every other case the clip is
	 * brought to layer 0 and selected.
	 */
	public void onDragEnd(int newTime, boolean addundo) {
		final CTimelineCtrl ctrl = CTimelineCtrl.instance;
		final QditorMainActivity activity = QditorMainActivity.instance;
		if (getState() == STATE_SELECTED && addundo) {
			// Type 61 clips live on track 4. Layers from this clip's layer + 1 up to the track
			// size - 1 are tried in order, and the first match wins. For example, with this clip
			// on layer 0, a layer-1 clip spanning 4000..6000 and newTime 5000, that clip handles
			// the drop.
			if (this.effect.clipType == 61L) {// change relative audio layer
				int x;
				boolean got = false;
				for (x = this.effect.layer + 1; x < ctrl.tracks[4].clips
						.size(); x++) {
					int n;
					for (n = 0; n < ctrl.tracks[4].clips
							.size(); n++) {
						Clip e = (Clip) ctrl.tracks[4].clips
								.get(n);

						if (e.layer == x && e.startTime < newTime
								&& newTime < e.startTime + e.duration) {
							EffectView view = e.view;
							view.onDragEnd(newTime, false);
							got = true;
							break;
						}
					}
					if (got == true)
						break;
				}
			} else if ((this.effect.clipType > 40L && this.effect.clipType < 60L)) {
				// Types 41 to 59 share one layer range across tracks 2 and 3, so both tracks are
				// searched for each layer, track 2 first.
				int x;
				boolean got = false;
				for (x = this.effect.layer + 1; x < ctrl.tracks[2].clips
						.size()
						+ ctrl.tracks[3].clips.size(); x++) {

					int n;
					for (n = 0; n < ctrl.tracks[2].clips
							.size(); n++) {
						Clip e = (Clip) ctrl.tracks[2].clips
								.get(n);
						if (e.layer == x && e.startTime < newTime
								&& newTime < e.startTime + e.duration) {
							EffectView view = e.view;
							view.onDragEnd(newTime, false);
							got = true;
							break;
						}
					}
					if (got == true)
						break;

					for (n = 0; n < ctrl.tracks[3].clips
							.size(); n++) {
						Clip e = (Clip) ctrl.tracks[3].clips
								.get(n);
						if (e.layer == x && e.startTime < newTime
								&& newTime < e.startTime + e.duration) {
							EffectView view = e.view;
							view.onDragEnd(newTime, false);
							got = true;
							break;
						}
					}
					if (got == true)
						break;

				}

			}
		} else {
			// Renumbers the other clips so this one can take layer 0. A clip on layer 0 moves to
			// the highest layer, and clips above this one shift down by one. For four clips on
			// layers 0..3 with this one on 2, layer 0 becomes 3 and layer 3 becomes 2. Nothing
			// changes when this clip is already on layer 0.
			if (this.effect.clipType == 61L) {
				int x;
				for (x = 0; x < ctrl.tracks[4].clips.size(); x++) {

					Clip e = (Clip) ctrl.tracks[4].clips
							.get(x);
					if (e == effect || this.effect.layer == 0)
						continue;
					if (e.layer == 0)
						e.layer = ctrl.tracks[4].clips.size() - 1;
					else if (e.layer > this.effect.layer)
						e.layer--;
				}
			} else if ((this.effect.clipType > 40L && this.effect.clipType < 60L)) {
				int x;
				for (x = 0; x < ctrl.tracks[2].clips.size(); x++) {
					Clip e = (Clip) ctrl.tracks[2].clips
							.get(x);
					if (e == effect || this.effect.layer == 0)
						continue;
					if (e.layer == 0) {
						// The highest layer counts the clips of tracks 2 and 3 together.
						e.layer = ctrl.tracks[2].clips.size()
								+ ctrl.tracks[3].clips.size()
								- 1;
					} else if (e.layer > this.effect.layer)
						e.layer--;
				}

				for (x = 0; x < ctrl.tracks[3].clips.size(); x++) {
					Clip e = (Clip) ctrl.tracks[3].clips
							.get(x);
					if (e == effect || this.effect.layer == 0)
						continue;
					if (e.layer == 0) {
						e.layer = ctrl.tracks[2].clips.size()
								+ ctrl.tracks[3].clips.size()
								- 1;
					} else if (e.layer > this.effect.layer)
						e.layer--;
				}
			}

			this.effect.layer = 0;
			// Playback is paused, and the clip's view leaves any old parent before ctrl.addView,
			// since a view that still has a parent cannot be added again.
			ctrl.pauseAll();
			if (this.effect.view.getParent() != null)
				((ViewGroup) this.effect.view.getParent())
						.removeView(this.effect.view);
			ctrl.addView(this.effect.view);

			if (mode == MODE_TEXT) {
				// Duration in ms is cut to one decimal of a second: 2345 ms gives 23.45, which is
				// truncated to 23 and shown as 2.3.
				float duration = (int) (this.effect.duration / 1000f * 10f) / 10f;

				String status = String.valueOf(duration)
						+ getResources().getString(R.string.sz_second);
				activity.showStatus(status);
			} else if (mode == MODE_VIDEO) {
				float duration = (int) (this.effect.duration / 1000f * 10f) / 10f;
				// The video status starts with the clip's first caption.
				String status = this.effect.caption[0]
						+ String.valueOf(duration)
						+ getResources().getString(R.string.sz_second);
				activity.showStatus(status);
			}
			// Selecting the view also reloads its drawables, through setState.
			this.effect.view.setState(STATE_SELECTED);
			this.effect.view.invalidate();
			activity.editBar.setSelected(true);
		}
	}

	/**
	 * Replaces the thumbnail with a copy of thumb scaled to a square of MediaConfig.iconSizeLarge
	 * - 5, rotated by the clip's rotateAngle for clip types 11 and 12. A null thumb keeps the old
	 * thumbnail. thumb itself is recycled, so callers must not use it afterwards.
	 */
	public void setThumbnail(Bitmap thumb) {
		if (thumb == null)
			return;
		BitmapUtils.recycleBitmap(thumbnail);
		thumbnail = null;

		int rotateAngle = 0;
		if (this.effect != null
				&& (this.effect.clipType == 11L || this.effect.clipType == 12L))
			rotateAngle = ((EffectClip) this.effect).rotateAngle;
		if (rotateAngle == 0)
			thumbnail = ThumbnailUtils.extractThumbnail(thumb,
					(int) MediaConfig.iconSizeLarge - 5,
					(int) MediaConfig.iconSizeLarge - 5);
		else {
			Bitmap temp = ThumbnailUtils
					.extractThumbnail(thumb,
							(int) MediaConfig.iconSizeLarge - 5,
							(int) MediaConfig.iconSizeLarge - 5);
			Matrix matrix = new Matrix();
			matrix.setRotate(rotateAngle);
			thumbnail = BitmapUtils.cropBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), matrix, false);
		}

		BitmapUtils.recycleBitmap(thumb);
		invalidate();
	}

	/**
	 * effect must not be null, because its clipType is read at once. This only ever sets
	 * isBgMusic, never clears it, and then reloads the drawables.
	 */
	public void setEffect(Clip effect) {
		this.effect = effect;
		if (this.effect.clipType == 61L
				&& ((FileBgmClip) (this.effect)).isBackground())
			this.isBgMusic = true;

		updateDrawables();
	}

	/**
	 * Does not invalidate, so the new label appears on the next redraw.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * updateDrawables invalidates the view, except for clip type 31.
	 */
	public void setState(int state) {
		this.state = state;
		updateDrawables();
	}

	public int getState() {
		return state;
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawContent(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result decides whether the event is
		// consumed.
		return gestureDetector.onTouchEvent(event);
	}
}
