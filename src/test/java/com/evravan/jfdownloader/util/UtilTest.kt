/*
 * Tests the util classes on an activity from launch(). JfAlerts dialogs are checked for their
 * parts, theme, listeners and cancel behaviour by reading the shown dialog. JfLoader is checked
 * for how shared and separate loaders replace or leave each other. JfEditText is built from
 * Robolectric attribute sets and changed through its setters. JfServer sends Volley requests to
 * the local app store and reports to an onJfSResponse. Results that come through the main looper,
 * such as dismiss callbacks and network answers, are gathered into event lists and read only after
 * idle() or waitFor().
 */
package com.evravan.jfdownloader.util

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.text.InputType
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.volley.NetworkDispatcher
import com.android.volley.VolleyError
import com.evravan.jfdownloader.R
import com.evravan.jfdownloader.VRC
import com.evravan.jfdownloader.appStore
import com.evravan.jfdownloader.idle
import com.evravan.jfdownloader.launch
import com.evravan.jfdownloader.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    /**
     * Lazy, so only tests that touch the activity launch it; the URL test at the end never does.
     */
    private val activity by lazy { launch().get() }

    /**
     * Records value clicks as the side plus the typed value, so an empty field gives the word
     * followed by a trailing space.
     */
    private fun valueListener(events: MutableList<String>) = object : JfAlerts.OnButtonClickForValueListener {
        override fun onPrimaryButtonClick(value: String) { events += "primary $value" }
        override fun onSecondaryButtonClick(value: String) { events += "secondary $value" }
    }

    @Test
    fun alertShowsItsPartsAndHandsTheTypedValueToItsListeners() {
        val events = mutableListOf<String>()
        JfAlerts.with(activity).setTitle(true, "Discount").setMessage(true, "How much off?")
            .setPrimaryButton(true, "Save").setSecondaryButton(true, "Skip")
            .setEdittext(true, "Percent", "0.0").setShowCancelBtn(true)
            .setOnButtonClickListener(object : JfAlerts.OnButtonClickListener {
                override fun onPrimaryButtonClick() { events += "primary" }
                override fun onSecondaryButtonClick() { events += "secondary" }
            })
            .setOnButtonClickForValueListener(valueListener(events))
            .setOnDismissListener { events += "dismissed" }
            .show()
        val dialog = ShadowDialog.getLatestDialog()
        val text = { id: Int -> dialog.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Discount", "How much off?", "Save", "Skip"), listOf(R.id.tv_title, R.id.tv_msg, R.id.btn_ok, R.id.btn_secondary).map(text))
        val field = dialog.findViewById<EditText>(R.id.etValue)
        // The third setEdittext argument is not put in as text; the field starts empty, with the
        // second argument as its hint.
        assertEquals("", field.text.toString())
        assertEquals("Percent", field.hint.toString())
        assertTrue(dialog.findViewById<View>(R.id.tvCancel).isShown)
        assertNotNull(dialog.findViewById<ImageView>(R.id.iv_icon).drawable)
        // Without setTheme, the OK button's text takes the app's colorOnPrimary.
        assertEquals(ContextCompat.getColor(activity, R.color.colorOnPrimary), dialog.findViewById<TextView>(R.id.btn_ok).currentTextColor)
        field.setText("15")
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        // idle() is needed because the dismiss callback comes through the main looper. The plain
        // click fires first, then the one carrying the field's text, then dismissal.
        idle()
        assertEquals(listOf("primary", "primary 15", "dismissed"), events)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun alertHidesWhatIsOffTakesItsThemeAndIsCancelledByLinkOrBackWhenCancelable() {
        val events = mutableListOf<String>()
        JfAlerts.with(activity).setTitle(false, "").setMessage(false, "").setPrimaryButton(false, "")
            .setSecondaryButton(true, "Later").setShowCancelBtn(true)
            .setTheme(Color.RED, Color.WHITE, Color.BLUE, Color.YELLOW)
            .setOnButtonClickForValueListener(valueListener(events))
            .setOnDismissListener { events += "dismissed" }
            .show()
        val dialog = ShadowDialog.getLatestDialog()
        // Parts switched off with false are hidden, and so is the field, which this builder never
        // enables.
        assertEquals(listOf(false, false, false, false, true), listOf(R.id.tv_title, R.id.tv_msg, R.id.etValue, R.id.btn_ok, R.id.btn_secondary)
            .map { dialog.findViewById<View>(it).isShown })
        val later = dialog.findViewById<TextView>(R.id.btn_secondary)
        // Of the four setTheme colours, the third tints the secondary button's background with
        // SRC_IN and the fourth colours its text.
        assertEquals(Color.YELLOW, later.currentTextColor)
        assertEquals(PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), later.background.colorFilter)
        later.performClick()
        idle()
        assertEquals(listOf("secondary ", "dismissed"), events)
        // A builder without setCancelable ignores back. Only the cancel link closes it, and that
        // still runs the dismiss listener.
        JfAlerts.with(activity).setShowCancelBtn(true).setOnDismissListener { events += "cancelled" }.show()
        val notCancelable = ShadowDialog.getLatestDialog()
        notCancelable.onBackPressed()
        assertTrue(notCancelable.isShowing)
        notCancelable.findViewById<View>(R.id.tvCancel).performClick()
        idle()
        assertEquals("cancelled", events.last())
        // setCancelable(true) lets back dismiss the dialog.
        JfAlerts.with(activity).setCancelable(true).show()
        ShadowDialog.getLatestDialog().onBackPressed()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun sharedLoaderReplacesItselfAndANewInstanceStandsApart() {
        // getInstance returns one shared loader. Showing it again closes the dialog it showed
        // before, so only the latest stays up.
        val shared = JfLoader.getInstance()
        shared.showLoader(activity)
        val plain = ShadowDialog.getLatestDialog()
        shared.showLoader(activity, "Saving")
        val withMessage = ShadowDialog.getLatestDialog()
        assertFalse(plain.isShowing)
        assertTrue(withMessage.isShowing)
        assertEquals("Saving", withMessage.findViewById<TextView>(R.id.tv_msg).text.toString())
        // getNewInstance gives a loader with its own dialog, which hiding the shared one leaves
        // alone.
        val own = JfLoader.getNewInstance()
        own.showLoader(activity)
        val ownDialog = ShadowDialog.getLatestDialog()
        shared.hideLoader(activity)
        assertFalse(withMessage.isShowing)
        assertTrue(ownDialog.isShowing)
        // Once the activity is finishing, hideLoader leaves the dialog showing.
        activity.finish()
        own.hideLoader(activity)
        assertTrue(ownDialog.isShowing)
    }

    @Test
    fun editTextTakesItsXmlAttributesAndSetters() {
        val required = activity.binding.etCompanyCode
        val label = required.labelView.text as Spanned
        assertEquals("Company Id *", label.toString())
        // "Company Id" is ten characters, so indexes 10 to 12 cover the added " *". That marker is
        // red and bold, while the label itself carries no bold span.
        assertEquals(Color.RED, label.getSpans(10, 12, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(Typeface.BOLD, label.getSpans(10, 12, StyleSpan::class.java).single().style)
        assertTrue(label.getSpans(0, 10, StyleSpan::class.java).isEmpty())
        assertEquals("Enter company Id", required.edittext.hint.toString())

        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.JfFieldLabel, "Price")
            .addAttribute(R.attr.JfFieldValue, "9.99").addAttribute(R.attr.isDisabled, "true").build()
        val price = JfEditText(activity, attrs)
        assertEquals("Price", price.labelView.text.toString())
        assertEquals("9.99", price.edittext.text.toString())
        // A disabled field is dimmed on the inner EditText, to alpha 0.6.
        assertFalse(price.edittext.isEnabled)
        assertEquals(0.6f, price.edittext.alpha)
        price.edittext.setText("typed")
        // isDisabled(false) enables the field and puts the attribute's value back over the typed
        // text.
        price.isDisabled(false)
        assertTrue(price.edittext.isEnabled)
        assertEquals("9.99", price.edittext.text.toString())
        price.setText("7")
        assertEquals(1f, price.edittext.alpha)
        // A colour set before setLabel still colours the new label with one blue span over the
        // word. The star from setRequiredField ends with a red span.
        price.setJfEditTextLabelColor(Color.BLUE)
        price.setLabel("Cost")
        price.setRequiredField(true)
        val cost = price.labelView.text as Spanned
        assertEquals("Cost *", cost.toString())
        assertEquals(listOf(Color.BLUE), cost.getSpans(0, 4, ForegroundColorSpan::class.java).map { it.foregroundColor })
        assertEquals(Color.RED, cost.getSpans(5, 6, ForegroundColorSpan::class.java).last().foregroundColor)
        // setEnable dims the whole view rather than the inner field, and setEnable(true) also
        // enables the inner field.
        price.setEnable(false)
        assertEquals(0.6f, price.alpha)
        price.setEnable(true)
        assertEquals(1f, price.alpha)
        assertTrue(price.edittext.isEnabled)

        // isDisabled works alone, without label or value attributes.
        val blank = JfEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.isDisabled, "true").build())
        assertFalse(blank.edittext.isEnabled)
        val built = JfEditText(activity)
        built.setLabel("Qty")
        built.setText("5")
        assertEquals(listOf("Qty", "5"), listOf(built.labelView.text.toString(), built.edittext.text.toString()))
    }

    @Test
    fun editTextInputModesOneToThreeAndFocus() {
        val noSuggestions = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val number = noSuggestions or InputType.TYPE_CLASS_NUMBER
        // Modes 1 to 3 give capitalised words, whole numbers and decimals, all without
        // suggestions; mode 4 keeps a plain EditText's default type.
        val modes = mapOf(1 to (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or noSuggestions), 2 to number,
            3 to (number or InputType.TYPE_NUMBER_FLAG_DECIMAL), 4 to EditText(activity).inputType)
        for ((mode, type) in modes) {
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.JfInputType, mode.toString())
                .addAttribute(R.attr.editTextHasFocus, "true").build()
            val field = JfEditText(activity, attrs)
            assertEquals("mode $mode", type, field.edittext.inputType)
            assertTrue(field.edittext.isFocused)
        }
    }

    private class Answer : JfServer.onJfSResponse {
        val events = mutableListOf<String>()
        override fun onRequestStart() { events += "start" }
        override fun onSuccess(success: String) { events += success }
        /**
         * Errors are written with their HTTP status, or null when the error carries no response.
         */
        override fun onError(error: VolleyError) { events += "error ${error.networkResponse?.statusCode}" }
    }

    @Test
    fun serverRequestsReachTheStoreAnswerAndLogTheirUrl() {
        val url = appStore() + "JFD/get_app_details"
        val params = hashMapOf("cid" to "globex")
        val withLoader = Answer()
        // This overload shows the shared loader while the request runs and closes it once the
        // answer is in.
        JfServer.request(activity, url, params, "Test", "details", withLoader)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Two events: the start callback, then the raw response body.
        waitFor { withLoader.events.size == 2 }
        assertEquals("start", withLoader.events[0])
        assertTrue(withLoader.events[1].contains("\"companyFullName\":\"Globex Logistics\""))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val fromContext = Answer()
        JfServer.requestOnCtx(activity.applicationContext, url, params, "Service", "details", fromContext)
        waitFor { fromContext.events.size == 2 }
        assertTrue(fromContext.events[1].contains("Globex Logistics"))
        // The log line joins the fourth and fifth arguments with "=>", then the URL with the
        // params appended as a query.
        assertTrue(ShadowLog.getLogsForTag("API_URL").any { it.msg == "Service => details : $url?cid=globex" })

        val timed = Answer()
        // With null params the body carries no cid, so the store answers as for an empty id. This
        // overload logs once under its own tag, as label and bare URL.
        JfServer.request(activity, url, null, 5000, 0, false, "Timed", "details", timed)
        waitFor { timed.events.size == 2 }
        assertEquals("{\"ack\":\"0\",\"msg\":\"No company found with Id \"}", timed.events[1])
        assertEquals("details : $url", ShadowLog.getLogsForTag("Timed").single().msg)

        val missing = Answer()
        // An unknown path gets 404 from the store, and the listener gets onError with that status
        // after the start event.
        JfServer.request(activity, appStore() + "JFD/nothing", params, 5000, 0, "Missing", "nothing", missing)
        waitFor { missing.events.size == 2 }
        assertEquals(listOf("start", "error 404"), missing.events)
        // one queue serves every request: its four network threads, none more
        assertEquals(4, Thread.getAllStackTraces().keys.count { it is NetworkDispatcher })
    }

    @Test
    fun requestedUrlJoinsTheParamsOrDropsTheQuestionMark() {
        // requestedUrl appends the params after a question mark; with none it is the bare URL.
        assertEquals("http://h/a?cid=7", VRC("http://h/a", mapOf("cid" to "7")).requestedUrl)
        assertEquals("http://h/a", VRC("http://h/a", emptyMap()).requestedUrl)
    }
}
