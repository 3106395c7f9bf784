/*
 * Serializes a value with an adapter picked for its actual class rather than the declared type,
 * while reading always uses the wrapped delegate. write asks getRuntimeTypeIfMoreSpecific for a
 * runtime type, fetches that type's adapter from the shared Gson context, and picks between it and
 * the delegate.
 */
package com.meldelio.google.gson.internal.bind;

import com.meldelio.google.gson.Gson;
import com.meldelio.google.gson.TypeAdapter;
import com.meldelio.google.gson.reflect.TypeToken;
import com.meldelio.google.gson.stream.JsonReader;
import com.meldelio.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    public T read(JsonReader in) throws IOException {
        return this.delegate.read(in);
    }

    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = this.delegate;
        // For a declared Object holding "abc", this yields String.class, which differs from the
        // declared type, so an adapter for String is looked up.
        Type runtimeType = getRuntimeTypeIfMoreSpecific(this.type, value);
        if (runtimeType != this.type) {
            TypeAdapter runtimeTypeAdapter = this.context.getAdapter(TypeToken.get(runtimeType));
            // A non-reflective runtime adapter always wins; only when both adapters are reflective
            // does the runtime one replace the delegate.
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = runtimeTypeAdapter;
            } else if (!(this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                // prefer a user-registered adapter over a reflective runtime-type one
                chosen = this.delegate;
            } else {
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.write(out, value);
    }

    private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
        // Null values, and declared types that are neither a Class nor a type variable (such as
        // parameterized types), keep the declared type.
        if (value == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) {
            return type;
        }
        return value.getClass();
    }
}
