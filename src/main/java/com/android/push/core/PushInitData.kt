/*
 * Value holder for one push platform's registration outcome: its name, an optional token, an
 * optional failure reason, and a version. Equality and hashing cover all four fields, with nulls
 * included. toString labels the object as PushPlatform.
 */
package com.android.push.core

/**
 * Push platform registration result.
 * 推送平台注册结果
 */
class PushInitData(
    val name: String,                 // 推送平台名称
    val token: String?,               // 注册成功后的 Token
    val reason: String?,              // 失败原因
    val version: String               // 版本号
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushInitData) return false

        if (name != other.name) return false
        if (token != other.token) return false
        if (reason != other.reason) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null token or reason contributes 0, so two results that are both missing a token can
        // still hash alike.
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "PushPlatform(name=$name, token=$token, reason=$reason, version=$version)"
    }
}
