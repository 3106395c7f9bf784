/*
 * Stand-in (part C1) for Play services' Task: the result of an asynchronous call, here always
 * already complete (Play services are not part of this build), with its listeners told at once.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (listener != null) listener.onComplete(this);
        return this;
    }
}
