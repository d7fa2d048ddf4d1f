/*
 * Models the code-login flow as a sealed class, so a when over its states must cover all three;
 * only TypedDocument carries data, the type of identifier asked for.
 */
package com.calbevo.covid19.main

/**
 * The code-login states: UnknownDocument (not logged in, the code is asked for), TypedDocument (the
 * code was accepted, the identifier of its type is asked for), NoDocument (logged in).
 */
sealed class IdDocument {
    object NoDocument : IdDocument()
    object UnknownDocument : IdDocument()
    class TypedDocument(val type: IdDocumentType) : IdDocument()

    /** The identifier a login code asks for; label is how the login screen names it. */
    enum class IdDocumentType(val label: String) {
        Pesel("PESEL"),
        IdentityCardNumber("numer dowodu osobistego"),
    }
}
