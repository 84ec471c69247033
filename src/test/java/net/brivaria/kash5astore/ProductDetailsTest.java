/*
 * Robolectric tests that use the product details screen as a user would. Each test launches the
 * app through the AppTestBase helpers and reaches a product from Home, from search, from the
 * category filter or from a related-product slider. It then taps views and asserts on the texts,
 * prices, dialogs, fragments and intents that result. The private helpers find views by id or by
 * type, tap rows of the horizontal RecyclerView pickers, pick Spinner entries and read the texts
 * of the latest dialog. Every check reads the screen that top() gives at that moment.
 */
package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Every test runs on a 411dp by 1200dp screen; pick() and assertRingStaysOn only reach picker rows
 * that are laid out at that size.
 */
@Config(qualifiers = "w411dp-h1200dp")
public class ProductDetailsTest extends AppTestBase {

    /** Starts the app and taps the product in Home's "Deals of the day" section. */
    private View openFromHome(String title) {
        launch();
        return tapOnHome(title);
    }

    /**
     * Runs idle() up to 20 times, stopping as soon as the title is among the top screen's shown
     * texts. If the title never shows, the loop just ends and clickText and the ProductDetails
     * check are left to fail.
     */
    private View tapOnHome(String title) {
        // Home redraws from its cache after a delay when an earlier test filled it
        for (int i = 0; i < 20 && !shownTexts(top().getView()).contains(title); i++) idle();
        clickText(top().getView(), title);
        assertTrue(top() instanceof ProductDetails);
        return top().getView();
    }

