package com.calbevo.network.responses

internal class ResponseContainer {
    /**
     * Has no fields, so only its type carries meaning.
     */
    class EmptyResponse
}
