/*
 * Builds effect and media clips and hands them to the editor's list adapters and layouts. The load
 * methods read numbered preset files under effectsAssetsPath, naming each clip from the captions
 * array and registering it through EditorUtil.addClip. Several of them also scan workPath for
 * saved .eec clips. The add methods build a single clip from a saved file, give it the first id
 * not yet used under its class id, load its thumbnail, then add it and reset the adapter. The
 * loaders for photos, movies and audio scan the MediaFiles directories, keep files whose extension
 * or decoded content passes, and send the rest to EditorUtil.releaseClip.
 */
package com.cysaza.bianjixingpad.core;

import android.graphics.BitmapFactory;

import com.cysaza.bianjixingpad.effect.clip.AniImageClip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.effect.clip.TextActionClip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.effect.clip.TextEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleClipEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.effect.clip.TransitionEffect;
import com.cysaza.bianjixingpad.ui.effects.CachedClipAdapter;
import com.cysaza.bianjixingpad.ui.effects.ClipAdapter;
import com.cysaza.bianjixingpad.ui.views.ImageListLayout;

import java.io.File;
import java.util.ArrayList;

/** 静态方法格式
 * 	1、用户自定义资源(addXxx)，里面包含了自动加新ID的方法
 * 	2、系统预设资源(loadXxx)，带上"load"前缀用来区分
 */
public class EffectLoader {
	
	/**
	 * Counts up from 1 and returns the first id that has no effect under clsId, so gaps are
	 * reused. If ids 1 and 3 are taken, it returns 2. The scan is linear in the number of ids
	 * already in use.
	 */
	private static int findFreeId(long clsId)
	{
		int id = 1;
		while(EditorUtil.findEffect(clsId, id)!=null) id++;
		return id;
	}
	
	// 一、图片效果
	
	// 1.1_基础配置(工作目录)
	public static void addImageBase(ClipAdapter imageAdapter, String fileName) {
		// For fileName "x" this gives "EffectClips/ImageEffect/BaseClips/x.eec". workPath is
		// prepended with no separator added, so it must already end in one.
		String path = String.format("%s/%s.%s", "EffectClips/ImageEffect/BaseClips",fileName,"eec");
		// Each add method passes its own class id (41 here, 42 and 43 for frames and animations,
		// 51 to 55 for text), so each kind numbers its user clips separately.
		EmptyImageClip clip = new EmptyImageClip(0,0,findFreeId(41L));
		clip.sourcePath = MediaFiles.workPath + path;
		clip.loadThumbnail();
		imageAdapter.addClip(clip);
		// The adapter is reset after every single add, and user clips are not passed to
		// addClip here.
		imageAdapter.resetClips();

	}

