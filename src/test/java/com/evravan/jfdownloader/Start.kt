package com.evravan.jfdownloader

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Android's part: launches ScrollingActivity as the launcher does and answers the storage permission dialog. */
fun launch(grant: Boolean = true): ScrollingActivity {
    val app = RuntimeEnvironment.getApplication()
    val activity = Robolectric.buildActivity(ScrollingActivity::class.java).setup().get()
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    val request = shadowOf(dexter).lastRequestedPermission
    if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The texts that a person sees: the shown views of a window, top to bottom. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

fun show(activity: Activity) {
    println("== screen: " + visibleTexts(activity.window.decorView).joinToString(" | "))
    ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
}

/** The README's start: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        show(launch())
    }
}
