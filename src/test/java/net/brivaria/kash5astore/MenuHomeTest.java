/*
 * Robolectric tests that drive MainActivity through the side drawer, the Home screen, settings,
 * push broadcasts, the first-launch delivery-location step and the QR scanner, then check which
 * fragment is on top and which string arguments it received ("context", "secid", "section_title",
 * "id"). They rely on AppTestBase's inherited helpers and fields (launch, click, clickText, idle,
 * top, shownTexts, signIn, leaveAndReturn, prefs, server, activity, controller). Tests that
 * reshape what the server answers edit its JSON through serverData() before calling launch().
 * Tests that need a reply to arrive late stop the app's Volley queue, act, then start it again and
 * idle. Home's static section, slideshow and banner lists outlive a test, so they are emptied
 * after each one.
 */
package net.brivaria.kash5astore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarteist.autoimageslider.SliderView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The drawer menu, Home's taps, the session check, settings, pages, push, first launch, QR result. */
@Config(qualifiers = "w411dp-h1600dp")
public class MenuHomeTest extends AppTestBase {

    /** Home keeps its sections, slides and banners in static fields; the tests after this one (Arabic ones here) load their own. */
    @After
    public void forgetHomeSections() {
        // JUnit runs @After methods even when the test fails, so a failing test cannot leave its
        // sections behind for the next one.
        Home.sections_items.clear();
        Home.data_list_slideshow.clear();
        Home.data_list_banners.clear();
    }

    @Test
    public void guestMenuHeaderAndRowsOpenTheirScreens() {
        // A guest's header shows the sign-in caption instead of a user's name.
        launch();
        openMenu();
        assertEquals(activity.getString(R.string.sign_in_caps), ((TextView) activity.findViewById(R.id.tv_menu_name)).getText().toString());
        // a guest's account rows take no room: My Account leads to sign-in instead
        for (String account : new String[]{"Profile", "Order History", "Sign Out"}) assertEquals(account, 0, row(account).getHeight());
        // Tapping the header area opens the sign-in tab, with "signin" as its context argument.
        click(activity.findViewById(R.id.ll_user_info_profile));
        assertScreen(SignInSignUpTabLayout.class, "signin");
        back();
        // Each entry holds a row label, the fragment it must bring to the top, and the expected
        // "context" argument; null accepts either no arguments or no such key. The Arabic-labelled
        // language row opens the settings screen.
        Object[][] rows = {{"My Account", SignInSignUpTabLayout.class, "signin"}, {"Search", SearchFragment.class, null},
                {"Use QR Code", QRScanner.class, null}, {"Track Order", OrderDetailsFragment.class, "track_order"},
                {"Notifications", NotificationsFragment.class, null}, {"Privacy Policy", AboutFragment.class, "terms-conditions"},
                {"About Us", AboutFragment.class, "about-us"}, {"العربية", SettingsFragment.class, null}, {"Home", Home.class, null}};
        // back() after each row restores the same stack, and tapRow reopens the drawer, so every
        // row is tried from the same starting point.
        for (Object[] r : rows) {
            tapRow((String) r[0]);
            assertScreen((Class<?>) r[1], (String) r[2]);
            back();
        }
    }

    @Test
    public void signedInMenuHeaderAndAccountRowsOpenTheirScreens() {
        launch();
        signIn();
        openMenu();
        assertEquals("Sara Customer", ((TextView) activity.findViewById(R.id.tv_menu_name)).getText().toString());
        // Account rows exist for a signed-in user but stay collapsed at zero height until "My
        // Account" is tapped.
        assertEquals(0, row("Profile").getHeight());
        clickText(menu(), "My Account");
        assertTrue(row("Profile").getHeight() > 0);
        Object[][] rows = {{"Profile", EditProfileFragment.class}, {"Wishlist", WishListFragment.class},
                {"Payment History", PaymentHistoryFragment.class}, {"Order History", OrderHistoryFragment.class},
                {"Address Book", AddressBookFragment.class}, {"My Reviews", MyReviewsFragment.class},
                {"Change Password", ChangePasswordFragment.class}};
        for (Object[] r : rows) {
            tapRow((String) r[0]);
            // None of the account screens is given a context argument.
            assertScreen((Class<?>) r[1], null);
            back();
        }
    }

