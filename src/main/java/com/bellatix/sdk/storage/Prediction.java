package com.bellatix.sdk.storage;

/**
 * An extra prediction of a tip: c is its odd, p its text.
 */
public class Prediction {
    public String c;
    public String p;
}
