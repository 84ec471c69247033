/*
 * Lists the user's saved addresses from a list the caller owns, writing each as one localized line
 * with delete and edit actions. Delete asks for confirmation, then posts the id to deleteAddress
 * with the bearer token; when the server answers, the matching row is removed and the whole list
 * is written to AddressList.json through JSONSerializer. Edit packs every field of the address
 * into a Bundle and opens AddAddressFragment in edit mode in the activity's content container. The
 * token and serializer are set in onCreateViewHolder, so they exist by the time any bound row's
 * delete button can be used.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.MyViewHolder> {

    /**
     * Held by reference, so clear and removeItem also change the caller's list.
     */
    private List<AddressDataModel> list;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Must be an AppCompatActivity, as goToScreen casts it to reach the fragment manager.
     */
    private Context                   mContext;


    String device_id;

    SweetAlertDialog sweetAlertDialog;

    SharedPreferences    sharedPrefs;
    String api_token;

    private JSONSerializer mSerializer;
    String user_id;

    /**
     * Empties the shared list and redraws every row.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view , int postion, AddressDataModel model);
    }


    public AddressBookAdapter(Context context, List<AddressDataModel> list, OnItemClickListener onItemClickListener) {
        mContext = context;
        this.list = list;
        mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_primary;
        ImageView iv_delete;
        ImageView iv_edit;
        TextView tv_address;
        TextView tv_address_title;
        TextView tv_email;
        TextView tv_mobile;
        View       v;

        public MyViewHolder(View view) {
            super(view);

            iv_primary = view.findViewById(R.id.iv_primary);
            iv_delete = view.findViewById(R.id.iv_delete);
            iv_edit = view.findViewById(R.id.iv_edit);
            tv_address = view.findViewById(R.id.tv_address);
            tv_address_title = view.findViewById(R.id.tv_address_title);
            tv_email = view.findViewById(R.id.tv_email);
            tv_mobile = view.findViewById(R.id.tv_mobile);
            v = view;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_item, parent, false);


        MyViewHolder vh = new MyViewHolder(v);

        // Reread for every new holder, so the delete header carries the token stored when the
        // latest holder was made.
        sharedPrefs = mContext.getSharedPreferences(
                "net.brivaria.kash5astore", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // Backs the saved copy of the list that each successful delete rewrites.
        mSerializer = new JSONSerializer("AddressList.json",
                mContext);


        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final AddressDataModel record = list.get(position);

        String country_name = record.getCountry_name();
        String state_name = record.getState_name();
        String area_name = record.getArea_name();
        String block = record.getBlock();
        String avenue = record.getAvenue();
        String street = record.getStreet();
        String house = record.getHouse();
        String floor = record.getFloor();
        String addressTitle = record.getTitle();

        // Arabic layout uses the Arabic comma as separator and right-aligns the address and mobile
        // lines.
        String gap_string = ", ";
        if (AppHelper.isAr(this.mContext)) {
            gap_string = "، ";
            holder.tv_address.setGravity(Gravity.RIGHT);
            holder.tv_mobile.setGravity(Gravity.RIGHT);
        }

        // A default address ("1") shows the primary badge and hides delete, so it cannot be
        // deleted from this list.
        if (record.is_default.equalsIgnoreCase("1")) {

            holder.iv_primary.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);

        }else {
            holder.iv_primary.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
        }

        // Example: country A, state B, area C, block 3, no avenue, street 5, house 7, no floor
        // gives "A, B, C, <block label> 3, <street label> 5, <property label> 7, ", each label
        // coming from the string resources.
        String addressString = country_name  + gap_string + state_name + gap_string  + area_name + gap_string + this.mContext.getResources().getString(R.string.block) + " "
                + block + gap_string;

        // Avenue is optional and skipped, separator and all, when empty.
        if (!AppHelper.isEmptyString(avenue)) {
            addressString += this.mContext.getResources().getString(R.string.avenue) + " " + avenue + gap_string;
        }

        addressString += this.mContext.getResources().getString(R.string.street) + " " + street + gap_string + this.mContext.getResources().getString(R.string.property_no) + " "
                + house + gap_string;

        // Floor comes last and has no separator after it; without a floor the line ends in the
        // separator left by the house part.
        if (!AppHelper.isEmptyString(floor)) {
            addressString += this.mContext.getResources().getString(R.string.floor) + " " + floor;
        }

        holder.tv_address.setText(addressString);
        holder.tv_address_title.setText(addressTitle);

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; only the confirm button below sends the delete.
                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(mContext.getString(R.string.delete_item));
                pDialog.setContentText(mContext.getString(R.string.do_you_want_to_delete_this_item));

                pDialog.setConfirmText(mContext.getString(R.string.yes_delete_it));
                pDialog.setCancelText(mContext.getString(R.string.no));


                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        try {
                            // The delete request is sent asynchronously; the item is removed
                            // locally only when the server answers that it deleted it, so a
                            // failed delete stays in the list and the kept file.
                            call_api_deleteAddress(record.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).show();

            }
        });

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = new AddAddressFragment();
                Bundle   bundle   = new Bundle();

                // Mode 1 together with the address id lets AddAddressFragment open this address
                // for editing rather than as a new one.
                bundle.putInt("flag_mode", 1);
                bundle.putString("id", record.getId());
                bundle.putString("title", record.getTitle());
                bundle.putString("country_id", record.getCountry_id());
                bundle.putString("state_id", record.getState_id());
                bundle.putString("area_id", record.getArea_id());
                bundle.putString("country_name", record.getCountry_name());
                bundle.putString("state_name", record.getState_name());
                bundle.putString("area_name", record.getArea_name());
                bundle.putString("block", record.getBlock());
                bundle.putString("street", record.getStreet());
                bundle.putString("avenue", record.getAvenue());
                bundle.putString("house", record.getHouse());
                bundle.putString("floor", record.getFloor());
                bundle.putString("landmark", record.landmark);
                bundle.putString("latitude", record.latitude);
                bundle.putString("longitude", record.longitude);
                bundle.putString("is_default", record.is_default);


                // goToScreen sets the same bundle again, so the arguments it ends with are
                // unchanged.
                fragment.setArguments(bundle);

                goToScreen(fragment, bundle);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Example: with five rows, removing row 1 leaves four, and the range call rebinds rows 1 to 3
     * so their stored positions match the list again.
     */
    public void removeItem(int position) {
        list.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);

    }

    private void goToScreen(Fragment fragment, Bundle bundle) {
        // The new fragment is added over the current one rather than replacing it, and the
        // back-stack entry lets Back remove it; the four animations cover enter, exit and their
        // reverses on pop.
        FragmentTransaction transaction = (((AppCompatActivity) mContext).getSupportFragmentManager()).beginTransaction();

        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }



    private void call_api_deleteAddress(String addressId) throws JSONException {

        // addressId is captured by the listener below, which uses it later to find the row to
        // remove.
        String json_url = "https://api.storefront.example/api/deleteAddress";

        Log.d("DEBUGAPI", "call_api_deleteAddress" +  json_url);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", addressId);

        Log.d("DEBUGAPI", "id" +  addressId);

        final String requestBody = jsonObject.toString();

        StringRequest req = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "deleteAddress API" + response);

                        // The row is found by id, as rows may have moved since the tap.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(addressId)) {
                                removeItem(i);
                                break;
                            }
                        }

                        try {
                            // The whole list is written after the loop, even when no row held the
                            // id, and a failed write is only logged.
                            mSerializer.save(list);
                        } catch (Exception e) {
                            Log.e("Error Saving Notes", "", e);
                        }

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // The "data" value is read only to check its type; the answer's
                            // arrival, not its content, removed the address above.
                            Object data_value = jsonObj.get("data");

                            if (data_value instanceof String) {
                                String data = (String) jsonObj.get("data");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        // A reply body is read as JSON with a string "data", shown in an error
                        // dialog; with no body a generic message is shown, and a body that fails
                        // to parse shows nothing.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");


                                AppHelper.showErrorAlertDialog(mContext, new JSONObject(body).getString("data"));


                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppHelper.showErrorAlertDialog(mContext, mContext.getString(R.string.something_went_wrong));
                        }

                    }
                }

        ) {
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
                Map<String, String> headers = new HashMap<String, String>();

                // The token read in onCreateViewHolder authorizes the delete.
                headers.put("Authorization", "Bearer " + api_token);

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";

            }

        };

        // A 20 second timeout with zero retries, so a timed-out delete is never sent a second
        // time.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off so each delete reaches the server.
        req.setShouldCache(false);
        MySingleton.getInstance(mContext).addToRequestque(req);


    }


}
