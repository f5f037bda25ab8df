/*
 * Handles the option buttons of RemoveSelectDialog for the clip at the adapter's selectedIndex,
 * which it casts to EffectClip. The first three options rotate the clip either way or toggle its
 * original aspect. The two "For" callbacks remove that clip or every clip. Each handler then
 * redraws the grid.
 */
package com.cysaza.bianjixingpad.ui.effects;

import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.ui.dialogs.DialogOptionCallback;
import com.cysaza.bianjixingpad.ui.dialogs.RemoveSelectDialog;

class ClipDialogListener implements DialogOptionCallback{
    
    final ClipGestureListener gestureListener;
    
    ClipDialogListener(ClipGestureListener gestureListener){
        this.gestureListener = gestureListener;
    }

    @Override
    public void onOptionOne() {
        // Throws if selectedIndex is out of range; the null check catches only a null stored in
        // the list.
        EffectClip clip = (EffectClip)gestureListener.adapter.clips.get(gestureListener.adapter.selectedIndex);
        if(clip != null)
        {
            clip.rotateClockwise();
        }
        gestureListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onOptionTwo() {
        EffectClip clip = (EffectClip)gestureListener.adapter.clips.get(gestureListener.adapter.selectedIndex);
        if(clip != null)
        {
            clip.rotateCounterClockwise();
        }
        gestureListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onOptionThree() {
        EffectClip clip = (EffectClip)gestureListener.adapter.clips.get(gestureListener.adapter.selectedIndex);
        if(clip != null)
        {
            // Flips the aspect flag before the redraw below.
            clip.originalAspect = !clip.originalAspect;
            clip.isReady();
        }
        gestureListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onOptionOneFor(RemoveSelectDialog dlg) {
        // Removes only the list entry; EditorUtil.releaseClip is not called here.
        gestureListener.adapter.clips.remove(gestureListener.adapter.selectedIndex);
        
        gestureListener.adapter.notifyDataSetChanged();
        // Clamps the selection: with 3 clips and index 2, removal leaves 2 clips and index 1;
        // removing the only clip gives -1.
        if(gestureListener.adapter.selectedIndex >= gestureListener.adapter.clips.size())
            gestureListener.adapter.selectedIndex = gestureListener.adapter.clips.size() - 1;
        // Cleared so a later press can't start a drag from the removed clip's view.
        gestureListener.adapter.touchedView = null;
    }

    @Override
    public void onOptionTwoFor(RemoveSelectDialog dlg) {
        // Releases every clip; an index of -1 means nothing is selected.
        gestureListener.adapter.removeAllClips();
        gestureListener.adapter.selectedIndex = -1;
        gestureListener.adapter.touchedView = null;
        gestureListener.adapter.notifyDataSetChanged();
    }
    
}
