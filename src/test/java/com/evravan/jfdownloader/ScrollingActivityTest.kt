/*
 * Drives ScrollingActivity under Robolectric with the helpers from Start.kt. launch() starts the
 * local app store, answers the storage permission and returns the controller. open() and
 * openedCompany() look up a company, and waitFor() pumps the main looper until network answers
 * arrive. Each test clicks views and reads back the binding, the id stored through Spm, toasts,
 * dialogs and started intents. Installs must be allowed before Open or Download is pressed.
 * Started intents are read with next…, which removes them, or peek…, which leaves them queued.
 */
package com.evravan.jfdownloader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evravan.jfdownloader.util.Spm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScrollingActivityTest {
    @Test
    fun startWithStorageGrantedReadiesTheSearchScreen() {
        // The empty-id toast shows that Open's click listener was attached once storage was
        // granted.
        val activity = launch().get()
        activity.binding.btnOpen.performClick()
        assertEquals("Please enter company Id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startAfterAnEarlierDenialAsksAgainAndReadiesTheSearchScreen() {
        // With a rationale flagged for the storage permission, Dexter takes its ask-again path,
        // and the same toast shows the screen was still set up.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val activity = launch().get()
        activity.binding.btnOpen.performClick()
        assertEquals("Please enter company Id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startWithStorageDeniedWiresNothing() {
        // Robolectric clears toasts between tests, so null means the denied start attached no
        // listener at all.
        val activity = launch(grant = false).get()
        activity.binding.btnOpen.performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openShowsTheCompanyFromTheStoreAndKeepsItsId() {
        val activity = launch().get()
        val b = activity.binding
        // Installs are allowed first because Open refuses with a toast otherwise, as the next test
        // checks.
        allowInstalls()
        b.etCompanyCode.edittext.setText("acme")
        b.btnOpen.performClick()
        // Read right after the click, before the looper runs, the latest dialog is the loader
        // shown while the store is asked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { b.llSelectedCompany.visibility == View.VISIBLE }
        assertEquals(View.GONE, b.llSearch.visibility)
        assertEquals(
            listOf("Acme Field Services", "Version: 2.4.1", "Build: 241", "Last Update: 30-Nov-2026 03:45 AM"),
            listOf(b.tvCompanyName, b.tvVersion, b.tvBuild, b.tvLastUpdate).map { it.text.toString() })
        assertEquals("acme", Spm.getCompanyCode(activity))
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // The logo comes after the details; a bitmap 64 pixels wide means the image at the
        // answer's logoUrl reached ivLogo.
        waitFor { (b.ivLogo.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
    }

    @Test
    fun doneRefusesAnEmptyIdDisallowedInstallsAndAnUnknownId() {
        val activity = launch().get()
        val field = activity.binding.etCompanyCode.edittext
        // Done runs the same checks as Open. The empty id is caught before the installs check, and
        // the installs check is reached before any loader is shown.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Please enter company Id", ShadowToast.getTextOfLatestToast())
        field.setText("acme")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Please allow app install via JFD", ShadowToast.getTextOfLatestToast())
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        allowInstalls()
        field.setText("nobody")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The store answers an unknown id with ack 0 and a message, and that message is toasted
        // unchanged.
        waitFor { ShadowToast.getTextOfLatestToast() == "No company found with Id nobody" }
        assertEquals(View.VISIBLE, activity.binding.llSearch.visibility)
        assertEquals("", Spm.getCompanyCode(activity))
    }

    @Test
    fun aStoredIdReopensItsCompanyAtStart() {
        // The id is saved before launch, as a previous session would leave it. Installs stay
        // disallowed here, yet the company still reopens.
        Spm.setCompanyCode(RuntimeEnvironment.getApplication(), "globex")
        val b = launch().get().binding
        waitFor { b.llSelectedCompany.visibility == View.VISIBLE }
        assertEquals("Globex Logistics", b.tvCompanyName.text.toString())
    }

    @Test
    fun closeAsksFirstThenNoKeepsTheCompanyAndYesClearsIt() {
        val activity = launch().get()
        val b = activity.binding
        allowInstalls()
        open(activity, "acme")
        b.btnClose.performClick()
        // Close first asks for confirmation; the secondary button dismisses it and leaves the
        // panel and the stored id as they were.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_secondary).performClick()
        assertEquals(View.VISIBLE, b.llSelectedCompany.visibility)
        assertEquals("acme", Spm.getCompanyCode(activity))
        b.btnClose.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are You sure?", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(View.VISIBLE, b.llSearch.visibility)
        assertEquals(View.GONE, b.llSelectedCompany.visibility)
        assertEquals("", b.etCompanyCode.edittext.text.toString())
        assertEquals("", Spm.getCompanyCode(activity))
    }

    @Test
    fun statusIconIsRedUntilInstallsAreAllowedAndOpensTheirSettings() {
        val controller = launch()
        val activity = controller.get()
        val icon = activity.binding.statusUnknownSource
        assertEquals(View.VISIBLE, icon.visibility)
        val red = ContextCompat.getColor(activity, R.color.red)
        // PorterDuffColorFilter equality compares colour and mode, so this checks the red SRC_ATOP
        // tint.
        assertEquals(PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), icon.colorFilter)
        icon.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.evravan.jfdownloader", settings.dataString)
        allowInstalls()
        // Allowing installs alone changes nothing on screen; the pause and resume make the
        // activity check again and hide the icon.
        controller.pause().resume()
        assertEquals(View.GONE, icon.visibility)
    }

    /**
     * Leaves a test on the selected-company panel, with installs allowed and the loader closed.
     */
    private fun openedCompany(cid: String): ScrollingActivity {
        val activity = launch().get()
        allowInstalls()
        open(activity, cid)
        return activity
    }

    @Test
    fun downloadAndInstallOpensTheInstallerOnTheDownloadedApk() {
        val activity = openedCompany("acme")
        val b = activity.binding
        b.btnDownloadAndInstall.performClick()
        assertFalse(b.btnDownloadAndInstall.isEnabled)
        val texts = mutableSetOf<String>()
        // Collects every progress text seen while the looper runs, until the installer intent is
        // queued; peek leaves that intent for the checks below.
        waitFor { texts.add(b.tvProg.text.toString()); shadowOf(activity).peekNextStartedActivity() != null }
        // The store sends the body in 8 KiB pieces a tenth of a second apart, so several distinct
        // percentages of the served file's size should appear.
        assertTrue(texts.filter { it.matches(Regex("\\d+% of 0.06MB downloaded")) }.size > 1)
        assertTrue(activity.filePath.contains("/Download/apks/AcmeField_"))
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        val apk = File(activity.filePath)
        // The installer gets a content URI from the app's file provider under its apks path,
        // naming the file that was just written.
        assertEquals("content://com.evravan.jfdownloader.provider/apks/" + apk.name, installer.dataString)
        assertArrayEquals(File("stubs/appstore/app.apk").readBytes(), apk.readBytes())
        assertTrue(b.btnDownloadAndInstall.isShown && b.btnDownloadAndInstall.isEnabled)
    }

    @Test
    fun anInstalledCopyIsUninstalledFirstOkThenInstallsCancelOrFailureGoesBack() {
        // A registered package makes Download first ask to uninstall that copy, with
        // startActivityForResult.
        installPackage("com.acme.field")
        val activity = openedCompany("acme")
        val b = activity.binding
        // Each pass answers the uninstall prompt differently: cancel, a failure code, then OK.
        // Only OK should start the installer.
        for ((result, installs) in listOf(Activity.RESULT_CANCELED to false, Activity.RESULT_FIRST_USER to false, Activity.RESULT_OK to true)) {
            b.btnDownloadAndInstall.performClick()
            waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
            assertEquals("Installing...", b.tvProg.text.toString())
            val prompt = shadowOf(activity).nextStartedActivityForResult
            assertEquals(3434, prompt.requestCode)
            assertEquals(Intent.ACTION_DELETE, prompt.intent.action)
            assertEquals("package:com.acme.field", prompt.intent.dataString)
            // The delete intent also sits in the plain started list; reading it off here leaves
            // that list to whatever the result starts.
            shadowOf(activity).nextStartedActivity
            // Delivers the answer to the activity as if the user had replied to the uninstall
            // prompt.
            shadowOf(activity).receiveResult(prompt.intent, result, null)
            assertEquals(installs, shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_VIEW)
            assertTrue(b.btnDownloadAndInstall.isShown && b.btnDownloadAndInstall.isEnabled)
        }
    }

    @Test
    fun downloadOpensTheSettingsWhenInstallsAreNotAllowedAndToastsAFailedDownload() {
        val activity = openedCompany("initech")
        val b = activity.binding
        // openedCompany allowed installs; revoking that makes Download open the settings screen
        // instead of starting.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        b.btnDownloadAndInstall.performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        assertTrue(b.btnDownloadAndInstall.isEnabled)
        assertFalse(b.llDownloading.isShown)
        allowInstalls()
        b.btnDownloadAndInstall.performClick()
        // With installs allowed, this company's download starts but fails, and the failure is
        // toasted as HTTP_ERROR.
        waitFor { ShadowToast.getTextOfLatestToast() == "HTTP_ERROR" }
        assertTrue(b.btnDownloadAndInstall.isShown && b.btnDownloadAndInstall.isEnabled)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backWhileDownloadingAsksStayKeepsDownloadingGoBackCancelsAndCloses() {
        val activity = openedCompany("acme")
        val b = activity.binding
        b.btnDownloadAndInstall.performClick()
        waitFor { b.llDownloading.isShown }
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Any active Download will be canceled", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        // answer() clicks the dialog button with this label; Stay keeps the screen open and the
        // download runs on to the installer.
        answer("Stay")
        assertFalse(activity.isFinishing)
        waitFor { shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_VIEW }
        b.btnDownloadAndInstall.performClick()
        waitFor { b.llDownloading.isShown }
        activity.onBackPressed()
        answer("Go Back")
        assertTrue(activity.isFinishing)
        // The pause and idle let any late download callback arrive; no installer afterwards shows
        // Go Back cancelled the download.
        Thread.sleep(1000)
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backWithNothingDownloadingClosesTheScreen() {
        val activity = launch().get()
        // With nothing downloading, back finishes the screen directly.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
