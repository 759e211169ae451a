/* Stand-in for Google Play services' Task: a completed call, its result or its failure, and their listeners. */
package com.google.android.gms.tasks;

import java.util.function.Consumer;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<T> addOnSuccessListener(Consumer<? super T> listener) {
        if (failure == null) {
            listener.accept(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(Consumer<? super Exception> listener) {
        if (failure != null) {
            listener.accept(failure);
        }
        return this;
    }
}
