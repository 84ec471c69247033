/*
 * Hosts the store's main screen: it sets up the toolbar, a drawer holding a menu fragment, the
 * cart button and the home fragment, and at creation it queues network loads that fill the public
 * static lookup tables for categories and for countries, states and areas. The loads are
 * asynchronous Volley requests whose callbacks write into those static lists and maps, and the
 * category callback rebuilds the menu once its lists are filled. Each resume checks the saved API
 * token against the server and, once per notification flag left in preferences, may open the
 * notifications screen. Push registration runs on a background task and stores the device token in
 * the same preferences.
 */
package net.brivaria.kash5astore;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pushy.sdk.Pushy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences key for the saved language choice; it is read into languageToLoad with an empty
     * default and applied at creation.
     */
    private final static String LANG_SETTING = "LANG_SETTING";
    /**
     * Request code sent with the storage permission request and handed back to
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 10000;
    ActionBarDrawerToggle toggle;
    String languageToLoad;
    FrameLayout fl_shoppingcart, drawer_button;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    DrawerLayout drawer_layout;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FirebaseAnalytics analytics;
    private String api_token;
    /**
     * logged_in_status comes from preferences and counts as logged in only when it equals 1.
     * cat_index is the running flat index given to each category during parsing; it starts at 12,
     * so the first top-level category gets 12.
     */
    int logged_in_status = 0, cat_index = 12, is_delivery_location_saved = 0, is_notification = 0;
    String type = "";
    /**
     * Location tables filled by the call_api_getCSA callbacks: names map to server ids, and the
     * per-parent maps list child names under the parent's id string. Names are the keys, so two
     * entries with the same name keep only the last id.
     */
    public static List<String> arr_countries_names = new ArrayList<String>();
    public static HashMap<String, String> hashMap_countries_ids = new HashMap<String, String>();
    public static HashMap<String, String> hashMap_states_ids = new HashMap<String, String>();
    public static HashMap<String, ArrayList<String>> hashMap_states_names_per_country = new HashMap<String, ArrayList<String>>();
    public static HashMap<String, String> hashMap_areas_ids = new HashMap<String, String>();
    public static HashMap<String, ArrayList<String>> hashMap_areas_names_per_state = new HashMap<String, ArrayList<String>>();

    /**
     * Top-level category titles and their ids by title. arr_categories_images gets an entry for
     * every category at all three levels, in the same order as arr_menu_categories.
     */
    public static ArrayList<String> arr_categories_names = new ArrayList<String>();
    public static ArrayList<String> arr_categories_images = new ArrayList<String>();
    public static HashMap<String, String> hashMap_categories_ids = new HashMap<String, String>();

    /**
     * Second-level titles map to their ids, and the per-category map lists child titles under the
     * top-level category's id.
     */
    public static HashMap<String, String> hashMap_2ndlevel_cats_ids = new HashMap<String, String>();
    public static HashMap<String, ArrayList<String>> hashMap_2ndlevel_cats_names_per_category = new HashMap<String, ArrayList<String>>();

    /**
     * Third-level titles map to their ids, and the per-parent map lists them under the
     * second-level category's id.
     */
    public static HashMap<String, String> hashMap_3rdlevel_cats_ids = new HashMap<String, String>();
    public static HashMap<String, ArrayList<String>> hashMap_3rdlevel_cats_names_per_2ndlevelCat = new HashMap<String, ArrayList<String>>();
    /**
     * Flat index, as assigned from cat_index, to category id across all three levels.
     */
    public static HashMap<Integer, String> hashMap_cats_ids = new HashMap<Integer, String>();
    /**
     * Index bookkeeping from call_api_getCategories: the index of each top-level category, the
     * start and end index of each run of children, and the indices of parents that have children.
     */
    public static ArrayList<Integer> main_categories_start_index = new ArrayList<Integer>();
    public static ArrayList<Integer> second_level_categories_start_index = new ArrayList<Integer>();
    public static ArrayList<Integer> second_level_categories_end_index = new ArrayList<Integer>();
    public static ArrayList<Integer> third_level_categories_start_index = new ArrayList<Integer>();
    public static ArrayList<Integer> third_level_categories_end_index = new ArrayList<Integer>();
    public static ArrayList<Integer> has_second_level_cats = new ArrayList<Integer>();
    public static ArrayList<Integer> has_third_level_cats = new ArrayList<Integer>();

    /**
     * Titles of all categories in flat depth-first order: a parent comes before its children and
     * their children, then the next sibling.
     */
    public static ArrayList<String> arr_menu_categories = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Pushy listener starts on every launch; registration is a network call, so it runs on
        // a background task and only when no registration exists yet.
        Pushy.listen(this);
        if (!Pushy.isRegistered(this)) {
            new RegisterForPushNotificationsAsync(MainActivity.this).execute();
        }

        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Private preferences shared with onResume and the registration task; the editor is kept
        // for their later writes.
        sharedPrefs = getSharedPreferences("net.brivaria.kash5astore", MODE_PRIVATE);
        editor = sharedPrefs.edit();
        languageToLoad = sharedPrefs.getString(LANG_SETTING, "");
        // the saved choice is applied before the menu and the requests read the locale
        if (!AppHelper.isEmptyString(languageToLoad)) AppHelper.setAppLang(this, languageToLoad);
        is_delivery_location_saved = sharedPrefs.getInt("IS_DELIVERY_LOCATION_SAVED", 0);
        fragmentManager = getSupportFragmentManager();
        fl_shoppingcart = findViewById(R.id.fl_shoppingcart);

        // The category request is only queued here; its response arrives later on the main thread
        // and then replaces the menu fragment.
        try {
            call_api_getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Country names are cleared before the new load appends to them. Parent 0 with flag c
        // fetches the countries and then cascades into states and areas; the first-launch step
        // loads the same tables itself, so they are loaded once.
        arr_countries_names.clear();
        try {
            if (is_delivery_location_saved == 1) call_api_getCSA("0", "c");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        drawer_button = findViewById(R.id.fl_drawer);
        drawer_layout = findViewById(R.id.drawer_layout);
        drawer_layout.setScrimColor(getResources().getColor(R.color.srim_color));
        toggle = new ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();
        // The default drawer indicator is hidden; the custom fl_drawer button opens and closes the
        // drawer instead.
        toggle.setDrawerIndicatorEnabled(false);

        drawer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the start drawer according to its current state.
                if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    drawer_layout.closeDrawer(GravityCompat.START);
                } else {
                    drawer_layout.openDrawer(GravityCompat.START);
                }
            }
        });

        fl_shoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openScreenUp(MainActivity.this, new ShoppingCart(), null);
            }
        });

        // Home and the menu are added without back stack entries, so they form the base that back
        // presses never pop. An IllegalStateException from commit, thrown when state is already
        // saved, is swallowed and leaves that screen absent.
        try {
            //add Home Screen, or on a first launch the delivery location step that ends on Home
            fragmentManager.beginTransaction().add(R.id.content_container, is_delivery_location_saved == 1 ? new Home() : new SelectDeliveryLocationFragment()).commit();
        } catch (IllegalStateException e) {
            //do nothing
        }

        try {
            //add Menu Screen
            fragmentManager.beginTransaction().add(R.id.menu_container, new MenuFragment()).commit();
        } catch (IllegalStateException e) {
            //do nothing
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, as sign-in and sign-out change them without a new activity. The
        // token is null when none was saved; it is sent as the bearer token by
        // call_api_checkAPITokenValidity.
        api_token = sharedPrefs.getString("API_TOKEN", null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);

        // The server token check is skipped while EditProfileFragment.Flag_EditProfile is nonzero.
        if (EditProfileFragment.Flag_EditProfile == 0) {
            Log.d("DEBUGAPI", "EditProfileFragment.Flag_EditProfile==0  >>> ");
            try {
                call_api_checkAPITokenValidity();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A pending notification is handled once per flag. The flag and type are reset whether or
        // not a screen opened, so a later resume does not act on it again.
        if (sharedPrefs.getInt("is_notification", 0) == 1) {
            is_notification = sharedPrefs.getInt("is_notification", 0);
            type = sharedPrefs.getString("type", "");
            Log.d("DEBUGAPI", "is_notification  >>> " + is_notification);
            Log.d("DEBUGAPI", "type  >>> " + type);
            if (is_notification == 1 && logged_in_status == 1) {
                // Only a logged-in user with a type of regular, in any case, gets
                // NotificationsFragment, added over the current content; back returns from it.
                if (!AppHelper.isEmptyString(type) && type.equalsIgnoreCase("regular")) {
                    // go to notifications page
                    fragmentManager.beginTransaction().add(R.id.content_container, new NotificationsFragment()).addToBackStack(null).commit();
                }
            }

            // commit writes synchronously, so the cleared flag is stored before the method
            // returns.
            editor.putInt("is_notification", 0);
            editor.putString("type", "");
            editor.commit();

        }

        Log.d("DEBUGAPI", "MainActivity onresume  >>> ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("DEBUGAPI", "MainActivity onStop  >>> ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("DEBUGAPI", "MainActivity onDestroy  >>> ");
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack the press is consumed and nothing happens, so back never leaves
        // this activity from its base screens; otherwise the default handling pops the top entry.
        if (fm.getBackStackEntryCount() == 0) {
            System.out.println("none !");
        } else {

            if (fm.getBackStackEntryCount() == 1) System.out.println("equal to 1");
            super.onBackPressed();


        }
    }

    /**
     * Replaces whatever fills content_container with the given fragment, attaching the bundle as
     * its arguments when present, and pushes the change on the back stack so back returns to the
     * previous screen. The same slide animations serve enter, exit and their pop counterparts.
     */
    private void goToScreen(Fragment fragment, Bundle b) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (b != null) {
            fragment.setArguments(b);
        }
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.content_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The flag names the level one step ahead of the response. With c the response holds countries
     * and each child call uses s; with s it holds that country's states and child calls use a;
     * with a it holds that state's areas and the flag becomes empty, which stops recursion. One
     * call with 0 and c thus fans out into one request per country and per state.
     */
    private void call_api_getCSA(final String id, String flag) throws JSONException {
        // countries -> states -> areas; areas have no further level
        if (flag.equalsIgnoreCase("c")) {
            flag = "s";
        } else if (flag.equalsIgnoreCase("s")) {
            flag = "a";
        } else {
            flag = "";
        }
        // Copied to a final local so the response callback can read it.
        final String finalFlag = flag;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("parent_id", id);
        final String requestBody = jsonBody.toString();
        // Posted to the getCSA endpoint; the success callback parses and recurses, while the error
        // callback only logs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/getCSA", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The entries sit in an array that is the first element of data; a missing key
                    // or an empty data array throws JSONException, which drops the whole response.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    JSONArray jsonArray1 = jsonArray.getJSONArray(0);
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        // One list per response: every child of this parent is appended to it and
                        // the same list is stored under parent_id, so after the loop it holds all
                        // the children in response order.
                        ArrayList<String> arrayList = new ArrayList<String>();
                        for (int i = 0; i < jsonArray1.length(); i++) {

                            JSONObject dataResults = jsonArray1.getJSONObject(i);

                            // Every field is read with getString, so an entry missing any of these
                            // keys throws and stops processing of it and the entries after it.
                            String id = dataResults.getString("id");
                            String name_en = dataResults.getString("name_en");
                            String name_ar = dataResults.getString("name_ar");
                            String image = dataResults.getString("image");
                            String is_active = dataResults.getString("is_active");
                            String display_order = dataResults.getString("display_order");
                            String is_state = dataResults.getString("is_state");
                            String parent_id = dataResults.getString("parent_id");
                            String delivery_fee = dataResults.getString("delivery_fee");
                            String created_at = dataResults.getString("created_at");
                            String updated_at = dataResults.getString("updated_at");

                            // Names follow the device locale: Arabic names when the locale's
                            // display name mentions Arabic in English or in Arabic, English names
                            // otherwise.
                            if (finalFlag.equalsIgnoreCase("s")) {
                                if (getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                                        || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                                    arr_countries_names.add(name_ar);
                                    hashMap_countries_ids.put(name_ar, id);
                                } else {
                                    arr_countries_names.add(name_en);
                                    hashMap_countries_ids.put(name_en, id);
                                }
                            } else if (finalFlag.equalsIgnoreCase("a")) {
                                if (getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                                        || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                                    arrayList.add(name_ar);
                                    hashMap_states_names_per_country.put(parent_id, arrayList);
                                    hashMap_states_ids.put(name_ar, id);
                                } else {
                                    arrayList.add(name_en);
                                    hashMap_states_names_per_country.put(parent_id, arrayList);
                                    hashMap_states_ids.put(name_en, id);
                                }
                            } else {
                                if (getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                                        || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                                    arrayList.add(name_ar);
                                    hashMap_areas_names_per_state.put(parent_id, arrayList);
                                    hashMap_areas_ids.put(name_ar, id);
                                } else {
                                    arrayList.add(name_en);
                                    hashMap_areas_names_per_state.put(parent_id, arrayList);
                                    hashMap_areas_ids.put(name_en, id);
                                }
                            }

                            // Recursion runs per entry inside the loop, so child requests are
                            // queued while this response is still being read.
                            if (!AppHelper.isEmptyString(finalFlag)) {
                                call_api_getCSA(id, finalFlag);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            // The body is the JSON object carrying parent_id, sent as UTF-8.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

        };
        // Responses are never served from Volley's cache; the request joins the queue held by
        // MySingleton.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(MainActivity.this).addToRequestque(stringRequest);
    }

    /**
     * Fetches top-level categories with nested subcats and flattens three levels into the static
     * tables, numbering depth-first from cat_index. Example from 12: category A with children B
     * and C, where B has one child D, gives A 12, B 13, D 14, C 15, and the next top-level
     * category 16. A goes into has_second_level_cats with start 13 and end 15, and B into
     * has_third_level_cats with start and end 14.
     */
    private void call_api_getCategories() throws JSONException {
        // The category lists are cleared here, as cat_index starts again at 12 for this
        // instance; the maps keyed by title, id or index only take the response's entries over.
        arr_menu_categories.clear();
        arr_categories_images.clear();
        arr_categories_names.clear();
        main_categories_start_index.clear();
        second_level_categories_start_index.clear();
        second_level_categories_end_index.clear();
        third_level_categories_start_index.clear();
        third_level_categories_end_index.clear();
        has_second_level_cats.clear();
        has_third_level_cats.clear();
        JSONObject jsonBody = new JSONObject();
        final String requestBody = jsonBody.toString();

            // Posted with parent_id 0 in the query string and an empty JSON body.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/getCategories?parent_id=0", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("DEBUGAPI", "getCategories API >>> "+response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("categories");

                        if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<String> arrayList = new ArrayList<String>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Recorded before any child moves cat_index, so it is this
                                // category's own index.
                                main_categories_start_index.add(cat_index);
                                JSONObject dataResults = jsonArray.getJSONObject(i);

                                String id = dataResults.getString("id");
                                String title = dataResults.getString("title");
                                String image = dataResults.getString("image");
                                JSONArray subcats = dataResults.getJSONArray("subcats");

                                arr_menu_categories.add(title);
                                hashMap_cats_ids.put(cat_index,id);
                                arr_categories_names.add(title);
                                hashMap_categories_ids.put(title, id);
                                arr_categories_images.add(image);


                                // When children exist the parent's index is marked and its
                                // children's run starts at the next index.
                                if (subcats != null && subcats.length() > 0) {
                                    has_second_level_cats.add(cat_index);
                                    ArrayList<String> arrayList_2ndLevelCategoried1 = new ArrayList<String>();
                                    second_level_categories_start_index.add(cat_index + 1 );
                                    for (int j = 0; j < subcats.length(); j++) {
                                        cat_index++;
                                        JSONObject dataResults1 = subcats.getJSONObject(j);

                                        String id1 = dataResults1.getString("id");
                                        String title1 = dataResults1.getString("title");
                                        String image1 = dataResults1.getString("image");
                                        JSONArray subcats1 = dataResults1.getJSONArray("subcats");
                                        arrayList_2ndLevelCategoried1.add(title1);
                                        hashMap_cats_ids.put(cat_index,id1);
                                        arr_menu_categories.add(title1);
                                        arr_categories_images.add(image1);
                                        // Stored again on every pass with the same growing list,
                                        // so the parent id ends up mapped to all its child titles.
                                        hashMap_2ndlevel_cats_names_per_category.put(id, arrayList_2ndLevelCategoried1);
                                        hashMap_2ndlevel_cats_ids.put(title1, id1);

                                        if (subcats1 != null && subcats1.length() > 0) {
                                            has_third_level_cats.add(cat_index);
                                            ArrayList<String> arrayList_3rdLevelCategoried1 = new ArrayList<String>();
                                            third_level_categories_start_index.add(cat_index + 1 );
                                            for (int k = 0; k < subcats1.length(); k++) {
                                                cat_index++;
                                                if((subcats1.length()-1)==k){
                                                    third_level_categories_end_index.add(cat_index);
                                                }

                                                JSONObject dataResults2 = subcats1.getJSONObject(k);
                                                String id2 = dataResults2.getString("id");
                                                String title2 = dataResults2.getString("title");
                                                String image2 = dataResults2.getString("image");
                                                JSONArray subcats2 = dataResults2.getJSONArray("subcats");


                                                arrayList_3rdLevelCategoried1.add(title2);
                                                hashMap_cats_ids.put(cat_index,id2);
                                                arr_menu_categories.add(title2);
                                                arr_categories_images.add(image2);
                                                hashMap_3rdlevel_cats_names_per_2ndlevelCat.put(id1, arrayList_3rdLevelCategoried1);
                                                hashMap_3rdlevel_cats_ids.put(title2, id2);
                                            }
                                        }
                                        // On the last child, once its own children are numbered,
                                        // the current index becomes the run's end.
                                        if((subcats.length()-1)==j){
                                            second_level_categories_end_index.add(cat_index);
                                        }
                                    }

                                }
                                // Steps past the last index used in this branch so the next
                                // top-level category gets a new index.
                                cat_index++;
                            }
                        }

                        // A new MenuFragment is swapped in after the tables are filled, discarding
                        // the one added in onCreate; an IllegalStateException from a late commit
                        // is ignored.
                        try {
                            fragmentManager.beginTransaction().replace(R.id.menu_container, new MenuFragment()).commit();
                        } catch (IllegalStateException e) {
                            //do nothing
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                // Only the localisation header is sent, chosen by the same locale test used for
                // names.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    if (getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                            || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                        params.put("X-Localization", "ar");
                    } else {
                        params.put("X-Localization", "en");
                    }
                    return params;
                }
            };
            stringRequest.setShouldCache(false);
            MySingleton.getInstance(MainActivity.this).addToRequestque(stringRequest);
    }

    /* ********** STORAGE PERMISSIONS ******************* */
    private boolean checkPermission() {
        // True only when write access to external storage is already granted.
        int write = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        return write == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // Asks for read and write storage together; the answer arrives in
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are read only when the array is non-empty, since an interrupted request can
        // deliver none.
        if (grantResults.length > 0) {
            boolean READ_WRITE_STORAGEAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Probes the saved token with an authenticated GET; a successful response is ignored and only
     * the error path acts. When the error body is JSON whose data field equals Invalid API token,
     * ignoring case, and the user is marked logged in, it opens the sign-in tab screen and shows
     * the session-expired message, unless the activity's state is already saved.
     */
    private void call_api_checkAPITokenValidity() throws JSONException {
        Log.d("DEBUGAPI", "checkAPITokenValidity API >>> ");

        JSONObject jsonBody = new JSONObject();
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.shop.example/api/userAddress", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());

                String jsonError;
                // Errors without a server response, such as timeouts, carry no body and are only
                // logged.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        jsonError = new String(error.networkResponse.data, "UTF-8");
                        // A non-JSON body or a missing data field throws JSONException, which is
                        // only printed.
                        JSONObject errors = new JSONObject(jsonError);
                        // once the user has left and the state is saved, the next onResume checks again
                        if (logged_in_status == 1 && !fragmentManager.isStateSaved()) {
                            if (errors.getString("data").equalsIgnoreCase("Invalid API token")) {
                                Bundle b = new Bundle();
                                b.putString("context", "signin");
                                // The signin context goes to the fragment as its arguments through
                                // goToScreen, which also puts the screen on the back stack.
                                goToScreen(new SignInSignUpTabLayout(), b);
                                AppHelper.showBasicMessageAlertDialog(MainActivity.this, getResources().getString(R.string.your_last_login_session_expired));
                            }
                        }


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Bearer header built from the token read in onResume.
                params.put("Authorization", "Bearer " + api_token);

                if (getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    params.put("X-Localization", "ar");
                } else {
                    params.put("X-Localization", "en");
                }

                return params;
            }


        };
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(MainActivity.this).addToRequestque(stringRequest);
    }

    /**
     * Logs one fixed custom event through the Facebook app-events logger created for this context.
     */
    public void logSentFriendRequestEvent() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("Test Log from Android APP");
    }

    // Pushy RegisterForPushNotificationsAsync Class
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {
        // Activity instance
        Activity mActivity;

        public RegisterForPushNotificationsAsync(Activity activity) {
            mActivity = activity;
        }

        /**
         * Runs Pushy registration off the main thread and writes the returned token to preferences
         * under DEVICE_TOKEN with a synchronous commit. Any failure is returned as the exception
         * object in place of the token, which is why the result type is Object.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Assign a unique token to this device
                String deviceToken = Pushy.register(getApplicationContext());
                Log.d("DEBUGAPI", "Pushy device token registered");
                // Save token locally
                editor.putString("DEVICE_TOKEN", deviceToken);
                editor.commit();
                // Return token
                return deviceToken;
            } catch (Exception exc) {
                // Return exc to onPostExecute
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Object token) {

        }
    }

}
