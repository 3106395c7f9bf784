/*
 * Stand-in (part C1): a Task that has already succeeded with a result or failed with an exception.
 */
package com.google.android.gms.tasks;

final class CompletedTask<TResult> extends Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    CompletedTask(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return mException == null;
    }

    @Override
    public TResult getResult() {
        // A failed task throws IllegalStateException here; Play services throws
        // RuntimeExecutionException wrapping the cause.
        if (mException != null) throw new IllegalStateException(mException);
        return mResult;
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
        return getResult();
    }

    @Override
    public Exception getException() {
        return mException;
    }
}
