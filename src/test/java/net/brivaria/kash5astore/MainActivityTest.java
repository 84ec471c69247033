/*
 * Robolectric test that checks the start-up screen: Home shows server content, the drawer opens a
 * top-level category tree on demand, and the countries list is loaded.
 */
package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeFromServerAndCategoryTreeInMenu() {
        launch();
        assertTrue(top() instanceof Home);
        List<String> home = shownTexts(top().getView());
        assertTrue(home.toString(), home.contains("Deals of the day"));
        assertTrue(home.contains("Classic Cotton T-Shirt"));

        activity.findViewById(R.id.fl_drawer).performClick();
        idle();
        View menu = activity.findViewById(R.id.menu_container);
        // Categories stay hidden until menu entry 11 of the signed-out menu is clicked. After
        // that, top-level categories appear but subcategories such as T-Shirts do not.
        assertFalse(shownTexts(menu).contains("Electronics"));
        clickText(menu, activity.getResources().getStringArray(R.array.MenuItemsBeforeLogin)[11]);
        assertTrue(shownTexts(menu).toString(), shownTexts(menu).contains("Electronics"));
        assertTrue(shownTexts(menu).contains("Fashion"));
        assertFalse(shownTexts(menu).contains("T-Shirts"));
        // The static country list is filled at start-up with Kuwait first, the same name the
        // listing search suggests.
        assertEquals("Kuwait", MainActivity.arr_countries_names.get(0));
    }
}
