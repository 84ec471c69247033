/*
 * Saves the address book to a private JSON file of the app and loads it back. A missing file
 * loads as an empty list.
 */
package net.brivaria.kash5astore;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts AddressDataModel lists to and from a JSON array held in one file.
 */
public class JSONSerializer {

    /**
     * The name is resolved inside the app's private files directory by openFileOutput and
     * openFileInput.
     */
    private final String mFilename;
    private final Context mContext;

    public JSONSerializer(String fileName, Context context) {
        mFilename = fileName;
        mContext = context;
    }

    // overwrites the file with the given addresses
    public void save(List<AddressDataModel> addresses) throws JSONException, IOException {
        // Each address becomes one object with seventeen keys, and load reads back the same keys,
        // so a key added on one side must be added on the other. A null field is left out by
        // JSONObject.put and loads back as "".
        JSONArray array = new JSONArray();
        for (AddressDataModel a : addresses) {
            JSONObject o = new JSONObject();
            o.put("id", a.id);
            o.put("country_id", a.country_id);
            o.put("state_id", a.state_id);
            o.put("area_id", a.area_id);
            o.put("country_name", a.country_name);
            o.put("state_name", a.state_name);
            o.put("area_name", a.area_name);
            o.put("block", a.block);
            o.put("street", a.street);
            o.put("avenue", a.avenue);
            o.put("house", a.house);
            o.put("floor", a.floor);
            o.put("title", a.title);
            o.put("is_default", a.is_default);
            o.put("landmark", a.landmark);
            o.put("latitude", a.latitude);
            o.put("longitude", a.longitude);
            array.put(o);
        }
        // The whole array is built before the file is opened, so a JSONException while building
        // leaves the old file as it was. MODE_PRIVATE replaces the file's content.
        Writer writer = new OutputStreamWriter(mContext.openFileOutput(mFilename, Context.MODE_PRIVATE), "UTF-8");
        try {
            writer.write(array.toString());
        } finally {
            // The writer is closed even when the write throws, and the exception still reaches the
            // caller.
            writer.close();
        }
    }

    public ArrayList<AddressDataModel> load() throws IOException, JSONException {
        ArrayList<AddressDataModel> addresses = new ArrayList<>();
        StringBuilder json = new StringBuilder();
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(mFilename), "UTF-8"));
        } catch (FileNotFoundException e) {
            // Example: on the first launch, before any save, there is no file and load returns an
            // empty list.
            return addresses;
        }
        try {
            String line;
            // Lines are joined without separators; save writes the array as a single line, so
            // nothing is lost.
            while ((line = reader.readLine()) != null)
                json.append(line);
        } finally {
            reader.close();
        }
        // Content that is not a JSON array throws JSONException to the caller.
        JSONArray array = new JSONArray(json.toString());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // optString gives "" for a missing key, and the arguments follow the same key order
            // that save writes.
            addresses.add(new AddressDataModel(o.optString("id"), o.optString("country_id"),
                    o.optString("state_id"), o.optString("area_id"), o.optString("country_name"),
                    o.optString("state_name"), o.optString("area_name"), o.optString("block"),
                    o.optString("street"), o.optString("avenue"), o.optString("house"),
                    o.optString("floor"), o.optString("title"), o.optString("is_default"),
                    o.optString("landmark"), o.optString("latitude"), o.optString("longitude")));
        }
        return addresses;
    }
}