    private String text(View root, int id) {
        // The view under id must be a TextView or a subclass such as EditText; an id missing from
        // root gives null and so a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the item at position in one of the screen's horizontal pickers (sizes, colours). */
    private void pick(View root, int recyclerId, int position) {
        RecyclerView rv = root.findViewById(recyclerId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen or this throws NullPointerException.
        click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    private void choose(View root, int position) {
        // Takes the first Spinner found depth-first, so only that one can be driven on a screen
        // that has several.
        Spinner spinner = first(root, Spinner.class);
        spinner.setSelection(position);
        // setSelection only records the next position and requests a layout; the listener hears of
        // it in that layout pass, which idle() runs before any price is read.
        idle();
    }

    /**
     * Depth-first in child order, with v itself checked before its children; gives null when no
     * view of the type is found.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls a picker to its end and back; after each, only the chosen row shows the red ring. */
    private static void assertRingStaysOn(RecyclerView rv, int chosen) {
        // scrollBy stops at the list's edge, so on a list shorter than 10000 px the first pass
        // reaches the end and the second returns to the start, with rows recycled and rebound on
        // the way.
        for (int dx : new int[]{10000, -10000}) {
            rv.scrollBy(dx, 0);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                Drawable ring = row.findViewById(R.id.fl_border).getBackground();
                // Robolectric's drawable shadow tells which resource the background was loaded
                // from; a row with no background counts as not red.
                boolean red = ring != null && shadowOf(ring).getCreatedFromResId() == R.drawable.red_circle_selected_state;
                // The message names the adapter position, so a failure shows which row has the
                // wrong ring.
                assertEquals("row " + rv.getChildAdapterPosition(row), rv.getChildAdapterPosition(row) == chosen, red);
            }
        }
    }

    private List<String> latestDialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null if no dialog was ever shown, which fails here with
        // NullPointerException; a dismissed dialog fails the assertion.
        assertTrue(d.isShowing());
        return shownTexts(d.getWindow().getDecorView());
    }

    @Test
    public void homeSectionProductFillsTheScreenFromTheServer() {
        View pd = openFromHome("Classic Cotton T-Shirt");
        List<String> shown = shownTexts(pd);
        assertEquals("TS-101", text(pd, R.id.tv_product_code));
        assertEquals("6.500 KD", text(pd, R.id.tv_offer_price));
        assertEquals("8.000 KD", text(pd, R.id.tv_price));
        assertTrue(text(pd, R.id.smtv_overview).startsWith("Soft combed cotton"));
        assertTrue(shown.toString(), shown.containsAll(List.of("S", "M", "L", "Sleeve", "Extras", "Fit",
                "Ali", "Great value.", "Sara Customer", "20000 mAh Power Bank")));
        assertEquals(4.5f, ((RatingBar) pd.findViewById(R.id.rb_rating)).getRating(), 0.01);
        // The title is outside the fragment's view, so it is read from the activity window's decor
        // view.
        assertEquals("Classic Cotton T-Shirt", text(activity.getWindow().getDecorView(), R.id.tv_product_details_title));

        // the video plays in its own fragment
        assertTrue(pd.findViewById(R.id.ll_youtube).isShown());
        // The player is held by the details fragment's child fragment manager, not by the
        // activity's.
        Fragment video = top().getChildFragmentManager().findFragmentById(R.id.fl_youtube);
        assertTrue(video instanceof YoutubeFragment);
        assertEquals("aqz-KE-bpKQ", video.getArguments().getString("videoID"));

        // quantity stops at the stock
        ((EditText) pd.findViewById(R.id.et_qty)).setText("40");
        // With 40 typed, a tap on increase leaves 40 and shows the note, so this product's stock
        // is 40.
        click(pd.findViewById(R.id.ll_increase));
        assertEquals("40", text(pd, R.id.et_qty));
        assertEquals("Max quantity available in stock is 40", text(pd, R.id.tv_qty_note));

        // a slide opens the full-screen zoomable gallery of the three pictures; back closes it
        click((View) pd.findViewById(R.id.aisv_top_slider).findViewById(R.id.iv_image).getParent());
        assertTrue(pd.findViewById(R.id.rl_full_screen).isShown());
        assertEquals(3, ((ViewPager) pd.findViewById(R.id.vp_slider)).getAdapter().getCount());
        // Back goes to the fragment's root view rather than to the activity; idle() then runs the
        // work it queues before the gallery is checked.
        pd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(pd.findViewById(R.id.rl_full_screen).isShown());

        // a related product opens its own details
        clickText(pd.findViewById(R.id.aisv_related_products_slider), "20000 mAh Power Bank");
        // A new ProductDetails is on top now; pd still belongs to the earlier one.
        assertTrue(top() instanceof ProductDetails);
        assertEquals("PB-103", text(top().getView(), R.id.tv_product_code));
    }

    @Test
    public void aLongColourListKeepsTheRingOnTheChosenColourWhileItScrolls() {
        launch();
        click(top().getView().findViewById(R.id.et_search));
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("socks", false);
        idle();
        clickText(top().getView(), "Rainbow Knit Socks");
        View pd = top().getView();
        RecyclerView colours = pd.findViewById(R.id.rv_colors);
        assertEquals(12, colours.getAdapter().getItemCount());
        pick(pd, R.id.rv_colors, 0);
        assertRingStaysOn(colours, 0);
        pick(pd, R.id.rv_colors, 5);
        // Position 5 is Green here; the name is shown in brackets.
        assertEquals("( Green )", text(pd, R.id.tv_color_name));
        assertRingStaysOn(colours, 5);
    }

    @Test
    public void theFilterKeepsTheRingOnTheChosenSizeAndColourWhileTheirListsScroll() {
        launch();
        openCategory("Electronics");
        click(activity.findViewById(R.id.fl_search));
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("socks", false);
        pause();
        // btn_sortBy opens the filter over the results, so top() is the filter from here on.
        click(top().getView().findViewById(R.id.btn_sortBy));
        View filter = top().getView();
        RecyclerView sizes = filter.findViewById(R.id.rv_sizes), colours = filter.findViewById(R.id.rv_colors);
        assertEquals(12, sizes.getAdapter().getItemCount());
        pick(filter, R.id.rv_sizes, 0);
        assertRingStaysOn(sizes, 0);
        pick(filter, R.id.rv_colors, 0);
        assertRingStaysOn(colours, 0);
        pick(filter, R.id.rv_colors, 5);
        assertEquals("( Green )", text(filter, R.id.tv_color_name));
        assertRingStaysOn(colours, 5);
    }

    @Test
    public void addToBasketSendsTheChosenLineAndGoesToCart() {
        View pd = openFromHome("Classic Cotton T-Shirt");
        // option prices: radio and select replace their own amount, checkbox adds; a priced size
        // or colour becomes the base, under the option amounts
        clickText(pd, "Long sleeve ( + 1.000 )");
        // Radio replaces its own amount: the 6.500 offer price plus Long sleeve's 1.000 gives 7.5.
        assertEquals("7.5 KD", text(pd, R.id.tv_offer_price));
        clickText(pd, "L");
        // L has its own price, which becomes the base: 8.0 less the sleeve's 1.0 makes L 7.0.
        assertEquals("8.0 KD", text(pd, R.id.tv_offer_price));
        pick(pd, R.id.rv_colors, 1);
        assertEquals("( Camouflage Print )", text(pd, R.id.tv_color_name));
        // The colour's own price now becomes the base: 7.5 + 1.0 = 8.5.
        assertEquals("8.5 KD", text(pd, R.id.tv_offer_price));
        clickText(pd, "Gift wrap ( + 0.500 )");
        clickText(pd, "Name print ( + 1.500 )");
        // Checkboxes add: 8.5 + 0.5 + 1.5 = 10.5; the next tap unticks Name print, leaving 9.0.
        assertEquals("10.5 KD", text(pd, R.id.tv_offer_price));
        clickText(pd, "Name print ( + 1.500 )");
        choose(pd, 2);
        // Spinner entry 2 (Slim fit, as the cart shows) adds 0.25 to 9.0.
        assertEquals("9.25 KD", text(pd, R.id.tv_offer_price));
        clickText(pd, "Short sleeve ( + 0 )");
        // Short sleeve's 0 replaces Long sleeve's 1.000: 9.25 − 1.0 = 8.25.
        assertEquals("8.25 KD", text(pd, R.id.tv_offer_price));
        // One step up makes the quantity 2, which the cart shows as 2 × 8.250 = 16.5.
        click(pd.findViewById(R.id.ll_increase));

        clickText(pd, "Add to Basket");
        assertTrue(latestDialogTexts().toString().contains("Classic Cotton T-Shirt"));
        // The badge shows 1 for one basket line, though that line holds two units.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tv_cart_count));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go to shopping cart");
        assertTrue(top() instanceof ShoppingCart);
        List<String> cart = shownTexts(top().getView());
        assertTrue(cart.toString(), cart.contains("Classic Cotton T-Shirt"));
        assertTrue(cart.toString(), cart.toString().contains("Camouflage Print"));
        assertTrue(cart.toString(), cart.toString().contains("Gift wrap"));
        assertTrue(cart.toString(), cart.toString().contains("Slim fit"));
        assertTrue(cart.toString(), cart.contains("8.250 KD") && cart.contains("16.5 KD"));
    }

    @Test
    public void aSizeWithoutItsOwnPriceShowsTheProductPriceAndClearsTheColour() {
        View pd = openFromHome("Classic Cotton T-Shirt");
        clickText(pd, "L");
        pick(pd, R.id.rv_colors, 1);
        // Colour 1's 7.5 replaces L's price as base, as in the basket test.
        assertEquals("7.5 KD", text(pd, R.id.tv_offer_price));
        clickText(pd, "S");
        // S has no price of its own, so the 6.500 offer price shows again, and the chosen colour
        // is cleared.
        assertEquals("6.5 KD", text(pd, R.id.tv_offer_price));
        assertEquals("", text(pd, R.id.tv_color_name));
    }

    @Test
    public void aColourWithoutItsOwnPriceShowsTheProductPriceAndAShortVideoLinkPlays() {
        View pd = openFromHome("Smart Watch Series 5");
        Fragment video = top().getChildFragmentManager().findFragmentById(R.id.fl_youtube);
        assertEquals("Ab_cD-1234x", video.getArguments().getString("videoID"));
        pick(pd, R.id.rv_colors, 1);
        // Colour 1 has its own price; colour 0 has none, so the product's 19.9 shows next.
        assertEquals("21.5 KD", text(pd, R.id.tv_offer_price));
        pick(pd, R.id.rv_colors, 0);
        assertEquals("19.9 KD", text(pd, R.id.tv_offer_price));
    }

    @Test
    public void addToBasketWarnsOfMissingRequiredChoicesOnly() {
        View pd = openFromHome("Classic Cotton T-Shirt");
        clickText(pd, "Add to Basket");
        String warning = latestDialogTexts().toString();
        // The warning names every required group that is still unset.
        assertTrue(warning, warning.contains("Size") && warning.contains("Color") && warning.contains("Sleeve")
                && warning.contains("Fit"));
        // Extras is optional and must not be asked for.
        assertFalse(warning, warning.contains("Extras"));
        ShadowDialog.getLatestDialog().dismiss();

        // every required choice made, the optional extras left alone: only the quantity is missing
        clickText(pd, "S");
        pick(pd, R.id.rv_colors, 0);
        clickText(pd, "Short sleeve ( + 0 )");
        // Spinner entry 1 answers the required Fit select.
        choose(pd, 1);
        ((EditText) pd.findViewById(R.id.et_qty)).setText("");
        // An empty quantity field is reported as missing even with every required choice made.
        clickText(pd, "Add to Basket");
        warning = latestDialogTexts().toString();
        assertTrue(warning, warning.contains("Quantity"));
        assertFalse(warning, warning.contains("Size") || warning.contains("Sleeve") || warning.contains("Fit"));
        ShadowDialog.getLatestDialog().dismiss();

        // A tap on increase from the empty field gives a quantity the basket accepts.
        click(pd.findViewById(R.id.ll_increase));
        clickText(pd, "Add to Basket");
        assertTrue(latestDialogTexts().toString().contains("Classic Cotton T-Shirt"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue shopping");
        // Continue shopping leaves the details, and Home is on top again.
        assertTrue(top() instanceof Home);
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tv_cart_count));
    }

    @Test
    public void wishlistSendsAGuestToSignInThenSavesTheProduct() {
        View pd = openFromHome("Classic Cotton T-Shirt");
        clickText(pd, "L");
        click(pd.findViewById(R.id.ll_fav));
        // A guest tapping the heart gets this toast and the sign-in screen.
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SignInSignUpTabLayout);
        ((EditText) activity.findViewById(R.id.et_username)).setText("customer@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret123");
        click(activity.findViewById(R.id.btn_login));

        // back on the product, rebuilt: the size chosen before no longer counts, as none shows
        assertTrue(top() instanceof ProductDetails);
        // After login the details screen is built anew, so the L picked before no longer counts
        // and Size is asked for.
        clickText(top().getView(), "Add to Basket");
        assertTrue(latestDialogTexts().toString().contains("Size"));
        ShadowDialog.getLatestDialog().dismiss();

        // This time the product is saved and a dialog offers the wishlist.
        clickText(top().getView(), "Add to wishlist");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shownTexts(dialog).toString().contains("Classic Cotton T-Shirt"));
        clickText(dialog, "Go to wishlist");
        assertTrue(top() instanceof WishListFragment);
        assertTrue(shownTexts(top().getView()).toString(), shownTexts(top().getView()).contains("Classic Cotton T-Shirt"));
    }

    @Test
    public void aPostedFirstReviewShowsOnTheProduct() {
        launch();
        signIn();
        // a related product, over the one it is related to; it has no reviews yet
        tapOnHome("Classic Cotton T-Shirt");
        clickText(top().getView().findViewById(R.id.aisv_related_products_slider), "USB-C Fast Charging Cable");
        View pd = top().getView();
        // The cable has no reviews yet, so the reviews block is hidden.
        assertFalse(pd.findViewById(R.id.ll_reviews_container).isShown());
        clickText(pd, "Write a review");
        assertTrue(top() instanceof WriteReviewFragment);
        ((RatingBar) top().getView().findViewById(R.id.rb_rating)).setRating(4);
        ((EditText) top().getView().findViewById(R.id.et_message)).setText("Accurate step counter.");
        click(top().getView().findViewById(R.id.btn_send));

        assertTrue(top() instanceof ProductDetails);
        // Reads pd, captured before the review screen opened, so it checks that this same view
        // object shows the new review.
        List<String> shown = shownTexts(pd.findViewById(R.id.ll_reviews_container));
        assertTrue(shown.toString(), shown.contains("Sara Customer") && shown.contains("Accurate step counter."));
    }

    @Test
    public void shareOffersTheProductTextAndPicture() {
        openFromHome("Classic Cotton T-Shirt");
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Share");
        // Gives the shadow package manager an activity that handles image sends, as a share
        // target.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type, wrapped here as an
            // assertion failure.
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        // The share needs the product picture; pumpUntil must report bitmap_product loaded in
        // time.
        assertTrue(pumpUntil(() -> ((ProductDetails) top()).bitmap_product != null));

        click(activity.findViewById(R.id.fl_share));
        // The share starts a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Classic Cotton T-Shirt"));
        // EXTRA_STREAM carries the product picture.
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anOutOfStockRelatedProductOffersPostInquiry() {
        View pd = openFromHome("Smart Watch Series 5");
        clickText(pd.findViewById(R.id.aisv_related_products_slider), "Wireless Over-Ear Headphones");
        View out = top().getView();
        assertEquals("Out of stock", text(out, R.id.tv_tag));
        // Out of stock, the basket button reads Post Inquiry and opens the inquiry form instead.
        assertEquals("Post Inquiry", text(out, R.id.tv_add_to_cart));
        click(out.findViewById(R.id.ll_add_to_cart));
        assertTrue(top() instanceof PostInquiryFragment);
    }
}
