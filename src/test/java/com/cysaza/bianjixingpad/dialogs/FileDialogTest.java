/*
 * Builds a small folder tree in a temporary folder and opens a file dialog on its subfolder with a
 * .jpg/.png filter. It walks the tree by clicking list rows, checking the row titles after each
 * move, and then the folder and file name that the listener receives.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.FileDialog;
import com.cysaza.bianjixingpad.ui.dialogs.FileSelectListener;
import com.cysaza.bianjixingpad.ui.views.ImageTextItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Joins the titles of all adapter rows, building each row view fresh through getView. Every
	 * row is cast to ImageTextItemView, so a row of another type would throw ClassCastException.
	 */
	private static String titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			s.append(((ImageTextItemView) adapter.getView(i, null, list)).getText().getText()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void browsesUpAndDownFiltersBySuffixAndReturnsThePick() throws Exception {
		File root = folder.getRoot();
		// The tree has photos/ with logo.png and notes.txt, plus Cover.JPG and song.mp3 in the
		// root. Only logo.png and Cover.JPG pass the filter, and Cover.JPG shows that the suffix
		// match ignores case.
		File sub = folder.newFolder("photos");
		new File(sub, "logo.png").createNewFile();
		new File(sub, "notes.txt").createNewFile();
		folder.newFile("Cover.JPG");
		folder.newFile("song.mp3");
		// Index 0 receives the folder path and index 1 the file name.
		final String[] chosen = new String[2];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		FileDialog dialog = new FileDialog(activity, sub.getPath(), new FileSelectListener() {
			@Override
			public void onFileChosen(FileDialog d, String path, String file) {
				chosen[0] = path;
				chosen[1] = file;
			}
		});
		dialog.showWithFilter(new String[] { ".jpg", ".png" });
		ListView list = (ListView) dialog.findViewById(R.id.file_listview);
		// The dialog opens on photos, where notes.txt is filtered out, leaving the parent row and
		// logo.png.
		assertEquals(".. logo.png", titles(list));

		// ".." opens the parent folder, folders first
		list.performItemClick(null, 0, 0);
		// In the root, song.mp3 is filtered out, leaving the parent row, the photos folder and
		// Cover.JPG.
		assertEquals(".. photos Cover.JPG", titles(list));

		// Row 1 is photos, which opens it again; row 1 there is logo.png, and clicking it reports
		// the pick.
		list.performItemClick(null, 1, 0);
		assertEquals(".. logo.png", titles(list));
		list.performItemClick(null, 1, 0);
		assertEquals(sub.getAbsolutePath(), chosen[0]);
		assertEquals("logo.png", chosen[1]);
		assertEquals(root.getAbsolutePath(), sub.getParentFile().getAbsolutePath());
	}
}
