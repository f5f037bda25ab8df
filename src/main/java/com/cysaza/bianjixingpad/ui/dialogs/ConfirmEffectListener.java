/*
 * Writes the text settings gathered in TextSettingDialog back onto its bound clip when confirm is
 * pressed. The clip's clipType decides which concrete class receives the style fields. Types 21
 * and 22 are cast to the title opening and ending classes. Every other type is cast to TextClip,
 * with extra steps for types 54, 55 and 53. A copy taken before editing is either queued with the
 * edited copy on the timeline or released, depending on recycleVisible. After the dialog closes,
 * types 51, 52, 21 and 22 rebuild their layouts, and the screen is refreshed through the main
 * activity or the player.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.effect.clip.TextClip;
import com.cysaza.bianjixingpad.effect.clip.TextEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleClipEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.core.EditorUtil;

class ConfirmEffectListener implements View.OnClickListener {
    final TextSettingDialog owner;

    ConfirmEffectListener(TextSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.effect == null) {
            this.owner.cancel();
            return;
        }
        Clip oldEffect = null;
        // If cloning throws, the dialog closes without touching the clip, so no edit is applied
        // without a prior snapshot to pair it with.
        try {
            oldEffect = EditorUtil.cloneClip(this.owner.effect, false, false);
        } catch (Exception e) {
            this.owner.cancel();
            return;
        }
        // In every branch, font size and family come from the two font picker columns. Column 1
        // indexes fontSizes, and column 0 indexes fontNames, whose entry is turned into a path by
        // EditorUtil.getFontPath.
        if (this.owner.effect.clipType == 21) {
            ((TitleOpeningClip) this.owner.effect).bold = this.owner.boldOn;
            ((TitleOpeningClip) this.owner.effect).italic = this.owner.italicOn;
            ((TitleOpeningClip) this.owner.effect).underline = this.owner.underlineOn;
            ((TitleOpeningClip) this.owner.effect).color = this.owner.forecolor;
            ((TitleOpeningClip) this.owner.effect).strokeColor = this.owner.stroke;
            ((TitleOpeningClip) this.owner.effect).shadowColor = this.owner.shadow;
            ((TitleOpeningClip) this.owner.effect).fillColor = this.owner.backcolor;
            ((TitleOpeningClip) this.owner.effect).fontSize = this.owner.fontSizes[this.owner.fontRolling.getValue(1)];
            ((TitleOpeningClip) this.owner.effect).familyName = EditorUtil.getFontPath(this.owner.fontNames[this.owner.fontRolling.getValue(0)]);
        } else if (this.owner.effect.clipType == 22) {
            ((TitleEndingClip) this.owner.effect).isBold = this.owner.boldOn;
            ((TitleEndingClip) this.owner.effect).isItalic = this.owner.italicOn;
            ((TitleEndingClip) this.owner.effect).isUnderline = this.owner.underlineOn;
            ((TitleEndingClip) this.owner.effect).textColor = this.owner.forecolor;
            ((TitleEndingClip) this.owner.effect).strokeColor = this.owner.stroke;
            ((TitleEndingClip) this.owner.effect).shadowColor = this.owner.shadow;
            ((TitleEndingClip) this.owner.effect).fillColor = this.owner.backcolor;
            ((TitleEndingClip) this.owner.effect).fontSize = this.owner.fontSizes[this.owner.fontRolling.getValue(1)];
            ((TitleEndingClip) this.owner.effect).familyName = EditorUtil.getFontPath(this.owner.fontNames[this.owner.fontRolling.getValue(0)]);
        } else {
            ((TextClip) this.owner.effect).isBold = this.owner.boldOn;
            ((TextClip) this.owner.effect).isItalic = this.owner.italicOn;
            ((TextClip) this.owner.effect).isUnderline = this.owner.underlineOn;
            ((TextClip) this.owner.effect).textColor = this.owner.forecolor;
            ((TextClip) this.owner.effect).strokeColor = this.owner.stroke;
            ((TextClip) this.owner.effect).shadowColor = this.owner.shadow;
            ((TextClip) this.owner.effect).fillColor = this.owner.backcolor;
            // Opacity is stored inverted against the seek bar: progress 0 gives 255 and progress
            // 55 gives 200. When isOpening is set, the clip's opacity is left as it was.
            if (!this.owner.isOpening) {
                ((TextClip) this.owner.effect).opacity = 255 - this.owner.translateSeekBar.getProgress();
            }
            ((TextClip) this.owner.effect).fontSize = this.owner.fontSizes[this.owner.fontRolling.getValue(1)];
            ((TextClip) this.owner.effect).fontFamily = EditorUtil.getFontPath(this.owner.fontNames[this.owner.fontRolling.getValue(0)]);
            // Type 54 clips are cast to TextBalloonClip and call buildInvertedBitmap only after
            // the style fields above have been written. They then take the motion and audio flags.
            if (this.owner.effect.clipType == 54) {
                ((TextBalloonClip) this.owner.effect).buildInvertedBitmap();
                // A true motionEnabled maps to textEffectType 2; false maps to 0.
                if (this.owner.motionEnabled) {
                    ((TextBalloonClip) this.owner.effect).textEffectType = 2;
                } else {
                    ((TextBalloonClip) this.owner.effect).textEffectType = 0;
                }
                ((TextBalloonClip) this.owner.effect).isAudio = this.owner.audioEnabled;
            }
            // Type 55 gets the same motion-to-2-or-0 mapping and audio flag, through TextClip's
            // own fields.
            if (this.owner.effect.clipType == 55) {
                if (this.owner.motionEnabled) {
                    ((TextClip) this.owner.effect).textEffectType = 2;
                } else {
                    ((TextClip) this.owner.effect).textEffectType = 0;
                }
                ((TextClip) this.owner.effect).isAudio = this.owner.audioEnabled;
            }
            // Type 53 is also cast to TextEffect, and the same style is copied again into that
            // class's separate fields. Fill colour is not among them.
            if (this.owner.effect.clipType == 53) {
                ((TextEffect) this.owner.effect).bold = this.owner.boldOn;
                ((TextEffect) this.owner.effect).italic = this.owner.italicOn;
                ((TextEffect) this.owner.effect).underline = this.owner.underlineOn;
                ((TextEffect) this.owner.effect).textColor2 = this.owner.forecolor;
                ((TextEffect) this.owner.effect).strokeColor2 = this.owner.stroke;
                ((TextEffect) this.owner.effect).shadowColor2 = this.owner.shadow;
                ((TextEffect) this.owner.effect).fontSize2 = this.owner.fontSizes[this.owner.fontRolling.getValue(1)];
                ((TextEffect) this.owner.effect).familyName = EditorUtil.getFontPath(this.owner.fontNames[this.owner.fontRolling.getValue(0)]);
            }
        }
        // The label is set for every clip type, after all type-specific fields.
        this.owner.effect.label = this.owner.textEdit.getText().toString();
        // With recycleVisible set, the old and edited copies are queued on the timeline with code
        // 4. Otherwise the snapshot has no further use and is handed to EditorUtil.releaseClip.
        if (this.owner.recycleVisible) {
            CTimelineCtrl.instance.queueMove(oldEffect, EditorUtil.cloneClip(this.owner.effect, false, false), 4);
        } else {
            EditorUtil.releaseClip(oldEffect);
        }
        this.owner.cancel();
        // Types 51, 52, 21 and 22 each rebuild their layout through their own class's method after
        // the dialog closes. Other types skip this step.
        if (this.owner.effect.clipType == 51) {
            ((TextBaseClip) this.owner.effect).updateTextLayout();
        }
        if (this.owner.effect.clipType == 52) {
            ((TitleClipEffect) this.owner.effect).applyLayout();
        }
        if (this.owner.effect.clipType == 21) {
            ((TitleOpeningClip) this.owner.effect).updateLayout();
        }
        if (this.owner.effect.clipType == 22) {
            ((TitleEndingClip) this.owner.effect).refreshLayout();
        }
        // Visibility 4 is View.INVISIBLE. While the recycle button is hidden, the main activity
        // refreshes this effect; otherwise the player just redraws.
        if (this.owner.recycleButton.getVisibility() == 4) {
            QditorMainActivity.instance.refreshEffect(this.owner.effect, 0);
        } else {
            QditorApplication.player.requestUpdate();
        }
    }
}
