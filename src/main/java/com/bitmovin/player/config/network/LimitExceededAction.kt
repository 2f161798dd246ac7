package com.bitmovin.player.config.network

// Fails when overallBytesToRead does not fit into an Int
internal object LimitExceededAction : () -> Int {
    override fun invoke() = throwLimitExceeded()

    private fun throwLimitExceeded(): Int {
        throw IllegalStateException("overallBytesToRead must be <= 2147483647")
    }
}
