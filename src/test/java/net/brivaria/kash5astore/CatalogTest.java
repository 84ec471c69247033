/*
 * Robolectric tests drive the catalogue screens through real clicks and check what the top
 * fragment shows. Each test starts the app with the inherited launch(), navigates by view id or
 * visible text, and compares card titles, counts and toolbar text. The private helpers find views
 * by text (textView, card), read card titles in adapter order (titles), pick a sort entry (sort)
 * and send raw touches (touch). Where a test must prove that an action fetched nothing, it
 * compares the inherited server's request count before and after.
 */
package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "w411dp-h1200dp")
public class CatalogTest extends AppTestBase {

    /**
     * These are exact card titles, and lists are compared in order, so spelling, case and
     * punctuation must match what the listing binds.
     */
    private static final String SHIRT = "Classic Cotton T-Shirt", HEADPHONES = "Wireless Over-Ear Headphones",
            POWER_BANK = "20000 mAh Power Bank", USB_CABLE = "USB-C Fast Charging Cable", WATCH = "Smart Watch Series 5",
            DIFFUSER = "Ultrasonic Aroma Diffuser", LIGHTNING = "Braided Lightning Cable", SPEAKER = "Portable Bluetooth Speaker";

    // ------------------------------------------------------------ the jobs

    @Test
    public void drawerCategoryListsEveryPageOfTheCategoryAndItsSubcategories() {
        launch();
        openCategory("Electronics");
        assertTrue(top() instanceof CategoryListing);
        assertEquals("Electronics", text(activity.findViewById(R.id.toolbar_title)));
        assertEquals("6 products", text(top().getView().findViewById(R.id.tv_products_count)));
        // The six titles cover the category and its subcategories in the order the listing lays
        // them out, so any change in paging or merge order breaks this equality.
        assertEquals(Arrays.asList(HEADPHONES, POWER_BANK, USB_CABLE, WATCH, LIGHTNING, SPEAKER), titles());
    }

