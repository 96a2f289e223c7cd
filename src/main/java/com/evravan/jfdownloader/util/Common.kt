/*
 * Stateless helpers for the app's screens: the store address and download folder constants, date
 * reformatting, dp-to-pixel conversion, toasts, hiding the soft keyboard, button dimming and
 * byte-to-megabyte text.
 */
package com.evravan.jfdownloader.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Common {
    // The app store; the system property jfd.server points it elsewhere.
    @JvmField val Server: String = System.getProperty("jfd.server", "https://appstore.sample-vendor.example/")
    /**
     * Relative download folder; the trailing slash lets a file name be appended directly.
     */
    const val Folder = "JFD/"

    /**
     * Parses time with inputPattern and formats it with outputPattern, both in the default locale.
     * A time that fails to parse yields an empty string instead of an exception.
     */
    fun getFormattedDate(inputPattern: String, outputPattern: String, time: String): String {
        var inputFormat: DateFormat = SimpleDateFormat(inputPattern, Locale.getDefault())
        val outputFormat: DateFormat = SimpleDateFormat(outputPattern, Locale.getDefault())
        var date: Date? = null
        var str = ""
        try {
            date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }


    /**
     * Scales by screen density and truncates; at density 2.5, 3 dp gives 7.5, which becomes 7.
     */
    fun getPixelsInDP(ctx: Context, dp: Int): Int {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            ctx.resources.displayMetrics
        ).toInt()
        return px
    }

    fun toast(ctx: Context, msg: String, duration: Int = Toast.LENGTH_SHORT): Toast {
        return Toast.makeText(ctx, msg, duration).apply {
            show()
        }
    }

    fun hideKeyboard(activity: Activity) {
        // Falls back to a new View when nothing has focus, so the call still gets a non-null view.
        hideKeyboard(activity, activity.currentFocus ?: View(activity))
    }

    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun enableDisableButton(btn: AppCompatButton, isEnable: Boolean) {
        if (isEnable) {
            btn.isEnabled = true
            btn.alpha = (1.0F)
        } else {
            btn.isEnabled = false
            // Disabled buttons are dimmed to 40% opacity.
            btn.alpha = (0.4F)

        }
    }

    fun byteToMb(b: Long): String {
        // -1 yields NaN. Other values are divided by 1024 twice and shown with at most two
        // decimals, so 1572864 gives 1.5.
        return if (b==-1L){
            "NaN"
        }else{
            val df = DecimalFormat("##.##")
            df.format(b / 1024.0 / 1024.0)
        }
    }

}
