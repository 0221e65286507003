package com.galtenor.cloudapp.classes;

import java.util.LinkedList;

/** A queue keeping only the last capacity elements added. */
public class FixedSizeQueue<T> extends LinkedList<T> {
    private final int capacity;

    public FixedSizeQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean add(T item) {
        super.add(item);
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }
}
