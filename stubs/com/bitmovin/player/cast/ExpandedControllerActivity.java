// Stand-in for the player library's expanded cast controller (not served by any registry): written from its caller.
package com.bitmovin.player.cast;

/**
 * The cast framework's full-screen controller, launched when a cast notification or mini controller is tapped.
 */
public class ExpandedControllerActivity extends com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity {
}
