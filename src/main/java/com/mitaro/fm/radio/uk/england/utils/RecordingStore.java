/*
 * Reads and rewrites the saved recordings as one JSON array stored under a single key in the
 * default SharedPreferences. Every call parses the stored text afresh, so the objects getInstance
 * returns keep no copy of their own and always agree.
 */
package com.mitaro.fm.radio.uk.england.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitaro.fm.radio.uk.england.model.ItemRadio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The recorder's saved recordings, a JSON array under "recordings" in the default SharedPreferences. */
public class RecordingStore {

    private static final String KEY = "recordings";
    private final SharedPreferences preferences;

    private RecordingStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static RecordingStore getInstance(Context context) {
        return new RecordingStore(context);
    }

    public ArrayList<ItemRadio> getRecordings() {
        ArrayList<ItemRadio> recordings = new ArrayList<>();
        JSONArray entries = read();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // optString gives "" for a missing key, so absent fields become empty strings, never
            // null.
            ItemRadio radio = new ItemRadio(entry.optString("radio_id"), entry.optString("radio_name"),
                    entry.optString("radio_url"), entry.optString("radio_image"), entry.optString("category_name"));
            radio.setDuration(entry.optString("duration"));
            recordings.add(radio);
        }
        return recordings;
    }

    public void removeRecording(ItemRadio radio) {
        JSONArray entries = read();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            // Matches by radio_id alone, so every entry with that id is dropped, and the rest keep
            // their order.
            if (!radio.getRadio_id().equals(entries.optJSONObject(i).optString("radio_id"))) {
                kept.put(entries.opt(i));
            }
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read already sees the removal.
        preferences.edit().putString(KEY, kept.toString()).apply();
    }

    private JSONArray read() {
        try {
            // With nothing stored, this reads "[]" and gives an empty list.
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            // Stored text that is not a JSON array comes out of every method as an unchecked
            // exception.
            throw new IllegalStateException("Unreadable recordings", e);
        }
    }
}
