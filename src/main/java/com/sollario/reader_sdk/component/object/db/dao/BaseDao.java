package com.sollario.reader_sdk.component.object.db.dao;

import java.util.List;

/**
 * The writes every DAO of the reader offers.
 */
public interface BaseDao<T> {
    long insert(T item);

    long[] insert(List<T> items);

    void replace(T item);

    void replace(List<T> items);

    void upsert(T item);

    void upsert(List<T> items);

    void delete(T item);

    void delete(List<T> items);
}