    @Test
    public void homeSectionMoreListsTheSectionAndTogglesGridAndList() {
        launch();
        openSection("Gadgets");
        assertEquals("5 products", text(top().getView().findViewById(R.id.tv_products_count)));
        assertEquals(Arrays.asList(POWER_BANK, DIFFUSER, LIGHTNING, SPEAKER, HEADPHONES), titles());

        RecyclerView rv = top().getView().findViewById(R.id.recycler_view);
        click(top().getView().findViewById(R.id.iv_list));
        // The same RecyclerView keeps one GridLayoutManager: iv_list sets one span and makes card
        // images WRAP_CONTENT tall, and iv_grid sets two spans again.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, card(POWER_BANK).findViewById(R.id.iv_product).getLayoutParams().height);
        click(top().getView().findViewById(R.id.iv_grid));
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchInsideAListingAndClearingItBringsTheListingBack() {
        launch();
        openSection("Gadgets");
        click(activity.findViewById(R.id.fl_search));
        SearchView sv = activity.findViewById(R.id.searchView);
        assertTrue(sv.isShown());
        // submit is false, so only the text changes, and the listing must search on that text
        // change; pause() gives it time before results are read.
        sv.setQuery("cable", false);
        pause();
        // USB_CABLE is not one of the five Gadgets products, so the search reaches beyond the
        // section's own list.
        assertEquals(Arrays.asList(USB_CABLE, LIGHTNING), titles());
        assertTrue(card(USB_CABLE).findViewById(R.id.tv_price).isShown()); // its card showed a product without one
        assertEquals("2 products", text(top().getView().findViewById(R.id.tv_products_count)));

        // An empty query brings back the section's five products and its count, not an empty
        // result.
        sv.setQuery("", false);
        pause();
        assertEquals(Arrays.asList(POWER_BANK, DIFFUSER, LIGHTNING, SPEAKER, HEADPHONES), titles());
        assertEquals("5 products", text(top().getView().findViewById(R.id.tv_products_count)));
        click(activity.findViewById(R.id.fl_close_left));
        assertFalse(sv.isShown());
        assertEquals("Gadgets", text(activity.findViewById(R.id.toolbar_title)));
    }

    @Test
    public void filterSortAppliesResetRestoresAndTheCrossCloses() {
        launch();
        CategoryListing listing = openSection("Deals of the day");
        click(top().getView().findViewById(R.id.btn_sortBy));
        assertTrue(top() instanceof FilterFragment);
        assertEquals("Refine", text(activity.findViewById(R.id.toolbar_title)));
        sort(2); // Price: high to low
        click(top().getView().findViewById(R.id.btn_filter_now));
        // Applying the filter must pop back to the same listing instance, not push a new one, and
        // must restore its title.
        assertEquals(listing, top());
        assertEquals("Deals of the day", text(activity.findViewById(R.id.toolbar_title)));
        // Descending price turns the default order SHIRT, POWER_BANK, WATCH, USB_CABLE into WATCH,
        // POWER_BANK, SHIRT, USB_CABLE.
        assertEquals(Arrays.asList(WATCH, POWER_BANK, SHIRT, USB_CABLE), titles());

        click(top().getView().findViewById(R.id.btn_sortBy));
        click(top().getView().findViewById(R.id.btn_reset));
        assertEquals(Arrays.asList(SHIRT, POWER_BANK, WATCH, USB_CABLE), titles());

        click(top().getView().findViewById(R.id.btn_sortBy));
        // The count is taken after the filter screen opens, so an equal count after the cross
        // proves that closing it sent no request.
        long served = server.requestCount();
        click(top().getView().findViewById(R.id.iv_cancel));
        assertEquals(listing, top());
        assertEquals(served, server.requestCount());
        assertEquals("4 products", text(top().getView().findViewById(R.id.tv_products_count)));
    }

    @Test
    public void cardOpensProductAndItsButtonOpensDetailsOrAddsToCart() {
        launch();
        openSection("Deals of the day");
        click(card(WATCH));
        assertTrue(top() instanceof ProductDetails);
        // popBackStack only schedules the pop, and idle() runs it before card() reads the listing
        // again.
        activity.getSupportFragmentManager().popBackStack();
        idle();

        assertEquals("View Details", text(card(SHIRT).findViewById(R.id.btn_action)));
        click(card(SHIRT).findViewById(R.id.btn_action));
        assertTrue(top() instanceof ProductDetails);
        activity.getSupportFragmentManager().popBackStack();
        idle();

        View add = card(POWER_BANK).findViewById(R.id.btn_action);
        assertEquals("Add to Cart", text(add));
        add.performClick();
        View content = activity.findViewById(android.R.id.content);
        // The assertion fails if pumpUntil gives up before the cart confirmation appears anywhere
        // in the content view.
        assertTrue(pumpUntil(() -> shownTexts(content).contains("Item is added to your shopping cart")));
        idle();
        assertTrue(activity.findViewById(R.id.fl_cart_count).isShown());
        // Adding to cart must show the badge and set it to 1.
        assertEquals("1", text(activity.findViewById(R.id.tv_cart_count)));
    }

    @Test
    public void outOfStockCardOpensInquiryAndTheHeartSavesToTheWishlist() throws Exception {
        launch();
        signIn();
        openSection("Gadgets");
        View heart = card(DIFFUSER).findViewById(R.id.ll_fav);
        click(heart);
        assertFalse(card(DIFFUSER).findViewById(R.id.iv_fav).isShown());
        // The wishlist is fetched straight from the server with the stored API_TOKEN, so the heart
        // click is checked against server state. The JSON is the assertion message, so a failure
        // shows what came back.
        String wishlist = api("getWishList", "{}", prefs().getString("API_TOKEN", "")).toString();
        assertTrue(wishlist, wishlist.contains("\"id\":\"106\""));

        View inquire = card(HEADPHONES).findViewById(R.id.btn_action);
        assertEquals("Post Inquiry", text(inquire));
        // An out-of-stock card swaps its action label to Post Inquiry and shows the stock tag.
        assertEquals("Out of stock", text(card(HEADPHONES).findViewById(R.id.tv_tag)));
        click(inquire);
        assertTrue(top() instanceof PostInquiryFragment);
    }

    @Test
    public void homeSearchBoxListsMatchesUnderTheCountAndARowOpensTheProduct() {
        launch();
        click(top().getView().findViewById(R.id.et_search));
        assertTrue(top() instanceof SearchFragment);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("cable", false);
        idle();
        List<String> rows = shownTexts(top().getView().findViewById(R.id.rv_searchResults));
        // The first row is the header with the match count, and the matches follow it.
        assertEquals(Arrays.asList("Found 2 products matching cable", USB_CABLE, LIGHTNING), rows);
        clickText(top().getView(), LIGHTNING);
        assertTrue(top() instanceof ProductDetails);

        // back on the search screen, its back button and search bar are there for another search
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof SearchFragment);
        assertTrue(activity.findViewById(R.id.fl_back).isShown());
        assertTrue(activity.findViewById(R.id.ll_search).isShown());
    }

