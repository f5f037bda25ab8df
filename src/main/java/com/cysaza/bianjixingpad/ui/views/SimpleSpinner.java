package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * TextView that shows the selected item and opens a drop-down dialog when clicked.
 */
public class SimpleSpinner extends TextView {
    public SimpleSpinner(Context context) {
        super(context);
        init(context);
    }

    public SimpleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * selectedPosition -1 means nothing is selected yet.
     */
    private void init(Context context) {

        // Basic init.
        dropDown = new SpinnerDialog(this, context);
        setClickable(true);
        setSingleLine(true);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER_VERTICAL);

        // Default selection.
        selectedPosition = -1;
    }

    /**
     * Set data for this spinner.
     * @param arrayResourceId String array resource id.
     */
    public void setData(int arrayResourceId) {
        // The resource array is copied into a new list.
        String[] items = getContext().getResources().getStringArray(arrayResourceId);
        this.items = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            this.items.add(items[i]);
        }
    }

    public void setData(ArrayList <String> data) {
        // Keeps the caller's list itself, so later changes to it show up in the spinner.
        items = data;
    }

    public String getItem(int position) {
        return items.get(position);
    }

    /** null while nothing is selected (position -1). */
    public String getSelectedItem() {
        return getSelectedItemPosition() < 0 ? null : getItem(getSelectedItemPosition());
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismissed on detach so the dialog does not outlive the window it belongs to.
        if (dropDown != null && dropDown.isShowing()) {
            dropDown.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        // If a click listener handled the click, the dialog is not opened. Otherwise it opens once
        // and the click is reported as handled.
        boolean result = super.performClick();

        if (! result) {
            result = true;

            if (! dropDown.isShowing()) {
                dropDown.show();
            }
        }

        return result;
    }

    /**
     * Set currently selected position.
     * @param position Position in the items to select.
     */
    public void setSelection(int position) {
        // Unlike selectItem, this does not notify the listener.
        selectedPosition = position;
        updateText();
    }

    ArrayList <String> items = new ArrayList<>();
    int selectedPosition;

    private SpinnerListener itemClickListener;
    SpinnerDialog dropDown;

    private void updateText() {
        // The text is left unchanged for -1 and for positions at or beyond the list size.
        if (selectedPosition >= 0 && items.size() > selectedPosition) {
            setText(items.get(selectedPosition));
        }
    }

    /**
     * Updates the text before notifying the listener with the position. The value argument is not
     * used here.
     */
    final void selectItem(int position, String value) {
        selectedPosition = position;
        updateText();
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(this, position);
        }
    }


    public void setOnItemClickListener(SpinnerListener listener) {
        itemClickListener = listener;
    }


}
