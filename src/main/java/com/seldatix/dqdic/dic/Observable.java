package com.seldatix.dqdic.dic;

/**
 * <code>Observable</code> interfaces and methods to get statistic information
 * of bucket containing keys. Every Wrapper of Dictionary should implement this
 * interface to provide statistic information.
 * 
 * @see Viewer
 */

public interface Observable {
    /** Returns statistic information of bucket containing keys */
    public String getStats();

    /** Prints the biggest n buckets */
    public void printBigBuckets(int n);

    /* Returns the values of key */
    public String getValues(char[] key);

    /**
     * Returns the keys beginning with key
     * 
     * @param key
     *            The prefix of keys.
     */
    public String getKeys(char[] key);
}
