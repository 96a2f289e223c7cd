package com.evravan.jfdownloader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScrollingActivityTest {
    @Test
    fun startWithStorageGrantedReadiesTheSearchScreen() {
        val activity = launch()
        activity.binding.btnOpen.performClick()
        assertEquals("Please enter company Id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startWithStorageDeniedWiresNothing() {
        val activity = launch(grant = false)
        activity.binding.btnOpen.performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
