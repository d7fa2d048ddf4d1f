package com.calbevo.activities.app_update

import java.io.Serializable

class UpdateLink(val url: String) : Serializable {
    fun isEmpty(): Boolean {
        return this.url.isEmpty()
    }
}
