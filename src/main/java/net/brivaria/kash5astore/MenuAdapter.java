/*
 * Shows a list of option strings as DuoOptionView rows in a menu, and keeps every view it returns
 * so that one row can be marked selected later. getView reuses convertView when one is given,
 * binds only the option text, tags the view with the position it now shows and records each view
 * once in mOptionViews. setViewSelected walks that recorded list.
 */
package net.brivaria.kash5astore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoOptionView;

class MenuAdapter extends BaseAdapter {

    private ArrayList<String> mOptions = new ArrayList<>();
    private ArrayList<DuoOptionView> mOptionViews = new ArrayList<>();


    MenuAdapter(ArrayList<String> options) {
        mOptions = options;
    }


    @Override
    public int getCount() {
        return mOptions.size();
    }
    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }


    /**
     * The view showing position gets `selected` and every other recorded view gets the opposite.
     * For example, setViewSelected(2, true) selects the row of position 2 and deselects all the
     * others. Each view carries the position it was last bound to as its tag.
     */
    void setViewSelected(int position, boolean selected) {
        for(int i = 0; i < mOptionViews.size(); i++){
            if((int) mOptionViews.get(i).getTag() == position) {
                mOptionViews.get(i).setSelected(selected);
            } else {
                mOptionViews.get(i).setSelected(!selected);
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        final String option = mOptions.get(position);
        DuoOptionView optionView;
        if (convertView == null)
            optionView = new DuoOptionView(container.getContext());
        else optionView = (DuoOptionView) convertView;


        // Only the option text is bound, and the two null arguments leave the other bind slots
        // empty.
        optionView.bind(option, null, null);
        optionView.setTag(position);
        if (!mOptionViews.contains(optionView)) mOptionViews.add(optionView);
        return optionView;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
}
