package com.bellatix.sdk.storage;

/**
 * A product of the store: its id in the store, the text shown and the credits (days) it buys.
 */
public class StorePrice {
    public String store_id;
    public String text;
    public int value;
}
