package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The tall screen keeps the cart's totals and the other-location fields on screen, so shownTexts
 * and isShown can see them.
 */
@Config(qualifiers = "w411dp-h1200dp")
public class CartCheckoutTest extends AppTestBase {

    /**
     * Extra addtocart fields for product 101, beginning with a comma so addToCart can splice them
     * in right after the quantity field; passing "" adds none.
     */
    private static final String TSHIRT_OPTIONS = ",\"size_attribute\":\"2\",\"color_attribute\":\"3\",\"option-101-4\":\"12\","
            + "\"checkbox-101-5\":[\"21\"],\"select-101-6\":\"32\"";

    /**
     * The server's view of this device's cart, asked for with the same temp id the app uses, so
     * tests can check what a tap changed on the server and not only on screen; its lines sit under
     * the key "temoOrders", spelled as the server spells it.
     */
    private JSONObject cartData() throws Exception {
        return api("getTempOrders", "{\"temp_uniqueid\":\"" + AppHelper.obtainTempUniqueId(prefs()) + "\"}", null).getJSONObject("data");
    }

    /** Puts a product in this device's cart as a product screen does: addtocart, then the stored count. */
    private void addToCart(String product, int quantity, String extra) throws Exception {
        // The JSON body is built by string concatenation, with product id and quantity both sent
        // as strings, and the cart count is read from the answer's data.
        String count = api("addtocart", "{\"temp_uniqueid\":\"" + AppHelper.obtainTempUniqueId(prefs())
                + "\",\"product_id\":\"" + product + "\",\"quantity\":\"" + quantity + "\"" + extra + "}", null)
                .getJSONObject("data").getString("items_in_cart");
        // commit() writes synchronously, so the count is in prefs before a following launch()
        // reads it.
        prefs().edit().putString("ITEMS_IN_CART", count).commit();
    }

