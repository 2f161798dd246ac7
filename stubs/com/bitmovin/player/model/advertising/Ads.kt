// Stand-in for the player library's ad break and ad configuration models (not served by any registry): written from their callers.
package com.bitmovin.player.model.advertising

/** A group of ads played together. */
class AdBreak

/** Settings of one ad manifest. */
class AdConfiguration
