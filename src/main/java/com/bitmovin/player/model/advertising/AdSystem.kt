/*
 * Holds an ad system's name and its version, which may be null.
 */
package com.bitmovin.player.model.advertising

data class AdSystem(val name: String, val version: String?)
