/*
 * Receives dialog option choices; the option click listeners call the three no-argument methods,
 * then cancel the dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface DialogOptionCallback {
    public void onOptionOne();
    public void onOptionTwo();
    public void onOptionThree();
    public void onOptionOneFor(RemoveSelectDialog dlg);
    public void onOptionTwoFor(RemoveSelectDialog dlg);
}
