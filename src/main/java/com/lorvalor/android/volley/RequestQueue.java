package com.lorvalor.android.volley;

/**
 * The served Volley's request queue over the project's cache and network. A request whose
 * {@code mShouldCache} was cleared is not cached, one that bypasses the cache
 * misses its cached answer once so that it goes to the network, and each calls {@link Request#finish(String)} when it finishes.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
        listenToFinish();
    }

    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
        listenToFinish();
    }

    private void listenToFinish() {
        addRequestEventListener(new RequestEventListener() {
            @Override
            public void onRequestEvent(com.android.volley.Request<?> request, int event) {
                if (event == RequestEvent.REQUEST_FINISHED && request instanceof Request) {
                    ((Request<?>) request).onFinished();
                }
            }
        });
    }

    @Override
    public <T> com.android.volley.Request<T> add(com.android.volley.Request<T> request) {
        if (request instanceof Request && !((Request<T>) request).mShouldCache) {
            request.setShouldCache(false);
        }
        if (request instanceof Request && ((Request<T>) request).mShouldBypassCache && getCache() != null) {
            getCache().markRefreshNeeded(request.getCacheKey());
        }
        return super.add(request);
    }

    @Override
    public Cache getCache() {
        return (Cache) super.getCache();
    }
}
