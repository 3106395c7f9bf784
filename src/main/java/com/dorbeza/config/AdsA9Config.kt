/*
 * Holds ad settings plus per-placement slot identifiers, which getSlotUuid resolves from a
 * placement type and an exact banner size. Three sizes are recognised: 300x250 for all three
 * placements, and 320x50 and 728x90 for section and article only. Any other size, or a gallery
 * request at the smaller sizes, returns null.
 */
package com.dorbeza.config

class AdsA9Config {
    val enabled: Boolean = false
    val appKey: String? = null
    val testMode: Boolean = false
    val enableSampleTestIds: Boolean = false
    val galleryAdOnlyOnce: Boolean = false
    val galleryCountBeforeAd: Int = 0

    val slot_uuid_section_300x250: String? = null
    val slot_uuid_section_320x50: String? = null
    val slot_uuid_section_728x90: String? = null
    val slot_uuid_article_300x250: String? = null
    val slot_uuid_article_320x50: String? = null
    val slot_uuid_article_728x90: String? = null
    val slot_uuid_gallery_300x250: String? = null

    /**
     * Example: (ARTICLE, 320, 50) returns slot_uuid_article_320x50, (GALLERY, 728, 90) falls into
     * the else branch and returns null, and (SECTION, 300, 600) matches no size and returns null.
     */
    fun getSlotUuid(type: AdsA9SlotUUIDType, width: Int, height: Int): String? {
        if (width == 300 && height == 250) {
            return when (type) {
                AdsA9SlotUUIDType.SECTION -> slot_uuid_section_300x250
                AdsA9SlotUUIDType.ARTICLE -> slot_uuid_article_300x250
                AdsA9SlotUUIDType.GALLERY -> slot_uuid_gallery_300x250
            }
        } else if (width == 320 && height == 50) {
            return when (type) {
                AdsA9SlotUUIDType.SECTION -> slot_uuid_section_320x50
                AdsA9SlotUUIDType.ARTICLE -> slot_uuid_article_320x50
                else -> null
            }
        } else if (width == 728 && height == 90) {
            return when (type) {
                AdsA9SlotUUIDType.SECTION -> slot_uuid_section_728x90
                AdsA9SlotUUIDType.ARTICLE -> slot_uuid_article_728x90
                else -> null
            }
        }

        return null
    }
}
