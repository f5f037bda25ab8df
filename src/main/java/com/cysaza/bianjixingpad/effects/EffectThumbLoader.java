package com.cysaza.bianjixingpad.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.BaseAdapter;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.efs.resource.ResourceStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the thumbnails of the store grid's cells off the UI thread. A thumbnail is read from the
 * file recorded in ResourceStore (picture_resource), or downloaded from the effect's thumbUrl and
 * recorded there; decoded thumbnails are kept in memory by goods id. The store turns loading
 * "busy" during a fling (setLoadingEnabled(true)) and back at rest (false): while busy, cells show
 * the default bitmap and their requests wait; at rest the waiting cells load.
 */
public class EffectThumbLoader {

	private static final ExecutorService worker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "EffectThumbLoader");
					t.setDaemon(true);
					return t;
				}
			});

	public Bitmap defaultBitmap;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<Long, Bitmap> cache = new LruCache<Long, Bitmap>(60);
	/** The effect each view shows now; a late result for a recycled view is not put into it. */
	private final Map<EfsView, EffectInfo> bound = new WeakHashMap<EfsView, EffectInfo>();
	private final Map<EfsView, EffectInfo> waiting = new LinkedHashMap<EfsView, EffectInfo>();
	private boolean busy = false;

	public EffectThumbLoader(Context context) {
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_project_thumb);
	}

	/** true while the grid flings (no new loads), false at rest (the waiting cells load). */
	public void setLoadingEnabled(boolean enabled) {
		busy = enabled;
		if (!busy && !waiting.isEmpty()) {
			Map<EfsView, EffectInfo> todo = new LinkedHashMap<EfsView, EffectInfo>(waiting);
			waiting.clear();
			for (Map.Entry<EfsView, EffectInfo> e : todo.entrySet()) {
				if (bound.get(e.getKey()) == e.getValue()) {
					start(e.getValue(), e.getKey());
				}
			}
		}
	}

	/** Called on the UI thread by the grid adapter for every bound cell. */
	public void loadThumb(EffectInfo effect, EfsView view, BaseAdapter adapter) {
		bound.put(view, effect);
		waiting.remove(view);
		Bitmap bitmap = cache.get(effect.goodsId);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageBitmap(defaultBitmap);
		if (busy) {
			waiting.put(view, effect);
		} else {
			start(effect, view);
		}
	}

	private void start(final EffectInfo effect, final EfsView view) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = readThumb(effect);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							return;
						}
						cache.put(effect.goodsId, bitmap);
						if (bound.get(view) == effect) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Runs on the worker: the recorded file, or a fresh download that is then recorded. */
	private Bitmap readThumb(EffectInfo effect) {
		ResourceStore store = new ResourceStore(context);
		String path = store.getPicture(effect.goodsId);
		store.close();
		if (path == null || path.length() == 0 || !new File(path).exists()) {
			String downloaded = EfsDownloader.downloadPictureFile(effect);
			if (downloaded == null) {
				return null;
			}
			if (!downloaded.equals(path)) {
				store = new ResourceStore(context);
				store.addPicture(effect, downloaded);
				store.close();
			}
			path = downloaded;
		}
		return BitmapFactory.decodeFile(path);
	}
}
