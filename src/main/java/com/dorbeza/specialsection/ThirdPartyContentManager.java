/*
 * Loads special-section JSON from app assets or from a file, and parses it with Gson into a single
 * shared SpecialSection. The first getInstance call builds the instance, which at once parses the
 * default asset whose path is a string resource. configureSpecialSection can later load another
 * asset, but replaces the held section only when the new one has at least one item. Read failures
 * are swallowed and give an empty string, so callers have to expect that.
 */
package com.dorbeza.specialsection;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorbeza.R;
import com.evrerel.android.commons.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThirdPartyContentManager {

    private SpecialSection mSpecialSection;

    //Singleton
    private static ThirdPartyContentManager mInstance;

    private ThirdPartyContentManager(Context context){
        configureSpecialSection(context, null);
    }

    /**
     * The context is used only on the first call; later calls return the instance built then.
     */
    public static ThirdPartyContentManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new ThirdPartyContentManager(context);
        }

        return mInstance;
    }

    public static String loadJSONFromAsset(Context context){
        return loadJSONFromAsset(context, null);
    }

    /**
     * A null context returns the empty string at once; a null path falls back to the default asset
     * path resource.
     */
    public static String loadJSONFromAsset(Context context, String filePath) {

        String json = "";

        if (context == null) return json;

        try {
            if (filePath == null) {
                filePath = context.getString(R.string.special_section_local_path_2017);
            }
            InputStream is = context.getAssets().open(filePath);

            int size = is.available();

            byte[] buffer = new byte[size];

            int offset = 0;
            int count;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or read returns no more.
            while (offset < size && (count = is.read(buffer, offset, size - offset)) > 0) {
                offset += count;
            }

            is.close();

            // Decodes only the bytes actually read, so a short read gives shorter text.
            json = new String(buffer, 0, offset, "UTF-8");


        } catch (IOException ex) {
        }
        return json;

    }

    /**
     * Returns the empty string when either argument is null or when an IOException is thrown.
     */
    public static String loadJSONFromFiles(Context context, File dataFile) {

        String json = "";

        if (context == null) return json;

        try {
            if (dataFile == null) return json;

            InputStream is = new FileInputStream(dataFile);

            json = Utils.inputStreamToString(is);

            is.close();


        } catch (IOException ex) {
        }
        return json;

    }

    public void configureSpecialSection(Context context, String filePath) {
        try {
            String json = loadJSONFromAsset(context, filePath);

            Gson gson = new Gson();
            SpecialSection specialSection;

            specialSection = gson.fromJson(json, SpecialSection.class);

            // A null result or a section with no items leaves the previous section in place, so a
            // failed reload does not wipe data that loaded earlier.
            if (specialSection != null && specialSection.getItems() != null && specialSection.getItems().size() > 0) {
                mSpecialSection = specialSection;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no load since creation has produced a section with items.
     */
    public SpecialSection getSpecialSection(){
        return mSpecialSection;
    }
}
