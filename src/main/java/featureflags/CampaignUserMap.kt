/*
 * Builds a two-entry string map of campaign key and user id, choosing the key by the same type
 * rule as the status and variation maps.
 */
package featureflags

import com.fensaza.models.Campaign
import com.fensaza.models.user.VWOUserContext

class CampaignUserMap(campaign: Campaign, context: VWOUserContext) : HashMap<String, String>() {


    init {
        this["campaignKey"] =  if(campaign.type == CampaignTypes.value(2)) {
            campaign.key
        } else {
            campaign.name + "_" + campaign.ruleKey
        }
        this["userId"] = context.id
    }

}
