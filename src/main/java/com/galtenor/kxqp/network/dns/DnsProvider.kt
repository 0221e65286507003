package com.galtenor.kxqp.network.dns

import okhttp3.Dns

object DnsProvider {
    fun getDns(): Dns = Ipv4Dns.instance
}