    // ------------------------------------------------------------ the rules they rest on

    @Test
    public void listingHeartsShowTheSignedInUsersSavedProducts() {
        launch();
        signIn();
        openSection("Gadgets");
        // Signed in, the hearts reflect the user's saved products: DIFFUSER's iv_fav is visible
        // and POWER_BANK's is not.
        assertFalse(card(POWER_BANK).findViewById(R.id.iv_fav).isShown());
        assertTrue(card(DIFFUSER).findViewById(R.id.iv_fav).isShown());
    }

    @Test
    public void menuSearchWaitsForFourLettersAndReportsZeroMatches() {
        launch();
        click(activity.findViewById(R.id.fl_drawer));
        clickText(activity.findViewById(R.id.menu_container), "Search");
        assertTrue(top() instanceof SearchFragment);
        SearchView sv = activity.findViewById(R.id.searchView);
        long served = server.requestCount();
        sv.setQuery("cab", false);
        idle();
        // "cab" has three letters, so no request is sent and the results adapter stays empty. Four
        // letters with no match still give one header row.
        assertEquals(served, server.requestCount());
        assertEquals(0, ((RecyclerView) top().getView().findViewById(R.id.rv_searchResults)).getAdapter().getItemCount());

        sv.setQuery("zzzz", false);
        idle();
        assertEquals(Arrays.asList("Found 0 products matching zzzz"),
                shownTexts(top().getView().findViewById(R.id.rv_searchResults)));
    }

    @Test
    public void filterReloadPagesThroughTheSortedCategoryOnce() {
        launch();
        openCategory("Electronics");
        click(top().getView().findViewById(R.id.btn_sortBy));
        sort(3); // Price: low to high
        click(top().getView().findViewById(R.id.btn_filter_now));
        // One reload pages through all six products in ascending price, and the count stays at 6.
        assertEquals(Arrays.asList(USB_CABLE, LIGHTNING, POWER_BANK, SPEAKER, WATCH, HEADPHONES), titles());
        assertEquals("6 products", text(top().getView().findViewById(R.id.tv_products_count)));
    }

    @Test
    public void colourAndSizeKeysNarrowOnlyTheListingTheyWereChosenOn() {
        launch();
        openSection("Deals of the day");
        click(top().getView().findViewById(R.id.btn_sortBy));
        RecyclerView colours = top().getView().findViewById(R.id.rv_colors);
        click(colours.findViewHolderForAdapterPosition(1).itemView); // White
        // Each swatch click replaces the shown colour name, so the label shows only the last pick,
        // here an image swatch.
        click(colours.findViewHolderForAdapterPosition(3).itemView); // Camouflage Print (an image swatch)
        assertEquals("( Camouflage Print )", text(top().getView().findViewById(R.id.tv_color_name)));
        click(top().getView().findViewById(R.id.btn_filter_now));
        assertEquals(Arrays.asList(SHIRT, WATCH), titles());

        click(top().getView().findViewById(R.id.btn_sortBy));
        RecyclerView sizes = top().getView().findViewById(R.id.rv_sizes);
        assertEquals("L", text(sizes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_title)));
        click(sizes.findViewHolderForAdapterPosition(2).itemView);
        click(top().getView().findViewById(R.id.btn_filter_now));
        // Adding size L on top of the colour keys narrows the two cards to SHIRT alone.
        assertEquals(Arrays.asList(SHIRT), titles());
        assertEquals("1 products", text(top().getView().findViewById(R.id.tv_products_count)));

