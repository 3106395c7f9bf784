package com.evrerel.flagship.json

/** The media of an embedded post. */
class Entities {
    var media: List<Media?>? = null

    class Media {
        var type: String? = null
        var mediaUrl: String? = null
    }
}

/** The author of an embedded post. */
class User {
    var idStr: String? = null
    var profileImageUrl: String? = null
    var name: String? = null
    var screenName: String? = null
}
