/*
 * Loads a special-section description from a JSON file in the app's assets with Gson and holds it
 * for getSpecialSection. The singleton reads the default asset once when it is created.
 * configureSpecialSection can load another asset later, and it replaces the held section only when
 * the parsed result has at least one item.
 */
package com.cyvarix.next.managers;

import android.content.Context;

import com.cyvarix.next.data.R;
import com.cyvarix.next.data.dataobjects.SpecialSection;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThirdPartyContentManager {
    SpecialSection mSpecialSection;
    private static ThirdPartyContentManager mInstance = null;


    private ThirdPartyContentManager(Context context) {
        configureSpecialSection(context,null);
    }


    public static ThirdPartyContentManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ThirdPartyContentManager(context);
        }
        return mInstance;
    }

    /**
     * Returns "" for a null context or on any read error, and a null path falls back to the path
     * in the string resource. All chunks are decoded together as UTF-8, so a character split
     * across the 4096-byte reads is still decoded correctly.
     */
    public static String loadJSONFromAsset(Context context, String assetPath) {
        String json = "";
        try {
            if (context == null) {
                return "";
            }
            if(assetPath==null){
                assetPath = context.getString(R.string.special_section_local_path_2015);
            }
            InputStream is = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            json = new String(out.toByteArray(), "UTF-8");
        } catch (IOException ex) {
            return json;
        }
        return json;
    }

    public void configureSpecialSection(Context context,String assetPath){
        try {
            String jsonString;
            jsonString = loadJSONFromAsset(context,assetPath);
            Gson gson = new Gson();
            // Gson yields null for an empty string, so a failed load leaves the current section
            // untouched, as does a syntax error caught below.
            SpecialSection ss = gson.fromJson(jsonString, SpecialSection.class);

            if (ss != null && ss.getItems() != null && ss.getItems().size() > 0) {
                mSpecialSection=ss;
            }
        } catch (JsonSyntaxException ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Null until some load has produced a section with items.
     */
    public SpecialSection getSpecialSection() {
        return mSpecialSection;
    }

}