        // A different listing opened afterwards starts unfiltered, so the colour and size keys
        // stay with the listing they were chosen on.
        openCategory("Electronics");
        assertEquals("6 products", text(top().getView().findViewById(R.id.tv_products_count)));
    }

    @Test
    public void priceRangeRunsToTheListingsTopPriceAndResetClearsIt() {
        launch();
        openSection("Deals of the day");
        click(top().getView().findViewById(R.id.btn_sortBy));
        // The end label starts at the listing's top price.
        assertEquals("20.0 KD", text(top().getView().findViewById(R.id.tv_price_end)));
        View bar = top().getView().findViewById(R.id.rs_price_range);
        // radius is 10dp in pixels. A down at width minus radius lands inside the right edge to
        // grab the upper thumb, and dragging it to half width halves 20.0 KD to 10 KD.
        float radius = 10 * bar.getResources().getDisplayMetrics().density, y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - radius, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
        assertEquals("10 KD", text(top().getView().findViewById(R.id.tv_price_end)));
        click(top().getView().findViewById(R.id.btn_filter_now));
        // WATCH falls out, the one product the range now excludes.
        assertEquals(Arrays.asList(SHIRT, POWER_BANK, USB_CABLE), titles());

        click(top().getView().findViewById(R.id.btn_sortBy));
        click(top().getView().findViewById(R.id.btn_reset));
        assertEquals(Arrays.asList(SHIRT, POWER_BANK, WATCH, USB_CABLE), titles());
    }

    @Test
    public void aPickedSuggestionIsWhatTheListingSearches() {
        launch();
        openSection("Gadgets");
        click(activity.findViewById(R.id.fl_search));
        SearchView sv = activity.findViewById(R.id.searchView);
        AutoCompleteTextView field = sv.findViewById(R.id.search_src_text);
        sv.setQuery("Kuw", false);
        idle();
        field.showDropDown();
        idle();
        // Picking the first suggestion must replace the typed "Kuw" with the full text, and the
        // listing then searches that text, matching nothing.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0); // taps "Kuwait"
        pause();
        assertEquals("Kuwait", sv.getQuery().toString());
        assertEquals("0 products", text(top().getView().findViewById(R.id.tv_products_count)));
    }

    @Test
    public void aLateAnswerToAnEarlierQueryLeavesTheListOfTheCurrentOne() {
        launch();
        click(top().getView().findViewById(R.id.et_search));
        SearchView sv = activity.findViewById(R.id.searchView);
        sv.setQuery("cable", false);
        // The query goes back below four letters before idle() lets the "cable" answer arrive, and
        // that late answer must not fill the list.
        sv.setQuery("cab", false); // a letter taken back before the answer to "cable" is in
        idle();
        assertEquals(0, ((RecyclerView) top().getView().findViewById(R.id.rv_searchResults)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------ helpers

    private CategoryListing openSection(String title) {
        // Home fills cached sections after a short delay, which a slow idle() may not have reached
        for (int i = 0; i < 10 && textView(top().getView(), title) == null; i++) idle();
        // The title's parent is the section row, which holds that section's own btn_more.
        View row = (View) textView(top().getView(), title).getParent();
        click(row.findViewById(R.id.btn_more));
        return (CategoryListing) top();
    }

    private static TextView textView(View v, String text) {
        // Depth-first, so the first match in child order wins. contentEquals also matches styled
        // CharSequence text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void sort(int position) {
        ((Spinner) top().getView().findViewById(R.id.sp_sort)).setSelection(position);
        // idle() lets the selection listener run before the test clicks apply.
        idle();
    }

    /** The titles of the listing's cards, in order. */
    private List<String> titles() {
        RecyclerView rv = top().getView().findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        // This walks the adapter's count, not the child count, so a position with no bound holder
        // adds null and a missing card shows up as a mismatched list.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            out.add(h == null ? null : text(h.itemView.findViewById(R.id.tv_product_title)));
        }
        return out;
    }

    private View card(String title) {
        RecyclerView rv = top().getView().findViewById(R.id.recycler_view);
        // Only attached children are searched, so a card scrolled off screen is not found and the
        // error lists the current titles.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (title.equals(text(rv.getChildAt(i).findViewById(R.id.tv_product_title)))) return rv.getChildAt(i);
        }
        throw new AssertionError("no card " + title + " in " + titles());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and meta state is 0. recycle() returns the
        // event to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
