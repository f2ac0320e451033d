// Stand-in for the Play billing client, which is not rebuilt here. It connects at once, answers
// each asked sku with its details, and answers every billing flow unpaid (USER_CANCELED, no
// purchases). Only a test's own call to BillingClient.paidSku makes a flow for that sku answer paid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val mListener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(private val mContext: Context) {
        private var mListener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { mListener = listener }

        fun build(): BillingClient = BillingClient(mListener!!)
    }

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResponse.OK)
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // Every sku gets details at once, all with the same price string "1.00", and the listener
        // runs before this call returns; the Play library instead asks the store and answers later
        // with each product's own price.
        listener.onSkuDetailsResponse(BillingResponse.OK, params.skusList.map { SkuDetails(it, "1.00") })
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        val sku = params.skuDetails.sku
        if (sku == paidSku) {
            mListener.onPurchasesUpdated(BillingResponse.OK, mutableListOf(Purchase(sku)))
            return BillingResponse.OK
        }
        mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null)
        return BillingResponse.USER_CANCELED
    }

    companion object {
        /** Set by tests only: the sku whose billing flow answers paid. */
        var paidSku: String? = null

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResponseCode: Int)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>)
}

class Purchase(val sku: String)

class SkuDetails(val sku: String, val price: String)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var mSkus = listOf<String>()
        private var mType = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>): Builder = apply { mSkus = skus }

        fun setType(type: String): Builder = apply { mType = type }

        fun build(): SkuDetailsParams = SkuDetailsParams(mSkus, mType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var mSkuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { mSkuDetails = skuDetails }

        fun build(): BillingFlowParams = BillingFlowParams(mSkuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
