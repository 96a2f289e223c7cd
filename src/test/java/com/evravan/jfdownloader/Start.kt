package com.evravan.jfdownloader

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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app store stand-in, started once with java, unless jfd.server points the app elsewhere. */
fun appStore(): String {
    System.getProperty("jfd.server")?.let { return it }
    val process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/appstore/AppStore.java", "0")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    return process.inputStream.bufferedReader().readLine().also { System.setProperty("jfd.server", it) }
}

/** Android's part: launches ScrollingActivity as the launcher does and answers the storage permission dialog. */
fun launch(grant: Boolean = true): ActivityController<ScrollingActivity> {
    appStore()
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setCanRequestPackageInstalls(false) // as on a new device
    // Android creates the app's content providers (Picasso's among them) when its process starts
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        .forEach { app.contentResolver.acquireContentProviderClient(it.authority)!!.close() }
    val controller = Robolectric.buildActivity(ScrollingActivity::class.java).setup()
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    val request = shadowOf(dexter).lastRequestedPermission
    if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    idle()
    return controller
}

/** The user allows installs from unknown sources in Settings. */
fun allowInstalls() = shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)

/** Types the company id and presses Open; waits for the loader to close. */
fun open(activity: ScrollingActivity, cid: String) {
    activity.binding.etCompanyCode.edittext.setText(cid)
    activity.binding.btnOpen.performClick()
    waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds; Volley, Picasso and Fetch answer on it. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        idle()
    }
}

/** The texts that a person sees: the shown views of a window, top to bottom. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

/** Presses the button of the shown dialog that bears this word. */
fun answer(word: String) {
    val dialog = ShadowDialog.getLatestDialog()
    listOf(R.id.btn_ok, R.id.btn_secondary).map { dialog.findViewById<TextView>(it) }
        .first { it.text.toString() == word }.performClick()
}

private var toastShown: String? = null

/** Prints what a person sees: the screen's texts, a dialog, a new toast, the status icon, and each screen the app opened. */
fun show(activity: ScrollingActivity) {
    println("== screen: " + visibleTexts(activity.window.decorView).joinToString(" | "))
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog: " + visibleTexts(it.window!!.decorView).joinToString(" | ")) }
    ShadowToast.getTextOfLatestToast()?.takeIf { it != toastShown }?.let { toastShown = it; println("== toast: $it") }
    println("== unknown-sources icon: " + if (activity.binding.statusUnknownSource.isShown) "red" else "gone")
    val app = shadowOf(RuntimeEnvironment.getApplication())
    generateSequence { app.nextStartedActivity }.forEach { println("== opened: ${it.action} ${it.dataString} ${it.type ?: ""}") }
}

/**
 * The README's start: mvn -B -q test -Dtest=Start [-Dsteps="allow; open acme; close; answer No"]. Steps: allow (the user allows
 * installs from unknown sources in Settings and comes back), open <id>, restart, close, answer <word on a dialog's button>, status (taps the icon).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        var controller = launch()
        show(controller.get())
        for (step in System.getProperty("steps", "").split(";").map { it.trim().split(" ") }.filter { it[0].isNotEmpty() }) {
            println("== step: " + step.joinToString(" "))
            val activity = controller.get()
            when (step[0]) {
                "allow" -> { allowInstalls(); controller.pause().resume() }
                "open" -> open(activity, step[1])
                "restart" -> {
                    controller.pause().stop().destroy()
                    controller = Robolectric.buildActivity(ScrollingActivity::class.java).setup()
                    waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
                }
                "close" -> activity.binding.btnClose.performClick()
                "answer" -> answer(step[1])
                "status" -> activity.binding.statusUnknownSource.performClick()
            }
            show(controller.get())
        }
    }
}