    @Test
    public void categoriesOpenTheirSecondAndThirdLevelsUnderTheirParent() {
        launch();
        openMenu();
        clickText(menu(), "Categories");
        // At first only top-level categories are listed; their children stay hidden until a
        // parent's arrow is tapped.
        assertShown(true, "Electronics", "Home & Kitchen", "Fashion");
        assertShown(false, "Mobile Accessories", "Men");
        // Fashion comes after Home & Kitchen, a top category without children
        click(dropdown("Fashion"));
        assertShown(true, "Men");
        assertShown(false, "T-Shirts", "Mobile Accessories");
        // Men is Fashion's last second-level category
        click(dropdown("Men"));
        assertShown(true, "T-Shirts");
        // Opening Electronics does not close Fashion: T-Shirts stays listed. Electronics shows
        // only its own second level, not its third.
        click(dropdown("Electronics"));
        assertShown(true, "Mobile Accessories", "Audio", "Smart Watches", "T-Shirts");
        assertShown(false, "Power Banks", "Headphones");
        click(dropdown("Mobile Accessories"));
        assertShown(true, "Power Banks", "Cables");
        assertShown(false, "Headphones");
        // Tapping a leaf category opens its listing with context "MenuFragment", its id as the
        // string "secid", and its name as "section_title".
        clickText(menu(), "T-Shirts");
        assertScreen(CategoryListing.class, "MenuFragment");
        assertEquals("9", arg("secid"));
        assertEquals("T-Shirts", arg("section_title"));
    }

    @Test
    public void homeTapsOpenTheirScreens() {
        launch();
        View home = top().getView();
        ViewGroup sections = home.findViewById(R.id.ll_sections_container);

        click(home.findViewById(R.id.et_search));
        assertScreen(SearchFragment.class, "home");
        back();

        SliderView slides = home.findViewById(R.id.aisv_home_top_slider);
        // Auto-cycling is turned off so the slide chosen below is still on show when shownPage
        // looks for it. idle() lets the pager settle after each position change.
        slides.setAutoCycle(false);
        slides.setCurrentPagePosition(0);
        idle();
        // The first slide links to a product and the second to a category listing, so both kinds
        // of slide link are covered.
        click(shownPage(slides));
        assertScreen(ProductDetails.class, "home");
        assertEquals("101", arg("id"));
        back();
        slides.setCurrentPagePosition(1);
        idle();
        click(shownPage(slides));
        assertScreen(CategoryListing.class, "MenuFragment");
        assertEquals("1", arg("secid"));
        back();

        // The two banners are collected into a set, so the test does not depend on which side
        // shows which banner. arg() returns null for a missing context, and string concatenation
        // turns it into the word "null", as in "null 2 GADGETS".
        Set<String> banners = new HashSet<>();
        for (int side : new int[]{R.id.iv_banner_left, R.id.iv_banner_right}) {
            click(home.findViewById(side));
            assertEquals(CategoryListing.class, top().getClass());
            banners.add(arg("context") + " " + arg("secid") + " " + arg("section_title"));
            back();
        }
        assertEquals(Set.of("MenuFragment 3 POWER BANKS", "null 2 GADGETS"), banners);

        // The first child of the sections container is the "Deals of the day" section. Its
        // product_1 view is taken from the slider page currently on show.
        View deals = sections.getChildAt(0);
        click(shownPage(deals.findViewById(R.id.aisv_section_slider)).findViewById(R.id.product_1));
        assertScreen(ProductDetails.class, "home");
        assertEquals("101", arg("id"));
        back();
        // The section's "more" button opens a listing with no context argument.
        click(deals.findViewById(R.id.btn_more));
        assertScreen(CategoryListing.class, null);
        assertEquals("1", arg("secid"));
        assertEquals("Deals of the day", arg("section_title"));
    }

    @Test
    public void homeRebuiltFromItsCacheKeepsTheOfferBand() {
        launch();
        // Tapping Home again rebuilds the screen from data already loaded; the offer band must
        // still show its text.
        tapRow("Home");
        TextView band = top().getView().findViewById(R.id.tv_band_text);
        assertTrue(band.isShown());
        assertEquals("Free gift wrap on every T-shirt this week", band.getText().toString());
    }

