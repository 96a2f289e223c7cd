/*
 * Wraps Android package-manager and settings calls for checking, allowing and launching APK
 * installs. The methods keep no state. A caller can test whether a package is present, check or
 * request permission to install from outside the store, then pass a downloaded file to the system
 * installer. Each install-related method branches on SDK level because the permission model
 * changed at Android O and file sharing changed at N.
 */
package com.evravan.jfdownloader.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider

import java.io.File

object AppInstallUtil {

    /**
     * Returns true when the package manager resolves the name. The NameNotFoundException thrown
     * for an absent package is printed and turned into false.
     */
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * On O and later, asks whether this app may request installs. Earlier versions read the global
     * setting, where only 1 means allowed and a missing setting leaves false.
     */
    fun isUnKnownSourceAppInstallAllowed(ctx: Context):Boolean{
        var isUnknownSource = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isUnknownSource = ctx.packageManager.canRequestPackageInstalls()
        } else {
            try {
                isUnknownSource = Settings.Secure.getInt(
                    ctx.contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
        return isUnknownSource
    }

    /**
     * Repeats the same check and opens a settings screen only when installs are not allowed. It
     * returns nothing, so the caller has to check again once the user comes back.
     */
    fun openUnKnownSourceScreen(ctx: Context){
         var isUnknownSource = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isUnknownSource = ctx.packageManager.canRequestPackageInstalls()
        } else {
            try {
                isUnknownSource = Settings.Secure.getInt(
                    ctx.contentResolver,
                    Settings.Secure.INSTALL_NON_MARKET_APPS
                ) == 1
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
        if(!isUnknownSource){
            //Open Unknown source install option screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Opens the per-app toggle for the package named in the URI. Earlier versions
                // offer only the general security screen.
                ctx.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:com.evravan.jfdownloader")
                    )
                )
            } else {
                ctx.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            }
        }
    }

    /**
     * path must name a readable APK. From N on, file URIs cannot be shared, so the file goes
     * through a FileProvider whose authority is the app's package name plus .provider. That
     * provider must be declared in the manifest and cover the file's directory.
     */
    fun installApk(ctx: Context, path: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(
                ctx, ctx.applicationContext.packageName + ".provider",
                File(path)
            )
            val install = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
            // Grants the installer read access to the content URI. Assignment replaces any other
            // flags.
            install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            ctx.startActivity(install)
        } else {
            // Before N, a plain file URI goes to the installer directly.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.setDataAndType(
                Uri.fromFile(File(path)),
                "application/vnd.android.package-archive"
            )
            ctx.startActivity(intent)
        }
    }

}
