/*
 * Opens the export size dialog without a callback and drives its save-path picker, which is the
 * dialog ShadowDialog reports as latest after btnSavePath is clicked. The chosen or typed name
 * must appear without its extension in txtSavePath. The private exportPath field, read by
 * reflection, must hold the full path with a single .mp4.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.ExportSizeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaveNameTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads the private exportPath field by reflection; renaming that field makes getDeclaredField
	 * throw NoSuchFieldException.
	 */
	private static String exportPath(ExportSizeDialog dialog) throws Exception {
		Field f = ExportSizeDialog.class.getDeclaredField("exportPath");
		f.setAccessible(true);
		return (String) f.get(dialog);
	}

	@Test
	public void theSaveDialogGivesTheNameWithOneExtension() throws Exception {
		String dir = folder.getRoot().getAbsolutePath();
		// old.txt sits beside old.mp4 so the row count below shows that the picker lists only the
		// .mp4 file besides the parent row.
		folder.newFile("old.mp4");
		folder.newFile("old.txt");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExportSizeDialog dialog = new ExportSizeDialog(activity, dir + "/clip.mp4", false);
		dialog.show();
		TextView name = (TextView) dialog.findViewById(R.id.txtSavePath);
		assertEquals("clip", name.getText().toString());

		// picking an existing file
		dialog.findViewById(R.id.btnSavePath).performClick();
		Dialog save = ShadowDialog.getLatestDialog();
		ListView list = (ListView) save.findViewById(R.id.file_listview);
		assertEquals(2, list.getAdapter().getCount()); // ".." and old.mp4
		// Row 1 is old.mp4. Picking it sets the shown name to old and the export path to the full
		// path of that file.
		list.performItemClick(null, 1, 0);
		assertEquals("old", name.getText().toString());
		assertEquals(dir + "/old.mp4", exportPath(dialog));

		// typing a name, with or without the extension
		dialog.findViewById(R.id.btnSavePath).performClick();
		save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.url)).setText("new.mp4");
		// "new.mp4" stays dir/new.mp4 without a second extension, and "other" below becomes
		// dir/other.mp4.
		save.findViewById(R.id.url_go).performClick();
		assertEquals(dir + "/new.mp4", exportPath(dialog));
		dialog.findViewById(R.id.btnSavePath).performClick();
		save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.url)).setText("other");
		save.findViewById(R.id.url_go).performClick();
		assertEquals(dir + "/other.mp4", exportPath(dialog));
		assertEquals("other", name.getText().toString());
	}
}
