/*
 * Receives a dialog's cancel callback and does nothing in response.
 */
package com.cysaza.bianjixingpad;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog){
    }
}
