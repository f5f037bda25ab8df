/*
 * Lets the user browse folders and pick a file or type a name, then reports the folder path and
 * the name to a FileSelectListener2. show or showForUrl opens the dialog and lists the current
 * folder. reloadFiles rebuilds the entries list from that folder, keeping only files with the
 * given endings if a filter is set, and installs a new adapter. Clicking a folder or ".." changes
 * currentDir and reloads; clicking a file or the go button reports a choice and closes the dialog.
 * onStop drops the icons, recycles the list items and clears the filter, so each later show starts
 * unfiltered.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.effects.IconTextAdapter;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSaveDialog extends BaseDialog implements android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * ListItems in display order; onItemClick indexes this list by click position.
	 */
	private List entries;
	/**
	 * Endings are matched against the lower-cased file name, so an ending that contains upper-case
	 * letters never matches; null lists every file.
	 */
	String filterExtensions[];
	private LinearLayout listLayout;
	private Button goButton;
	private ListView fileListView;
	private TextView pathView;
	private EditText urlInput;
	private File currentDir;
	private FileSelectListener2 listener;
	/**
	 * Sorted listing of currentDir with ".." in front when a parent exists; it can be longer than
	 * entries because filtered files are skipped.
	 */
	private File currentFiles[];
	private Drawable folderIcon;
	private Drawable fileIcon;
	private ImageButton completeButton;
	private DialogTitleLayout titleLayout;
	private Handler titleHandler;
	Context context;

	public FileSaveDialog(Context context, String currentDir,
			FileSelectListener2 listener) {
		super(context);
		entries = new ArrayList();
		filterExtensions = null;
		// A null, empty or missing start folder falls back to the external storage root.
		if (currentDir != null && !currentDir.equals("")) {
			this.currentDir = new File(currentDir);
			if (!this.currentDir.exists())
				this.currentDir = new File(Environment
						.getExternalStorageDirectory().getPath());
		} else {
			this.currentDir = new File(Environment
					.getExternalStorageDirectory().getPath());
		}
		this.context = context;
		this.listener = listener;
	}

	private void reloadFiles() {
		// Icons are reloaded lazily because clearState sets them to null when the dialog stops.
		if (folderIcon == null)
			folderIcon = context.getResources().getDrawable(R.drawable.directory);
		if (fileIcon == null)
			fileIcon = context.getResources().getDrawable(R.drawable.file);
		// listFiles returns null for an unreadable folder or a non-directory; an empty array lets
		// the rest of the method run unchanged.
		currentFiles = currentDir.listFiles(new FileListFilter(this));
		if (currentFiles == null)
			currentFiles = new File[0];
		Arrays.sort(currentFiles, new FileComparator2(this));
		String message = (new StringBuilder())
				.append(getContext().getString(R.string.file_path)).append(":  ")
				.append(currentDir.getAbsolutePath()).toString();
		pathView.setText(message);
		// -1 is the ARGB value for opaque white.
		pathView.setTextColor(-1);
		pathView.setSelected(true);
		// ".." is added after sorting so it stays first; a root folder, which has no parent, gets
		// none.
		if (currentDir.getParent() != null) {
			File old[] = currentFiles;
			currentFiles = new File[old.length + 1];
			System.arraycopy(old, 0, currentFiles, 1, old.length);
			File root = new File("..");
			currentFiles[0] = root;
		}
		entries.clear();
		String navigationList[] = new String[currentFiles.length];
		for (int i = 0; i < currentFiles.length; i++) {
			navigationList[i] = currentFiles[i].getName();
			if (currentFiles[i].isFile()) {
				if (filterExtensions != null) {
					for (int j = 0; j < filterExtensions.length; j++) {
						if (currentFiles[i].getName().toLowerCase()
								.endsWith(filterExtensions[j])) {
							// Size is rounded to whole megabytes: 1,572,864 bytes gives 1.5 + 0.5
							// = 2.0, shown as "2M", and 400,000 bytes gives about 0.88, shown as
							// "0M".
							int size = (int) (currentFiles[i].length() / 1048576.0 + 0.5);
							entries.add(new ListItem(fileIcon, currentFiles[i]
									.getName(), (new StringBuilder(
									String.valueOf(String.valueOf(size))))
									.append("M").toString(),
									currentFiles[i].getPath(), currentFiles[i]
											.getAbsolutePath()));
							// The first matching ending adds the file once; a file that matches no
							// ending is left out of entries.
							break;
						}
					}

				} else {
					int size = (int) (currentFiles[i].length() / 1048576.0 + 0.5);
					entries.add(new ListItem(fileIcon, currentFiles[i]
							.getName(), (new StringBuilder(String
							.valueOf(String.valueOf(size)))).append("M")
							.toString(), currentFiles[i].getPath(),
							currentFiles[i].getAbsolutePath()));
				}
			} else if (currentFiles[i].isDirectory()) {
				// Folders show no size; anything that is neither a file nor a directory is
				// skipped.
				entries.add(new ListItem(folderIcon, currentFiles[i].getName(),
						"", currentFiles[i].getPath(), currentFiles[i]
								.getAbsolutePath()));
			}
		}

		IconTextAdapter adapter = new IconTextAdapter(context);
		adapter.setItems(entries);
		fileListView.setAdapter(adapter);
	}

	private void initTitle() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		titleHandler = new FileDialogMoveHandler(this);
		titleLayout.setHandler(titleHandler);
	}

	private void initCompleteButton() {
		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new FileDialogCancelListener2(this));
	}

	public void clearState() {
		folderIcon = null;
		fileIcon = null;
		currentFiles = null;
		for (int i = 0; i < entries.size(); i++)
			((ListItem) entries.get(i)).recycle();
		entries.clear();
		filterExtensions = null;
	}

	/**
	 * Calls BaseDialog's show directly rather than this class's show, so the folder is listed only
	 * once, after the filter and the typed text are set.
	 */
	public void showForUrl(String url, String filename[]) {
		super.show();
		filterExtensions = filename;
		urlInput.setText(url);
		reloadFiles();
	}

	public void onClick(View v) {
		// The go button reports the current folder and whatever name is typed, even an empty one.
		if (v.getId() == R.id.url_go) {
			listener.onFileChosen(this, currentDir.getAbsolutePath(),
					urlInput.getText().toString());
			cancel();
		}
	}

	@Override
	public void onCreate(Bundle unused) {
		super.onCreate(unused);
		// Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.filesavedialog);
		folderIcon = context.getResources().getDrawable(
				R.drawable.directory);
		fileIcon = context.getResources()
				.getDrawable(R.drawable.file);
		Point point = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(point);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		// The list area is at least as tall as the display.
		listLayout.setMinimumHeight(point.y);

		fileListView = (ListView) findViewById(R.id.file_listview);
		fileListView.setItemsCanFocus(true);
		fileListView.setOnItemClickListener(this);
		pathView = (TextView) findViewById(R.id.title);
		urlInput = (EditText) findViewById(R.id.url);
		goButton = (Button) findViewById(R.id.url_go);
		goButton.setOnClickListener(this);
		initCompleteButton();
		initTitle();
	}

	public void onItemClick(AdapterView unused, View unused1, int i, long l) {
		// The click position indexes entries, not currentFiles, because filtered files are left
		// out of entries. The ".." entry is recognised by its path string (the ListItem name).
		ListItem entry = (ListItem) entries.get(i);
		File chosenFile = new File(entry.key);
		if (entry.name.equals("..")) {
			// Going up replaces currentDir with its parent; the ".." entry only exists when that
			// parent is non-null.
			currentDir = currentDir.getParentFile();
			reloadFiles();
		} else if (chosenFile.isDirectory()) {
			currentDir = chosenFile;
			reloadFiles();
		} else {
			// A file reports its own parent folder and its name.
			listener.onFileChosen(this, chosenFile.getParentFile()
					.getAbsolutePath(), chosenFile.getName());
			cancel();
		}
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		return super.onKeyDown(code, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// currentDir is kept, so the next show reopens the folder browsed last.
		clearState();
	}

	@Override
	public void show() {
		// super.show() comes first: on the first show it runs onCreate, which finds pathView and
		// fileListView, and reloadFiles needs both.
		super.show();
		reloadFiles();
	}

}