    private View openCart() {
        // The toolbar cart icon; click() idles, so the ShoppingCart fragment and its requests have
        // finished before top() is checked.
        click(activity.findViewById(R.id.fl_shoppingcart));
        assertTrue(top() instanceof ShoppingCart);
        return top().getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** total, delivery, discount and grand total as the cart or step 2 shows them. */
    private static String totals(View root) {
        // All four values are joined with " | " so one assertEquals checks them together, for
        // example "26.25 KD | 0.0 KD | 0.0 KD | 26.25 KD".
        return text(root, R.id.tv_total_val) + " | " + text(root, R.id.tv_delivery_val) + " | "
                + text(root, R.id.tv_discount_val) + " | " + text(root, R.id.tv_grandtotal_val);
    }

    private void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** Taps the row of the field's drop-down that shows item. */
    private void pick(View root, int id, String item) throws Exception {
        AutoCompleteTextView field = root.findViewById(id);
        // Focus and showDropDown make the field build its popup list; without them the ListView
        // below has no rows to tap.
        field.requestFocus();
        field.showDropDown();
        idle();
        // The popup is the framework's private mPopup field, reached by reflection because
        // AutoCompleteTextView offers no getter for its list.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(field)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                // A ListView's children are only its visible rows, so the adapter position i is
                // shifted by the first visible position to find the row's view; an item not in the
                // adapter ends in the AssertionError below.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** A guest's cart with the other-location fields opened. */
    private View guestCartWithFields() throws Exception {
        // No sign-in happens here, so the cart is a guest's and the other-location box is what
        // opens the country, state and area fields.
        launch();
        View cart = openCart();
        click(cart.findViewById(R.id.cb_select_other_location));
        return cart;
    }

    private List<String> latestDialog() {
        // The most recent dialog the app showed; the texts come from its window's view tree, which
        // suits both the coupon and the order-error dialogs.
        Dialog d = ShadowDialog.getLatestDialog();
        return shownTexts(d.getWindow().getDecorView());
    }

    @Test
    public void emptyCartOffersStartShopping() {
        // No addToCart call first, so the server holds no lines for this device and the cart shows
        // its empty state.
        launch();
        View cart = openCart();
        assertTrue(shownTexts(cart).contains("Your shopping cart is empty."));
        clickText(cart, "Start Shopping");
        assertTrue(top() instanceof Home);
    }

    @Test
    public void cartListsLinesWithOptionsAndTotals() throws Exception {
        // Two T-shirts at 8.250 KD give a 16.5 KD subtotal, and one power bank adds 9.75, so the
        // total is 16.5 + 9.75 = 26.25 KD.
        addToCart("101", 2, TSHIRT_OPTIONS);
        addToCart("103", 1, "");
        launch();
        View cart = openCart();
        List<String> shown = shownTexts(cart);
        assertTrue(shown.toString(), shown.containsAll(List.of("Classic Cotton T-Shirt", "M", "Navy Blue", "8.250 KD", "16.5 KD",
                "20000 mAh Power Bank", "9.750 KD", "9.75 KD", "Checkout")));
        // The first card is the T-shirt, the line added first; its option text has to carry all
        // three chosen extras.
        View line = ((ViewGroup) cart.findViewById(R.id.ll_shoppingcart_container)).getChildAt(0);
        String options = text(line, R.id.tv_option_val);
        assertTrue(options, options.contains("Long sleeve") && options.contains("Gift wrap") && options.contains("Slim fit"));
        assertEquals("26.25 KD | 0.0 KD | 0.0 KD | 26.25 KD", totals(cart));
    }

    /** The server holds more lines than the stored count made cards for; a decimal price times 3. */
    @Test
    public void cartShowsLinesBeyondTheStoredCountWithExactSubtotals() throws Exception {
        // Three watches with a subtotal of 59.7 KD check that the price times 3 is shown exactly;
        // with the power bank the total is 59.7 + 9.75 = 69.45.
        addToCart("105", 3, ",\"color_attribute\":\"1\"");
        addToCart("103", 1, "");
        // The stored count now says 1 while the server holds two lines, so the cart must build
        // cards from the server's answer and not from this count.
        prefs().edit().putString("ITEMS_IN_CART", "1").commit();  // stored before the last line was added
        launch();
        View cart = openCart();
        List<String> shown = shownTexts(cart);
        assertTrue(shown.toString(), shown.containsAll(List.of("Smart Watch Series 5", "59.7 KD", "20000 mAh Power Bank", "9.75 KD")));
        assertEquals("69.45 KD | 0.0 KD | 0.0 KD | 69.45 KD", totals(cart));
    }

    /** The cart's totals request fails (no network); ticking the other-location box still opens the fields. */
    @Test
    public void otherLocationBoxWithoutTotalsOpensTheFields() throws Exception {
        addToCart("103", 1, "");
        launch();
        // The server is stopped after launch, so Home has loaded but the cart's totals request
        // fails, and the grand total stays at its placeholder "- - KD".
        server.stop();
        View cart = openCart();
        click(cart.findViewById(R.id.cb_select_other_location));
        assertTrue(cart.findViewById(R.id.actv_state).isShown());
        assertEquals("- - KD", text(cart, R.id.tv_grandtotal_val));
    }

    @Test
    public void quantityChangesStayWithinStockAndUpdateTotals() throws Exception {
        // 25 is the whole stock of product 103, so the plus button must leave both the field and
        // the server at 25.
        addToCart("103", 25, "");  // the whole stock
        launch();
        View cart = openCart();
        click(cart.findViewById(R.id.btn_increase));
        assertEquals("25", text(cart, R.id.et_qty));
        assertEquals("25", cartData().getJSONArray("temoOrders").getJSONObject(0).getString("quantity"));
        click(cart.findViewById(R.id.btn_decrease));
        // One step down gives 24 × 9.75 = 234.0 KD, shown as the line subtotal and as both totals.
        assertEquals("24", text(cart, R.id.et_qty));
        assertEquals("234.0 KD", text(cart, R.id.tv_subtotal_val));
        assertEquals("234.0 KD | 0.0 KD | 0.0 KD | 234.0 KD", totals(cart));
        assertEquals("24", cartData().getJSONArray("temoOrders").getJSONObject(0).getString("quantity"));
    }

    @Test
    public void removingLinesUpdatesTotalsThenShowsEmptyCart() throws Exception {
        addToCart("104", 2, "");
        addToCart("103", 1, "");
        launch();
        View cart = openCart();
        ViewGroup lines = cart.findViewById(R.id.ll_shoppingcart_container);
        // Removing the cable line (2 × 4.5 in effect, as the total falls to the power bank's 9.75)
        // must also remove it on the server.
        click(lines.getChildAt(0).findViewById(R.id.iv_cancel));
        assertTrue(shownTexts(cart).contains("20000 mAh Power Bank"));
        assertTrue(!shownTexts(cart).contains("USB-C Fast Charging Cable"));
        assertEquals("9.75 KD | 0.0 KD | 0.0 KD | 9.75 KD", totals(cart));
        assertEquals(1, cartData().getJSONArray("temoOrders").length());
        // The second cancel is tapped on child 1 of the container, the power bank's card; once the
        // server's cart is empty the empty state shows.
        click(lines.getChildAt(1).findViewById(R.id.iv_cancel));
        assertTrue(shownTexts(cart).contains("Your shopping cart is empty."));
        assertEquals(0, cartData().getJSONArray("temoOrders").length());
    }

    @Test
    public void couponShowsDiscountAndNewGrandTotalAndRejectsUnknownCode() throws Exception {
        addToCart("101", 2, TSHIRT_OPTIONS);
        addToCart("103", 1, "");
        launch();
        View cart = openCart();
        // An unknown code must show the server's message in a dialog and leave all four totals
        // unchanged.
        type(cart, R.id.et_promo_code, "NOPE");
        click(cart.findViewById(R.id.btn_apply));
        assertTrue(latestDialog().toString(), latestDialog().contains("The coupon code NOPE is not valid."));
        assertEquals("26.25 KD | 0.0 KD | 0.0 KD | 26.25 KD", totals(cart));
        type(cart, R.id.et_promo_code, "SAVE10");
        click(cart.findViewById(R.id.btn_apply));
        // SAVE10 takes 10% of 26.25, a 2.625 KD discount, leaving 26.25 − 2.625 = 23.625 KD.
        assertEquals("26.25 KD | 0.0 KD | 2.625 KD | 23.625 KD", totals(cart));
    }

    @Test
    public void cartCheckoutAsksForStateThenAreaOnTheirFields() throws Exception {
        addToCart("103", 1, "");
        View cart = guestCartWithFields();
        AutoCompleteTextView state = cart.findViewById(R.id.actv_state), area = cart.findViewById(R.id.actv_area);
        // Next with no state must stop on the cart, with a toast and an error on the state field;
        // after a state is picked the same check moves to the area.
        click(cart.findViewById(R.id.btn_next));
        assertEquals("State is required", ShadowToast.getTextOfLatestToast());
        assertEquals("Please select a state", String.valueOf(state.getError()));
        pick(cart, R.id.actv_state, "Hawalli");
        click(cart.findViewById(R.id.btn_next));
        assertEquals("Area is required", ShadowToast.getTextOfLatestToast());
        assertEquals("Please select an area", String.valueOf(area.getError()));
        assertTrue(top() instanceof ShoppingCart);
    }

    /**
     * The location saved at the first launch sets the fee; a guest checks out without picking it
     * again, and opening the cart leaves that location as it is.
     */
    @Test
    public void locationSavedAtFirstLaunchSetsFeeAndLetsGuestCheckOut() throws Exception {
        addToCart("103", 1, "");
        // With the flag set to 0 launch() leaves it as it is, so the app opens on the
        // delivery-location step, which top() returns below.
        prefs().edit().putInt("IS_DELIVERY_LOCATION_SAVED", 0).commit();
        launch();
        View first = top().getView();
        pick(first, R.id.actv_country, "Saudi Arabia");
        pick(first, R.id.actv_state, "Riyadh Province");
        pick(first, R.id.actv_area, "Riyadh");
        click(first.findViewById(R.id.ll_save));
        View cart = openCart();
        assertTrue(shownTexts(cart).toString(), shownTexts(cart).contains("Riyadh,Riyadh Province,Saudi Arabia"));
        // The saved area's fee is 5.0 KD, so the grand total is 9.75 + 5.0 = 14.75.
        assertEquals("9.75 KD | 5.0 KD | 0.0 KD | 14.75 KD", totals(cart));
        click(cart.findViewById(R.id.btn_next));
        assertTrue(String.valueOf(top()), top() instanceof SignInSignUpTabLayout);
        clickText(top().getView(), "Continue as guest");
        View form = top().getView();
        // The guest form's spinners must be preselected from the location saved at launch.
        assertEquals("Saudi Arabia", ((Spinner) form.findViewById(R.id.ss_country)).getSelectedItem());
        assertEquals("Riyadh Province", ((Spinner) form.findViewById(R.id.ss_state)).getSelectedItem());
    }

    /** A guest picks another country's area (its fee sets the totals), checks out as a guest and pays by KNET. */
    @Test
    public void guestDeliveryAreaThenGuestCheckoutPaysByKnet() throws Exception {
        addToCart("103", 1, "");
        View cart = guestCartWithFields();
        pick(cart, R.id.actv_country, "Saudi Arabia");
        pick(cart, R.id.actv_state, "Riyadh Province");
        pick(cart, R.id.actv_area, "Riyadh");
        // Picking the Riyadh area sets a 5.0 KD fee, the same totals as the saved-location test.
        assertEquals("9.75 KD | 5.0 KD | 0.0 KD | 14.75 KD", totals(cart));

        click(cart.findViewById(R.id.btn_next));
        assertTrue(top() instanceof SignInSignUpTabLayout);
        clickText(top().getView(), "Continue as guest");
        assertTrue(String.valueOf(top()), top() instanceof CheckoutStepOne);
        View form = top().getView();
        type(form, R.id.et_fullname, "Guest Buyer");
        type(form, R.id.et_phone_number, "96551112222");
        type(form, R.id.et_email, "guest@example.com");
        type(form, R.id.et_block, "4");
        type(form, R.id.et_street, "King Fahd Road");
        type(form, R.id.et_house_office_bld, "12");
        click(form.findViewById(R.id.btn_continue));

        assertTrue(top() instanceof CheckoutStepTwo);
        View pay = top().getView();
        assertEquals("9.75 KD | 5.0 KD | 0.0 KD | 14.75 KD", totals(pay));
        click(pay.findViewById(R.id.ll_knet_tpay));
        click(pay.findViewById(R.id.btn_pay_now));
        assertTrue(top() instanceof PaymentFragment);
        String url = shadowOf((WebView) top().getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/payment/KA"));
        // NO_PROXY is needed because AppTestBase points the http proxy at an unreachable loopback
        // port.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        assertEquals(200, c.getResponseCode());
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page shows the amount with three decimals, 14.75 as "KWD 14.750".
        assertTrue(page, page.contains("KWD 14.750"));
    }

    /** A signed-in user: the saved addresses set the delivery fee, checkout goes to step 1 filled from them, COD, step 3. */
    @Test
    public void savedAddressSetsFeeAndFillsStepOneThenCashOnDeliveryOrder() throws Exception {
        addToCart("103", 2, "");
        launch();
        signIn();
        click(activity.findViewById(R.id.fl_drawer));
        // The test opens Address Book from the drawer after signing in and before opening the
        // cart.
        clickText(activity.findViewById(R.id.menu_container), "My Account");
        clickText(activity.findViewById(R.id.menu_container), "Address Book");
        View cart = openCart();
        // Two power banks give 19.5 KD; the first saved address sets a 1.0 KD fee, so 20.5.
        assertEquals("19.5 KD | 1.0 KD | 0.0 KD | 20.5 KD", totals(cart));
        Spinner saved = cart.findViewById(R.id.sp_address);
        saved.setSelection(2);
        idle();
        // The third saved address sets a 1.5 KD fee: 19.5 + 1.5 = 21.0.
        assertEquals("19.5 KD | 1.5 KD | 0.0 KD | 21.0 KD", totals(cart));

        click(cart.findViewById(R.id.btn_next));
        assertTrue(String.valueOf(top()), top() instanceof CheckoutStepOne);
        View form = top().getView();
        // Step one arrives filled from the customer's first saved address; picking the third
        // address there fills its street and building.
        assertEquals("Sara Customer", text(form, R.id.et_fullname));
        assertEquals("2", text(form, R.id.et_block));
        ((Spinner) form.findViewById(R.id.sp_address)).setSelection(2);
        idle();
        assertEquals("Salem Al Mubarak", text(form, R.id.et_street));
        assertEquals("Tower 7", text(form, R.id.et_house_office_bld));
        click(form.findViewById(R.id.btn_continue));

        View pay = top().getView();
        click(pay.findViewById(R.id.ll_cod));
        click(pay.findViewById(R.id.btn_pay_now));
        assertTrue(top() instanceof CheckoutStepThree);
        View done = top().getView();
        String track = text(done, R.id.tv_order_number);
        // The tracking number begins with KA, like the payment URL, and the same number must
        // appear in the customer's order list read with the token stored at sign-in.
        assertTrue(track, track.startsWith("KA"));
        assertEquals("21.0 KD", text(done, R.id.tv_amount));
        assertEquals("Pending", text(done, R.id.tv_status));
        String orders = api("userOrders", "{}", prefs().getString("API_TOKEN", "")).toString();
        assertTrue(orders, orders.contains(track));
        clickText(done, "Back to store");
        assertTrue(top() instanceof Home);
    }

    /** A guest signs in on the account tabs, which go on to step 1; its checks report the first missing field. */
    @Test
    public void guestSignsInAtCheckoutThenStepOneReportsTheFirstMissingField() throws Exception {
        addToCart("103", 1, "");
        launch();
        click(openCart().findViewById(R.id.btn_next));
        assertTrue(top() instanceof SignInSignUpTabLayout);
        ((EditText) activity.findViewById(R.id.et_username)).setText("customer@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret123");
        click(activity.findViewById(R.id.btn_login));
        // Signing in on the account tabs at checkout goes on to step one, not back to the cart,
        // with the email filled from the account.
        assertTrue(String.valueOf(top()), top() instanceof CheckoutStepOne);
        View form = top().getView();
        assertEquals("customer@example.com", text(form, R.id.et_email));
        // A single space must count as missing, so the first three fields get " " rather than
        // staying filled.
        for (int id : new int[]{R.id.et_fullname, R.id.et_phone_number, R.id.et_email}) type(form, id, " ");
        Object[][] checks = {
                {R.id.et_fullname, "Full name is required", "Please enter your full name"},
                {R.id.et_phone_number, "Phone number is required", null},
                {R.id.et_email, "Email is required", null},
                {R.id.et_block, "Block is required", null},
                {R.id.et_street, "Street is required", null},
                {R.id.et_house_office_bld, "House / office / building is required", null}};
        // Each pass taps Continue, expects the toast and error for the first field still missing,
        // then fills that field with "x" so the next pass reaches the next field; the rows follow
        // the order in which the form checks its fields.
        for (Object[] check : checks) {
            click(form.findViewById(R.id.btn_continue));
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
            EditText field = form.findViewById((Integer) check[0]);
            assertTrue(field.getError() != null);
            if (check[2] != null) assertEquals(check[2], field.getError().toString());
            field.setText("x");
        }
        click(form.findViewById(R.id.btn_continue));
        assertTrue(top() instanceof CheckoutStepTwo);
    }

    /** Pay now: the server's field errors are shown, and so is a request that gets no answer. */
    @Test
    public void payNowShowsFieldErrorsAndAFailureWithoutAnswer() throws Exception {
        addToCart("103", 1, "");
        launch();
        click(openCart().findViewById(R.id.btn_next));
        clickText(top().getView(), "Continue as guest");
        View form = top().getView();
        type(form, R.id.et_fullname, "Guest Buyer");
        type(form, R.id.et_phone_number, "96551112222");
        // "guest@example" passes step one's own checks, so the flow reaches step two; only a
        // server answer rejects it.
        type(form, R.id.et_email, "guest@example");
        type(form, R.id.et_block, "4");
        type(form, R.id.et_street, "Gulf Road");
        type(form, R.id.et_house_office_bld, "12");
        click(form.findViewById(R.id.btn_continue));
        View pay = top().getView();
        click(pay.findViewById(R.id.ll_cod));

        // a server that rejects the order with a form error, as {"data": {"field": ["message"]}}
        HttpServer rejecting = answerAll(422, "{\"data\":{\"email\":[\"The email must be a valid email address.\"]}}");
        click(pay.findViewById(R.id.btn_pay_now));
        assertTrue(latestDialog().toString(), latestDialog().toString().contains("The email must be a valid email address."));
        // Once this server is stopped, the next Pay now gets no answer, and the app must show its
        // general failure dialog and stay on step two.
        rejecting.stop(0);
        click(pay.findViewById(R.id.btn_pay_now));
        assertTrue(latestDialog().toString(), latestDialog().contains("Something went wrong. Please try again."));
        assertTrue(top() instanceof CheckoutStepTwo);
    }
}
