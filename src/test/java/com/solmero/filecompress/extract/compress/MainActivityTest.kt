/*
 * Tests MainActivity start-up under Robolectric: the storage permission request and its answers,
 * creation of the app folder, the two banner slots, and the remove-ads purchase. Permission
 * answers are fed through the activity's own dispatch so its result handling runs as it would
 * after the system dialog. BillingClient.paidSku is static, so it is reset after every test to
 * keep a paid state from reaching the next one.
 */
package com.solmero.filecompress.extract.compress

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.RelativeLayout
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.android.billingclient.api.BillingClient
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.solmero.filecompress.extract.compress.ui.activities.CompressActivity
import com.solmero.filecompress.extract.compress.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

class MainActivityTest : AppTest() {

    @After
    fun unpay() {
        BillingClient.paidSku = null
    }

    /**
     * The banner counts as shown only when its layout is visible and holds exactly one child.
     */
    private fun adShown(layout: RelativeLayout) = layout.visibility == View.VISIBLE && layout.childCount == 1

    /** Hands the permission answer back the way the system does, through the activity's dispatch. */
    private fun answer(activity: Activity, requestCode: Int, results: IntArray) {
        // The extras carry the permission names from the last request plus the given results. In
        // the results, -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        val data = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(activity).lastRequestedPermission.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        // dispatchRequestPermissionsResult is not public, so it is called by reflection. Through
        // it, onRequestPermissionsResult is reached in the normal way.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.java, requestCode), ClassParameter.from(Intent::class.java, data))
    }

    @Test
    fun startWithPermissionShowsButtonsCreatesFoldersAndBanners() {
        grantStorage()
        val activity = start(MainActivity::class.java).get()

        assertEquals("Compress", activity.findViewById<TVCustom>(R.id.tv_compress).text.toString())
        assertEquals("Unzip", activity.findViewById<TVCustom>(R.id.tv_unzip).text.toString())
        // The .temp folder inside the app folder exists right after start when permission is
        // granted.
        assertTrue(File(storage, "ZipFileExtractor/.temp").isDirectory)
        assertTrue(adShown(activity.findViewById(R.id.layout_ads)))
        assertTrue(adShown(activity.findViewById(R.id.layout_ads_2)))
    }

    @Test
    fun startWithoutPermissionAsksForBothAndAsksAgainWhileRefused() {
        val controller = start(MainActivity::class.java)
        val activity = controller.get()
        // Without permission, both storage permissions are asked for in one request, and no app
        // folder is made yet.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions.toList())
        assertFalse(File(storage, "ZipFileExtractor").exists())

        // A plain refusal: the system would still show the request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        // A refusal while the rationale is still allowed leads to a new request object for the
        // same permissions.
        answer(activity, request.requestCode, intArrayOf(-1, -1))
        val again = shadowOf(activity).lastRequestedPermission
        assertNotSame(request, again)
        assertEquals(request.requestedPermissions.toList(), again.requestedPermissions.toList())

        grantStorage()
        // The request code is reused from the first request. Once granted, the folder and banner
        // appear without a restart.
        answer(activity, request.requestCode, intArrayOf(0, 0))
        idle()
        assertTrue(File(storage, "ZipFileExtractor/.temp").isDirectory)
        assertTrue(adShown(activity.findViewById(R.id.layout_ads)))
    }

    @Test
    fun refusedForGoodIsNotAskedAgainAndCompressStillOpens() {
        // The rationale is not allowed by default, so this refusal counts as final. The same
        // request object afterwards means the activity did not ask again.
        val activity = start(MainActivity::class.java).get()
        val request = shadowOf(activity).lastRequestedPermission
        answer(activity, request.requestCode, intArrayOf(-1, -1))
        assertSame(request, shadowOf(activity).lastRequestedPermission)

        click(activity.findViewById(R.id.tv_compress))
        // CompressActivity still opens without permission and does not close itself.
        assertFalse(next(activity, CompressActivity::class.java).get().isFinishing)
    }

    @Test
    fun removeAdsUnpaidShowsPaymentFailedAndKeepsAds() {
        grantStorage()
        val activity = start(MainActivity::class.java).get()
        // With paidSku unset, the purchase fails. The test then expects a "Payment failed" toast,
        // with the ads flag and the banner left as they were.
        click(activity.findViewById(R.id.im_remove_ads))

        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast())
        assertTrue(PreferenceUtils.hasDisplayAds(activity))
        assertTrue(adShown(activity.findViewById(R.id.layout_ads)))
    }

    @Test
    fun removeAdsPaidTurnsAdsOffOnEveryScreen() {
        grantStorage()
        // Setting paidSku before the activity starts makes the remove-ads purchase succeed.
        BillingClient.paidSku = "com.inzipfile.pro.noads"
        val activity = start(MainActivity::class.java).get()
        click(activity.findViewById(R.id.im_remove_ads))
        assertFalse(PreferenceUtils.hasDisplayAds(activity))

        // The ads flag is stored, so MainActivity and CompressActivity opened later both leave
        // their banner slots hidden and empty.
        val again = start(MainActivity::class.java).get()
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.layout_ads).visibility)
        assertEquals(0, again.findViewById<RelativeLayout>(R.id.layout_ads_2).childCount)
        val compress = start(CompressActivity::class.java).get()
        val ads = compress.findViewById<RelativeLayout>(R.id.layout_ads)
        assertEquals(View.INVISIBLE, ads.visibility)
        assertEquals(0, ads.childCount)
    }
}
