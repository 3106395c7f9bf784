package com.cyvarix.next.util;

import android.util.TimeFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every getter returns a fallback instead of throwing when the object is null, the key is null or
 * empty, or the key is absent.
 */
public final class JSONUtilities {
    static String DEFAULT_DEFAULT_STRING_VALUE = "";
    static int DEFAULT_DEFAULT_INT_VALUE = -1;
    /**
     * Declared as int, so it widens to -1L when it is used as a long.
     */
    static int DEFAULT_DEFAULT_LONG_VALUE = -1;

    static boolean DEFAULT_DEFAULT_BOOLEAN_VALUE = false;
    /**
     * Declared as int, so it widens to -1.0 when it is used as a double.
     */
    static int DEFAULT_DEFAULT_DOUBLE_VALUE = -1;

    /**

     * Extracts a boolean from JSON object

     *

     * @param jsonObject   the JSON object

     * @param elementKey   the key for boolean acquisition

     * @return           a boolean

     */

    public static boolean getBooleanElement(JSONObject jsonObject,

                                            String elementKey)
    {
        return getBooleanElement(jsonObject, elementKey, DEFAULT_DEFAULT_BOOLEAN_VALUE);
    }

    /**
     * defaultValue is a boxed Boolean. Passing null throws on unboxing whenever a fallback is
     * returned.
     */
    public static boolean getBooleanElement(JSONObject jsonObject,

                                            String elementKey,

                                            Boolean defaultValue)

    {

        boolean result;

        if ((jsonObject == null) ||

                (elementKey == null) ||

                (elementKey.length() < 1))

        {

            result = defaultValue;

        }

        else if (!jsonObject.has(elementKey)) {

            result = defaultValue;

        }

        else {

            try {

                result = jsonObject.getBoolean(elementKey);

            }

            catch (JSONException e){

                e.printStackTrace();
                // A value that is not a boolean gives false here, not the caller's defaultValue.
                result = DEFAULT_DEFAULT_BOOLEAN_VALUE;

            }

        }

        return result;

    }



    /**

     * Extracts a double from JSON object

     *

     * @param jsonObject  the JSON object

     * @param elementKey  the key for double acquisition

     * @return            a double

     */

    public static double getDoubleElement(JSONObject jsonObject,

                                          String elementKey) {
        return getDoubleElement(jsonObject, elementKey, DEFAULT_DEFAULT_DOUBLE_VALUE);

    }



    /**

     * Extracts a double from JSON object

     *

     * @param jsonObject   the JSON object

     * @param elementKey   the key for double acquisition

     * @param defaultValue (optional) default value; method will try to use DEFAULT_DEFAULT_DOUBLE_VALUE if not set

     * @return           a double

     */

    public static double getDoubleElement(JSONObject jsonObject,

                                          String elementKey,

                                          double defaultValue) {

        double result;



        if ((jsonObject == null) ||

                (elementKey == null) ||

                (elementKey.length() < 1))

        {

            result = defaultValue;

        }

        else if (!jsonObject.has(elementKey)) {

            result = defaultValue;

        }

        else {

            try {

                // Numeric strings are converted, so "2.5" gives 2.5. A non-numeric value lands in
                // the catch.
                result = jsonObject.getDouble(elementKey);

            }

            catch (JSONException e){

                e.printStackTrace();

                // A value that cannot be read as a number gives -1.0 here, not defaultValue.
                result = DEFAULT_DEFAULT_DOUBLE_VALUE;

            }

        }

        return result;

    }



    /**

     * Extracts a integer from JSON object

     *

     * @param jsonObject  the JSON object

     * @param elementKey  the key for integer acquisition

     * @return            a integer

     */

    public static int getIntegerElement(JSONObject jsonObject,

                                        String elementKey) {

        return getIntegerElement(jsonObject, elementKey, DEFAULT_DEFAULT_INT_VALUE);

    }





    /**

     * Extracts a integer from JSON object

     *

     * @param jsonObject   the JSON object

     * @param elementKey   the key for integer acquisition

     * @param defaultValue (optional) default value; method will try to use DEFAULT_DEFAULT_INT_VALUE if not set

     * @return           a integer

     */

    public static int getIntegerElement(JSONObject jsonObject,

                                        String elementKey,

                                        int defaultValue) {

        int result;



        if ((jsonObject == null) ||

                (elementKey == null) ||

                (elementKey.length() < 1))

        {

            result = defaultValue;

        }

        else if (!jsonObject.has(elementKey)) {

            result = defaultValue;

        }

        else {

            try {

                // Fractions are truncated, so 3.9 gives 3. Numeric strings are also accepted.
                result = jsonObject.getInt(elementKey);

            }

            catch (JSONException e){

                e.printStackTrace();

                // A value that cannot be read as an int gives -1 here, not defaultValue.
                result = DEFAULT_DEFAULT_INT_VALUE;

            }

        }

        return result;

    }



