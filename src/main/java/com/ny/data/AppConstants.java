package com.ny.data;

/**
 * The account server's address, set by NRDataApi.startDataSDK from the nr_baseUrl meta-data.
 */
public final class AppConstants {
    public static String baseUrl = "";
}
