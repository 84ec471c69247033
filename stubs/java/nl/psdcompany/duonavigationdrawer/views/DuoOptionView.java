/* Stand-in for the DuoNavigationDrawer library (nl.psdcompany:duo-navigation-drawer), which no
 * registry serves: one menu row, an optional icon beside a title, the title dimmed unless the
 * row is selected. */
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DuoOptionView extends LinearLayout {
    private final TextView title;
    private Drawable selector;

    public DuoOptionView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(18);
        title.setCompoundDrawablePadding(pad);
        addView(title);
        setSelected(false);
    }

    /** Shows the title and icon; the selector, if any, is the background of a selected row. */
    public void bind(String text, Drawable icon, Drawable selectorDrawable) {
        title.setText(text);
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        selector = selectorDrawable;
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        title.setAlpha(selected ? 1f : 0.6f);
        setBackground(selected ? selector : null);
    }
}
