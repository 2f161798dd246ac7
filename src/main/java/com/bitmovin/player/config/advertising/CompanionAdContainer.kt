package com.bitmovin.player.config.advertising

import android.view.ViewGroup

/**
 * Container in which companion ads should be rendered
 *
 * @property container Container in which companion ads should be rendered
 * @property width Width of the container so the companion ads gets the right size.
 * @property height Height of the container so the companion ads gets the right size.
 *
 * @see [AdvertisingConfiguration]
 */
data class CompanionAdContainer(
        val container: ViewGroup,
        val width: Int,
        val height: Int
)
