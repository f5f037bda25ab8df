/*
 * Renames the current project by editing its XML file in place. The file is parsed, the name
 * attribute of the first project_info element is replaced, and the document is written back with
 * indentation. The label and projectTitle change only after that write succeeds. Any failure is
 * logged and shown as a save-error toast, and the screen keeps its old name.
 */
package com.cysaza.bianjixingpad.ui.activities;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.dialogs.ProjectNameDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ProjectNameListener;

/**
 * Listener responsible for changing the name of the project.
 */
class PlayerRenameListener implements ProjectNameListener {
	final PlayerActivity playerActivity;
	
	PlayerRenameListener(final PlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	@Override
	public void onNameEntered(ProjectNameDialog dialog, boolean cancel, String newName) {
		try {
			// Plain concatenation, so MediaFiles.projectPath must already end with a separator for
			// this to point inside that folder.
			String projectPath =  new StringBuilder()
					.append(MediaFiles.projectPath)
					.append(playerActivity.projectName)
					.toString();
			
			File file = new File(projectPath);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = null;
			doc = docBuilder.parse(file);
			// With no project_info element, item(0) is null and the exception goes to the catch; a
			// missing name attribute is skipped, yet the file is still rewritten.
			Node node = doc.getElementsByTagName("project_info").item(0).getAttributes().getNamedItem("name");
			if (node != null) {
				node.setNodeValue(newName);
			}

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// The result targets the same File that was parsed, so the project file is
			// overwritten.
			StreamResult result = new StreamResult(file);
			DOMSource source = new DOMSource(doc);

			transformer.transform(source, result);
			playerActivity.projectNameText.setText(newName);
			playerActivity.projectTitle = newName;
		} catch (Exception e) {
			MediaConfig.logError("PlayerRenameListener", "rename exception e= " + e.toString());
			Toast.makeText(playerActivity, playerActivity.getString(R.string.msg_save_err),
					Toast.LENGTH_SHORT).show();
		}
	}
}
