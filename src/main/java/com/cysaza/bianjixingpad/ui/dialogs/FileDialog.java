/*
 * Browsable file-list dialog that reports a chosen file or directory to a FileSelectListener. The
 * constructor picks the start directory, and onCreate inflates the layout and looks up the views.
 * Showing calls loadFiles, which lists currentDir, sorts it with FileComparator, puts a ".." entry
 * first when a parent exists, and fills items. onItemClick indexes items by row position to go up,
 * descend or choose a file. onStop calls reset, which clears icons, items and the extension filter
 * before the next showing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.effects.IconTextAdapter;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.ListItem;
import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView fileListView;
    private File currentDir;
    private TextView pathTitle;
    private Context context;
    private LinearLayout listLayout;
    /**
     * Kept in step with the adapter rows, since onItemClick reads the entry at the clicked
     * position; only files that get a row are added.
     */
    private List items = new ArrayList();
    private Drawable folderIcon;
    private Drawable fileIcon;
    /**
     * Listing of currentDir after filtering and sorting, with the ".." entry first when there is a
     * parent.
     */
    private File[] files;

    /**
     * Endings are matched against the lower-cased file name, so they must be lower case to match;
     * null lists every file.
     */
    String[] filterExtensions = null;

    private DialogTitleLayout titleLayout;
    private Handler handler;
    private ImageButton completeButton;

    private FileSelectListener callback;

    public FileDialog(Context context, String startDir, FileSelectListener callback) {
        super(context);

        // A null, empty or missing start directory falls back to external storage.
        if (startDir != null && !startDir.equals("")) {
            currentDir = new File(startDir);
            if (!currentDir.exists())
                currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        } else {
            currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        }
        this.context = context;
        this.callback = callback;
    }

    /**
     * The icons are loaded again here because reset clears them after each stop.
     */
    private void loadFiles() {
        if (folderIcon == null)
            folderIcon = context.getResources().getDrawable(R.drawable.directory);
        if (fileIcon == null)
            fileIcon = context.getResources().getDrawable(R.drawable.file);
        files = currentDir.listFiles(new FileListFilter(this));

        // listFiles returns null when the directory can't be listed; an empty array keeps the
        // later steps working.
        if (files == null)
            files = new File[0];

        Arrays.sort(files, new FileComparator(this));

        String title = getContext().getString(R.string.file_path) + ":  " + currentDir.getAbsolutePath();
        pathTitle.setText(title);
        pathTitle.setTextColor(Color.WHITE);
        pathTitle.setSelected(true);

        // Prepend a ".." entry so the user can go up one level
        if (currentDir.getParent() != null) {
            File temp[] = new File[files.length + 1];
            System.arraycopy(files, 0, temp, 1, files.length);
            // onItemClick recognises this entry by its path (the ListItem name) being exactly "..".
            // It is never resolved against currentDir.
            temp[0] = new File("..");
            files = temp;
        }

        items.clear();
        String[] fileArray = new String[files.length];
        // With the filter {".mp4"}, for example, "Clip.MP4" gets a row and "notes.txt" does not.
        for (int i = 0; i < files.length; i++) {
            fileArray[i] = files[i].getName();

            if (files[i].isFile()) {
                if (filterExtensions == null) {
                    String size = MediaFiles.formatSize((int) files[i].length());
                    items.add(new ListItem(fileIcon, files[i].getName(), size, files[i].getPath(), files[i].getAbsolutePath()));
                } else {
                    for (int ext = 0; ext < filterExtensions.length; ext++) {
                        if (files[i].getName().toLowerCase().endsWith(filterExtensions[ext])) {
                            String size = MediaFiles.formatSize((int) files[i].length());
                            items.add(new ListItem(fileIcon, files[i].getName(), size, files[i].getPath(), files[i].getAbsolutePath()));
                            break;
                        }
                    }
                }
            } else if (files[i].isDirectory()) {
                items.add(new ListItem(folderIcon, files[i].getName(), null, files[i].getPath(), files[i].getAbsolutePath()));
            }
        }
        IconTextAdapter adapter = new IconTextAdapter(context);
        adapter.setItems(items);

        fileListView.setAdapter(adapter);
    }

    /**
     * The title layout gets a DialogMoveHandler, which shifts this window when it receives a
     * message whose what is 6.
     */
    private void initTitle() {

        titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
        handler = new DialogMoveHandler(this);
        titleLayout.setHandler(handler);
    }

    private void initCompleteButton() {
        completeButton = (ImageButton) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new FileDialogCancelListener(this));

    }

    /**
     * Calls recycle on every ListItem, then empties items and drops the filter, so the next plain
     * show lists every file.
     */
    public void reset() {
        folderIcon = null;
        fileIcon = null;
        files = null;
        for (int i = 0; i < items.size(); i++) {
            ((ListItem) items.get(i)).recycle();
        }
        items.clear();
        filterExtensions = null;
    }

    /**
     * Calls super.show() rather than show(), so the listing is built only once, after the filter
     * has been stored.
     */
    public void showWithFilter(String[] filterExtensions) {
        super.show();
        this.filterExtensions = filterExtensions;
        loadFiles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Reports the current directory with an empty file name, then cancels.
        case R.id.url_go:
            callback.onFileChosen(this, currentDir.getAbsolutePath(), "");
            cancel();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filedialog);

        folderIcon = context.getResources().getDrawable(R.drawable.directory);
        fileIcon = context.getResources().getDrawable(R.drawable.file);

        // The list layout's minimum height is the display height, so the dialog opens at least as
        // tall as the screen.
        Point size = new Point();
        this.getWindow().getWindowManager().getDefaultDisplay().getSize(size);

        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        listLayout.setMinimumHeight(size.y);

        fileListView = (ListView) findViewById(R.id.file_listview);
        fileListView.setItemsCanFocus(true);
        fileListView.setOnItemClickListener(this);

        pathTitle = (TextView) findViewById(R.id.title);
        initCompleteButton();
        initTitle();
    }

    @Override
    public void onItemClick(AdapterView view, View v, int position, long id) {
        // The position indexes items directly, matching the adapter built in loadFiles.
        ListItem item = (ListItem) items.get(position);
        File clicked = new File(item.key);

        // The ".." row moves to the parent. loadFiles adds it only when getParent is non-null, so
        // getParentFile here is not null.
        if (item.name.equals("..")) {
            currentDir = currentDir.getParentFile();
            loadFiles();
        } else if (clicked.isDirectory()) {
            currentDir = clicked;
            loadFiles();
        } else {
            callback.onFileChosen(this, clicked.getParentFile().getAbsolutePath(), clicked.getName());
            cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resetting on stop drops the icons and rows; loadFiles loads the icons again on the next
     * show.
     */
    @Override
    protected void onStop() {
        super.onStop();
        reset();
    }

    /**
     * Lists the files each time the dialog is shown, using whatever filter is set; after reset
     * there is none.
     */
    @Override
    public void show() {
        super.show();
        loadFiles();
    }
}
