/*
 * Builds a string map of a user's status in a campaign: user id, campaign key, status name looked
 * up from the numeric code, and the given variation string.
 */
package featureflags

import com.fensaza.models.Campaign
import com.fensaza.models.user.VWOUserContext

class CampaignStatusMap(context: VWOUserContext, campaign: Campaign, statusCode: Int, variationString: String) : HashMap<String, String>() {

    init {
        this["userId"] = context.id
        // Campaigns of type CampaignTypes.value(2) use their own key; others join name and
        // ruleKey, e.g. "promo" and "r1" give "promo_r1".
        this["campaignKey"] = if (campaign.type.equals(CampaignTypes.value(2))) {
            campaign.key
        } else {
            campaign.name + "_" + campaign.ruleKey
        }
        this["status"] = StatusNames.statusName(statusCode)
        this["variationString"] = variationString
    }
}
