/*
 * Gives static helpers that match ad slot positions and sizes against config lists, and holds the
 * device advertising ID. The position lookups scan PositionsMappings and return the first match.
 * The size helpers index the outer list of AdDimension lists by slot position. Call
 * prepareAdvertisingId first: it stores a default ID and fills adInfo on a background thread.
 * Until that finishes, the ID getters return null and isLAT() returns false.
 */
package com.evrerel.adsinf

import android.content.Context
import android.graphics.Point
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.evrerel.adsinf.util.UIUtil
import java.io.IOException

object AdsUtil {

    private var adIdOrDefaultAdIdAsPerLatFlag: String? = null
    @Volatile
    private var adInfo: AdvertisingIdClient.Info? = null
    private var advertisingId: String? = null
    private var defaultAdvertisingIdValue:String? = null
    private var isLAT: Boolean = false

    @JvmStatic
    fun getAdPosKeyFromPositionMappings(posValue: Int, positionsMappings: List<PositionsMappings>?): String? {
        positionsMappings?.forEach {
            if(it.value == posValue) return it.key
        }
        return ""
    }

    @JvmStatic
    fun getAdPosValueFromPositionMappings(posName: String?, positionsMappings: List<PositionsMappings>?): Int {
        if(posName != null && positionsMappings != null) {
            positionsMappings.forEach {
                if(it.key == posName) return it.value
            }
        }
        return 0
    }

    @JvmStatic
    fun getAdSizesListOfAdPos(pos: Int, adSizes:List<List<AdDimension>>?): List<AdDimension>? {
        // The range check means a negative or too-large pos returns null instead of throwing.
        if(pos >= 0 && adSizes != null && adSizes.size > 0 && pos < adSizes.size) {
            return adSizes[pos]
        }
        return null
    }

    @JvmStatic
    fun hasEnoughScreenWidthForAdSizes(context: Context, adSizesMN: List<List<AdDimension>>?, slotPos: Int): Boolean {
        adSizesMN?.let { adSizesMN ->
            if(slotPos >= 0 && slotPos < adSizesMN.count()) {
                adSizesMN[slotPos]?.let { adSizes ->
                    val screenSize = UIUtil.screenSizeInDp(context)
                    adSizes?.forEach {
                        if(it.w > screenSize.x) {
                            return false
                        }
                    }
                }

            }
        }
        return true
    }

    fun getAdIdOrDefaultAdIdAsPerLatFlag():String? {
        // With limit-ad-tracking on, this returns the default ID loaded from resources instead of
        // the real one.
        return if(isLAT()) {
            defaultAdvertisingIdValue
        }
        else {
            adInfo?.id
        }
    }

    fun getAdvertisingId():String? {
        return adInfo?.id?:null
    }

    fun isLAT():Boolean {
        return adInfo?.isLimitAdTrackingEnabled?:false
    }

    fun prepareAdvertisingId(context: Context?){
        // A null context does nothing. If the fetch fails, adInfo keeps its earlier value.
        context?.let { ctx ->
            defaultAdvertisingIdValue = ctx.getString(R.string.default_advertising_id_value)
            val runnable = Runnable{
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
                } catch (e: IOException) {
                    // Unrecoverable error connecting to Google Play services.
                } catch (e: IllegalStateException) {
                    // This error can occur if the method is called on the main thread.
                }catch (e: GooglePlayServicesRepairableException) {
                    // Encountered a recoverable error connecting to Google Play services.
                } catch (e: GooglePlayServicesNotAvailableException) {
                    // Google Play services is not available entirely.
                }
            }
            Thread(runnable).start()
        }
    }

}
