package com.calbevo.log

/**
 * This is a marker interface with no members, so each implementation defines its own encode
 * signature.
 */
interface Encoder
