/*
 * Sign-in screen that offers email and password login against a remote endpoint, Google sign-in, a
 * forgot-password link and continuing as a guest. Arguments passed in decide where the user goes
 * next. A "ShoppingCart" screen context forwards the cart totals to checkout step one, no context
 * at all leads to Home, and any other case steps back. A successful login writes the account
 * fields and logged-in flags to the app's shared preferences and rebuilds the menu fragment so it
 * reflects the new state. onCreateView must set the root view, context and preferences before
 * initViews runs, because the listeners it installs read those fields.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends Fragment{
	FragmentManager fragmentManager;
	String title;
	String content;
	View v;
	TextView toolbarTextView;
	TextView tv_content;
	Button btn_continue_as_guest,btn_login,btn_signin,btn_forgot_password, btn_skip;
	String product_id ="";
	String screen_context = "";
	String device_token = "";
	EditText et_username,et_password;
	String username,password;
	ProgressDialog pd;
	String json_url;
	Context ctx;
	ViewTreeObserver.OnGlobalLayoutListener keypadListener;
	SharedPreferences sharedPrefs;
	String context;
	SweetAlertDialog sweetAlertDialog;
	SharedPreferences.Editor editor;
	SignInButton sign_in_button;
	GoogleSignInClient mGoogleSignInClient;
	/**
	 * Request code that onActivityResult uses to recognise the result of the Google sign-in
	 * intent.
	 */
	static final int RC_SIGN_IN = 100;
	ScrollView sv_root;
	LinearLayout ll_menu_root;
	String language;
	/**
	 * Cart amounts received as arguments and passed unchanged to checkout, whether the user logs
	 * in or continues as a guest.
	 */
	String cart_total,cart_delivery_charges,cart_coupon_discount,cart_grandtotal;


	/**
	 * When the fragment becomes visible after it has already resumed, onResume is called again so
	 * work tied to visibility repeats. Before it resumes, the normal lifecycle calls onResume
	 * itself.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isResumed()) // fragment have created and visible to user
			{

				onResume();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!getUserVisibleHint()) {
		}
	}


	/**
	 * Once v is attached, the keypad listener sits in the window's observer, which outlives v.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keypadListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.sign_in_screen, container, false);
		ctx = getActivity();

		// Same preferences file the login response is written into. The stored device token
		// defaults to an empty string and is sent with every login request.
		sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
		editor = sharedPrefs.edit();
		fragmentManager = getFragmentManager();

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

		device_token = sharedPrefs.getString("DEVICE_TOKEN","");
		Log.d("DEBUGAPI", "device_token  >>> "+device_token);

		Bundle bundle = this.getArguments();

		// Without arguments, product_id and screen_context keep their empty defaults, so a
		// successful login goes to Home.
		if (bundle != null) {
			context = bundle.getString("context");
			product_id = bundle.getString("product_id");
			cart_total = bundle.getString("cart_total");
			cart_delivery_charges = bundle.getString("cart_delivery_charges");
			cart_coupon_discount = bundle.getString("cart_coupon_discount");
			cart_grandtotal = bundle.getString("cart_grandtotal");
			screen_context = bundle.getString("screen_context");
			Log.d("DEBUGAPI", "screen_context  >>> "+screen_context);
			Log.d("DEBUGAPI", "context  >>> "+context);
			Log.d("DEBUGAPI", "product_id  >>> "+product_id);
		}

		// Must come after v and ctx are assigned, since initViews looks up views in v and its
		// listeners use ctx.
		initViews();

		return v;
	}

	private void initViews() {
		btn_continue_as_guest = v.findViewById(R.id.btn_continue_as_guest);
		btn_forgot_password = v.findViewById(R.id.btn_forgot_password);
		btn_login = v.findViewById(R.id.btn_login);
		sign_in_button = v.findViewById(R.id.sign_in_button);
		btn_signin = v.findViewById(R.id.btn_signin);
		btn_skip = v.findViewById(R.id.btn_skip);
		et_password = v.findViewById(R.id.et_password);
		et_username = v.findViewById(R.id.et_username);

		sv_root = v.findViewById(R.id.sv_root);

		final LinearLayout ll_space = v.findViewById(R.id.ll_space);

		// For Arabic, the password text is aligned right to match the reading direction.
		if (AppHelper.isAr(ctx)){
			et_password.setGravity(Gravity.RIGHT);
		}

		btn_continue_as_guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A guest coming from the shopping cart goes on to checkout step one with the cart
				// totals. Every other guest goes to Home.
				if (!AppHelper.isEmptyString(screen_context) && screen_context.equalsIgnoreCase("ShoppingCart")) {

					Bundle bundle = new Bundle();
					bundle.putString("screen_context", screen_context);
					bundle.putString("cart_total", cart_total);
					bundle.putString("cart_delivery_charges", cart_delivery_charges);
					bundle.putString("cart_coupon_discount", cart_coupon_discount);
					bundle.putString("cart_grandtotal", cart_grandtotal);
					AppHelper.goToScreen(ctx,new CheckoutStepOne(),bundle);

				}else goToScreen(new Home(),null);


			}
		});

		// Opens the forgot-password screen with the slide-up animation from openScreen.
		btn_forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openScreen(new ForgotPasswordFragment(),null);
			}
		});

		sign_in_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks the username and then the password, stopping at the first empty field
				// with a toast and an inline error. Only when both are filled is the request sent,
				// and a JSONException while building its body is just printed.
				if (AppHelper.isEmpty(et_username)){
					Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
					et_username.setError(ctx.getString(R.string.please_enter_email));
				}
				else if (AppHelper.isEmpty(et_password)) {
					Toast.makeText(ctx, ctx.getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
					et_password.setError(ctx.getString(R.string.please_enter_password));
				} else {
					try {
						call_api_loginAccount();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});


		// Detects the soft keyboard by comparing the visible frame with the root height. With a
		// root of 2000 px and r.bottom of 1200, the gap of 800 exceeds 300 (15%), so the keyboard
		// counts as open: the spacer is shown and the username field is scrolled into view. This
		// runs on every layout pass, so the spacer follows the keyboard as it opens and closes.
		v.getViewTreeObserver().addOnGlobalLayoutListener(keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				v.getWindowVisibleDisplayFrame(r);
				int screenHeight = v.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;

				if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
					// keyboard is opened
					if (ctx!=null) {
						ll_space.setVisibility(View.VISIBLE);

						AppHelper.focusOnView(sv_root,et_username);
					}
				}
				else {
					// keyboard is closed
					if (ctx!=null) {
						ll_space.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * Revokes this app's Google access; the result of the task is ignored.
	 */
	private void revokeAccess() {
		mGoogleSignInClient.revokeAccess()
				.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
					}
				});
	}

	/**
	 * Signs out of the Google client; the completion callback does nothing.
	 */
	private void signOut() {
		mGoogleSignInClient.signOut()
				.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
					}
				});
	}

	/**
	 * Launches the Google account picker, whose result comes back to onActivityResult under
	 * RC_SIGN_IN.
	 */
	private void signIn() {
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
	}

	/**
	 * getResult throws ApiException when sign-in failed, and only its status code is logged. On
	 * success the account details are just logged: no server login and no preference write happen
	 * on this path.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			// Signed in successfully.
			Log.d("DEBUGAPI", "account.getDisplayName"+ account.getDisplayName());
			Log.d("DEBUGAPI", "getAccount"+ account.getAccount());
			Log.d("DEBUGAPI", "getEmail"+ account.getEmail());
			Log.d("DEBUGAPI", "getFamilyName"+ account.getFamilyName());
			Log.d("DEBUGAPI", "getGivenName"+ account.getGivenName());
			Log.d("DEBUGAPI", "getId"+ account.getId());
			Log.d("DEBUGAPI", "getIdToken present: "+ (account.getIdToken() != null));
			Log.d("DEBUGAPI", "getPhotoUrl"+ account.getPhotoUrl());

		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			Log.w("DEBUGAPI", "signInResult:failed code=" + e.getStatusCode());
		}
	}

	/**
	 * Replaces the content container with the given fragment, attaching arguments only when b is
	 * non-null. It slides left and right and adds to the back stack, so Back returns to this
	 * screen.
	 */
	private void goToScreen(Fragment fragment,Bundle b) {
		androidx.fragment.app.FragmentTransaction ft = ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();

		if (b!=null){
			fragment.setArguments(b);
		}

		// Replace the contents of the container with the new fragment
		ft.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right,
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		ft.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();
	}

	/**
	 * Same replacement as goToScreen but with slide-up animations, used for the forgot-password
	 * screen.
	 */
	private void openScreen(Fragment fragment,Bundle b) {
		androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		if (b!=null){
			fragment.setArguments(b);
		}

		// Replace the contents of the container with the new fragment
		ft.setCustomAnimations(R.anim.slide_in_up,
				R.anim.slide_out_up,
				R.anim.slide_in_up,
				R.anim.slide_out_up);
		ft.replace(R.id.content_container, fragment).addToBackStack(null).commit();

	}

	/**
	 * Hides the keyboard, shows a loading dialog and posts the credentials with the device type
	 * and token as a JSON body. The dialog is dismissed in both the success and the error
	 * callbacks.
	 */
	private void call_api_loginAccount() throws JSONException {
		AppHelper.hideKeyboard(getActivity());

		password = et_password.getText().toString();
		username = et_username.getText().toString();

		sweetAlertDialog = AppHelper.showLoadingProgress(ctx);


		JSONObject jsonAddData = new JSONObject();
		jsonAddData.put("login_username", username);
		jsonAddData.put("login_password", password);
		jsonAddData.put("device_type", "android");
		jsonAddData.put("device_token", device_token);


		Log.d("DEBUGAPI", "device_token  >>> "+device_token);

		final String requestBody = jsonAddData.toString();

		// Volley delivers both listeners on the main thread, so they can update views and
		// preferences directly.
		StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
				"https://www.shopfront.example/api/loginAccount",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d("DEBUGAPI", "loginAccount API response received");

						// Dismissed before parsing, so the dialog closes even if the body is not
						// the expected JSON.
						sweetAlertDialog.dismiss();
						try {

							// Any missing field under "data" throws JSONException, which skips the
							// preference writes and navigation and only prints the error.
							JSONObject jsonObject = new JSONObject(response);

							JSONObject jsonObject_data = jsonObject.getJSONObject("data");


							String id = jsonObject_data.getString("id");
							String name = jsonObject_data.getString("name");
							String email = jsonObject_data.getString("email");
							String mobile = jsonObject_data.getString("mobile");
							String gender = jsonObject_data.getString("gender");
							String dob = jsonObject_data.getString("dob");
							String image = jsonObject_data.getString("image");

							// An image URL containing "noimage" is stored as an empty string, so
							// later screens treat the user as having no picture.
							if (!AppHelper.isEmptyString(image) && image.contains("noimage")){
								image = "";
							}

							Log.d("DEBUGAPI", "image  >>> " + image);

							String username = jsonObject_data.getString("username");
							String is_active = jsonObject_data.getString("is_active");
							String is_newsletter_active = jsonObject_data.getString("is_newsletter_active");
							String api_token = jsonObject_data.getString("api_token");
							String created_at = jsonObject_data.getString("created_at");


							Log.d("DEBUGAPI", "loginAccount API api_token received");

							// Flags and profile fields are written together and committed
							// synchronously, so the menu rebuilt just below reads the logged-in
							// state.
							editor.putInt("LOGGED_IN_STATUS", 1);
							editor.putInt("HAVE_ACCOUNT_STATUS",1);
							editor.putInt("USER_ACCOUNT_VERIFIED",1);
							editor.putString("ID", id);
							editor.putString("NAME", name);
							editor.putString("EMAIL", email);
							editor.putString("MOBILE", mobile);
							editor.putString("IMAGE", image);
							editor.putString("USERNAME", username);
							editor.putString("IS_ACTIVE", is_active);
							editor.putString("API_TOKEN", api_token);
							editor.putString("CREATED_AT", created_at);
							editor.putString("DOB", dob);
							editor.putString("GENDER", gender);
							editor.putString("IS_NEWSLETTER_ACTIVE", is_newsletter_active);
							editor.commit();

							// Replaces the menu container so the menu is rebuilt from the freshly
							// stored account data.
							Fragment menuFragment = new MenuFragment();
							((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, menuFragment).commitAllowingStateLoss();

							// With no product and no screen context the user goes Home, and a
							// "ShoppingCart" context goes to checkout with the totals. Any other
							// case, such as arriving from a product, pops back to the previous
							// screen, unless the user has already left this one.
							if (AppHelper.isEmptyString(product_id) && AppHelper.isEmptyString(screen_context)) {
								goToScreen(new Home(),null);

							}else if (!AppHelper.isEmptyString(screen_context) && screen_context.equalsIgnoreCase("ShoppingCart")) {

								Bundle bundle = new Bundle();
								bundle.putString("screen_context", screen_context);
								bundle.putString("cart_total", cart_total);
								bundle.putString("cart_delivery_charges", cart_delivery_charges);
								bundle.putString("cart_coupon_discount", cart_coupon_discount);
								bundle.putString("cart_grandtotal", cart_grandtotal);
								AppHelper.goToScreen(ctx,new CheckoutStepOne(),bundle);

							}else if (isAdded()) getActivity().onBackPressed();

							Toast.makeText(ctx, ctx.getString(R.string.logged_in_success), Toast.LENGTH_SHORT).show();



						} catch (JSONException e) {
							e.printStackTrace();
						}

					}}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VOLLEY", error.toString());

				// When the server sent an error body and its "data" is a string, that text is
				// shown in an error dialog; an object gives the first message of each field, one
				// per line. Parse failures show nothing and are only printed.
				sweetAlertDialog.dismiss();


				if (error!=null && error.networkResponse!=null && error.networkResponse.data!=null){
					String responseBody = null;
					try {
						responseBody = new String(error.networkResponse.data, "UTF-8");

						JSONObject jsonObject = new JSONObject(responseBody);
						Object obj_data = jsonObject.get("data");

						if(obj_data !=null && obj_data instanceof JSONObject){
							JSONObject jsonObject_data = (JSONObject)obj_data;
							String string_data = "";
							Iterator<String> keys = jsonObject_data.keys();
							while (keys.hasNext())
								string_data += jsonObject_data.getJSONArray(keys.next()).getString(0) + "<br>";
							AppHelper.showErrorAlertDialog(ctx,string_data);

						}else if(obj_data !=null && obj_data instanceof String){
							String string_data = (String)obj_data;
							AppHelper.showErrorAlertDialog(ctx,string_data);
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}) {

			// Declares the body as UTF-8 JSON so the endpoint parses it as JSON rather than form
			// fields.
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					// Encodes the JSON text as UTF-8 bytes; the encoding failure branch sends no
					// body.
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}
		};

		// Caching is off, so every login attempt reaches the server instead of reusing a stored
		// response.
		jsonObjReq.setShouldCache(false);

		// Adding request to request queue
		MySingleton.getInstance(getActivity()).addToRequestque(jsonObjReq);

	}
}
