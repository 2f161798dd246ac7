// Stand-in for the player library's DRM protection system type (not served by any registry): written from
// its caller, which names no system.
package com.bitmovin.player

enum class ProtectionSystem