    /*

     * Extracts a JSONArray from JSON object

     *

     * @param jsonObject the parent JSON object

     * @param elementKey the key for sub element acquisition

     *

     * @return           JSONArray, can return null

     */

    public static JSONArray getJsonArray(JSONObject jsonObject,

                                         String elementKey)

    {

        // Stays null when the key is missing or the value is not an array. That exception is
        // dropped without logging.
        JSONArray result = null;



        if ((jsonObject != null) &&

                (elementKey != null) &&

                (elementKey.length() >= 1))

        {

            try {

                if (jsonObject.has(elementKey))

                    result = jsonObject.getJSONArray(elementKey);

            }

            catch (JSONException e){}

        }



        return result;

    }



    /**

     * Extracts a JSON object from given JSON object

     *

     * @param jsonObject  the JSON object

     * @param subKey      the key of sub element to be extracted

     * @return            a JSON object

     */



    public static JSONObject getJsonObject(JSONObject jsonObject,

                                           String subKey)

    {

        // Stays null when the key is missing or the value is not an object. That exception is
        // dropped without logging.
        JSONObject result = null;



        if ((jsonObject != null) &&

                (subKey != null) &&

                (subKey.length() >= 1))

        {

            try {

                if (jsonObject.has(subKey))

                    result = jsonObject.getJSONObject(subKey);

            }

            catch (JSONException e){}

        }



        return result;

    }



    /**
     * Returns null for a null array or an index outside 0..length-1. The element must be a
     * JSONObject, because the cast below is not guarded.
     */
    public static JSONObject getJsonObjectFromArray(JSONArray jsonArray, int index){

        JSONObject jsonObject = null;

        if (jsonArray == null){

            return jsonObject;

        }

        if( index >= 0 && index < jsonArray.length() ){

            try{

                jsonObject = (JSONObject) jsonArray.get(index);

            }

            catch (JSONException e){}

        }

        return jsonObject;

    }



    /**

     * Extracts a string from JSON object

     *

     * @param jsonObject  the JSON object

     * @param elementKey  the key for string acquisition

     * @return            a string

     */

    public static String getStringElement(JSONObject jsonObject,

                                          String elementKey) {

        return getStringElement(jsonObject, elementKey, DEFAULT_DEFAULT_STRING_VALUE);

    }


    /**

     * Extracts a string from JSON object

     *

     * @param jsonObject   the JSON object

     * @param elementKey   the key for string acquisition

     * @param defaultValue (optional) default value; method will try to use DEFAULT_DEFAULT_STRING_VALUE if not set

     * @return           a string

     */

    public static String getStringElement(JSONObject jsonObject,

                                          String elementKey,

                                          String defaultValue) {

        String result;



        if ((jsonObject == null) ||

                (elementKey == null) ||

                (elementKey.length() < 1))

        {

            result = defaultValue;

        }

        else if (!jsonObject.has(elementKey)) {

            result = defaultValue;

        }

        else {

            try {

                // Non-string values are converted to text, so 42 gives "42".
                result = jsonObject.getString(elementKey);

            }

            catch (JSONException e){

                e.printStackTrace();

                // A value that cannot be read as a string gives "" here, not defaultValue.
                result = DEFAULT_DEFAULT_STRING_VALUE;

            }

        }

        return result;

    }



    /**

     * Extract a timestamp (unix time in milisecond) from string element in JSON object

     *

     * @param jsonObject  the JSON object

     * @param elementKey  key for string element

     * @return            long value for timestamp

     */

    public static long getTimestampFromStringElement(JSONObject jsonObject, String elementKey){

        long timestamp = DEFAULT_DEFAULT_LONG_VALUE;

        // A missing key yields "", which getTimestampFromISO8601String turns into 0 rather than
        // -1.
        String rawString = getStringElement(jsonObject, elementKey);

        try {

            timestamp = TimeUtilities.getTimestampFromISO8601String(rawString);

        }

        catch (TimeFormatException e) {

            e.printStackTrace();

            timestamp = DEFAULT_DEFAULT_LONG_VALUE;

        }

        return timestamp;

    }

    /**

     * Check for presence of a string element in a JSON object.

     *

     * @param jsonObject the JSON object

     * @param elementKey the key to find element

     *

     * @return           true for present, false for absent

     */

    public static boolean hasStringElement(JSONObject jsonObject, String elementKey){
        // Only checks that the key exists. A value of any type counts as present.
        boolean result = true;

        if ( (jsonObject == null) ||

                (elementKey == null) ||

                (elementKey.length() < 1) ) {

            result = false;

        }

        else if (!jsonObject.has(elementKey)) {

            result = false;

        }

        return result;
    }

}