    @Test
    public void homeRebuiltFromItsCacheAfterASectionWithoutProductsAndNoBanners() {
        // Both edits are made before launch() so that the first load already sees them: no
        // banners, and a first section with an empty product list.
        serverData().getAsJsonObject("home").add("banner", new JsonArray());
        serverData().getAsJsonArray("sections").get(0).getAsJsonObject().add("product_ids", new JsonArray());
        // slides and banners an earlier test cached would stand in for the server's
        forgetHomeSections();
        launch();
        tapRow("Home");
        // The Gadgets section sits at index 1, so the section without products still takes index
        // 0.
        View gadgets = ((ViewGroup) top().getView().findViewById(R.id.ll_sections_container)).getChildAt(1);
        assertEquals("Gadgets", ((TextView) gadgets.findViewById(R.id.tv_section_title)).getText().toString());
        click(gadgets.findViewById(R.id.btn_more));
        assertScreen(CategoryListing.class, null);
        assertEquals("2", arg("secid"));
    }

    @Test
    public void homeOpenedAgainBeforeTheFirstLoadAnsweredIsLaterRebuiltFromItsCache() {
        // With the location marked as saved, start-up goes straight to Home instead of the
        // delivery-location step.
        prefs().edit().putInt("IS_DELIVERY_LOCATION_SAVED", 1).commit();
        RequestQueue requests = requests();
        // While the queue is stopped, the first Home load's requests wait unanswered.
        requests.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the user opens Home again from the menu before the first home load has answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row is clicked directly, without openMenu, as soon as one simulated second has
        // passed.
        row("Home").findViewById(R.id.ly_menuList).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        requests.start();
        idle();
        tapRow("Home");
        // After both openings have had their answers, Home must hold exactly two section views,
        // with nothing added twice.
        assertEquals(2, ((ViewGroup) top().getView().findViewById(R.id.ll_sections_container)).getChildCount());
    }

