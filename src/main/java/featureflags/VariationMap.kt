/*
 * Builds a string map of user id, campaign key and a readable variation label, filled once at
 * construction.
 */
package featureflags

import com.fensaza.models.Campaign
import com.fensaza.models.Variation
import com.fensaza.models.user.VWOUserContext

class VariationMap(context: VWOUserContext, campaign: Campaign, variation: Variation) : HashMap<String, String>() {

    init {
        this["userId"] = context.id
        this["campaignKey"] =  if(campaign.type.equals(CampaignTypes.value(2))) {
            campaign.key
        } else {
            campaign.name + "_" + campaign.ruleKey
        }
        // A null or empty variation name gives an empty string, while "A" gives "for variation:
        // A".
        this["variation"] =  if (!variation.name.isNullOrEmpty()) "for variation: ${variation.name}" else ""
    }

}
