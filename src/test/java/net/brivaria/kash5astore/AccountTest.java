/*
 * Robolectric tests that drive the account flows through the real UI: the sign-in/sign-up tabs,
 * email, Google and guest entry, sign-up, forgotten password, profile edit, password change and
 * the address book. Each test calls launch() from AppTestBase and then acts by tapping views,
 * typing into forms and opening screens. Results are read back from the top fragment, toasts, the
 * latest dialog, the shared preferences, and the server itself through api() calls that skip the
 * UI. The helpers below find forms, menu rows, dialog texts, server-side addresses and back-stack
 * listeners for these checks.
 */
package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.vansuita.pickimage.dialog.PickImageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tall screen keeps long forms and address lists inside the window, so their rows are laid out
 * as RecyclerView children that addressRow can find.
 */
@Config(qualifiers = "w411dp-h1200dp")
public class AccountTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    private void openAccount() {
        click(activity.findViewById(R.id.fl_drawer));
        // While no one is signed in, this leads to the sign-in/sign-up tabs, as the first test
        // checks.
        click(activity.findViewById(R.id.ll_user_info_profile));
    }

    private void login(String user, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The fields are looked up on the whole activity, so this works only while the sign-in
        // page is the one shown.
        click(activity.findViewById(R.id.btn_login));
    }

    private void openTabs(Bundle args) {
        // Opens the tabs with caller arguments, the way other screens hand over a context.
        AppHelper.goToScreen(activity, new SignInSignUpTabLayout(), args);
        idle();
    }

    /**
     * Arguments of a cart caller; the tests check that these totals reach CheckoutStepOne
     * unchanged, e.g. cart_grandtotal "13.000" after login and cart_total "12.000" after guest
     * entry.
     */
    private static Bundle cartArgs() {
        Bundle b = new Bundle();
        b.putString("context", "signin");
        b.putString("screen_context", "ShoppingCart");
        b.putString("cart_total", "12.000");
        b.putString("cart_delivery_charges", "1.000");
        b.putString("cart_coupon_discount", "0.000");
        b.putString("cart_grandtotal", "13.000");
        return b;
    }

    private void menuRow(String... rows) {
        click(activity.findViewById(R.id.fl_drawer));
        // Each text is tapped in turn inside the menu, e.g. "My Account" and then "Profile" to
        // reach an entry of a submenu.
        for (String row : rows) clickText(activity.findViewById(R.id.menu_container), row);
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog was shown, so a contains() check fails its
        // assertion instead of throwing.
        return d == null ? Collections.emptyList() : shownTexts(d.getWindow().getDecorView());
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private String menuName() {
        return ((TextView) activity.findViewById(R.id.tv_menu_name)).getText().toString();
    }

    private JSONObject loginOnServer(String user, String password) throws Exception {
        // Logs in on the server directly, with the stored token or "", to check what the server
        // saved rather than what the UI shows.
        return api("loginAccount", new JSONObject().put("login_username", user)
                .put("login_password", password).toString(), prefs().getString("API_TOKEN", ""));
    }

    private JSONObject address(String title) throws Exception {
        // Scans the server's current address list and returns the first entry with that title, or
        // null when none matches; the delete test relies on the null.
        JSONArray list = api("userAddress", null, prefs().getString("API_TOKEN", "")).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("title").equals(title)) return list.getJSONObject(i);
        }
        return null;
    }

    /** country/state/area ids and the location of a saved address */
    private static String place(JSONObject a) throws Exception {
        // E.g. country 1, state 4, area 10 at 29.3117/47.9774 gives "1/4/10 29.3117,47.9774";
        // empty coordinates give "1/4/9 ,".
        return a.getString("country_id") + "/" + a.getString("state_id") + "/" + a.getString("area_id")
                + " " + a.getString("latitude") + "," + a.getString("longitude");
    }

    private RecyclerView addressList() {
        return top().getView().findViewById(R.id.rv_addressList);
    }

    private View addressRow(String title) {
        RecyclerView rv = addressList();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only attached child views are searched, so a row outside the window is not found;
            // the error lists the texts that are shown.
            if (shownTexts(rv.getChildAt(i)).contains(title)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + shownTexts(rv));
    }

    /** back-stack listeners on the activity's fragment manager that the given screen class made */
    private int backStackListenersOf(Class<?> screen) throws Exception {
        // Reads the fragment manager's private listener list by field name; if the library renames
        // that field, this throws NoSuchFieldException.
        Field f = FragmentManager.class.getDeclaredField("mBackStackChangeListeners");
        f.setAccessible(true);
        int n = 0;
        for (Object l : (List<?>) f.get(activity.getSupportFragmentManager())) {
            // An anonymous listener class written inside a screen has that screen as its enclosing
            // class, so this counts the listeners that screen's code added.
            if (l.getClass().getEnclosingClass() == screen) n++;
        }
        return n;
    }

    private void pick(int spinnerId, String name) {
        Spinner s = top().getView().findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            // Selects the matching entry, and the last one if there are several; the assertion
            // below fails when the name is not among the items.
            if (name.equals(s.getItemAtPosition(i))) s.setSelection(i);
        }
        idle();
        assertEquals(name, s.getSelectedItem());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void accountTabsOpenOnTheTabTheCallerAsks() {
        launch();
        openAccount();
        assertTrue(top() instanceof SignInSignUpTabLayout);
        // With no context argument, the tabs open on the first page, Sign In.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());

        Bundle b = new Bundle();
        b.putString("context", "signup");
        openTabs(b);
        // The "signup" context opens the second page and selects its tab.
        assertEquals(1, ((ViewPager) top().getView().findViewById(R.id.viewpager)).getCurrentItem());
        TabLayout tabs = top().getView().findViewById(R.id.result_tabs);
        assertTrue(tabs.getTabAt(1).isSelected());
        assertEquals("Sign Up", tabs.getTabAt(1).getText());
    }

    @Test
    public void accountTabsOpenOnSignInForACallerThatGivesOnlyTheProduct() {
        launch();
        Bundle b = new Bundle();
        b.putString("product_id", "1");
        // A caller that gives only product_id gets the sign-in page.
        openTabs(b);
        assertEquals(0, ((ViewPager) top().getView().findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void emailLoginKeepsProfileAndShowsUserInMenu() {
        launch();
        signIn();
        assertTrue(top() instanceof Home);
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
        assertEquals("Sara Customer", prefs().getString("NAME", ""));
        assertFalse(prefs().getString("API_TOKEN", "").isEmpty());
        assertEquals("Sara Customer", menuName());
        // Signing in leaves a status of 1, the user's name and a non-empty token in the
        // preferences, and the menu shows the same name.
        assertEquals("Signed in successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginHandsBackToTheProductOrToCheckout() {
        launch();
        clickText(top().getView(), "Classic Cotton T-Shirt");
        assertTrue(top() instanceof ProductDetails);
        // Tapping the favourite control while signed out sends the user to sign in; after login,
        // the same product is shown again rather than Home.
        click(top().getView().findViewById(R.id.ll_fav));
        assertTrue(top() instanceof SignInSignUpTabLayout);
        login("customer@example.com", "secret123");
        assertTrue(String.valueOf(top()), top() instanceof ProductDetails);
        assertTrue(shownTexts(top().getView()).contains("Classic Cotton T-Shirt"));

        openTabs(cartArgs());
        // The second login uses a username instead of an e-mail and, coming from the cart,
        // continues to checkout with the totals handed on.
        login("customer", "secret123");
        assertTrue(String.valueOf(top()), top() instanceof CheckoutStepOne);
        assertEquals("13.000", top().getArguments().getString("cart_grandtotal"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldIsRefused() {
        launch();
        openAccount();
        // The request count shows that the empty password is refused on the device without any
        // call to the server.
        long served = server.requestCount();
        login("customer@example.com", "");
        assertEquals("Password is required", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) activity.findViewById(R.id.et_password)).getError());
        assertEquals(served, server.requestCount());

        login("customer@example.com", "wrong-one");
        // The server's message appears in a dialog, and the user stays signed out on the tabs.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("The e-mail or the password is wrong."));
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
        assertTrue(top() instanceof SignInSignUpTabLayout);
    }

    @Test
    public void continueAsGuestGoesToCheckoutFromCartElseHome() {
        launch();
        openTabs(cartArgs());
        // Guest entry from the cart continues to checkout; from the menu it goes to Home, and in
        // both cases the user stays signed out.
        click(activity.findViewById(R.id.btn_continue_as_guest));
        assertTrue(String.valueOf(top()), top() instanceof CheckoutStepOne);
        assertEquals("12.000", top().getArguments().getString("cart_total"));

        openAccount();
        click(activity.findViewById(R.id.btn_continue_as_guest));
        assertTrue(top() instanceof Home);
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void signUpSignsTheNewAccountIn() throws Exception {
        launch();
        openAccount();
        clickText(top().getView(), "Sign Up");
        ViewPager pager = top().getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The sign-up form is page 1 of the pager's adapter, so its fields are typed on that
        // page's view.
        View form = ((SignInSignUpTabLayout.Adapter) pager.getAdapter()).getItem(1).getView();
        type(form, R.id.et_name, "Omar New");
        type(form, R.id.et_email, "omar@example.com");
        type(form, R.id.et_mobile, "96599990000");
        type(form, R.id.et_password, "omarpass");
        click(form.findViewById(R.id.btn_signup));
        assertTrue(top() instanceof Home);
        assertEquals(1, prefs().getInt("LOGGED_IN_STATUS", 0));
        assertEquals("omar@example.com", prefs().getString("EMAIL", ""));
        assertEquals("Omar New", menuName());
        // The new account exists on the server under the typed name and password.
        assertEquals("Omar New", loginOnServer("omar@example.com", "omarpass").getJSONObject("data").getString("name"));
    }

    @Test
    public void forgotPasswordShowsServerAnswer() {
        launch();
        openAccount();
        click(activity.findViewById(R.id.btn_forgot_password));
        assertTrue(top() instanceof ForgotPasswordFragment);
        type(top().getView(), R.id.et_email, "nobody@example.com");
        click(top().getView().findViewById(R.id.btn_send));
        // An unknown e-mail shows the server's error and stays on the form; a known one shows the
        // confirmation and returns to the tabs.
        assertTrue(dialogTexts().contains("We can't find a user with that e-mail address."));

        type(top().getView(), R.id.et_email, "customer@example.com");
        click(top().getView().findViewById(R.id.btn_send));
        assertTrue(dialogTexts().contains("We have e-mailed your password reset link to customer@example.com."));
        assertTrue(top() instanceof SignInSignUpTabLayout);
    }

    @Test
    public void googleButtonOpensGoogleAccountPicker() {
        launch();
        openAccount();
        // The tap goes to the first child of the Google button, the view that takes the click.
        click(((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0));
        // without Play services, play-services-auth starts its own picker activity
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                started.getComponent().getClassName());
        // Google's service answers; without an account the result is only logged
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertTrue(top() instanceof SignInSignUpTabLayout);
        // A cancelled pick leaves the user signed out on the tabs.
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", 0));
    }

    @Test
    public void editProfileSendsTheFormAndPictureAndMenuShowsNewName() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Profile");
        assertTrue(top() instanceof EditProfileFragment);
        View form = top().getView();
        assertEquals("Sara Customer", ((EditText) form.findViewById(R.id.et_fullname)).getText().toString());
        // A non-ASCII name checks that the text arrives intact on the server and in the menu.
        type(form, R.id.et_fullname, "Sara Édith");
        click(form.findViewById(R.id.rbt_male));
        click(form.findViewById(R.id.cb_subscribe_to_newsletter));
        ((Spinner) form.findViewById(R.id.sp_day)).setSelection(7);
        idle();

        click(form.findViewById(R.id.civ_upload));
        PickImageDialog picker = (PickImageDialog) activity.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The picker gets a result with the bitmap in the "data" extra, as a camera answer would
        // carry it.
        picker.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();

        click(form.findViewById(R.id.btn_edit_profile));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Your profile is updated successfully"));
        assertEquals("Sara Édith", menuName());
        JSONObject user = loginOnServer("customer", "secret123").getJSONObject("data");
        assertEquals("Sara Édith", user.getString("name"));
        assertEquals("male", user.getString("gender"));
        assertEquals("1990-05-07", user.getString("dob"));
        // The single tap on the checkbox leaves the newsletter flag at "0".
        assertEquals("0", user.getString("is_newsletter_active"));
        // After the upload, the stored image is no longer the placeholder.
        assertFalse(user.getString("image").contains("noimage"));

        // saved again with the date untouched: the day keeps its two digits
        type(form, R.id.et_fullname, "Sara C.");
        click(form.findViewById(R.id.btn_edit_profile));
        user = loginOnServer("customer", "secret123").getJSONObject("data");
        assertEquals("Sara C./1990-05-07", user.getString("name") + "/" + user.getString("dob"));
    }

    @Test
    public void profileSavedAfterTheUserWentBackStillRenamesTheMenu() {
        launch();
        signIn();
        AppHelper.goToScreen(activity, new EditProfileFragment(), null);
        idle();
        type(top().getView(), R.id.et_fullname, "Sara Away");
        // performClick alone, with nothing run between it and the back press below, so the answer
        // arrives after the profile screen is gone.
        top().getView().findViewById(R.id.btn_edit_profile).performClick();
        activity.onBackPressed(); // before the answer comes
        idle();
        // The menu still shows the new name although the screen that sent the request has been
        // left.
        assertEquals("Sara Away", menuName());
    }

    @Test
    public void passwordChangedWhileTheAppIsAwayEndsOnHome() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Change Password");
        View form = top().getView();
        type(form, R.id.et_password, "secret123");
        type(form, R.id.et_new_password, "newsecret");
        type(form, R.id.et_confirm_password, "newsecret");
        form.findViewById(R.id.btn_change_password).performClick();
        controller.pause().stop(); // the user leaves before the answer comes
        idle();
        // When the app comes back after the answer, it shows Home, and the new password works on
        // the server.
        controller.restart().start().resume();
        idle();
        assertTrue(String.valueOf(top()), top() instanceof Home);
        assertTrue(loginOnServer("customer", "newsecret").has("data"));
    }

    @Test
    public void changePasswordShowsServerFieldMessagesThenChangesIt() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Change Password");
        View form = top().getView();
        type(form, R.id.et_password, "not-it");
        type(form, R.id.et_new_password, "abc");
        type(form, R.id.et_confirm_password, "abd");
        click(form.findViewById(R.id.btn_change_password));
        String shown = dialogTexts().toString();
        // Messages for several fields are shown together in one dialog.
        assertTrue(shown, shown.contains("The old password is not correct."));
        assertTrue(shown, shown.contains("The new password must be at least 6 characters."));

        type(form, R.id.et_password, "secret123");
        type(form, R.id.et_new_password, "newsecret");
        type(form, R.id.et_confirm_password, "newsecret");
        click(form.findViewById(R.id.btn_change_password));
        assertTrue(dialogTexts().contains("Your password has been changed"));
        // A successful change ends on Home.
        assertTrue(top() instanceof Home);
        assertTrue(loginOnServer("customer", "newsecret").has("data"));
    }

    // ---------------------------------------------------------------- address book

    @Test
    public void addressBookListsAddressesWithPrimaryAndKeepsThemForCheckout() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Address Book");
        assertTrue(top() instanceof AddressBookFragment);
        View home = addressRow("Home");
        assertTrue(shownTexts(home).toString(), shownTexts(home).contains(
                "Kuwait, Capital, Sharq, Block 2, Street 12, Property No. 5, Floor 1"));
        // The primary address shows the primary mark and no delete control, while the other
        // address can be deleted.
        assertTrue(home.findViewById(R.id.iv_primary).isShown());
        assertFalse(home.findViewById(R.id.iv_delete).isShown());
        assertTrue(addressRow("Office").findViewById(R.id.iv_delete).isShown());

        // The list is also kept in AddressList.json on the device: two entries, the first with its
        // latitude and the default flag.
        List<AddressDataModel> kept = new JSONSerializer("AddressList.json", activity).load();
        assertEquals(2, kept.size());
        assertEquals("29.3759", kept.get(0).latitude);
        assertEquals("1", kept.get(0).is_default);
    }

    @Test
    public void addressBookKeepsOneBackStackListenerWhileShown() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Address Book");
        click(activity.findViewById(R.id.fl_add));
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof AddressBookFragment);
        // After going to the add screen and back, AddressBookFragment has exactly one listener
        // while shown and none once it is left, so listeners do not pile up over repeated visits.
        assertEquals(1, backStackListenersOf(AddressBookFragment.class));
        activity.onBackPressed();
        idle();
        assertEquals(0, backStackListenersOf(AddressBookFragment.class));
    }

    @Test
    public void currentLocationTapBeforeTheMapIsReadyLeavesTheFormAsItIs() {
        // The permission is granted so that the tap takes the location path; with no map, the form
        // must simply stay open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        signIn();
        menuRow("My Account", "Address Book");
        click(activity.findViewById(R.id.fl_add));
        click(top().getView().findViewById(R.id.iv_cur_loc)); // no map here (no Play services)
        assertTrue(top() instanceof AddAddressFragment);
    }

    @Test
    public void addAddressSendsChosenPlaceIdsAndSearchedLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        signIn();
        menuRow("My Account", "Address Book");
        click(activity.findViewById(R.id.fl_add));
        assertTrue(top() instanceof AddAddressFragment);
        View form = top().getView();
        type(form, R.id.et_title, "Parents");
        pick(R.id.ss_country, "Kuwait");
        pick(R.id.ss_state, "Hawalli");
        pick(R.id.ss_city, "Jabriya");
        type(form, R.id.et_block, "4");
        type(form, R.id.et_street, "20");
        type(form, R.id.et_house_office_bld, "9");

        click(form.findViewById(R.id.et_search_address));
        SearchAddressFragment search = (SearchAddressFragment) top();
        Address found = new Address(Locale.ENGLISH);
        found.setLatitude(29.3117);
        found.setLongitude(47.9774);
        found.setAddressLine(0, "Jabriya, Kuwait");
        // The search screen's geocoder returns this one place for any query.
        shadowOf(search.geocoder).setFromLocation(Collections.singletonList(found));
        type(search.getView(), R.id.et_search_query, "Jabriya");
        click(search.getView().findViewById(R.id.btn_search));
        // A search hands the place back to the add form.
        assertTrue(top() instanceof AddAddressFragment);

        click(form.findViewById(R.id.btn_add_address));
        assertTrue(dialogTexts().contains("The address has been added."));
        assertTrue(top() instanceof AddressBookFragment);
        addressRow("Parents");
        // The server stored the ids chosen in the spinners (1/4/10) and the coordinates of the
        // searched place.
        assertEquals("1/4/10 29.3117,47.9774", place(address("Parents")));
        // The kept file grows to three addresses.
        assertEquals(3, new JSONSerializer("AddressList.json", activity).load().size());
    }

    @Test
    public void editAddressKeepsItsPlaceIdsAndCanMakeItPrimary() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Address Book");
        click(addressRow("Office").findViewById(R.id.iv_edit));
        assertTrue(top() instanceof AddAddressFragment);
        View form = top().getView();
        // Editing fills the form from the saved address, including its city.
        assertEquals("Salmiya", ((Spinner) form.findViewById(R.id.ss_city)).getSelectedItem());
        type(form, R.id.et_street, "Baghdad");
        click(form.findViewById(R.id.cb_primary_address));
        click(form.findViewById(R.id.btn_add_address));
        assertTrue(dialogTexts().contains("The address has been updated."));

        JSONObject office = address("Office");
        // The place ids are unchanged, and the coordinates stay empty because no place was
        // searched.
        assertEquals("1/4/9 ,", place(office));
        assertEquals("Baghdad", office.getString("street"));
        assertEquals("1", office.getString("is_default"));
        // Making Office primary clears the flag on Home.
        assertEquals("0", address("Home").getString("is_default"));
        assertTrue(addressRow("Office").findViewById(R.id.iv_primary).isShown());
    }

    @Test
    public void deleteAddressRemovesItOnServerAndInTheKeptList() throws Exception {
        launch();
        signIn();
        menuRow("My Account", "Address Book");
        click(addressRow("Office").findViewById(R.id.iv_delete));
        // Deleting asks for confirmation first.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes, delete it");
        assertEquals(null, address("Office"));
        assertEquals(1, addressList().getAdapter().getItemCount());
        // The address is gone on the server, in the shown list and in the kept file.
        assertEquals(1, new JSONSerializer("AddressList.json", activity).load().size());
    }
}
