/*
 * Shows and submits the signed-in user's profile form: name, email, gender, birth date, newsletter
 * flag and avatar. onCreateView reads the saved values from shared preferences. initViews copies
 * them into the widgets and adds listeners that keep the fields gender, is_newsletter_active,
 * selected_day/month/year, bitmap and new_image_local_path in step with the user's choices. The
 * submit button sends those fields as a multipart POST with a bearer token. On a JSON reply whose
 * data is an object, it writes them back to the preferences and reloads the menu fragment.
 * onResume looks up the activity's toolbar controls again and sets which are visible.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends Fragment {



    /**
     * Root view inflated in onCreateView; initViews and the three spinner setup methods look up
     * their widgets in it, so they can only run after it is set.
     */
    View v;
    Context ctx;
    /**
     * Public static, so one value is shared across instances: it is set to 1 when the image picker
     * opens and back to 0 once a picture has been picked.
     */
    public static int Flag_EditProfile;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    SweetAlertDialog sweetAlertDialog;
    ProgressDialog pd;
    /**
     * Picked avatar; it stays null until the picker returns, and getByteData adds an image part
     * only while it is non-null.
     */
    Bitmap bitmap;
    String selected_day = "";                   // day selected by user
    String selected_month = "";                 // month selected by user
    String selected_year = "";                  // year selected by user (ex: 1930, 1931, ..., current year)
    String json_url;
    /**
     * Path of the picked image; a successful save stores it as the new IMAGE value, otherwise the
     * stored one is kept.
     */
    String new_image_local_path = "";
    /**
     * Birth date as YYYY-MM-DD, built by format_date_of_birth just before sending; it is sent and
     * saved as is, so it stays empty if no full date was ever set.
     */
    String date_of_birth = "";

    // data from login api
    String language, api_token, mobile, password_token, created_at, updated_at;
    String title, content, context;
    String id, name, email, gender, username, image, is_active;
    String last_name, is_subscribe_to_sms;
    /**
     * Saved birth date from the DOB key; initViews splits it on '-' into year, month and day
     * parts.
     */
    String dob = "";

    // Toolbar Widgets
    private static final int PERMISSION_REQUEST_CODE = 10000;
    TextView toolbarTextView;
    FrameLayout fl_country, fl_back, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart;
    LinearLayout ll_menu_root;

    // Email field
    EditText et_email;

    // UI controls
    EditText et_fullname, et_last_name;
    TextView tv_content;
    Button btn_edit_profile;
    Spinner sp_day, sp_month, sp_year;
    RadioButton rbt_female, rbt_male;
    RadioGroup rg_gender; // to handle checked / unchecked state of radio buttons
    CheckBox cb_subscribe_to_newsletter; // to handle CheckBox status (checked / unchecked)
    CircleImageView civ_upload;
    /**
     * Holds "1" or "0" once the checkbox changes; before that it is whatever IS_NEWSLETTER_ACTIVE
     * held, which can be null because that read uses a null default.
     */
    String is_newsletter_active = "";        // 0/1

    /**
     * Kept as a field so initViews can look up the position of the saved year by its text.
     */
    ArrayAdapter<String> years_adapter;


    @Override
    public void onResume() {
        // The toolbar controls live in the host activity's layout, not in this fragment's view, so
        // they are found again on each resume before toggleToolbarCtrlsVisibility, which needs all
        // of them non-null.
        super.onResume();

            fl_back = getActivity().findViewById(R.id.fl_back);
            fl_country = getActivity().findViewById(R.id.fl_country);
            fl_drawer = getActivity().findViewById(R.id.fl_drawer);
            fl_filter = getActivity().findViewById(R.id.fl_filter);
            fl_search = getActivity().findViewById(R.id.fl_search);
            fl_share = getActivity().findViewById(R.id.fl_share);
            fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
            ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);

            ll_menu_root.setVisibility(View.VISIBLE);
            toggleToolbarCtrlsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved profile is read into fields before initViews, which copies those fields into
        // the widgets.
        v = inflater.inflate(R.layout.edit_profile_screen, container, false);

        ctx = getActivity();

        // Same preferences file is written back in the success callback of call_api_editProfile.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();


        fragmentManager = getFragmentManager();

        // init data
        id = sharedPrefs.getString("ID", "");
        name = sharedPrefs.getString("NAME", "");
        email = sharedPrefs.getString("EMAIL", "");
        mobile = sharedPrefs.getString("MOBILE", "");
        image = sharedPrefs.getString("IMAGE", "");
        username = sharedPrefs.getString("USERNAME", "");
        is_active = sharedPrefs.getString("IS_ACTIVE", "");
        api_token = sharedPrefs.getString("API_TOKEN", "");
        created_at = sharedPrefs.getString("CREATED_AT", "");
        updated_at = sharedPrefs.getString("UPDATED_AT", "");
        gender = sharedPrefs.getString("GENDER", "");
        dob = sharedPrefs.getString("DOB", "");
        // Unlike every other key read here, this one defaults to null rather than an empty string.
        is_newsletter_active = sharedPrefs.getString("IS_NEWSLETTER_ACTIVE", null);


        initViews();

        // The title view belongs to the activity's toolbar, so it is looked up there, not in v.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.edit_profile));

        return v;
    }

    /**
     * This screen shows only the drawer button and the menu root. Back, cart, share, country,
     * filter and search are hidden.
     */
    private void toggleToolbarCtrlsVisibility() {

        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_country.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);

    }

    /**
     * The spinners are set up first because the saved birth date is applied to them further down;
     * listeners are added last.
     */
    private void initViews() {

        // set up spinners with their adapters
        setupDaysSpinner();
        setupMonthSpinner();
        setupYearsSpinner();

        btn_edit_profile = v.findViewById(R.id.btn_edit_profile);
        cb_subscribe_to_newsletter = v.findViewById(R.id.cb_subscribe_to_newsletter);
        civ_upload = v.findViewById(R.id.civ_upload);
        et_email = v.findViewById(R.id.et_email);
        et_fullname = v.findViewById(R.id.et_fullname);
        et_last_name = v.findViewById(R.id.et_last_name);
        rbt_female = v.findViewById(R.id.rbt_female);
        rbt_male = v.findViewById(R.id.rbt_male);
        rg_gender = v.findViewById(R.id.rg_gender);

        // set data from storage to ui controls
        if (!AppHelper.isEmptyString(email))
            et_email.setText(email);
        if (!AppHelper.isEmptyString(name))
            et_fullname.setText(name);
        if (!AppHelper.isEmptyString(image))
            Glide.with(v).load(image).into(civ_upload);

        // handle gender radio group
        if (!AppHelper.isEmptyString(gender))
            switch (gender.toLowerCase()) {
                case "male":
                    rg_gender.check(R.id.rbt_male);
                    break;
                case "female":
                    rg_gender.check(R.id.rbt_female);
                    break;
            }

        // handle is_newsletter_active
        if (!AppHelper.isEmptyString(is_newsletter_active)) {
            if (is_newsletter_active.equals("1"))
                cb_subscribe_to_newsletter.setChecked(true);
            else
                cb_subscribe_to_newsletter.setChecked(false);
        }

        // init dob data from sharePrefs
        if (!AppHelper.isEmptyString(dob)) {

            // Parts are taken by index: year at 0, month at 1, day at 2, so month part "05" and
            // day part "07" become selected_month "05" and selected_day "07".
            selected_day = dob.split("-")[2];
            selected_month = dob.split("-")[1];
            selected_year = dob.split("-")[0];

        }
        // set spinners selected by saved data
        if (!AppHelper.isEmptyString(selected_day))
            sp_day.setSelection(Integer.parseInt(selected_day));
        if (!AppHelper.isEmptyString(selected_month))
            sp_month.setSelection(Integer.parseInt(selected_month));
        if (!AppHelper.isEmptyString(selected_year)) {
            // Years are found by their text: with the hint first and 1930 at position 1, "1990"
            // sits at position 61.
            int spinnerPosition = years_adapter.getPosition(selected_year);
            sp_year.setSelection(spinnerPosition);
        }


        // Keeps gender in step with the radio group; getParams sends it and the success callback
        // saves it.
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the checked button by its id and reads that id back to pick the gender
                // string.
                int selectedId = group.findViewById(checkedId).getId();

                switch (selectedId) {
                    case R.id.rbt_male:
                        gender = "male";
                        break;

                    case R.id.rbt_female:
                        gender = "female";
                        break;
                }
            }
        });


        // handle Subscribe to newsletter CheckBox data
        cb_subscribe_to_newsletter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Stores "1" or "0", the form getParams sends and the success callback saves.
                if (cb_subscribe_to_newsletter.isChecked())
                    is_newsletter_active = "1";
                else
                    is_newsletter_active = "0";

            }
        });

        // Open the image picker (gallery / camera)
        civ_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime permission is only requested on API 23 and later; the picker opens
                // straight after the request, without waiting for the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkPermission()) {
                        requestPermission();
                    }
                }

                Flag_EditProfile = 1;
                PickSetup setup = new PickSetup()
                        .setGalleryIcon(R.mipmap.gallery_colored)
                        .setCameraIcon(R.mipmap.camera_colored)
                        .setButtonOrientation(LinearLayout.HORIZONTAL);
                PickImageDialog.build(setup)
                        .setOnPickResult(new IPickResult() {
                            @Override
                            public void onPickResult(PickResult r) {

                                // The bitmap is what gets uploaded; the path is only stored
                                // locally as the new IMAGE value after a successful save.
                                bitmap = r.getBitmap();

                                civ_upload.setImageBitmap(bitmap);

                                new_image_local_path = r.getPath();

                                Flag_EditProfile = 0;

                            }
                        }).show(getFragmentManager());
            }
        });

        // Submitting reads the two text fields at click time; every other value is already held in
        // fields by the listeners above.
        btn_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                call_api_editProfile();

            }
        });


    }



    /**
     * Checks only the write permission and returns true when it is granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            return false;
        }
    }

    private void requestPermission() {
        // Asks for read and write storage access together; the answer is delivered to the host
        // activity under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    /**
     * Builds date_of_birth from the current selections; the only caller runs it only when day,
     * month and year are all non-empty, since Integer.parseInt would fail on an empty day.
     */
    private void format_date_of_birth() {

        // the server expects a two-digit day (padded from the number, so a resend keeps "07")
        if (Integer.parseInt(selected_day) < 10)
            selected_day = "0" + Integer.parseInt(selected_day);

        // The month comes from the spinner's position, not from selected_month's text: position 3
        // gives "03", position 12 gives "12".
        if (sp_month.getSelectedItemPosition() < 10)
            selected_month = 0 + "" + sp_month.getSelectedItemPosition();
        else
            selected_month = sp_month.getSelectedItemPosition() + "";

        // date of birth format for server:  YYYY-MM-DD
        date_of_birth = selected_year + "-" + selected_month + "-" + selected_day;
        Log.d("DEBUGAPI", "DATE OF BIRTH >> " + date_of_birth);


    }


    /**
     * Collects the form, sends it as a multipart POST and handles the reply through the two
     * listeners; the loading dialog shown here is dismissed in both of them.
     */
    private void call_api_editProfile() {

        AppHelper.hideKeyboard(getActivity());

        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);


        // Email and name are read only now; gender, newsletter and date values were already kept
        // current by their listeners.
        email = et_email.getText().toString();
        name = et_fullname.getText().toString();


        // If any part of the date is missing, date_of_birth keeps its earlier value, which starts
        // empty.
        if (!AppHelper.isEmptyString(selected_day) && !AppHelper.isEmptyString(selected_month) && !AppHelper.isEmptyString(selected_year))
            format_date_of_birth();


        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.shop.example/api/editProfile", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                sweetAlertDialog.dismiss();

                try {

                    JSONObject result = new JSONObject(resultResponse);
                    // Only an object under data counts as success; any other type, or a missing
                    // key through the JSONException below, saves nothing and shows no message.
                    if (result.get("data") instanceof JSONObject) {// if data returned

                        // save data to storage
                        if (!AppHelper.isEmptyString(new_image_local_path))
                            editor.putString("IMAGE", new_image_local_path);

                        // Stores the same values that were sent, so the next load of this screen
                        // shows them.
                        editor.putString("NAME", name);
                        editor.putString("EMAIL", email);
                        editor.putString("GENDER", gender);
                        editor.putString("IS_NEWSLETTER_ACTIVE", is_newsletter_active);
                        editor.putString("DOB", date_of_birth);

                        // commit writes synchronously, so the preferences are updated before the
                        // menu is rebuilt below.
                        editor.commit();

                        // reload the menu

                        MenuFragment menuFragment = new MenuFragment();

                        // The menu is replaced with a fresh instance so it shows the updated name
                        // and image, also when the user has left this screen or the app meanwhile.
                        ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, menuFragment).commitAllowingStateLoss();

                        AppHelper.showSuccessAlertDialog(ctx, ctx.getString(R.string.your_profile_is_updated_successfully));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("DEBUGAPI", "editProfile api >>>" + resultResponse);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first so the loading dialog closes whatever kind of error follows.
                sweetAlertDialog.dismiss();



                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                // Without a response, only a timeout or a connection failure gets a specific
                // message; other errors keep the default.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {


                        // If the body is not JSON, the outer catch skips both the dialog and the
                        // status mapping.
                        JSONObject response = new JSONObject(result);


                        // Parses the body again as UTF-8 and shows its data string to the user; if
                        // data is missing, the JSONException is caught and no dialog appears.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                            try {

                                String responseResult = new String(error.networkResponse.data, "UTF-8");
                                JSONObject errorResponse = new JSONObject(responseResult);

                                new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Error...")
                                        .setContentText(errorResponse.getString("data"))
                                        .show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // These status texts go only to the log below; the user sees the dialog
                        // above.
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
                            errorMessage = " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("email", email);
                // mobile and username come from the preferences unchanged; this form has no
                // widgets for them.
                params.put("mobile", mobile);
                params.put("username", username);
                params.put("gender", gender);
                params.put("dob", date_of_birth);
                params.put("is_newsletter_active", is_newsletter_active);


                return params;

            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                // upload the picked image, if any
                Map<String, DataPart> params = new HashMap<>();

                if (bitmap != null)
                    params.put("image", new DataPart("avatar.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap), "image/png"));


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                // Uses the token read from API_TOKEN in onCreateView.
                headers.put("Authorization", "Bearer " + api_token);

                // Arabic is detected by the locale's display name written in English or in Arabic;
                // every other locale gets en.
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                        ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else
                    headers.put("X-Localization", "en");

                return headers;

            }
        };


        // A 20-second timeout with no retries, so a slow upload is not sent twice; the backoff
        // multiplier has no effect with zero retries.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses to this request are not cached.
        multipartRequest.setShouldCache(false);

        // Hands the request to the queue from MySingleton, which sends it.
        MySingleton.getInstance(getActivity()).addToRequestque(multipartRequest);

    }

    /**
     * Day spinner: position 0 is a hint drawn in the input color and disabled, and the listener
     * ignores it, so selected_day only ever takes a real item's text.
     */
    private void setupDaysSpinner() {

        // Also assigns the field sp_day, which initViews uses after this method returns.
        final Spinner spinner = sp_day = v.findViewById(R.id.sp_day);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item_style_1, ctx.getResources().getStringArray(R.array.day)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView tv = view.findViewById(R.id.tv_content);
                    tv.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0)
                    return false;
                else
                    return true;
            }
        };

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    selected_day = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_day >>>" + selected_day);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Same pattern as the day spinner, for months; format_date_of_birth later uses this spinner's
     * position rather than selected_month's text.
     */
    private void setupMonthSpinner() {

        final Spinner spinner = sp_month = v.findViewById(R.id.sp_month);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item_style_1, ctx.getResources().getStringArray(R.array.month)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView tv = view.findViewById(R.id.tv_content);
                    tv.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0)
                    return false;
                else
                    return true;
            }
        };

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // Stores the item text, which initViews also uses when it sets the saved month
                    // as a position.
                    selected_month = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_month >>>" + selected_month);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Builds the year list at runtime instead of from a resource: the hint, then every year from
     * 1930 up to the current one.
     */
    private void setupYearsSpinner() {

        final Spinner spinner = sp_year = v.findViewById(R.id.sp_year);
        List<String> list = new ArrayList<String>();
        list.add(ctx.getResources().getString(R.string.year));

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The loop includes the current year, so the list holds the hint plus (current year −
        // 1929) entries.
        for (int i = 1930; i <= year; i++)
            list.add(String.valueOf(i));

        final String[] strings = list.toArray(new String[list.size()]);


        // Kept in years_adapter so initViews can call getPosition on it with the saved year.
        years_adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item_style_1, strings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    TextView tv = view.findViewById(R.id.tv_content);
                    tv.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0)
                    return false;
                else
                    return true;
            }
        };

        spinner.setAdapter(years_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    // Year text such as "1990" is stored directly and becomes the first part of
                    // date_of_birth.
                    selected_year = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    Log.d("DEBUGAPI", "selected_year >>>" + selected_year);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

}
