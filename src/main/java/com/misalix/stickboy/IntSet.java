/*
 * Keeps a set of distinct ints as an ascending array prefix. Membership is answered by binary
 * search, and inserting or removing shifts the tail, so lookups cost O(log n) and updates O(n).
 */
package com.misalix.stickboy;

/**
 * sorted IntArray
 */
public class IntSet {
    /**
     * Only the first size entries are meaningful; they stay ascending with no duplicates.
     */
    int[] data;
    int cap;
    int size;

    public IntSet() {
        this(2);
    }

    public IntSet(int cap) {
        this.data = new int[cap];
        this.cap = cap;
    }

    /**
     * The bounds check answers values outside the stored range without searching.
     */
    public boolean has(int elem) {
        // test range [data[0], data[size-1]]
        if (size == 0 || elem < data[0] || elem > data[size - 1]) {
            return false;
        }

        // search data
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int m = (lo + hi) / 2;
            int val = data[m];
            if (val == elem) {
                return true;
            } else if (val < elem) {
                lo = m + 1;
            } else {
                hi = m - 1;
            }
        }
        return false;
    }

    /**
     * Grows to at least double the capacity, e.g. from 2 to 4 when 3 slots are needed, copying
     * only the live entries.
     */
    protected void grow(int ncap) {
        if (cap < ncap) {
            cap = Math.max(cap + cap, ncap);
            int[] ndata = new int[cap];
            System.arraycopy(data, 0, ndata, 0, size);
            data = ndata;
        }
    }

    // return true if elem already in set
    public boolean set(int elem) {
        // Capacity is ensured before the search, so the array may grow even when elem is already
        // present.
        grow(size + 1);

        if (size == 0) {
            data[size++] = elem;
            return false;
        }

        // search data
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int m = (lo + hi) / 2;
            int val = data[m];
            if (val == elem) {
                return true;
            } else if (val < elem) {
                lo = m + 1;
            } else {
                hi = m - 1;
            }
        }

        // lo == hi + 1, insert @ lo
        if (lo == size) {
            data[size++] = elem;
            return false;
        }

        // Shifts the tail right by one slot; e.g. inserting 6 into {2, 5, 9} finds lo = 2 and
        // gives {2, 5, 6, 9}.
        System.arraycopy(data, lo, data, lo + 1, size - lo);
        data[lo] = elem;
        size++;
        return false;
    }

    /**
     * Returns whether elem was present, closing the gap by shifting the tail left.
     */
    public boolean clear(int elem) {
        if (size == 0) {
            return false;
        }

        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int m = (lo + hi) / 2;
            int val = data[m];
            if (val == elem) {
                size--;
                if (m < size) {
                    System.arraycopy(data, m + 1, data, m, size - m);
                }
                return true;
            } else if (val < elem) {
                lo = m + 1;
            } else {
                hi = m - 1;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    /**
     * Keeps the array and its capacity; only the logical size is reset.
     */
    public void clearAll() {
        size = 0;
    }
}
