package com.cysaza.bianjixingpad.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The animated preview of a store grid cell for animation effects. It plays the GIF at the path
 * given by setGifPath, scaled to fit and centred, and loops it; until a GIF is set (or when it
 * cannot be decoded) it shows the default bitmap.
 */
public class MyGifView extends View {

	private Movie movie = null;
	private String gifPath = null;
	private Bitmap defaultBitmap = null;
	private long movieStart = 0;

	public MyGifView(Context context) {
		super(context);
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Plays the GIF file at path; the same path again keeps the running animation. */
	public void setGifPath(String path) {
		if (path != null && path.equals(gifPath) && movie != null) {
			return;
		}
		gifPath = path;
		movie = path != null ? Movie.decodeFile(path) : null;
		movieStart = 0;
		invalidate();
	}

	/** Drops the GIF, so the default bitmap shows until a new one is set. */
	public void reset() {
		gifPath = null;
		movie = null;
		movieStart = 0;
		invalidate();
	}

	public void setDefaultBtmp(Bitmap bitmap) {
		defaultBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration();
			movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
			float scale = Math.min((float) w / movie.width(), (float) h / movie.height());
			canvas.save();
			canvas.translate((w - movie.width() * scale) / 2, (h - movie.height() * scale) / 2);
			canvas.scale(scale, scale);
			movie.draw(canvas, 0, 0);
			canvas.restore();
			if (duration > 0) {
				// next frame
				invalidate();
			}
		} else if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			int bw = defaultBitmap.getWidth();
			int bh = defaultBitmap.getHeight();
			float scale = Math.min((float) w / bw, (float) h / bh);
			int dw = (int) (bw * scale);
			int dh = (int) (bh * scale);
			Rect dst = new Rect((w - dw) / 2, (h - dh) / 2, (w - dw) / 2 + dw, (h - dh) / 2 + dh);
			canvas.drawBitmap(defaultBitmap, null, dst, null);
		}
	}
}
