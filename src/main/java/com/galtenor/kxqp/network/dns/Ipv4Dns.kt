/*
 * Resolves host names through the system resolver and hands OkHttp only the IPv4 addresses when at
 * least one exists, falling back to the full list otherwise; one shared instance comes from the
 * companion's lazy property.
 */
package com.galtenor.kxqp.network.dns

import com.elnovan.wxdk.util.LogUtil
import java.net.InetAddress
import okhttp3.Dns

class Ipv4Dns private constructor() : Dns {
    private val tag = "Ipv4Dns"
    override fun lookup(hostname: String): List<InetAddress> {
        val inetAddresses = Dns.SYSTEM.lookup(hostname) as MutableList<InetAddress>
        if (inetAddresses.isNotEmpty()) {
            val ipv4List: MutableList<InetAddress> = ArrayList()
            for (inetAddress in inetAddresses) {
                LogUtil.debug(tag, "lookup: $inetAddress")
                val hostAddress = inetAddress.hostAddress
                // IPv6 text forms always contain a colon and dotted IPv4 forms never do, so the
                // colon alone separates them.
                if (!hostAddress.contains(":")) {//ipv4
                    ipv4List.add(inetAddress)
                }
            }
            LogUtil.debug(tag, "lookup: ipv4List size = ${ipv4List.size}")
            if (ipv4List.isNotEmpty()) return ipv4List
        }
        LogUtil.debug(tag, "lookup: inetAddresses size = ${inetAddresses.size}")
        return inetAddresses
    }

    companion object Ipv4DnsFactory {
        val instance: Ipv4Dns by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Ipv4Dns() }
    }
}
