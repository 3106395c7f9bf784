/*
 * Volley request for a section that buffers the last response (passed through FeedModifier) and
 * the last error, then reports once to an Rx subscriber when onComplete first runs. The isNewPage
 * flag, the error and the cache state decide whether it emits, completes or fails. One section
 * path gets its own timeout and request headers.
 */
package com.selrator.content;

import com.evrerel.flagship.features.pagebuilder.FeedModifier;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.DefaultRetryPolicy;
import com.lorvalor.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;

public class CustomSectionRequest extends SectionRequest
{

    /**
     * Used only for that one path, with one retry and a backoff multiplier of 1.
     */
    private static final int YOUR_NEWS_FEED_TIMEOUT_MS = 10000;
    private final Subscriber<? super PageBuilderAPIResponse> subscriber;
    private final boolean isNewPage;
    /**
     * Set by the first onComplete, after which callbacks stop storing results and onComplete
     * reports nothing more.
     */
    private final AtomicBoolean hasFinished = new AtomicBoolean(false);
    private final AtomicReference<PageBuilderAPIResponse> lastValue = new AtomicReference<>(null);
    private final AtomicReference<VolleyError> lastError = new AtomicReference<>(null);
    private final FeedModifier feedModifier = new FeedModifier();

    public CustomSectionRequest(String requestSection, String sectionUrl, Subscriber<? super PageBuilderAPIResponse> subscriber, boolean isNewPage)
    {
        super(requestSection, sectionUrl, null, null);
        this.subscriber = subscriber;
        this.isNewPage = isNewPage;
        if(sectionUrl.equals("app/stories"))
        {
            this.setRetryPolicy(new DefaultRetryPolicy(YOUR_NEWS_FEED_TIMEOUT_MS, 1, 1f));
        }
    }

    /**
     * Only records the error. The subscriber hears about it in onComplete, and a later error
     * replaces an earlier one.
     */
    @Override
    public void deliverError(VolleyError error)
    {
        if (!hasFinished.get() && !subscriber.isUnsubscribed())
        {
            lastError.set(error);
        }
    }

    @Override
    protected void deliverResponse(PageBuilderAPIResponse response)
    {
        if (!hasFinished.get() && !subscriber.isUnsubscribed())
        {
            String requestSection = getSection();
            // The stored value is already modified, and a later response replaces it.
            lastValue.set(feedModifier.modify(requestSection, response));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // For that one path the parent's headers are replaced entirely by a map holding one key
        // header. Other sections keep the parent's headers.
        if(getSection().equals("app/stories"))
        {
            final Map<String, String> headers = new HashMap<>();
            headers.put("X-API-Key", "YOUR_API_KEY");
            return headers;
        }
        else
        {
            return super.getHeaders();
        }
    }
    @Override
    protected void onComplete()
    {
        if (hasFinished.compareAndSet(false, true) && !subscriber.isUnsubscribed())
        {
            PageBuilderAPIResponse response = lastValue.get();
            VolleyError error = lastError.get();
            if (error == null)
            {
                // With no error, a new page emits only a fresh response (not a cache hit and not
                // 304). Other pages always emit, even a null value when nothing was stored.
                if ((!isCacheHit() && !isNotModified()) || !isNewPage)
                {
                    subscriber.onNext(response);
                }
                subscriber.onCompleted();
            }
            else
            {
                // On error, a page that is not new falls back to a stored response. A new page, or
                // one with nothing stored, gets the error.
                if (response != null && !isNewPage)
                {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
                else
                {
                    subscriber.onError(error);
                }
            }
        }
    }
}
