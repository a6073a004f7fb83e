/*
 * Unit tests for start-up rules that run as plain functions, with no activity or UI. They cover
 * choosing the device mode from a current and a saved one, turning an account status and expiry
 * time into a message, and reading a premium lapse from a server JSON object.
 */
package com.dorrotra.streamplayer

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartRulesTest {
    @Test
    fun savedDeviceModeWinsOnlyWhenChosenByHand() {
        // The saved mode, the second argument, wins only when it was chosen by hand. Otherwise the
        // first argument wins. With no saved mode, the first is kept.
        assertEquals(DeviceMode.TV, resolveDeviceMode(DeviceMode.MOBILE, DeviceMode.TV, manuallySelected = true))
        assertEquals(DeviceMode.MOBILE, resolveDeviceMode(DeviceMode.MOBILE, DeviceMode.TV, manuallySelected = false))
        assertEquals(DeviceMode.TV, resolveDeviceMode(DeviceMode.TV, null, manuallySelected = true))
        // Migration happens here only when the first mode differs from a saved MOBILE that was
        // chosen by hand.
        assertTrue(shouldMigrateLegacyMobile(DeviceMode.TV, DeviceMode.MOBILE, manuallySelected = true))
        assertFalse(shouldMigrateLegacyMobile(DeviceMode.TV, DeviceMode.MOBILE, manuallySelected = false))
        assertFalse(shouldMigrateLegacyMobile(DeviceMode.MOBILE, DeviceMode.MOBILE, manuallySelected = true))
    }

    @Test
    fun subscriptionProblemNamesExpiredAndDisabledAccounts() {
        // An expiry of "0" gives no problem, and neither does one a second in the future. One
        // second past it, the message names the expiry date.
        assertNull(subscriptionProblem("Active", "0", nowSeconds = 100))
        assertNull(subscriptionProblem("Active", "1700000000", nowSeconds = 1_699_999_999))
        val expired = subscriptionProblem("Active", "1700000000", nowSeconds = 1_700_000_001)!!
        assertTrue(expired, expired.startsWith("Your IPTV subscription has expired on ") && "2023" in expired)
        // An empty expiry with status "Expired" gives the plain expired message. "Banned" and
        // lower-case "disabled" both give the disabled message.
        assertEquals("Your IPTV subscription has expired. Please renew it with your IPTV provider.", subscriptionProblem("Expired", "", 5))
        assertTrue(subscriptionProblem("Banned", "", 5)!!.contains("disabled by your provider"))
        assertTrue(subscriptionProblem("disabled", "", 5)!!.contains("disabled by your provider"))
    }

    @Test
    fun premiumLapseKeepsTheServersDetails() {
        // A not_found reason gives no lapse. An unknown reason with expired_at 0 equals
        // PremiumLapse built from "expired" alone, while known fields are copied through as read.
        assertNull(premiumLapseFrom(JSONObject().put("reason", "not_found")))
        val paused = JSONObject().put("reason", "paused").put("expired_at", 5).put("partner_customer", true)
            .put("support_whatsapp_url", "https://wa.me/15550100")
        assertEquals(PremiumLapse("paused", 5L, true, "https://wa.me/15550100"), premiumLapseFrom(paused))
        assertEquals(PremiumLapse("expired"), premiumLapseFrom(JSONObject().put("reason", "unknown").put("expired_at", 0)))
    }
}
