package com.dalrevex.sdk;

import com.dalrevex.sdk.storage.AppEx;

import java.util.ArrayList;

/**
 * The downloaded union data; btn_arr is null until it is there.
 */
public class UnionStorage {
    public static String short_desc;
    public static String desc;
    public static ArrayList<AppEx> btn_arr;
}
