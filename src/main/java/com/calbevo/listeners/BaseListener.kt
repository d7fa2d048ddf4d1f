/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.calbevo.listeners

interface BaseListener
