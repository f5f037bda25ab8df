/*
 * Maps the index chosen in the background music dialog to a track file name and stores it in
 * QditorActivity's static selectedBgMusic, which all activity instances share. Indices 2 to 14
 * each pick one file, and any other index, including 0, 1 and negatives, stores "None".
 */
package com.cysaza.bianjixingpad;

import com.cysaza.bianjixingpad.ui.dialogs.BgMusicDialog;
import com.cysaza.bianjixingpad.ui.dialogs.OffsetListener;

class BgMusicSelectListener implements OffsetListener {
    final QditorActivity activity;

    BgMusicSelectListener(QditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void offsetWindow(BgMusicDialog dialog, int index, int defaultIndex) {
        switch(index) {
            // Index 2 is the first track, so index n picks the (n-1)th file, for example 7 gives
            // Rock.mp3.
            case 2: {
                QditorActivity.selectedBgMusic = "Love.mp3";
                break;
            }
            case 3: {
                QditorActivity.selectedBgMusic = "Dream.mp3";
                break;
            }
            case 4: {
                QditorActivity.selectedBgMusic = "Happiness.mp3";
                break;
            }
            case 5: {
                QditorActivity.selectedBgMusic = "Childhood.mp3";
                break;
            }
            case 6: {
                QditorActivity.selectedBgMusic = "Nostalgia.mp3";
                break;
            }
            case 7: {
                QditorActivity.selectedBgMusic = "Rock.mp3";
                break;
            }
            case 8: {
                QditorActivity.selectedBgMusic = "Story.mp3";
                break;
            }
            case 9: {
                QditorActivity.selectedBgMusic = "Sad.mp3";
                break;
            }
            case 10: {
                QditorActivity.selectedBgMusic = "Travel.mp3";
                break;
            }
            case 11: {
                QditorActivity.selectedBgMusic = "Party.mp3";
                break;
            }
            case 12: {
                QditorActivity.selectedBgMusic = "Youth.mp3";
                break;
            }
            case 13: {
                QditorActivity.selectedBgMusic = "Vivid.mp3";
                break;
            }
            case 14: {
                QditorActivity.selectedBgMusic = "Joyful.mp3";
                break;
            }
            // Stores the literal string "None" rather than null, so selectedBgMusic holds a
            // non-null value after any selection.
            default: {
                QditorActivity.selectedBgMusic = "None";
                break;
            }
        }
    }
}
