package de.welvenor.enactment.executor.filter;

/** Decides whether an executor goes on with an element. */
public interface Filter<T> {

    boolean accept(T element);
}
