/*
 * Mutable record of one downloadable app: company, version, build, update time, download and logo
 * URLs, file and package names.
 */
package com.evravan.jfdownloader.model

data class ApkInfo(
    var companyCode: String = "",
    var companyNameCode: String = "",
    var companyFullName: String = "",
    var apkVersion: String = "",
    var apkBuild: String = "",
    var lastUpdate: String = "",
    var apkUrl: String = "",
    var apkName: String = "",
    var logoUrl: String = "",
    var apkPackageName: String = ""
)
