/*
 * Holds the app's storage paths under a hidden folder on external storage, plus static helpers
 * that create and delete directories, scan storage for image, audio and video folders, and list
 * files by suffix. initLists must run before scanDirectories, which fills imageDirs, audioDirs and
 * videoDirs; clearLists empties them and sets them back to null. listMatchingNames gets sorted,
 * non-empty files from filterFilesBySuffix, then puts the names that match a given file first.
 */
package com.cysaza.bianjixingpad.core;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFiles {

	public static final String logFilePath = Environment.getExternalStorageDirectory() + "/bianjixing.log";
	
	public static final String rootPath = Environment.getExternalStorageDirectory() + "/.bianjixingpad/";
	public static final String baseDirPath = rootPath;
	public static final String assetsPath = rootPath + "assets";
	public static final String effectsAssetsPath = rootPath + "assets/Qditor";
	public static final String projectPath = rootPath + "project/";
	public static final String efsPath = rootPath + "efs/";
	public static final String animePath = efsPath + "anime";
	public static final String borderPath = efsPath + "border";
	public static final String cardPath = efsPath + "card";
	public static final String talkPath = efsPath + "talk";
	public static final String gifsPath = efsPath + File.separator + "gifs";
	public static final String picturesPath = efsPath + File.separator + "pictures";
	
	public static String currentPath = "";
	public static String qditorPath = "Qditor/";

	public static String workPath = rootPath;
	
	public static String dcimPath = Environment.getExternalStorageDirectory() + "/DCIM/bianjixing"; 
	
	/**
	 * Parents are listed before their children, since createDirectories makes each entry with a
	 * single-level mkdir.
	 */
	private static final String[] subDirNames = {
		"Thumbnail", "temp", 
		"EffectClips", 
		"EffectClips/ImageEffect", 
			"EffectClips/ImageEffect/AniClips", 
			"EffectClips/ImageEffect/BaseClips", 
			"EffectClips/ImageEffect/FrameClips", 
			"EffectClips/ImageEffect/ShapeClips", 
		"EffectClips/TextEffect", 
			"EffectClips/TextEffect/ActionClips", 
			"EffectClips/TextEffect/BalloonClips", 
			"EffectClips/TextEffect/NewsClips", 
		"EffectData", 
		"EffectData/ImageEffect",
			"EffectData/ImageEffect/AniData", 
			"EffectData/ImageEffect/FrameData", 
			"EffectData/ImageEffect/ShapeData", 
		"EffectData/TextEffect",
			"EffectData/TextEffect/ActionData", 
			"EffectData/TextEffect/BalloonData", 
			"EffectData/TextEffect/NewsData"
	};
	
	/**
	 * Null until initLists runs; scanDirectories adds path strings to these lists.
	 */
	public static ArrayList imageDirs = null;
	public static ArrayList audioDirs = null;
	public static ArrayList videoDirs = null;

	public static String formatSize(int size) {
		String retStr;
		// Sizes use 1024-byte units: 1572864 gives 1.5M and 2048 gives 2.0K, while anything up to
		// and including 1024, zero too, gives 1K. String.format uses the default locale for the
		// decimal mark.
		if (size > 1024 * 1024) {
			retStr = String.format("%.1fM", (float) (size / 1024.0 / 1024.0));
		}
		else if (size > 1024) {
			retStr = String.format("%.1fK", (float) (size / 1024.0));
		}
		else {
			retStr = "1K";
		}
		return retStr;
	}

	public static void initLists() {
		imageDirs = new ArrayList();
		audioDirs = new ArrayList();
		videoDirs = new ArrayList();
	}

	public static void listMatchingNames(String srcPath, String filename, String extension, ArrayList dstList) {
		File filePath = new File(srcPath);
		
		if (!filePath.exists()
				|| !filePath.isDirectory()) {
			return;
		}

		File[] files = filePath.listFiles();
		if (files == null
				|| files.length == 0) {
			return;
		}

		files = filterFilesBySuffix(files, extension);
		
		// With a name shorter than four characters there is no extension to compare, so every file
		// name is added whole in sorted order.
		if (filename.length() < 4) {
			for (int i=0; i<files.length; ++i) {
				dstList.add(files[i].getName());
			}
			return;
		}
		
		filename = filename.toLowerCase();
		
		int idxStart = -1;
		int idxEnd = -1;
		for (int i=0; i<files.length; ++i) {
			String lcName = files[i].getName().toLowerCase();
			
			// A match has the same length and the same text before the last four characters,
			// ignoring case, so SONG.MP3 matches Song.mp3.
			if (lcName.length() == filename.length()
					&& lcName.substring(0, filename.length() - 4).contentEquals(filename.substring(0, filename.length() - 4))) {
				if (idxStart == -1) {
					idxStart = i;
				}
			}
			else if (idxStart != -1 && idxEnd == -1) {
				idxEnd = i - 1;
			}
		}
		
		// With no match, every name is added without its last four characters, in sorted order.
		if (idxStart == -1) {
			for (int i=0; i<files.length; ++i) {
				dstList.add(files[i].getName().length() < 4 ? files[i].getName() : files[i].getName().substring(0, files[i].getName().length() - 4));
			}
			return;
		}

		// When the matches run to the last file, idxEnd stays -1, so only the first match is moved
		// to the front.
		if (idxEnd == -1)
			idxEnd = idxStart;
		// Example: sorted a.mp3, song.mp3, zed.mp3 with filename SONG.MP3 give song, a, zed.
		for (int i=idxStart; i<=idxEnd; ++i) {
			dstList.add(files[i].getName().substring(0, files[i].getName().length() - 4));
		}
		for (int i=0; i<files.length; ++i) {
			if (i < idxStart || i > idxEnd) {
				dstList.add(files[i].getName().length() < 4 ? files[i].getName() : files[i].getName().substring(0, files[i].getName().length() - 4));
			}
		}

		int count = dstList.size();
	}

	public static void scanDirectories(String srcPath, String[] imgFolders, String[] audFolders, String[] vidFolders,
			String excludeFolder, int depth, boolean listAll) {
		File path = new File(srcPath);

		// With listAll, the starting path is added to all three lists whatever its name, unless it
		// can't be listed or is empty.
		if (listAll) {
			File[] files = path.listFiles();
			if (files == null || files.length == 0) {
				return;
			}
		}

		// Skips paths that are not directories, are hidden, start with a dot, or contain thumb,
		// screenshot or excludeFolder, except the starting path under listAll. excludeFolder must
		// be non-null.
		if (!path.isDirectory() || path.isHidden()
				|| srcPath.startsWith(".")
				|| srcPath.toLowerCase().contains("thumb")
				|| srcPath.toLowerCase().contains("screenshot")
				|| srcPath.toLowerCase().contains(excludeFolder.toLowerCase())) {
			if (!listAll)
				return;
		}
		
		// Folder names are matched as substrings of the lowercased full path, and break limits
		// each path to one entry per list.
		for (int i = 0; i < imgFolders.length; ++i) {
			if (srcPath.toLowerCase().contains(imgFolders[i])
					|| listAll) {
				imageDirs.add(srcPath);
				break;
			}
		}
		
		for (int i = 0; i < audFolders.length; ++i) {
			if (srcPath.toLowerCase().contains(audFolders[i])
					|| listAll) {
				audioDirs.add(srcPath);
				break;
			}
		}

		for (int i = 0; i < vidFolders.length; ++i) {
			if (srcPath.toLowerCase().contains(vidFolders[i])
					|| listAll) {
				videoDirs.add(srcPath);
				break;
			}
		}
		
		// Recurses while depth < 2, so a call with depth 0 scans the start, its children and its
		// grandchildren. Children are always scanned with listAll false, and path.list returns
		// null for a file, which ends that branch.
		if (depth < 2) {
			String[] entries = path.list();
			if (entries == null) {
				return;
			}
			++depth;
			for (int i = 0; i < entries.length; ++i) {
				scanDirectories(srcPath + "/" + entries[i], imgFolders, audFolders, vidFolders, excludeFolder, depth, false);
			}
		}
	}

	public static String getFileName(String srcPath) {
		// split drops trailing empty strings, so "a/b/" gives "b".
		String[] names = srcPath.split("/");
		return names[names.length - 1];
	}
	
	public static boolean makeDirectory(String path) {
		File dir = new File(path);

		// Returns false when the directory already exists; otherwise it returns the result of a
		// single-level mkdir, which fails if the parent is missing.
		if (dir.exists() && dir.isDirectory()) {
			return false;
		}

		return dir.mkdir();
	}

	private static File[] filterFilesBySuffix(File[] files, String suffix) {

		List<File> filterFiles = new ArrayList<File>(files.length);

		for (int i = 0; i < files.length; ++i) {
			File f = files[i];
			// Keeps only non-empty regular files whose names end with suffix, compared
			// case-sensitively; an empty suffix keeps every such file.
			if (f.isFile() && f.length() > 0) {
				String name = f.getName();

				String ext = "";
				if (name.length() >= suffix.length())
					ext = name.substring(name.length() - suffix.length(),
							name.length());


				if (suffix.length() == 0 || ext.contentEquals(suffix)) {
					filterFiles.add(files[i]);
				}
			}
		}

		// sort
		for (int i = 0; i < filterFiles.size() - 1; ++i) {
			// Position i holds the smallest name seen so far, and any later smaller name is
			// swapped in by remove and add at both indexes. The list ends ascending by
			// String.compareTo, with uppercase before lowercase.
			File fmax = filterFiles.get(i);
			for (int j = i + 1; j < filterFiles.size(); ++j) {
				File f = filterFiles.get(j);
				if (fmax.getName().compareTo(f.getName()) > 0) {
					filterFiles.remove(i);
					filterFiles.add(i, f);
					filterFiles.remove(j);
					filterFiles.add(j, fmax);
					fmax = f;
				}
			}
		}

		File[] filterFileArray = new File[filterFiles.size()];
		for (int j = 0; j < filterFiles.size(); ++j) {
			filterFileArray[j] = filterFiles.get(j);
		}
		filterFiles.clear();

		return filterFileArray;
	}

	public static void clearLists() {
		if (imageDirs != null) {
			imageDirs.clear();
		}
		imageDirs = null;

		if (audioDirs != null) {
			audioDirs.clear();
		}
		audioDirs = null;

		if (videoDirs != null) {
			videoDirs.clear();
		}
		videoDirs = null;
	}

	public static void ensureRootDir() {
		File dir = new File(rootPath);

		// When the root is missing, a directory named by the current time in milliseconds is made
		// beside it and then renamed to rootPath.
		if (!dir.exists()) {

			String rawPath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis();
			File rawDir = new File(rawPath);

			rawDir.mkdir();
			rawDir.renameTo(dir);
		}
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath) ;
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}
	}

	public static void createDirectories() {
		// workPath starts as rootPath and must exist before the subfolders, because makeDirectory
		// creates one level at a time.
		makeDirectory(workPath);

		for (int i = 0; i < subDirNames.length; ++i) {
			makeDirectory(workPath + "/" + subDirNames[i]);
		}
	}

	public static void deleteRecursively(String path) {
		File f = new File(path);
		// Children are deleted depth-first so each directory is empty when it is deleted; a plain
		// file path is left untouched.
		if (f.exists() && f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i=0; i<files.length; ++i) {
					File fi = files[i];
					if (fi.isDirectory()) {
						deleteRecursively(fi.getAbsolutePath());
					}
					else {
						fi.delete();
					}
				}
			}
			f.delete();
		}
	}
	
	public static void createEffectDirectories() {
		// efsPath comes first because each child is made with a single-level mkdir.
		makeDirectory(efsPath);
		
		makeDirectory(gifsPath);
		makeDirectory(picturesPath);
		makeDirectory(animePath);
		makeDirectory(borderPath);
		makeDirectory(cardPath);
		makeDirectory(talkPath);
	}
	
	public static boolean fileExists(String filePath) {
		// Null or empty paths return false without touching the file system.
		if (filePath == null || filePath.equals("")) {
			return false;
		}
		
		File file = new File(filePath);
		return file.exists();
	}
}
