/*
 * Spinner of the address forms and the filter screen. A tap opens a dialog listing the adapter's
 * rows under the title set with setTitle, with one button labelled by setPositiveButton that just
 * closes it. setSelectionM selects a row and always reports it to the OnItemSelectedListener.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

public class SearchableSpinner extends AppCompatSpinner {

    private String title;
    private String positiveButton;
    private OnItemSelectedListener itemSelectedListener;
    /**
     * Position already reported by setSelectionM, so the spinner's own report of the same
     * selection (made on its next layout) is not passed on a second time.
     */
    private int reportedPosition = INVALID_POSITION;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Drops the current rows and choice; the caller sets the new adapter afterwards.
     */
    public void setNoItemSelected() {
        setAdapter(null);
    }

    /**
     * Selects the row and calls the listener even when the row was already selected. A position
     * outside the list (such as -1 from indexOf) changes nothing.
     */
    public void setSelectionM(int position) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        setSelection(position);
        if (itemSelectedListener != null) {
            reportedPosition = position;
            itemSelectedListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        reportedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean alreadyReported = position == reportedPosition;
                reportedPosition = INVALID_POSITION;
                if (!alreadyReported && itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                reportedPosition = INVALID_POSITION;
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (!(adapter instanceof ListAdapter)) {
            return super.performClick();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setAdapter((ListAdapter) adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelection(which);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(positiveButton, null)
                .show();
        return true;
    }
}
