/*
 * Robolectric tests of the signed-in account screens and order tracking: order history and its
 * paging, order details, track order, reviews, product inquiry, wishlist and payment history.
 * Screens are reached through the drawer's account rows, or for tracking the guest "Track Order"
 * row. Results are checked as the visible texts joined with " | ". Some tests create orders first
 * by calling the server's API with the saved token, so that later lists include them. Dialog
 * checks read every dialog still showing, and dismissDialogs clears them between steps.
 */
package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "w411dp-h1200dp")
public class OrdersTest extends AppTestBase {

    /** Signed in, opens an account row of the drawer ("My Account", then the row). */
    private void openAccountRow(String row) {
        // The drawer toggle is clicked without checking whether the drawer is open; "My Account"
        // is tapped only when the row is not already visible, so an expanded section is not
        // collapsed again.
        click(activity.findViewById(R.id.fl_drawer));
        View menu = activity.findViewById(R.id.menu_container);
        if (!shownTexts(menu).contains(row)) clickText(menu, "My Account");
        clickText(menu, row);
    }

    private List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped, so after dismissDialogs only new messages are
            // counted.
            if (d.isShowing()) out.addAll(shownTexts(d.getWindow().getDecorView()));
        }
        return out;
    }

    /** Opens order tracking from the drawer's menu, as a guest can, and gives its view. */
    private View openTrackOrder() {
        launch();
        click(activity.findViewById(R.id.fl_drawer));
        clickText(activity.findViewById(R.id.menu_container), "Track Order");
        return top().getView();
    }

    private void dismissDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        idle();
    }

    private static String dump(List<String> texts) {
        return String.join(" | ", texts);
    }

    /** Places an order through the server's API with the signed-in user's token, as checkout does. */
    private void placeOrder(String paymentMethod) throws Exception {
        // Each call adds one item to the cart named "t" and then confirms it as an order, checking
        // for status 200 at both steps. The token defaults to an empty string when none is saved.
        String token = prefs().getString("API_TOKEN", "");
        assertEquals("addtocart", 200, api("addtocart", "{\"temp_uniqueid\":\"t\",\"product_id\":\"104\",\"quantity\":\"1\"}",
                token).getInt("status"));
        assertEquals("orderConfirm", 200, api("orderConfirm", "{\"temp_uniqueid\":\"t\",\"name\":\"Sara Customer\",\"email\":\"customer@example.com\","
                + "\"mobile\":\"96550001234\",\"block\":\"1\",\"street\":\"2\",\"house\":\"3\",\"country\":\"1\","
                + "\"state\":\"3\",\"area\":\"7\",\"payment_method\":\"" + paymentMethod + "\"}", token).getInt("status"));
    }

    @Test
    public void orderHistoryRowOpensTheOrdersDetails() {
        launch();
        signIn();
        openAccountRow("Order History");
        List<String> rows = shownTexts(top().getView());
        // The joined texts are also the failure message. Each order row shows five texts: code,
        // date, status, total and "View Details". The newest order comes first.
        assertEquals(dump(rows), "KA1002 | 2025-12-01 11:05:00 | Pending | 14.775 KD | View Details | "
                + "KA1001 | 2025-11-02 18:20:00 | Completed | 14.000 KD | View Details", dump(rows));

        RecyclerView list = top().getView().findViewById(R.id.rv_orderList);
        // Child 1 is the second, older order, KA1001.
        click(list.getChildAt(1).findViewById(R.id.btn_view_details));
        assertTrue(top() instanceof OrderDetailsFragment);
        String details = dump(shownTexts(top().getView()));
        for (String shown : new String[]{"KA1001 | 2025-11-02 18:20:00 | Completed | KNET | Paid",
                "13.000 KD | 1.000 KD | 0 KD | 14.000 KD", "Sara Customer | customer@example.com | 96550001234",
                "Kuwait | Capital | Sharq | 2 | 12 | 5 | 1 | Near the mosque", "CAPTURED | PAY7001 | TRN7001",
                "Classic Cotton T-Shirt | M | Black", "6.500 KD | x 2 | 13.000 KD"}) {
            assertTrue(details, details.contains(shown));
        }
    }

    @Test
    public void orderHistoryPagesByOffsetAndListsEachOrderOnceAfterBack() throws Exception {
        launch();
        signIn();
        // Eleven new orders plus the two already present make the 13 rows checked below.
        for (int i = 0; i < 11; i++) placeOrder("COD");
        openAccountRow("Order History");
        assertOrdersListedOnce();

        // Leaving for My Reviews and coming back rebuilds the list; it must still hold 13 rows,
        // not the pages loaded again on top of the old ones.
        openAccountRow("My Reviews");
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof OrderHistoryFragment);
        assertOrdersListedOnce();
    }

    /** 13 orders over two pages of 10: the rows run from the newest placed order down to KA1001. */
    private void assertOrdersListedOnce() {
        RecyclerView list = top().getView().findViewById(R.id.rv_orderList);
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        idle();
        assertEquals("KA5022", shownTexts(list).get(0));
        list.scrollToPosition(12);
        idle();
        List<String> shown = shownTexts(list);
        // With the list scrolled to its end, KA1001 is the last row. Its code is five texts from
        // the end because each row shows five texts.
        assertEquals("KA1001", shown.get(shown.size() - 5));
    }

    @Test
    public void trackOrderShowsTheOrderOfATypedCode() {
        View screen = openTrackOrder();
        ((EditText) screen.findViewById(R.id.et_order_number)).setText("KA1002");
        click(screen.findViewById(R.id.btn_view_order));
        String shown = dump(shownTexts(screen));
        assertTrue(shown, shown.contains("Record found | KA1002 | 2025-12-01 11:05:00 | Pending | COD | Unpaid"
                + " | 14.750 KD | 1.500 KD | 1.475 KD | 14.775 KD | Sara Customer"));
        assertTrue(shown, shown.contains("Kuwait | Hawalli | Salmiya | 10 | Salem Al Mubarak"));
        assertTrue(shown, shown.contains("20000 mAh Power Bank | 9.750 KD | x 1 | 9.750 KD"));
    }

    @Test
    public void trackOrderWarnsOfEmptyOrUnknownCodeAndDropsAnEarlierOrdersPayment() {
        View screen = openTrackOrder();
        EditText code = screen.findViewById(R.id.et_order_number);
        // An empty code is refused with a dialog.
        click(screen.findViewById(R.id.btn_view_order));
        assertTrue(dialogTexts().contains("Please enter the order tracking code"));
        dismissDialogs();

        code.setText("KA9999");
        click(screen.findViewById(R.id.btn_view_order));
        assertTrue(dialogTexts().contains("No order was found with the number KA9999."));
        // For an unknown code the screen keeps only the field, the button and "No records found".
        assertEquals("KA9999 | View order | No records found", dump(shownTexts(screen)));
        dismissDialogs();

        code.setText("KA1001");
        click(screen.findViewById(R.id.btn_view_order));
        // KA1001 shows a captured payment. Looking up KA1002 next must drop that payment row.
        assertTrue(shownTexts(screen).contains("CAPTURED"));
        code.setText("KA1002");
        click(screen.findViewById(R.id.btn_view_order));
        assertTrue(shownTexts(screen).contains("KA1002"));
        assertFalse(dump(shownTexts(screen)), shownTexts(screen).contains("CAPTURED"));
    }

    @Test
    public void trackOrderSaysNoRecordAndHidesTheEarlierOrderWhenTheReplyHasNoOrderOrNeverComes() throws Exception {
        View screen = openTrackOrder();
        ((EditText) screen.findViewById(R.id.et_order_number)).setText("KA1002");
        click(screen.findViewById(R.id.btn_view_order));
        // A server answering every request with an empty data list takes over for the next lookup.
        HttpServer noOrder = answerAll(200, "{\"data\":[]}");
        click(screen.findViewById(R.id.btn_view_order));
        assertEquals("KA1002 | View order | No records found", dump(shownTexts(screen)));

        noOrder.stop(0);
        // The property points the app back to the test server, so the next lookup shows KA1002
        // again.
        System.setProperty("kash5astore.server", server.baseUrl());
        click(screen.findViewById(R.id.btn_view_order));
        // This server is started and stopped at once, so the following lookup gets no reply. The
        // earlier order must be hidden again.
        answerAll(200, "").stop(0);
        click(screen.findViewById(R.id.btn_view_order));
        assertEquals("KA1002 | View order | No records found", dump(shownTexts(screen)));
    }

    @Test
    public void myReviewsRowOfAReviewWithoutTextKeepsNoEarlierText() {
        launch();
        List<ReviewDataModel> reviews = new ArrayList<>();
        reviews.add(new ReviewDataModel("1", "1", "101", "Good fabric.", "4", "Classic Cotton T-Shirt", ""));
        reviews.add(new ReviewDataModel("2", "1", "103", "", "5", "20000 mAh Power Bank", ""));
        // The adapter is built directly, and one holder is bound first to a review with text, then
        // to one without. The second bind must clear the first review's text.
        MyReviewsAdapter adapter = new MyReviewsAdapter(activity, reviews, null);
        MyReviewsAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.tv_review.getText().toString());
    }

    @Test
    public void myReviewsCardOpensItsProduct() {
        launch();
        signIn();
        openAccountRow("My Reviews");
        assertEquals("Classic Cotton T-Shirt | Good fabric, the M fits well. | 20000 mAh Power Bank | "
                + "Charges my phone three times.", dump(shownTexts(top().getView())));
        // Tapping a review's text opens its product.
        clickText(top().getView(), "Charges my phone three times.");
        assertTrue(top() instanceof ProductDetails);
        assertTrue(shownTexts(top().getView()).contains("PB-103"));
    }

    @Test
    public void postInquiryShowsFieldErrorsThenSendsAndGoesBack() {
        launch();
        signIn();
        List<RecyclerView> lists = new ArrayList<>();
        collect(top().getView(), lists);
        // Lists that cannot scroll vertically are scrolled to their last item, so that the
        // headphones product further along them is laid out and can be tapped.
        for (RecyclerView rv : lists) {
            if (!rv.getLayoutManager().canScrollVertically()) rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        }
        idle();
        clickText(top().getView(), "Wireless Over-Ear Headphones");
        click(top().getView().findViewById(R.id.ll_add_to_cart));
        assertTrue(top() instanceof PostInquiryFragment);
        View form = top().getView();
        // The form is prefilled from the signed-in user's details.
        assertEquals("Wireless Over-Ear Headphones | Sara Customer | customer@example.com | 96550001234 | Send",
                dump(shownTexts(form)));

        ((EditText) form.findViewById(R.id.et_name)).setText("");
        click(form.findViewById(R.id.btn_save));
        String errors = dump(dialogTexts());
        // The server's field errors for the cleared name and the empty message are both shown, and
        // the form stays open.
        assertTrue(errors, errors.contains("The message field is required.") && errors.contains("The name field is required."));
        assertTrue(top() instanceof PostInquiryFragment);
        dismissDialogs();

        ((EditText) form.findViewById(R.id.et_name)).setText("Sara");
        ((EditText) form.findViewById(R.id.et_message)).setText("When is it back in stock?");
        click(form.findViewById(R.id.btn_save));
        // After a successful send, a thank-you dialog shows and the product screen is on top
        // again.
        assertTrue(dialogTexts().contains("Thank you, your inquiry has been sent. We will reply by e-mail."));
        assertTrue(top() instanceof ProductDetails);
    }

    @Test
    public void wishlistShowsSavedProductAndOpensIt() {
        launch();
        signIn();
        openAccountRow("Wishlist");
        assertTrue(shownTexts(top().getView()).contains("20000 mAh Power Bank"));
        clickText(top().getView(), "20000 mAh Power Bank");
        assertTrue(top() instanceof ProductDetails);
        assertTrue(shownTexts(top().getView()).contains("PB-103"));
    }

    @Test
    public void paymentHistoryShowsCapturedAndNotCapturedPayments() throws Exception {
        launch();
        signIn();
        // A KNET order is placed first, so the newest payment row is one that was not captured.
        placeOrder("KNET");
        openAccountRow("Payment History");
        String shown = dump(shownTexts(top().getView()));
        assertTrue(shown, shown.startsWith("KA5002 | PAY5002 | Not captured | 3.500 KD | "));
        assertTrue(shown, shown.endsWith("KA1001 | PAY7001 | Captured | 14.000 KD | 2025-11-02 18:22:00"));
    }

    /**
     * Depth-first walk that collects every RecyclerView inside v, including v itself.
     */
    private static void collect(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
