/*
 * Callbacks that receive the ConfirmDialog they belong to, one for each outcome.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface ConfirmListener {
    void onConfirm(ConfirmDialog dialog);
    void onCancel(ConfirmDialog dialog);
}
