package com.cyvarix.next.ct;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.comscore.instrumentation.InstrumentedActivity;
import com.ixrovex.universalnews.onboarding.OnboardingDetectorActivity;

import java.util.Locale;
import java.util.Set;

/**
 * Forwards the launching intent's extras to OnboardingDetectorActivity, then closes itself.
 */
public class CTUniversalNewsStartUpActivity extends InstrumentedActivity {

	private static final String TAG = CTUniversalNewsStartUpActivity.class.getSimpleName();
	
	/**
	 * Copies the extras of the launching intent into the given intent. Supports the Xtify 
	 * push keys as well as content and section ids.
	 * @param intent intent for the activity to start
	 * @return the given intent with the push extras added.
	 */
	private Intent getPushExtras(Intent intent) {
        // Null when the launching intent carries no extras; the given intent is then returned
        // unchanged.
        Bundle extras = getIntent().getExtras();
        String title = null;
        String body = null;
        
        String contentId = null;
        String sectionId = null;

        // Xtify push keys
		if (extras != null) {
			
			if (extras.containsKey("com.xtify.sdk.NOTIFICATION_TITLE")) {
				title = extras.getString("com.xtify.sdk.NOTIFICATION_TITLE");
			}
			
			if (extras.containsKey("com.xtify.sdk.NOTIFICATION_CONTENT")) {
				body = extras.getString("com.xtify.sdk.NOTIFICATION_CONTENT");
			}
			
			//copy all of the extras
			Set<String> keys = extras.keySet();
        	// Every extra is copied with its original type.
        	intent.putExtras(extras);
        	for (String key : keys) {
        		
        		// Special Case: ContentId
                if (key.toLowerCase(Locale.US).contains("ContentId".toLowerCase(Locale.US))) {
                	// The match is a case-insensitive substring, so any key containing "contentid"
                	// counts. The continue means a key containing both names only sets contentId.
                	Object contentValue = extras.get(key);
                	contentId = contentValue != null ? String.valueOf(contentValue) : null;
                	continue;
                }
        		
        		// Special Case: SectionId
                if (key.toLowerCase(Locale.US).contains("SectionId".toLowerCase(Locale.US))) {
                	Object sectionValue = extras.get(key);
                	sectionId = sectionValue != null ? String.valueOf(sectionValue) : null;
                }
        	}
		}
        
        // Xtify SDK
        if (title != null) intent.putExtra("com.xtify.sdk.NOTIFICATION_TITLE", title);
        if (body != null) intent.putExtra("com.xtify.sdk.NOTIFICATION_CONTENT", body);

        // Special Case: Content Id
        if (contentId != null) intent.putExtra("ContentId", contentId);
        // Matched values are stored again under the exact keys, whatever case or prefix the pushed
        // key had. If several keys match, the last one iterated wins.
        if (sectionId != null) intent.putExtra("SectionId", sectionId);
        
        return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Intent mainActivityIntent = new Intent(this, OnboardingDetectorActivity.class);
            mainActivityIntent = getPushExtras(mainActivityIntent);
            startActivity(mainActivityIntent);
            // This is reached only when startActivity succeeded. On ActivityNotFoundException this
            // activity stays open.
            finish();
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Activity 'next' not found.", e);
		}
	}
	
}
