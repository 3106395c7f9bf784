package com.sollario.psreadersdkcontainer.model

/**
 * The latest edition of each publication of a group, as the latest-editions service answers:
 * {"publications": [{"guid", "name", "latestEdition": {"guid", "name", "date", "timeStamp"}}]}.
 */
class LatestEditionsModel {
    var publications: List<Publication?>? = null

    class Publication {
        var guid: String? = null
        var name: String? = null
        var latestEdition: LatestEdition? = null
    }

    class LatestEdition {
        var guid: String? = null
        var name: String? = null
        var date: String? = null
        var timeStamp: String? = null
    }
}
