package com.evravan.jfdownloader

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evravan.jfdownloader.util.Spm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
        val activity = launch().get()
        activity.binding.btnOpen.performClick()
        assertEquals("Please enter company Id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startWithStorageDeniedWiresNothing() {
        val activity = launch(grant = false).get()
        activity.binding.btnOpen.performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openShowsTheCompanyFromTheStoreAndKeepsItsId() {
        val activity = launch().get()
        val b = activity.binding
        allowInstalls()
        b.etCompanyCode.edittext.setText("acme")
        b.btnOpen.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { b.llSelectedCompany.visibility == View.VISIBLE }
        assertEquals(View.GONE, b.llSearch.visibility)
        assertEquals(
            listOf("Acme Field Services", "Version: 2.4.1", "Build: 241", "Last Update: 30-Nov-2026 03:45 AM"),
            listOf(b.tvCompanyName, b.tvVersion, b.tvBuild, b.tvLastUpdate).map { it.text.toString() })
        assertEquals("acme", Spm.getCompanyCode(activity))
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        waitFor { (b.ivLogo.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
    }

    @Test
    fun doneRefusesAnEmptyIdDisallowedInstallsAndAnUnknownId() {
        val activity = launch().get()
        val field = activity.binding.etCompanyCode.edittext
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Please enter company Id", ShadowToast.getTextOfLatestToast())
        field.setText("acme")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Please allow app install via JFD", ShadowToast.getTextOfLatestToast())
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        allowInstalls()
        field.setText("nobody")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { ShadowToast.getTextOfLatestToast() == "No company found with Id nobody" }
        assertEquals(View.VISIBLE, activity.binding.llSearch.visibility)
        assertEquals("", Spm.getCompanyCode(activity))
    }

    @Test
    fun aStoredIdReopensItsCompanyAtStart() {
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
        assertEquals(PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), icon.colorFilter)
        icon.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.evravan.jfdownloader", settings.dataString)
        allowInstalls()
        controller.pause().resume()
        assertEquals(View.GONE, icon.visibility)
    }
}
