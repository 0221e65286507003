package com.galtenor.kxqp.network.interceptor

/**
 * Sent to the backup-domain service: the domain that failed and the failure's stack trace.
 */
class DomainException(val domain: String, val stackTrace: String)
