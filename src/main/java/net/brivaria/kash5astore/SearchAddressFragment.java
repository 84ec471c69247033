/*
 * Address search opened over AddAddressFragment and CheckoutStepOne (AppHelper.openScreenUp). The
 * typed place name is looked up with Geocoder; the first match is handed back through the
 * preferences the opener reads when it is on top again (flag_save 1, lat, lng, address_en,
 * address_ar), and the screen pops itself.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SearchAddressFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    EditText et_search_query;
    Button btn_search;
    Geocoder geocoder, geocoder_ar;

    public SearchAddressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_search_address, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        geocoder = new Geocoder(ctx, Locale.ENGLISH);
        geocoder_ar = new Geocoder(ctx, new Locale("ar"));

        et_search_query = v.findViewById(R.id.et_search_query);
        btn_search = v.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.hideKeyboard(getActivity());
                searchPlace(et_search_query.getText().toString());
            }
        });
        return v;
    }

    /**
     * Looks the name up in English (from API 33 through the listener form, which answers on
     * another thread) and, for the Arabic address line, looks the found point up again in Arabic.
     * No match, or no geocoder answer, leaves the screen open with a message.
     */
    private void searchPlace(final String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> found) {
                    showPlace(name, found);
                }

                @Override
                public void onError(String errorMessage) {
                    showPlace(name, null);
                }
            });
        } else {
            try {
                showPlace(name, geocoder.getFromLocationName(name, 1));
            } catch (IOException e) {
                e.printStackTrace();
                showPlace(name, null);
            }
        }
    }

    private void showPlace(final String name, final List<Address> found) {
        v.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (found == null || found.isEmpty()) {
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.no_records_found));
                    return;
                }
                Address place = found.get(0);
                String address_en = place.getAddressLine(0) != null ? place.getAddressLine(0) : name;
                String address_ar = address_en;
                try {
                    List<Address> found_ar = geocoder_ar.getFromLocation(place.getLatitude(), place.getLongitude(), 1);
                    if (found_ar != null && !found_ar.isEmpty() && found_ar.get(0).getAddressLine(0) != null) {
                        address_ar = found_ar.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handBack(place.getLatitude(), place.getLongitude(), address_en, address_ar);
            }
        });
    }

    /**
     * Committed before the pop, so the opener's back-stack listener finds flag_save set.
     */
    private void handBack(double lat, double lng, String address_en, String address_ar) {
        editor.putInt("flag_save", 1);
        editor.putString("lat", String.valueOf(lat));
        editor.putString("lng", String.valueOf(lng));
        editor.putString("address_en", address_en);
        editor.putString("address_ar", address_ar);
        editor.commit();
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
