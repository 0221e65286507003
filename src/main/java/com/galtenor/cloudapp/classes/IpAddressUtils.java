package com.galtenor.cloudapp.classes;

import android.net.InetAddresses;

/** Checks for a literal IPv4 or IPv6 address (no host names). */
public class IpAddressUtils {
    public static boolean isValidIpAddress(String address) {
        return address != null && InetAddresses.isNumericAddress(address);
    }
}
