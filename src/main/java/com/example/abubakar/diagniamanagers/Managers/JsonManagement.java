/*
 * Pulls strings out of JSON text with org.json: single attributes, the first array element whose
 * attribute matches, or all matches rebuilt as a JSON array string. Each method parses its input
 * afresh and rethrows any parse or lookup failure unchanged. A missing key or a non-object array
 * element therefore surfaces as an exception rather than as null.
 */
package com.example.abubakar.diagniamanagers.Managers;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonManagement {
    /**
     * Returns the attribute as text; getString throws when the key is absent.
     */
    public static String getAttrFromJson(String json, String tAttr) throws Exception {
        String data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            data = jsonObject.getString(tAttr);
            return data;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Searches the array stored under arrayAttr and returns the first element whose hAttr equals
     * hValue, or null when none does or the array is empty.
     */
    public static String getJsonObjectFromJsonArray(String json, String arrayAttr, String hAttr, String hValue) throws Exception {
        String data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray(arrayAttr);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(hAttr).equals(hValue)) {
                    data = jsonObject.toString();
                    break;
                }
                data = null;
            }
            return data;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Compares only the first two underscore-separated parts of the local name with the start of
     * each server value. For local name a_b_c.jpg the pattern is a_b.*, so a_b_z.png matches. The
     * local name needs at least one underscore, or reading the second part throws.
     */
    public static String getJsonObjectOfNetworkFileFromJsonArray(String json, String hAttr, String localFileName) throws Exception {
        String data = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String serverBlob = jsonObject.getString(hAttr);
                String[] localFileNames = localFileName.split("_");
                if (serverBlob.matches(localFileNames[0] + "_" + localFileNames[1] + ".*")) {
                    data = jsonObject.toString();
                    break;
                }
                data = null;
            }
            return data;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Does the same first-match search as the four-argument overload, but the input is itself a
     * top-level array.
     */
    public static String getJsonObjectFromJsonArray(String json, String hAttr, String hValue) throws Exception {
        String data = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(hAttr).equals(hValue)) {
                    data = jsonObject.toString();
                    break;
                }
                data = null;
            }
            return data;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Collects every match and adds a comma before each one after the first; two matches give
     * [m1,m2], and none gives [].
     */
    public static String getJsonArrayFromJsonArray(String json, String arrayAttr, String hAttr, String hValue) throws Exception {
        String data = "[";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray(arrayAttr);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(hAttr).equals(hValue)) {
                    if (data.length() > 1) {
                        data = data + "," + jsonObject.toString();
                    } else {
                        data = data + jsonObject.toString();
                    }
                }
            }
            data = data + "]";
            return data;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Copies the whole array only when the outer object's parentTgttAttr equals parentTgtVal;
     * otherwise the result is [].
     */
    public static String getJsonArrayFromJsonArrayWIthParentAttr(String json, String arrayAttr, String parentTgttAttr, String parentTgtVal) throws Exception {
        String data = "[";
        try {

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString(parentTgttAttr).equals(parentTgtVal) == true) {
                JSONArray jsonArray = new JSONObject(json).getJSONArray(arrayAttr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (data.length() > 1) {
                        data = data + "," + jsonArray.getJSONObject(i).toString();
                    } else {
                        data = data + jsonArray.getJSONObject(i).toString();
                    }
                }
            }
            data = data + "]";
            return data;
        } catch (Exception e) {
            throw e;
        }

    }
}