	/**
	 * Turns every file in each MediaFiles.imageDirs entry into a FilePhotoClip candidate.
	 * needSource decides whether a full thumbnail load or a cheaper check accepts it.
	 */
	public static void loadImageFiles(ClipAdapter imageAdapter, boolean needSource)
	{
		for(int i=0; i<MediaFiles.imageDirs.size(); i++) {
			ArrayList<String> fnList = new ArrayList<String>();
			// Empty filter arguments list every name in the directory. Filtering is done per file
			// below.
			MediaFiles.listMatchingNames((String) MediaFiles.imageDirs.get(i),"","",fnList);
			for(int j=0; j<fnList.size(); j++) {
				String srcPath = MediaFiles.imageDirs.get(i) + "/" + fnList.get(j);
				FilePhotoClip clip = new FilePhotoClip(0,0,srcPath);
				boolean accepted = false;
				// With needSource, only the thumbnail load's loaded2 result accepts the file, and
				// the extension is not checked.
				if (needSource) {
					clip.loadThumbnail();
					accepted = clip.loaded2;
				}
				else if(hasImageExtension(srcPath)){
					File file = new File(srcPath);
					// The key changes whenever the path, modification time or size changes.
					// hashCode can be negative, so the folder name may start with "-".
					int fingerPrint = (srcPath+file.lastModified()+file.length()).hashCode();
					String path = MediaFiles.workPath + "Thumbnail" + "/" + fingerPrint + "/p" + fingerPrint + ".thb";
					File thumbFile = new File(path);
					// A cached thumbnail for the current fingerprint counts as proof the image is
					// usable, so no decode is needed.
					if (file.exists() && thumbFile.exists())
					{
						accepted = true;
					}
					else
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Only the header is parsed and no pixels are allocated. A positive width
						// and height mean the file decodes as an image.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(srcPath, options);
						accepted = options.outWidth>0 && options.outHeight>0;
					}

				}
				// Every candidate either goes into the adapter or is passed to releaseClip.
				if (accepted)
					imageAdapter.addClip(clip);
				else
					EditorUtil.releaseClip(clip);
			}
			fnList.clear();
		}
	}

	/**
	 * Builds one TransitionEffect per caption from preset PNGs. Ids come from MediaConfig.frameIds
	 * by position.
	 */
	public static void loadTransBases(ClipAdapter transAdapter,boolean needSource,String captions[])
	{
		String transTpl = "KDef_TransBase0000";
		// The last two characters of the template are dropped and "%02d" is appended. Index 1
		// yields ".../KDef_TransBase0001.png".
		String fmtStr = transTpl.substring(0,transTpl.length()-2);
		fmtStr = "EffectClips/TransEffect/BaseClips" + "/" + fmtStr;
		fmtStr = fmtStr + "%02d.png";

		// A null captions array loads nothing.
		int count = captions==null ? 0 : captions.length;
		for(int i=0; i<count; i++)
		{
			String fn = String.format(fmtStr,1+i);
			try{
				// If captions is longer than frameIds, the index exception is caught below. That
				// entry is logged and skipped, and the loop goes on.
				TransitionEffect clip = new TransitionEffect(0,0,MediaConfig.frameIds[i]);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i]);
				if (needSource)
					clip.loadThumbnail();
				transAdapter.addClip(clip);
				// Preset clips are registered through EditorUtil.addClip as well as the adapter.
				// The add methods only use the adapter.
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{
				MediaConfig.logError("QditorData","loadTrans exception path=" + fn + ", err=" + e.toString());
			}
		}
	}

	// 1.2_遮幅图层(工作目录)
	public static void addImageFrame(ClipAdapter imageAdapter,String fileName)
	{
		// Frame clips keep two files with the same base name: the .eec clip and its .eed data.
		String path1 = String.format("%s/%s.%s","EffectClips/ImageEffect/FrameClips",fileName,"eec");
		String path2 = String.format("%s/%s.%s","EffectData/ImageEffect/FrameData",fileName,"eed");

		FrameImageClip clip = new FrameImageClip(0,0,findFreeId(42L));
		clip.sourcePath = MediaFiles.workPath + path1;
		clip.dataPath = MediaFiles.workPath + path2;
		clip.loadThumbnail();
		imageAdapter.addClip(clip);
		imageAdapter.resetClips();
	}

	/**
	 * Loads preset frames from assets first, then user frame clips from workPath into the same
	 * adapter.
	 */
	public static void loadImageFrames(ClipAdapter frameAdapter, boolean needSource, String[] captions) {
		String path = MediaFiles.effectsAssetsPath + "/" + "EffectClips/ImageEffect/FrameClips";
		String frameTpl = "KDef_ImageFrame0000";
		// For example, with i + 1 = 3 this formats to "KDef_ImageFrame0003".
		String fmtStr = frameTpl.substring(0, frameTpl.length() - 2) + "%02d";
		int count = captions==null ? 0 : captions.length;
		for (int i = 0; i < count; i++) {
			String fn = "EffectClips/ImageEffect/FrameClips/" + String.format(fmtStr, i + 1) + ".png";
			String datPath = "EffectData/ImageEffect/FrameData/" + String.format(fmtStr, i + 1) + ".eed";
			try {
				// Preset ids are the 1-based caption position.
				FrameImageClip clip = new FrameImageClip(0, 0, i+1);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.dataPath = MediaFiles.effectsAssetsPath + "/" + datPath;
				clip.setCaption(captions[i]);
				if (needSource)
					clip.loadThumbnail();
				frameAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData","loadImageFrames exception path=" + datPath + ", error=" +e.toString());
			}
		}

		// In the second pass, names listed under workPath are joined back with ".eec" and ".eed".
		// These clips get no caption.
		path = MediaFiles.workPath + "EffectClips/ImageEffect/FrameClips";
		ArrayList<String> list = new ArrayList<String>();
		// The list is filled by MediaFiles.listMatchingNames using the template name and the "eec"
		// extension.
		MediaFiles.listMatchingNames(path, "KDef_ImageFrame0000", "eec", list);
		for(int i=0;i<list.size();i++) {
			String fn = "EffectClips/ImageEffect/FrameClips/" + list.get(i) + ".eec";
			String datPath = "EffectData/ImageEffect/FrameData/" + list.get(i) + ".eed";
			try{
				// The id is the 1-based position in the listing and does not continue after the
				// preset count.
				FrameImageClip clip = new FrameImageClip(0, 0, i+1);
				clip.sourcePath = MediaFiles.workPath + fn;
				clip.dataPath = MediaFiles.workPath + datPath;
				if (needSource)
					clip.loadThumbnail();
				frameAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{
				MediaConfig.logError("QditorData","loadImageFrames2 exception " + "path=" + datPath + ", error=" +e.toString());
			}
		}
		list.clear();
	}

	// 1.3_过渡动画(工作目录)
	public static void addImageAni(ClipAdapter aniAdapter,String fileName)
	{
		String path1 = String.format("%s/%s.%s","EffectClips/ImageEffect/AniClips", fileName, "eec");
		// The "%03d" argument goes in as literal text, so for fileName "a" the pattern is
		// ".../AniData/a/a_%03d.eed". It is left for later per-frame formatting.
		String path2 = String.format("%s/%s/%s_%s.%s",
				"EffectData/ImageEffect/AniData", fileName, fileName, "%03d", "eed");

		AniImageClip clip = new AniImageClip(0,0,findFreeId(43L));
		clip.sourcePath = MediaFiles.workPath + path1;
		clip.pathPattern = MediaFiles.workPath + path2;
		clip.loadThumbnail();
		aniAdapter.addClip(clip);
		aniAdapter.resetClips();
	}

	/**
	 * Same two-pass layout as loadImageFrames, but each animation keeps a per-frame path pattern
	 * instead of a single data file.
	 */
	public static void loadImageAnis(ClipAdapter aniAdapter, boolean needSource, String captions[])
	{
		String path = MediaFiles.effectsAssetsPath+"/"+"EffectClips/ImageEffect/AniClips";
		String aniTpl = "KDef_ImageAni0000";
		String fmtStr = aniTpl.substring(0,aniTpl.length()-2) + "%02d";
		int count = captions==null ? 0 : captions.length;
		// The loop is 1-based, so captions are read at i - 1.
		for(int i=1; i<=count; i++) {
			String fn = "EffectClips/ImageEffect/AniClips/" + String.format(fmtStr, i)+".png";
			// Here too "_%03d" stays unformatted in the pattern.
			String datPath = "EffectData/ImageEffect/AniData/" + String.format(fmtStr, i)+"/"+String.format(fmtStr, i) +"_%03d.eed";
			try{
				AniImageClip clip = new AniImageClip(0,0,i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.pathPattern = MediaFiles.effectsAssetsPath + "/" + datPath;
				// Frame counts are set per preset index, e.g. preset 3 gets 12. Indexes above 12
				// keep whatever frameCount the clip already had.
				switch(i)
				{
					case 1:
						clip.frameCount = 30;
						break;
					case 2:
						clip.frameCount = 20;
						break;
					case 3:
						clip.frameCount = 12;
						break;
					case 4:
						clip.frameCount = 11;
						break;
					case 5:
						clip.frameCount = 24;
						break;
					case 6:
						clip.frameCount = 26;
						break;
					case 7:
						clip.frameCount = 20;
						break;
					case 8:
						clip.frameCount = 7;
						break;
					case 9:
						clip.frameCount = 12;
						break;
					case 10:
						clip.frameCount = 10;
						break;
					case 11:
						clip.frameCount = 28;
						break;
					case 12:
						clip.frameCount = 25;
						break;
					default:
						break;
				}
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				aniAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{
				MediaConfig.logError("QditorData","loadImageAnis exception path=" + fn + ", err=" +e.toString());
			}
		}

		path = MediaFiles.workPath+"EffectClips/ImageEffect/AniClips";
		ArrayList<String> list = new ArrayList<String>();
		MediaFiles.listMatchingNames(path, "KDef_ImageAni0000", "eec", list);
		// User animations are not given a frameCount here.
		for(int i=0;i<list.size();i++) {
			String fn = "EffectClips/ImageEffect/AniClips/" + list.get(i) + ".eec";
			String datPath = "EffectData/ImageEffect/AniData/" + list.get(i) + "/"
					+list.get(i) +"_%03d.eed";
			try{
				AniImageClip clip = new AniImageClip(0,0,i+1);
				clip.sourcePath = MediaFiles.workPath + fn;
				clip.pathPattern = MediaFiles.workPath + datPath;
				if (needSource)
					clip.loadThumbnail();
				aniAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{
				MediaConfig.logError("QditorData","loadImageAnis2 exception path=" + fn + ", err=" +e.toString());
			}
		}
		list.clear();
	}

	/**
	 * Ids come from MediaConfig.effectIds by position. A caption without a matching id is logged
	 * and skipped by the catch.
	 */
	public static void loadImageBases(ClipAdapter baseAdapter, boolean needSource, String[] captions) {
		String baseTpl = "KDef_ImageBase0000";
		String fmtStr = "EffectClips/ImageEffect/BaseClips/" + baseTpl.substring(0, baseTpl.length() - 2) + "%02d.png";
		int count = captions==null ? 0 : captions.length;
		for (int i = 0; i < count; i++) {
			String fn = String.format(fmtStr, i + 1);
			try {
				EmptyImageClip clip = new EmptyImageClip(0, 0, MediaConfig.effectIds[i]);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i]);
				if (needSource)
					clip.loadThumbnail();
				baseAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData","loadImageBases exception path=" + fn + ", err=" +e.toString());
			}
		}
	}

	/**
	 * A case-insensitive suffix match against MediaConfig.imageSuffixes. An empty suffix array
	 * matches nothing.
	 */
	private static boolean hasImageExtension(String path)
	{
		boolean fit = false;
		String lowerFN = path.toLowerCase();
		for(int i=0; i<MediaConfig.imageSuffixes.length; i++)
			if(lowerFN.endsWith(MediaConfig.imageSuffixes[i]))
			{
				fit = true;
				break;
			}
		return fit;
	}

	/**
	 * Matches the lowercase path against MediaConfig.videoExtensions. loadImageClips uses it to
	 * pick movie files.
	 */
	private static boolean hasFrameExtension(String path)
	{
		boolean fit = false;
		String lowerFN = path.toLowerCase();
		for(int i=0; i<MediaConfig.videoExtensions.length; i++)
			if(lowerFN.endsWith(MediaConfig.videoExtensions[i]))
			{
				fit = true;
				break;
			}
		return fit;
	}

	/**
	 * Matches the lowercase path against MediaConfig.audioExtensions. loadTitleClips uses it to
	 * pick audio files.
	 */
	private static boolean hasTitleExtension(String path)
	{
		boolean fit = false;
		String lowerFN = path.toLowerCase();
		for(int i=0; i<MediaConfig.audioExtensions.length; i++)
			if(lowerFN.endsWith(MediaConfig.audioExtensions[i]))
			{
				fit = true;
				break;
			}
		return fit;
	}

	/**
	 * Ids come from MediaConfig.stickerIds by caption position, and the PNGs come from
	 * FilterClips.
	 */
	public static void loadImageFilters(ClipAdapter filterAdapter, boolean needSource, String[] captions) {
		String baseTpl = "KDef_ImageFilter0000";
		String fmtStr = baseTpl.substring(0, baseTpl.length() - 2) + "%02d";
		int count = captions==null ? 0 : captions.length;
		for (int i = 0; i < count; i++) {
			String fn = "EffectClips/ImageEffect/FilterClips/" + String.format(fmtStr, i + 1) + ".png";
			try {
				FilterImageClip clip = new FilterImageClip(0, 0, MediaConfig.stickerIds[i]);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i]);
				if (needSource)
					clip.loadThumbnail();
				filterAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData","loadImageFilters exception path=" + fn + ", error=" +e.toString());
			}
		}
	}

	/**
	 * Adds to a CachedClipAdapter under class id 51, then resets it as the other add methods do.
	 */
	public static void addTextBase(CachedClipAdapter textAdapter, String fileName)
	{
		String path = String.format("%s/%s.%s", "EffectClips/TextEffect/BaseClips",fileName,"eec");

		TextBaseClip clip = new TextBaseClip(0,0,findFreeId(51L));
		clip.sourcePath = MediaFiles.workPath + path;
		clip.loadThumbnail();
		textAdapter.addClip(clip);
		textAdapter.resetClips();
	}

	// 2、/// 文字特效
	public static void loadStringBases(CachedClipAdapter tplAdapter, boolean needSource,String[] captions) {
		// Text base presets use the caption position (1-based) as id and have no data file.
		String textTpl = "KDef_TextBase0000";
		String fmtStr = "EffectClips/TextEffect/BaseClips/" + textTpl.substring(0,textTpl.length()-2) + "%02d";
		fmtStr = fmtStr + ".png";
		int count = captions==null ? 0 : captions.length;
		for(int i=1; i<=count; i++){
			String fn = String.format(fmtStr, i);
			try{
				TextBaseClip clip = new TextBaseClip(0,0,i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				tplAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{

				MediaConfig.logError("QditorData","loadStringBases exception path=" + fn + ", error=" +e.toString());
			}
		}
	}

	/**
	 * Scans every MediaFiles.videoDirs entry and adds a FileMovieClip column to the layout for
	 * each file with a video extension.
	 */
	public static void loadImageClips(ImageListLayout clipsLayout, boolean needSource)
	{
		for(int i=0; i<MediaFiles.videoDirs.size(); i++) {
			ArrayList<String> fnList = new ArrayList<String>();
			MediaFiles.listMatchingNames((String) MediaFiles.videoDirs.get(i),"","",fnList);
			for(int j=0; j<fnList.size(); j++) {
				String fn = fnList.get(j);
				// Only the bare file name is tested. The directory is added afterwards.
				if(hasFrameExtension(fn)){
					String srcPath = MediaFiles.videoDirs.get(i) + "/" + fn;
					FileMovieClip clip = new FileMovieClip(0,0,srcPath);
					clip.sourcePath = srcPath;
					// The caption is the file name without its directory.
					clip.caption[0] = fnList.get(j);
					if (needSource)
						clip.loadThumbnail();
					// With needSource, only clips whose duration is positive after loading are
					// kept, and the rest go to releaseClip. Without it, every file with a matching
					// extension is added unchecked.
					if (needSource) {
						if (clip.duration > 0)
							clipsLayout.addColumn(clip);
						else
							EditorUtil.releaseClip(clip);
					}
					else
						clipsLayout.addColumn(clip);
				}
			}
			fnList.clear();
		}
	}

	public static void addTextAction(ClipAdapter textAdapter,String fileName)
	{
		// For fileName "x" the clip is ".../ActionClips/x.eec" and its data is
		// ".../ActionData/x.eed".
		String path1 = String.format("%s/%s.%s", "EffectClips/TextEffect/ActionClips",fileName,"eec");
		String path2 = String.format("%s/%s.%s","EffectData/TextEffect/ActionData",fileName,"eed");

		// The class id 55 keeps user action ids apart from other text kinds.
		TextActionClip clip = new TextActionClip(0,0,findFreeId(55L));
		clip.sourcePath = MediaFiles.workPath + path1;
		clip.dataPath = MediaFiles.workPath + path2;
		clip.loadThumbnail();
		textAdapter.addClip(clip);
		textAdapter.resetClips();
	}

	/**
	 * Preset action clips are numbered from 1 with a matching .eed each. Saved user clips are then
	 * appended from workPath.
	 */
	public static void loadStringActions(ClipAdapter actionAdapter, boolean needSource, String[] captions) {
		String path = MediaFiles.effectsAssetsPath + "/" + "EffectClips/TextEffect/ActionClips";
		String actionTpl = "KDef_TextAction0000";
		String fmtStr = actionTpl.substring(0, actionTpl.length() - 2) + "%02d";
		int count = captions==null ? 0 : captions.length;
		for (int i = 1; i <= count; i++) {
			String fn = "EffectClips/TextEffect/ActionClips/" + String.format(fmtStr, i) + ".png";
			String datPath = "EffectData/TextEffect/ActionData/" + String.format(fmtStr, i) + ".eed";
			try {
				TextActionClip clip = new TextActionClip(0, 0, i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.dataPath = MediaFiles.effectsAssetsPath + "/" + datPath;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				actionAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				// The log records the data path, not the image path.
				MediaConfig.logError("QditorData", "loadStringActions exception path=" + datPath + ", error=" + e.toString());
			}
		}

		path = MediaFiles.workPath + "EffectClips/TextEffect/ActionClips";
		ArrayList<String> list = new ArrayList<String>();
		MediaFiles.listMatchingNames(path, "KDef_TextAction0000", "eec", list);
		// As with the other user passes, ids restart at 1 and no caption is set.
		for(int i=0;i<list.size();i++) {
			String fn = "EffectClips/TextEffect/ActionClips/" + list.get(i) + ".eec";
			String datPath = "EffectData/TextEffect/ActionData/" + list.get(i) + ".eed";
			try{
				TextActionClip clip = new TextActionClip(0, 0, i+1);
				clip.sourcePath = MediaFiles.workPath + fn;
				clip.dataPath = MediaFiles.workPath + datPath;
				if (needSource)
					clip.loadThumbnail();
				actionAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{
				MediaConfig.logError("QditorData","loadStringActions2 exception path=" + datPath + ", error=" +e.toString());
			}
		}
		list.clear();
	}

	/**
	 * User title clips get ids under class 52 and have no data file.
	 */
	public static void addTextTitle(CachedClipAdapter textAdapter, String fileName)
	{
		String path = String.format("%s/%s.%s","EffectClips/TextEffect/TitleClips",fileName,"eec");

		TitleClipEffect clip = new TitleClipEffect(0,0,findFreeId(52L));
		clip.sourcePath = MediaFiles.workPath + path;
		clip.loadThumbnail();
		textAdapter.addClip(clip);
		textAdapter.resetClips();
	}

	/**
	 * Title presets are PNG-only clips, with the caption position (1-based) as id.
	 */
	public static void loadStringTitles(CachedClipAdapter titleAdapter, boolean needSource, String[] captions) {
		String baseTpl = "KDef_TextTitle0000";
		String fmtStr = "EffectClips/TextEffect/TitleClips/" + baseTpl.substring(0, baseTpl.length() - 2) + "%02d.png";
		int count = captions==null ? 0 : captions.length;
		for (int i = 1; i <= count; i++) {
			String fn = String.format(fmtStr, i);
			try {
				TitleClipEffect clip = new TitleClipEffect(0, 0, i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				titleAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData", "loadStringTitles exception path=" + fn + ", error=" + e.toString());
			}
		}
	}

	/**
	 * Scans every MediaFiles.audioDirs entry for files with an audio extension and adds a
	 * FileBgmClip column for each.
	 */
	public static void loadTitleClips(ImageListLayout titleAdapter, boolean needSource) {
		for (int i = 0; i < MediaFiles.audioDirs.size(); i++) {
			ArrayList<String> fnList = new ArrayList<String>();
			MediaFiles.listMatchingNames((String) MediaFiles.audioDirs.get(i), "", "", fnList);
			for (int j = 0; j < fnList.size(); j++) {
				String fn = fnList.get(j);
				if (hasTitleExtension(fn)) {
					String srcPath = MediaFiles.audioDirs.get(i) + "/" + fn;
					FileBgmClip clip = new FileBgmClip(0, 0, srcPath);
					clip.sourcePath = srcPath;
					clip.caption[0] = fnList.get(j);
					if (needSource) {
						// loadSource, not loadThumbnail, is called here. Afterwards only a
						// positive duration keeps the clip, and the rest are released.
						clip.loadSource(needSource);
						if (clip.duration > 0)
							titleAdapter.addColumn(clip);
						else
							EditorUtil.releaseClip(clip);
					} else
						titleAdapter.addColumn(clip);
				}
			}
			fnList.clear();
		}
	}

	/**
	 * Opening presets follow the same numbering as the title presets, read from OpeningClips.
	 */
	public static void loadTitleOpenings(CachedClipAdapter openingAdapter, boolean needSource, String[] captions) {
		String baseTpl = "KDef_TitleOpening0000";
		String fmtStr = "EffectClips/TitleEffect/OpeningClips/" + baseTpl.substring(0, baseTpl.length() - 2) + "%02d.png";
		int count = captions==null ? 0 : captions.length;
		for (int i = 1; i <= count; i++) {
			String fn = String.format(fmtStr, i);
			try {
				TitleOpeningClip clip = new TitleOpeningClip(0, 0, i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				openingAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData", "loadTitleOpennings exception path=" + fn + ", error=" + e.toString());
			}
		}
	}

	/**
	 * Ending presets follow the same numbering, read from EndingClips.
	 */
	public static void loadTitleEndings(CachedClipAdapter endingAdapter, boolean needSource, String[] captions) {
		String baseTpl = "KDef_TitleEnding0000";
		String fmtStr = "EffectClips/TitleEffect/EndingClips/" + baseTpl.substring(0, baseTpl.length() - 2) + "%02d.png";
		int count = captions==null ? 0 : captions.length;
		for (int i = 1; i <= count; i++) {
			String fn = String.format(fmtStr, i);
			try {
				TitleEndingClip clip = new TitleEndingClip(0, 0, i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				endingAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData", "loadTitleEndings exception path=" + fn + ", error=" + e.toString());
			}
		}
	}

	// 2.6_字幕新闻(工作目录)
	public static void addTextNews(ClipAdapter textAdapter, String fileName)
	{
		String path1 = String.format("%s/%s.%s","EffectClips/TextEffect/NewsClips",fileName,"eec");
		String path2 = String.format("%s/%s.%s","EffectData/TextEffect/NewsData",fileName,"eed");

		// User news clips get ids under class 53 and keep a single .eed data file.
		TextEffect clip = new TextEffect(0,0,findFreeId(53L));
		clip.sourcePath = MediaFiles.workPath + path1;
		clip.dataPath = MediaFiles.workPath + path2;
		clip.loadThumbnail();
		textAdapter.addClip(clip);
		textAdapter.resetClips();
	}

	/**
	 * Same two-pass layout as loadStringActions: numbered presets first, then .eec clips saved
	 * under workPath.
	 */
	public static void loadStringNews(ClipAdapter newsAdapter, boolean needSource, String[] captions) {
		String path = MediaFiles.effectsAssetsPath + "/" + "EffectClips/TextEffect/NewsClips";
		String newsTpl = "KDef_TextNews0000";
		String fmtStr = newsTpl.substring(0, newsTpl.length() - 2) + "%02d";
		int count = captions==null ? 0 : captions.length;
		for (int i = 1; i <= count; i++) {
			String fn = "EffectClips/TextEffect/NewsClips/" + String.format(fmtStr, i) + ".png";
			String datPath = "EffectData/TextEffect/NewsData/" + String.format(fmtStr, i) + ".eed";
			try {
				TextEffect clip = new TextEffect(0, 0, i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.dataPath = MediaFiles.effectsAssetsPath + "/" + datPath;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				newsAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				MediaConfig.logError("QditorData", "loadStringNews exception path=" + fn + ", error=" + e.toString());
			}
		}

		path = MediaFiles.workPath+"EffectClips/TextEffect/NewsClips";
		ArrayList<String> list = new ArrayList<String>();
		MediaFiles.listMatchingNames(path, "KDef_TextNews0000", "eec", list);
		for(int i=0;i<list.size();i++) {
			String fn = "EffectClips/TextEffect/NewsClips/" + list.get(i) + ".eec";
			String datPath = "EffectData/TextEffect/NewsData/" + list.get(i) + ".eed";
			try{
				// Ids restart at 1 for the user pass.
				TextEffect clip = new TextEffect(0, 0, i+1);
				clip.sourcePath = MediaFiles.workPath + fn;
				clip.dataPath = MediaFiles.workPath + datPath;
				if (needSource)
					clip.loadThumbnail();
				newsAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			}catch(Exception e)
			{
				MediaConfig.logError("QditorData","loadStringNews2 exception path=" + fn + ", error=" +e.toString());
			}
		}
		list.clear();
	}
	// 2.7_对话气泡(工作目录)
	public static void addTextBalloon(ClipAdapter textAdapter, String fileName)
	{
		String path1 = String.format("%s/%s.%s","EffectClips/TextEffect/BalloonClips",fileName,"eec");
		// Balloon data keeps an unpadded "%d" placeholder. For fileName "b" this gives
		// ".../BalloonData/b/b_%d.eed", unlike the three-digit animation pattern.
		String path2 = String.format("%s/%s/%s_%s.%s",
				"EffectData/TextEffect/BalloonData",fileName,fileName,"%d","eed");

		// Balloon clips use class id 54.
		TextBalloonClip clip = new TextBalloonClip(0,0,findFreeId(54L));
		clip.sourcePath = MediaFiles.workPath + path1;
		clip.dataPath = MediaFiles.workPath + path2;
		clip.loadThumbnail();
		textAdapter.addClip(clip);
		textAdapter.resetClips();
	}

	/**
	 * Preset balloons only; this method has no workPath pass.
	 */
	public static void loadStringBalloons(ClipAdapter balloonAdapter, boolean needSource, String[] captions) {
		String balloonTpl = "KDef_TextBalloon0000";
		String fmtStr = balloonTpl.substring(0, balloonTpl.length() - 2) + "%02d";
		int count = captions==null ? 0 : captions.length;
		for (int i = 1; i <= count; i++) {
			String fn = "EffectClips/TextEffect/BalloonClips/" + String.format(fmtStr, i) + ".png";
			// The data path points into a per-balloon folder and keeps the "_%d" placeholder
			// unformatted.
			String datPath = "EffectData/TextEffect/BalloonData/" + String.format(fmtStr, i) + "/"
					+ String.format(fmtStr, i) + "_%d.eed";
			try {
				TextBalloonClip clip = new TextBalloonClip(0, 0, i);
				clip.sourcePath = MediaFiles.effectsAssetsPath + "/" + fn;
				clip.dataPath = MediaFiles.effectsAssetsPath + "/" + datPath;
				clip.setCaption(captions[i-1]);
				if (needSource)
					clip.loadThumbnail();
				balloonAdapter.addClip(clip);
				EditorUtil.addClip(clip);
			} catch (Exception e) {
				// The log records the data path pattern for the failing index.
				MediaConfig.logError("QditorData", "loadStringBalloons exception path=" + datPath + ", error=" + e.toString());
			}
		}
	}
}