    @Test
    public void menuStartedAgainAfterTheCategoriesChangedShowsOnlyTopCategories() {
        launch();
        // The category list is edited after the first launch, so the second launch() starts the
        // menu from changed data.
        JsonArray categories = serverData().getAsJsonArray("categories");
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getAsJsonObject().get("id").getAsString().equals("11")) categories.remove(i);
        }
        launch();
        openMenu();
        clickText(menu(), "Categories");
        assertShown(true, "Electronics", "Home & Kitchen", "Fashion");
        // The restarted menu shows only the top-level categories, none of them expanded.
        assertShown(false, "Men", "Smart Watches");
    }

    @Test
    public void refusedTokenAnsweredAfterTheUserLeftOpensSignInOnReturn() {
        launch();
        signIn();
        prefs().edit().putString("API_TOKEN", "no-longer-valid").commit();
        // the check sent on return is answered only once the user has left again
        RequestQueue requests = requests();
        // The queue is stopped so that the token check sent on return cannot be answered while the
        // user is still in the app.
        requests.stop();
        // The first chain brings the user back and sends the check. The second chain leaves again
        // before the answer arrives.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop();
        // Starting the queue and idling delivers the refusal while the activity is stopped. The
        // next resume must then act on it.
        requests.start();
        idle();
        controller.restart().start().resume();
        idle();
        assertScreen(SignInSignUpTabLayout.class, "signin");
        assertTrue(dialogTexts().contains(activity.getString(R.string.your_last_login_session_expired)));
    }

    @Test
    public void refusedTokenOfSignedInUserOpensSignInWithSessionExpiredMessage() {
        launch();
        signIn();
        prefs().edit().putString("API_TOKEN", "no-longer-valid").commit();
        // leaveAndReturn triggers the session check with the changed token.
        leaveAndReturn();
        assertScreen(SignInSignUpTabLayout.class, "signin");
        assertTrue(dialogTexts().contains(activity.getString(R.string.your_last_login_session_expired)));
    }

    @Test
    public void signOutLeavesGuestMenuAndHome() {
        launch();
        signIn();
        // Sign-out is started from the Search screen, and Home must still end up on top.
        tapRow("Search");
        openMenu();
        clickText(menu(), "My Account");
        clickText(menu(), "Sign Out");
        assertTrue(top() instanceof Home);
        // LOGGED_IN_STATUS is read with a default of -1, so a missing key cannot pass as 0.
        assertEquals(0, prefs().getInt("LOGGED_IN_STATUS", -1));
        openMenu();
        assertEquals(activity.getString(R.string.sign_in_caps), ((TextView) activity.findViewById(R.id.tv_menu_name)).getText().toString());
        clickText(menu(), "My Account");
        assertScreen(SignInSignUpTabLayout.class, "signin");
        // a refused token no longer concerns a signed-out user
        back();
        // The token is spoiled after sign-out; returning must leave Home on top instead of opening
        // sign-in.
        prefs().edit().putString("API_TOKEN", "no-longer-valid").commit();
        leaveAndReturn();
        assertTrue(top() instanceof Home);
    }

    @Test
    public void settingsSwitchRecoloursAndLanguageRowRestartsInArabic() {
        launch();
        tapRow("العربية");
        View settings = top().getView();
        SwitchButton notifications = settings.findViewById(R.id.sb_notifications);
        TextView label = settings.findViewById(R.id.tv_lbl_notifications);
        // Two taps cover both switch states. The label is dark grey while the switch is checked
        // and mid grey while it is unchecked.
        for (int i = 0; i < 2; i++) {
            click(notifications);
            int colour = notifications.isChecked() ? R.color.darkgray : R.color.midgray;
            assertEquals(activity.getResources().getColor(colour), label.getCurrentTextColor());
        }

        click(settings.findViewById(R.id.ll_language));
        // Robolectric records started activities instead of launching them, so the restart intent
        // is read and built into a new MainActivity by hand.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        List<String> home = shownTexts(top().getView());
        assertTrue(home.toString(), home.contains("عروض اليوم"));
        assertTrue(home.contains("أدوات ذكية"));
        // The Arabic Home must show only the two server sections.
        assertEquals("no spare placeholder section", 2, ((ViewGroup) top().getView().findViewById(R.id.ll_sections_container)).getChildCount());
        openMenu();
        clickText(menu(), "الأقسام");
        assertShown(true, "إلكترونيات", "English");
        // In the Arabic menu the "English" row is the language row, and it opens the settings
        // screen, whose title is still in Arabic.
        tapRow("English");
        assertEquals("الإعدادات", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        // The language is saved before start-up, so no settings tap is involved.
        prefs().edit().putString("LANG_SETTING", "ar").commit();
        launch();
        openMenu();
        clickText(menu(), "الأقسام");
        assertShown(true, "إلكترونيات", "English");
    }

    @Test
    public void aboutUsAndPrivacyPolicyShowTheirPages() {
        launch();
        tapRow("About Us");
        assertEquals("About Us", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // content() trims the page text before the comparison.
        assertEquals("We sell electronics, fashion and home goods, delivered to your door.", content());
        back();
        tapRow("Privacy Policy");
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Prices are in KWD. Items may be returned unused within 14 days.", content());
    }

    @Test
    public void pushPostsNotificationAndNextResumeListsTheUsersNotifications() {
        launch();
        signIn();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // a push without extras still posts; it is not a "regular" one, so no list opens
        activity.sendBroadcast(new Intent("pushy.me").setPackage(activity.getPackageName()));
        idle();
        assertEquals("Test notification", text(shadowOf(manager).getNotification(1)));
        leaveAndReturn();
        assertTrue(top() instanceof Home);

        activity.sendBroadcast(new Intent("pushy.me").setPackage(activity.getPackageName())
                .putExtra("message", "Smart watches are 20% off").putExtra("type", "regular"));
        idle();
        assertEquals("Smart watches are 20% off", text(shadowOf(manager).getNotification(1)));
        // A "regular" push sets is_notification to 1. The next resume opens the notification list
        // and resets the flag to 0.
        assertEquals(1, prefs().getInt("is_notification", 0));
        leaveAndReturn();
        assertTrue(top() instanceof NotificationsFragment);
        List<String> list = shownTexts(top().getView());
        assertTrue(list.toString(), list.contains("Order KA1001 delivered"));
        assertTrue(list.contains("Weekend sale"));
        assertEquals(0, prefs().getInt("is_notification", 1));
        back();
        assertTrue(top() instanceof Home);
    }

    @Test
    public void firstLaunchOffersDeliveryLocationUntilSaved() {
        // With the flag at 0, start-up shows the delivery-location step. Skip does not save
        // anything, so the second launch() shows the step again.
        prefs().edit().putInt("IS_DELIVERY_LOCATION_SAVED", 0).commit();
        launch();
        assertTrue(top() instanceof SelectDeliveryLocationFragment);
        click(top().getView().findViewById(R.id.ll_skip));
        assertTrue(top() instanceof Home);

        launch();
        View step = top().getView();
        assertTrue(top() instanceof SelectDeliveryLocationFragment);
        // Each pick first checks how many names the dropdown offers: two countries, then two
        // states, then two areas.
        pick(step, R.id.actv_country, "Kuwait", 2);
        pick(step, R.id.actv_state, "Hawalli", 2);
        pick(step, R.id.actv_area, "Salmiya", 2);
        click(step.findViewById(R.id.ll_save));
        assertTrue(top() instanceof Home);
        // Saving stores the area's id and name and sets the flag to 1.
        assertEquals("9", prefs().getString("SELECTED_AREA_ID", null));
        assertEquals("Salmiya", prefs().getString("SELECTED_AREA_NAME", null));
        assertEquals(1, prefs().getInt("IS_DELIVERY_LOCATION_SAVED", 0));
    }

    @Test
    public void notificationImageShowsInARowThatShowedOneWithout() {
        JsonArray notifications = serverData().getAsJsonArray("notifications");
        // Adds 30 notifications, ids 10 to 39, each with an empty image, so the list is long
        // enough for rows to be recycled while scrolling. Every value of i has two digits, so the
        // seconds field of each timestamp stays valid.
        for (int i = 10; i < 40; i++) {
            notifications.add(JsonParser.parseString("{\"id\": \"" + i + "\", \"user_id\": \"1\", \"title\": \"Note " + i
                    + "\", \"message\": \"Text\", \"image\": \"\", \"created_at\": \"2026-01-01T10:00:" + i + ".000000Z\"}"));
        }
        launch();
        signIn();
        tapRow("Notifications");
        RecyclerView list = top().getView().findViewById(R.id.rv_notifications);
        // scrolled down as a finger does, to the oldest, the one with an image
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) list.scrollBy(0, 200);
        idle();
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Order KA1001 delivered", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The bottom row shows the oldest notification. Its image must be visible, even if its
        // recycled view last held a row with no image.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void deliveryLocationWithoutStatesOrAreasSavesOnlyTheNewCountry() {
        JsonArray places = serverData().getAsJsonArray("locations");
        // Adds a country with no states and a state with no areas. With the extra state, Kuwait's
        // state dropdown offers three names.
        places.add(JsonParser.parseString("{\"id\": \"20\", \"parent_id\": \"0\", \"name_en\": \"Bahrain\", \"name_ar\": \"البحرين\", \"delivery_fee\": \"0\"}"));
        places.add(JsonParser.parseString("{\"id\": \"21\", \"parent_id\": \"1\", \"name_en\": \"Jahra\", \"name_ar\": \"الجهراء\", \"delivery_fee\": \"0\"}"));
        prefs().edit().putInt("IS_DELIVERY_LOCATION_SAVED", 0).commit();
        launch();
        View step = top().getView();
        pick(step, R.id.actv_country, "Kuwait", 3);
        pick(step, R.id.actv_state, "Hawalli", 3);
        pick(step, R.id.actv_area, "Salmiya", 2);
        // a state without areas, then a country without states
        pick(step, R.id.actv_state, "Jahra", 3);
        // Choosing a state without areas must leave the area dropdown empty. Choosing a country
        // without states must leave the state dropdown empty.
        assertEquals(0, ((AutoCompleteTextView) step.findViewById(R.id.actv_area)).getAdapter().getCount());
        pick(step, R.id.actv_country, "Bahrain", 3);
        assertEquals(0, ((AutoCompleteTextView) step.findViewById(R.id.actv_state)).getAdapter().getCount());
        click(step.findViewById(R.id.ll_save));
        assertTrue(top() instanceof Home);
        assertEquals("Bahrain", prefs().getString("SELECTED_COUNTRY_NAME", null));
        // Only the new country is saved; no state or area id is stored.
        assertNull(prefs().getString("SELECTED_STATE_ID", null));
        assertNull(prefs().getString("SELECTED_AREA_ID", null));
    }

    @Test
    public void deliveryLocationStepTurnedWhileTheLocationsStillLoad() {
        prefs().edit().putInt("IS_DELIVERY_LOCATION_SAVED", 0).commit();
        RequestQueue requests = requests();
        requests.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the device is turned: the step's first instance is gone before its answers come
        activity = controller.recreate().get();
        requests.start();
        idle();
        assertTrue(top() instanceof SelectDeliveryLocationFragment);
    }

    @Test
    public void scannedCodeOpensThatProduct() {
        launch();
        tapRow("Use QR Code");
        ((QRScanner) top()).onCodeScanned("105");
        idle();
        assertScreen(ProductDetails.class, "QRScanner");
        assertEquals("105", arg("id"));
        back();
        // A single back returns to Home, so the scanner screen is not left between Home and the
        // product.
        assertTrue(top() instanceof Home);
    }

    // ---------------------------------------------------------------- helpers

    /** The stand-in server's data, which a test may change before the app asks for it. */
    private JsonObject serverData() {
        // Reads the private "db" JsonObject of the server object from AppTestBase through
        // reflection. Changes to it take effect on the next request that reads it.
        return ReflectionHelpers.getField(server, "db");
    }

    /** The app's request queue: while it is stopped, requests wait in it. */
    private static RequestQueue requests() {
        // Reads the Volley queue held by the app's MySingleton. stop() halts its dispatchers, so
        // queued requests wait until start() is called.
        return ReflectionHelpers.getField(MySingleton.getInstance(RuntimeEnvironment.getApplication()), "requestQueue");
    }

    private View menu() {
        return activity.findViewById(R.id.menu_container);
    }

    private void openMenu() {
        // a sliding drawer is let finish first; its last step is posted
        View panel = (View) menu().getParent();
        for (int i = 0; i < 10 && panel.getLeft() != 0 && panel.getRight() > 0; i++) idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer toggle is clicked only when the drawer is closed, so calling openMenu on an
        // open drawer does not close it.
        if (!((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            click(activity.findViewById(R.id.fl_drawer));
        }
    }

    private void tapRow(String text) {
        openMenu();
        clickText(menu(), text);
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    /** The menu row showing text (hidden rows included). */
    private View row(String text) {
        RecyclerView rows = activity.findViewById(R.id.recycler_menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(R.id.txt_menuList)).getText())) return row;
        }
        throw new AssertionError("no menu row " + text);
    }

    /**
     * Returns the row's expand arrow after checking that it is visible, so a row without children
     * fails with a clear message.
     */
    private View dropdown(String text) {
        View arrow = row(text).findViewById(R.id.iv_dropdown);
        assertTrue(text + " has no dropdown", arrow.isShown());
        return arrow;
    }

    private void assertShown(boolean shown, String... texts) {
        List<String> menu = shownTexts(menu());
        for (String text : texts) assertEquals(text + " in " + menu, shown, menu.contains(text));
    }

    private void assertScreen(Class<?> screen, String context) {
        assertEquals(screen, top().getClass());
        assertEquals(context, arg("context"));
    }

    private String arg(String key) {
        // Fragments created without arguments count as having no key, so the method returns null
        // instead of throwing.
        return top().getArguments() == null ? null : top().getArguments().getString(key);
    }

    /** The slider page on show. */
    private static View shownPage(SliderView slider) {
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page on show");
    }

    private String content() {
        return ((TextView) top().getView().findViewById(R.id.tv_content)).getText().toString().trim();
    }

    private static String text(Notification n) {
        // A missing notification fails here with an assertion instead of a NullPointerException on
        // its extras.
        assertNotNull(n);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<String> dialogTexts() {
        // Reads the texts of the most recently created dialog only.
        return shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Chooses name from the field's dropdown, which offers count names. */
    private void pick(View root, int field, String name, int count) {
        AutoCompleteTextView view = root.findViewById(field);
        ListAdapter names = view.getAdapter();
        // Fails if the dropdown offers a different number of names than expected, before looking
        // for the name.
        assertEquals(count, names.getCount());
        for (int i = 0; i < count; i++) {
            if (name.equals(names.getItem(i))) {
                // showDropDown creates the popup's list, which the reflection read of
                // AutoCompleteTextView's "mPopup" field needs. performItemClick then fires the
                // same item-click path as a user's tap.
                view.showDropDown();
                ListView list = ((ListPopupWindow) ReflectionHelpers.getField(view, "mPopup")).getListView();
                list.performItemClick(names.getView(i, null, list), i, i);
                // idle() lets requests started by the choice, such as loading the next level's
                // names, be answered before the next pick.
                idle();
                return;
            }
        }
        fail(name + " is not offered");
    }
}
