package com.evravan.jfdownloader

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The app store stand-in, started once with java, unless jfd.server points the app elsewhere. */
fun appStore(): String {
    // Set by an earlier call or by the user, the property reuses that server.
    System.getProperty("jfd.server")?.let { return it }
    // Java runs the single source file directly; port 0 takes a free port.
    val process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/appstore/AppStore.java", "0")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    // Nothing else stops the store, so it is destroyed when the JVM exits.
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    // The first line the store prints is its base URL; keeping it in the property makes later
    // calls return at once.
    return process.inputStream.bufferedReader().readLine().also { System.setProperty("jfd.server", it) }
}

/** Android's part: launches ScrollingActivity as the launcher does and answers the storage permission dialog. */
fun launch(grant: Boolean = true): ActivityController<ScrollingActivity> {
    appStore()
    val app = RuntimeEnvironment.getApplication()
    // Every launch starts with installs off; a test turns them on with allowInstalls().
    shadowOf(app.packageManager).setCanRequestPackageInstalls(false) // as on a new device
    // a device's public Download folder lies in its external storage; one folder for the whole run
    val storage = File("target/external-storage").absoluteFile.toPath()
    ShadowEnvironment.setExternalStorageDirectory(storage)
    ShadowEnvironment.setExternalStoragePublicDirectory(storage)
    // Android creates the app's content providers (Picasso's among them) when its process starts
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        .forEach { app.contentResolver.acquireContentProviderClient(it.authority)!!.close() }
    val controller = Robolectric.buildActivity(ScrollingActivity::class.java).setup()
    // Built from the intent the screen started, so Dexter's activity takes up the pending request.
    val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).peekNextStartedActivity()).setup().get()
    val request = shadowOf(dexter).lastRequestedPermission
    // Dexter's screen and the system's permission dialog, answered here
    generateSequence { shadowOf(dexter).nextStartedActivityForResult }.count()
    generateSequence { shadowOf(app).nextStartedActivity }.count()
    // Granted first, so a later permission check agrees with the result handed over below.
    if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    // Lets the permission callbacks run on the main looper before the test goes on.
    idle()
    return controller
}

/** The user allows installs from unknown sources in Settings. */
fun allowInstalls() = shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)

/** Types the company id and presses Open; waits for the loader to close. */
fun open(activity: ScrollingActivity, cid: String) {
    activity.binding.etCompanyCode.edittext.setText(cid)
    activity.binding.btnOpen.performClick()
    // Also true when no dialog was ever shown.
    waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds; Volley, Picasso and Fetch answer on it. */
fun waitFor(condition: () -> Boolean) {
    // Waits at most ten seconds, then fails with "timed out".
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Gives network and download threads time to post their answers before the looper runs
        // them.
        Thread.sleep(10)
        idle()
    }
}

/** The texts that a person sees: the shown views of a window, top to bottom. */
fun visibleTexts(view: View): List<String> = when {
    // A hidden view hides all its children.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    // An empty field shows its hint; with no hint it is left out.
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

/** The host's package manager knows this package, as if it were installed. */
fun installPackage(name: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    .installPackage(PackageInfo().apply { packageName = name })

/** Presses the button of the shown dialog that bears this word. */
fun answer(word: String) {
    val dialog = ShadowDialog.getLatestDialog()
    listOf(R.id.btn_ok, R.id.btn_secondary).map { dialog.findViewById<TextView>(it) }
        .first { it.text.toString() == word }.performClick()
}

/**
 * The last toast printed; Robolectric keeps the latest toast, so without this it would print again
 * at every step.
 */
private var toastShown: String? = null

/** Prints what a person sees: the screen's texts, a dialog, a new toast, the status icon, and each screen the app opened. */
fun show(activity: ScrollingActivity) {
    println("== screen: " + visibleTexts(activity.window.decorView).joinToString(" | "))
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog: " + visibleTexts(it.window!!.decorView).joinToString(" | ")) }
    ShadowToast.getTextOfLatestToast()?.takeIf { it != toastShown }?.let { toastShown = it; println("== toast: $it") }
    if (activity.isFinishing) println("== the screen is closed")
    println("== unknown-sources icon: " + if (activity.binding.statusUnknownSource.isShown) "red" else "gone")
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Drains the started screens, so each is printed once.
    generateSequence { app.nextStartedActivity }.forEach { println("== opened: ${it.action} ${it.dataString} ${it.type ?: ""}") }
}

/** The README's start: mvn -B -q test -Dtest=Start [-Dsteps="..."], the steps as the README tells them. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        var controller = launch()
        show(controller.get())
        // Steps split on ";", words on spaces; empty steps are skipped. For example
        // -Dsteps="allow; open acme; download; wait" gives four steps.
        for (step in System.getProperty("steps", "").split(";").map { it.trim().split(" ") }.filter { it[0].isNotEmpty() }) {
            println("== step: " + step.joinToString(" "))
            val activity = controller.get()
            when (step[0]) {
                "allow" -> { allowInstalls(); controller.pause().resume() }
                "open" -> open(activity, step.getOrElse(1) { "" })
                "restart" -> {
                    // The new screen reopens the stored company at start, so its loader is
                    // awaited.
                    controller.pause().stop().destroy()
                    controller = Robolectric.buildActivity(ScrollingActivity::class.java).setup()
                    waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
                }
                "close" -> activity.binding.btnClose.performClick()
                "answer" -> answer(step.drop(1).joinToString(" "))
                "status" -> activity.binding.statusUnknownSource.performClick()
                "installed" -> installPackage(step[1])
                "download" -> {
                    activity.binding.btnDownloadAndInstall.performClick()
                    // Either the download began, or the click was refused and the button is
                    // enabled again.
                    waitFor { activity.binding.llDownloading.isShown || activity.binding.btnDownloadAndInstall.isEnabled }
                }
                "wait" -> {
                    var progress = ""
                    waitFor {
                        activity.binding.tvProg.takeIf { it.isShown && it.text.toString() != progress }?.let { progress = it.text.toString(); println("== progress: $progress") }
                        // Stops once the download view hides or the uninstall prompt has come up.
                        !activity.binding.llDownloading.isShown || progress == "Installing..."
                    }
                    Thread.sleep(1000) // whatever the downloader still tells comes in
                    idle()
                }
                "back" -> activity.onBackPressed()
                "uninstall" -> {
                    // the user's answer to the uninstall prompt; OK removes the package
                    val prompt = shadowOf(activity).nextStartedActivityForResult
                    // A word other than ok, cancel or fail throws here.
                    val result = mapOf("ok" to Activity.RESULT_OK, "cancel" to Activity.RESULT_CANCELED, "fail" to Activity.RESULT_FIRST_USER)[step[1]]!!
                    // For "package:com.acme.field" the scheme-specific part is the package name.
                    if (result == Activity.RESULT_OK) shadowOf(activity.packageManager).deletePackage(prompt.intent.data!!.schemeSpecificPart)
                    shadowOf(activity).receiveResult(prompt.intent, result, null)
                }
            }
            show(controller.get())
        }
    }
}
