/*
 * Mutable holder for one update record: the string fields default to null, targetUpdate and
 * targetId default to 0, and pkgConfigs holds optional per-package rules, each a PkgConfig naming
 * a package and carrying a TargetRule. isValid checks only whether pkg, versionCode, url and md5
 * are present. None of the other fields affect it.
 */
package com.elnovan.wxdk.settings

class UpdateInfo {
    var pkg: String? = null
    var versionCode: String? = null
    var url: String? = null
    var md5: String? = null
    var versionName: String? = null
    var size: String? = null
    var showDialog: String? = null
    var content: String? = null

    var targetUpdate = 0
    var targetId = 0

    var pkgConfigs: List<PkgConfig>? = null

    /**
     * Pairs a name with an optional TargetRule, and both may be null.
     */
    class PkgConfig {
        var name: String? = null
        var config: TargetRule? = null
    }

    /**
     * The version bounds and percent default to 0 and ids defaults to null until they are
     * assigned.
     */
    class TargetRule {
        var fromVersion = 0
        var toVersion = 0
        var percent = 0
        var ids: List<Int>? = null

    }

    override fun toString(): String {
        return "Upl(" +
                "pkg=" + pkg +
                ", vc=" + versionCode +
                ", url=" + url +
                ", md5=" + md5 +
                ", vn=" + versionName +
                ", size=" + size +
                ", showDialog=" + showDialog +
                ", content=" + content +
                ", targetUpdate=" + targetUpdate +
                ", targetId=" + targetId +
                ", pkgConfigs=" + pkgConfigs +
                ")"
    }

    /**
     * Returns true only when all four of these fields are non-null, and an empty string still
     * counts as present.
     */
    fun isValid(): Boolean {
        return pkg != null && versionCode != null && url != null && md5 != null
    }
}
