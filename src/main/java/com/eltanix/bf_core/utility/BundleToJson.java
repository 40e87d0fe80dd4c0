/*
 * Converts a Bundle into a JSONObject key by key, recursing into nested Bundles. For each key the
 * typed array getters are tried one after another, and the first non-null array is stored as a
 * JSON array. Byte arrays are dropped, and any other value is put as is. parseBundle wraps the
 * recursive worker and returns an empty object if a JSONException escapes it.
 */
package com.eltanix.bf_core.utility;

import android.os.Bundle;

import com.eltanix.bf_core.debug.BFSDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

public class BundleToJson {

    private static JSONObject _parseBundle(Bundle bundle) throws JSONException
    {
        JSONObject json = new JSONObject();
        Set<String> keySet = bundle.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each typed getter returns null when the key holds a different type, so this chain of
            // checks works as a type test.
            String[] stringArray = bundle.getStringArray(key);
            if (stringArray != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (String str : stringArray)
                {
                    jsonArray.put(str);
                }
                json.put(key, jsonArray);
                continue;
            }
            int[] intArray = bundle.getIntArray(key);
            if (intArray != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (int val : intArray)
                {
                    jsonArray.put(val);
                }
                json.put(key, jsonArray);
                continue;
            }
            float[] floatArray = bundle.getFloatArray(key);
            if (floatArray != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (float val : floatArray)
                {
                    // A NaN or infinite float makes JSONArray.put throw. That exception is not
                    // caught here, so it ends the whole conversion, including any outer bundle.
                    jsonArray.put(val);
                }
                json.put(key, jsonArray);
                continue;
            }
            short[] shortArray = bundle.getShortArray(key);
            if (shortArray != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (short val : shortArray)
                {
                    jsonArray.put(val);
                }
                json.put(key, jsonArray);
                continue;
            }
            char[] charArray = bundle.getCharArray(key);
            if (charArray != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (char val : charArray)
                {
                    // A char widens to int, so 'A' is stored as 65.
                    jsonArray.put(val);
                }
                json.put(key, jsonArray);
                continue;
            }
            byte[] byteArray = bundle.getByteArray(key);
            if (byteArray != null)
            {
                // Byte arrays are skipped entirely, so keys holding them are missing from the
                // output.
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof Bundle)
            {
                // Nested bundles become nested objects. A JSONException inside one propagates up,
                // not just for that key.
                json.put(key, _parseBundle((Bundle)value));
                continue;
            }
            try
            {
                // Strings, numbers, booleans and other values go in unchanged. A null value leaves
                // the key out, and a put that throws, such as one with a NaN double, is ignored
                // and drops only that key.
                json.put(key, value);
            }
            catch (org.json.JSONException e)
            {

            }
        }
        
        return json;
    }

    public static JSONObject parseBundle(Bundle bundle)
    {
        JSONObject json = new JSONObject();
        try
        {
            // If the worker throws, json keeps the empty object created above, so any partly built
            // result is discarded.
            json = _parseBundle(bundle);
        }
        catch (org.json.JSONException e)
        {
            BFSDebug.e(e.toString());
        }
        return json;
    }
}
