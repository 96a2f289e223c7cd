/*
 * Stores the company code in the private "JFD" shared preferences; getCompanyCode returns an empty
 * string when none is stored, and clearSession removes every key in that file.
 */
package com.evravan.jfdownloader.util

import android.content.Context

object Spm {
    private const val PREF_NAME = "JFD"
    private const val COMPANY_CODE = "cCode"

    fun setCompanyCode(ctx: Context, code: String) {
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(COMPANY_CODE, code).apply()
    }

    fun getCompanyCode(ctx: Context) = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        .getString(COMPANY_CODE, "") ?: ""

    fun clearSession(ctx: Context) {
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
