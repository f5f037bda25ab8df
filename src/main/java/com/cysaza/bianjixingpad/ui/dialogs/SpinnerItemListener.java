/*
 * Reacts to selections in the export dialog's two spinners, told apart by the index given at
 * construction: 0 for save type and 1 for resolution. Choosing "mp4" as the save type reloads the
 * resolution spinner, selects position 2 and sets the format. A resolution choice writes width and
 * height into the dialog only while the format is "mp4".
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.SimpleSpinner;
import com.cysaza.bianjixingpad.ui.views.SpinnerListener;

public class SpinnerItemListener implements SpinnerListener {

    final ExportSizeDialog dialog;
    int index;

    public SpinnerItemListener(ExportSizeDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onItemSelected(SimpleSpinner spinner, int position) {
        switch (index) {
        case 0: {
            if (spinner.getItem(position).equals("mp4")) {
                dialog.resolutionSpinner = (SimpleSpinner) dialog.findViewById(R.id.spinnerResolution);
                dialog.resolutionSpinner.setData(R.array.resolution_array);
                dialog.resolutionSpinner.setSelection(2);
                dialog.format = "mp4";
            }
        }
            break;
        case 1:

            if (dialog.format.equals("mp4")) {
                // Positions follow the order of resolution_array; for example, position 3 gives
                // 720x540. Positions 4 and 5 give a height of 720, which ExportOkListener sends to
                // the trial message instead of exporting. Any other position leaves the size
                // unchanged.
                switch (position) {
                case 0:
                    dialog.exportWidth = 400;
                    dialog.exportHeight = 300;
                    break;
                case 1:
                    dialog.exportWidth = 480;
                    dialog.exportHeight = 360;
                    break;
                case 2:
                    dialog.exportWidth = 640;
                    dialog.exportHeight = 480;
                    break;
                case 3:
                    dialog.exportWidth = 720;
                    dialog.exportHeight = 540;
                    break;
                case 4:
                    dialog.exportWidth = 960;
                    dialog.exportHeight = 720;
                    break;
                case 5:
                    dialog.exportWidth = 1280;
                    dialog.exportHeight = 720;
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }
    }
}
