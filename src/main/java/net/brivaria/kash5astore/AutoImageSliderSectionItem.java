/*
 * One page of a product section slider: the few products shown side by side on that page.
 */
package net.brivaria.kash5astore;

import java.util.ArrayList;

public class AutoImageSliderSectionItem {

    ArrayList<SectionDataModel.SectionItem> items;

    public AutoImageSliderSectionItem(ArrayList<SectionDataModel.SectionItem> items) {
        this.items = items;
    }

    public ArrayList<SectionDataModel.SectionItem> getItems() {
        return items;
    }
}
