/*
 * Reports whether the whole input matches pattern, compiling the pattern anew on every call.
 */
@file:JvmName("RegexMatcher")

package com.elnovan.wxdk.settings

fun matchesRegex(input: String, pattern: String): Boolean {
    return matchesPattern(input, pattern)
}

private fun matchesPattern(input: String, pattern: String): Boolean {
    return Regex(pattern).matches(input)
}
