/*
 * Callbacks that TrialMessageDialog makes when its close or OK button is pressed.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface TrialListener {
    void onCancel(TrialMessageDialog trialMessageDialog);

    void onConfirm(TrialMessageDialog trialMessageDialog);
}
