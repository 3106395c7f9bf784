/*
 * Tracks which newsletters a user is subscribed to and signs the user up, using a remote service
 * reached through Volley and a private SharedPreferences file for the local record. Before an
 * email address is sent, encryptEmail turns it into a hex string using AES/CBC, with the key and
 * IV read from string resources. The lookup puts that string into a GET URL, and the signup puts
 * it into a POST body. Both record each confirmed provider newsletter id as a boolean flag, which
 * isNewletterSubscribed later reads. getInstance must first run with a non-null context, because
 * every method relies on the preferences and context it sets.
 */
package com.cyvarix.next.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.JsonObjectRequest;
import com.android.volley.toolbox.tribune.StringRequest;
import com.cyvarix.next.data.R;
import com.cyvarix.next.util.IsSucceededCallback;
import com.cyvarix.next.util.PublicationOwnerConversion;
import com.ixrovex.subscription.util.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterManager {
    /**
     * Static singleton state: the preferences are bound once, and mContext is replaced with the
     * application context on each getInstance call that passes a non-null context.
     */
    private static NewsletterManager mInstance = null;
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;

    /**
     * Chooses the production or stage string resource for both the lookup URL and the signup URL;
     * no method here changes it.
     */
    private boolean mIsProd = true;
    private final String API_KEY = "YOUR_API_KEY";

    /**
     * JSON keys of the signup POST body; every value is sent as a string.
     */
    private final String POST_KEY_EMAIL = "email-address";
    private final String POST_KEY_ESP = "esp";
    private final String POST_KEY_SRC_NEWSLETTER = "source-newsletter-id";
    private final String POST_KEY_CM_AID = "cm-aid";
    private final String POST_KEY_SOURCE = "SOURCE";
    private final String POST_KEY_API_KEY = "api-key";

    /**
     * A signup response counts as success only when all three fields read as these exact strings,
     * so a numeric status of 200 read through getString still matches "200".
     */
    private final String STATUS = "status";
    private final String DATA = "data";
    private final String CODE = "code";
    private final String STATUS_SUCCESS = "200";
    private final String DATA_SUCCESS = "ok";
    private final String CODE_SUCCESS = "1";

    private final String PROVIDER_NEWSLETTER_ID = "provider_newsletter_id";

    /**
     * Each subscription is stored under this prefix plus the provider id, so id "42" becomes key
     * "newsletter_pref_prefix_42".
     */
    private final String NEWSLETTER_PREF_PREFIX = "newsletter_pref_prefix_";

    private NewsletterManager() {
    }

    /**
     * The preferences file is opened only when the instance is first created, so that first call
     * needs a non-null context; later calls only refresh mContext.
     */
    public static NewsletterManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewsletterManager();
            mSharedPreferences = context.getSharedPreferences("newsletter_preferences", Context.MODE_PRIVATE);
        }
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * Formats each byte as two lowercase hex digits, and negative bytes come out unsigned, so
     * {0x0f, -1} gives "0fff" and the output is twice the input length.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Stores true under the prefixed key; no method in this class ever clears a flag, so flags
     * outlive later lookups.
     */
    public void addNewletterSubscribed(String provNewsletterId) {
        mSharedPreferences.edit().putBoolean(NEWSLETTER_PREF_PREFIX + provNewsletterId, true).apply();
    }

    /**
     * Returns the empty string if any listed exception occurs, and both callers still put that
     * result into their request.
     */
    public String encryptEmail(String email) {
        try {
            String vectString = mContext.getString(R.string.subrequest_email_encrypt_iv);
            String passPhrase = mContext.getString(R.string.subrequest_email_encrypt_passphrase);

            byte[] rawData = email.getBytes("utf-8");

            // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV, so resource
            // strings of other UTF-8 lengths end in the caught InvalidKeyException or
            // InvalidAlgorithmParameterException.
            SecretKeySpec skeySpec = new SecretKeySpec(passPhrase.getBytes("utf-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(vectString.getBytes("utf-8")));
            // PKCS5 padding rounds up to the next 16-byte block, so a 20-byte email needs 32 bytes
            // (64 hex characters) and an exact 16-byte email needs 32 as well.
            byte[] encrypted = new byte[cipher.getOutputSize(rawData.length)];
            int ctLength = cipher.update(rawData, 0, rawData.length, encrypted);
            // The padded last block is written after the bytes update produced; the length doFinal
            // returns is not used, so the whole getOutputSize buffer is hex-encoded.
            cipher.doFinal(encrypted, ctLength);
            return toHexString(encrypted);

        } catch (NoSuchAlgorithmException | ShortBufferException | BadPaddingException | NoSuchPaddingException
                | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException
                | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void getUserNewsletters(String email) {
        // Same lookup with no callback, so the outcome is only reflected in the stored flags.
        getUserNewsletters(email, null);
    }

    public void getUserNewsletters(String email, final IsSucceededCallback isSucceededCallback) {
        String encryptedEmail = encryptEmail(email);
        int strRef = mIsProd ? R.string.newsletters_subscriber_prod : R.string.newsletters_subscriber_stage;
        // The URL resource is formatted with the affiliate id first and the encrypted email
        // second, so its placeholders must follow that order.
        String url = mContext.getString(strRef, PublicationOwnerConversion.getAffiliateFromMarketId(mContext), encryptedEmail);

        RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a JSON array of objects, each holding
                            // provider_newsletter_id. If element three is malformed, the first two
                            // flags are already saved and the callback still reports false.
                            JSONArray newsletters = new JSONArray(response);
                            int len = newsletters.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject nl = newsletters.getJSONObject(i);
                                String provNewsletterId = nl.getString(PROVIDER_NEWSLETTER_ID);
                                addNewletterSubscribed(provNewsletterId);
                            }
                            if (isSucceededCallback != null) {
                                isSucceededCallback.informIsSuccessful(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (isSucceededCallback != null) {
                                isSucceededCallback.informIsSuccessful(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error nothing is stored and the callback, if any, gets
                // false.
                if (isSucceededCallback != null) {
                    isSucceededCallback.informIsSuccessful(false);
                }
            }
        });
        queue.add(stringRequest);

    }

    public boolean isNewletterSubscribed(String provNewsletterId) {
        // Returns false for any id never flagged, including ids whose subscription failed.
        return mSharedPreferences.getBoolean(NEWSLETTER_PREF_PREFIX + provNewsletterId, false);
    }

    /**
     * The callback must not be null, because every response path invokes it. String.valueOf turns
     * a null argument into the text "null".
     */
    public void subscribeNewsletter(final String email, String esp, final String newsletterId, String aid, String muSrc, final IsSucceededCallback isSucceededCallback) {
        int strRef = mIsProd ? R.string.newsletter_signup_prod : R.string.newsletter_signup_stage;
        String url = mContext.getString(strRef);

        String encryptedEmail = encryptEmail(email);
        final RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();

        Log.i("zl3", "url " + url);
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(POST_KEY_EMAIL, String.valueOf(encryptedEmail));
            jsonBody.put(POST_KEY_ESP, String.valueOf(esp));
            jsonBody.put(POST_KEY_SRC_NEWSLETTER, String.valueOf(newsletterId));
            jsonBody.put(POST_KEY_CM_AID, String.valueOf(aid));
            jsonBody.put(POST_KEY_SOURCE, String.valueOf(muSrc));

            // The logged body includes the encrypted email.
            Log.i("zl3", "jsonBody " + jsonBody);
            // The API key is added after logging so it never reaches the log
            jsonBody.put(POST_KEY_API_KEY, API_KEY);
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.i("zl3", "response " + response.toString());
                                // A missing field makes getString throw, which is reported as
                                // failure. The callback runs before the flag is written, so code
                                // inside it calling isNewletterSubscribed still sees the old
                                // value.
                                if (response.getString(STATUS).equals(STATUS_SUCCESS)
                                        && response.getString(DATA).equals(DATA_SUCCESS)
                                        && response.getString(CODE).equals(CODE_SUCCESS)) {
                                    isSucceededCallback.informIsSuccessful(true);
                                    addNewletterSubscribed(newsletterId);
                                } else {
                                    isSucceededCallback.informIsSuccessful(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isSucceededCallback.informIsSuccessful(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("zl3", "onErrorResponse " + error.getMessage());
                            isSucceededCallback.informIsSuccessful(false);
                        }
                    });
            queue.add(postRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
