// Stand-in for the player library's DRM protection system type (not served by any registry): the
// systems that the configuration classes of this project describe.
package com.bitmovin.player

enum class ProtectionSystem { WIDEVINE, CLEARKEY }
