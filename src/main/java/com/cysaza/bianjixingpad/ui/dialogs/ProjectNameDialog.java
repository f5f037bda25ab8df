/*
 * Asks for a project name in a title-less dialog whose text field starts with the given title.
 * Save reports the field text and the isNew flag to the ProjectNameListener, then closes the
 * dialog. The finish and cancel buttons only cancel. Dragging the title bar moves the window
 * through ProjectNameDragHandler.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class ProjectNameDialog extends BaseDialog {
	ProjectNameListener listener;
	private DialogTitleLayout titleLayout;
	private Handler handler;
	boolean isNew;
	EditText nameInput;
	private Button saveButton;

	public ProjectNameDialog(Context context, boolean isNew, String title, ProjectNameListener listener) {
		super(context);
		requestWindowFeature(1);
		setContentView(R.layout.projectnamedlg);
		// listener and isNew are read by ProjectNameSaveClickListener only at click time, so
		// setting them after requestWindowFeature and setContentView is enough.
		this.listener = listener;
		this.isNew = isNew;
		initButtons();
		initTitleLayout();
		this.nameInput = ((EditText) findViewById(R.id.txtprojectname));
		this.nameInput.setText(title);
	}

	private void initButtons() {
		this.saveButton = ((Button) findViewById(R.id.btn_projectnamesave));
		this.saveButton.setOnClickListener(new ProjectNameSaveClickListener(
				this));
		((ImageButton) findViewById(R.id.btn_finish))
				.setOnClickListener(new ProjectNameFinishClickListener(this));
		((Button) findViewById(R.id.btn_cancel))
				.setOnClickListener(new ProjectNameCancelClickListener(this));
	}

	private void initTitleLayout() {
		this.titleLayout = ((DialogTitleLayout) findViewById(R.id.layout_title));
		this.handler = new ProjectNameDragHandler(this);
		this.titleLayout.setHandler(this.handler);
	}
}
