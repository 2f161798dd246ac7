/*
 * Hosts a BitmovinPlayer inside a FrameLayout that holds a poster image, an aspect-ratio content
 * frame, a lazily created VR surface view, an ad container and an optional player UI overlay.
 * setPlayer attaches the view's listeners to the player. From then on, player events drive the
 * view: video size sets the frame's aspect ratio, source loads and configuration updates set the
 * poster, style and VR surface, and playback time or ad start hides a non-persistent poster.
 * Fullscreen and picture-in-picture calls go to pluggable handlers and are announced through a
 * main-looper event dispatcher. The host activity must forward its lifecycle callbacks (onStart,
 * onResume, onPause, onStop, onDestroy) so the player, fullscreen handler and VR view follow them.
 */
package com.bitmovin.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bitmovin.player.api.UserInterfaceAPI;
import com.bitmovin.player.api.event.EventHandler;
import com.bitmovin.player.api.event.data.AdStartedEvent;
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.data.FullscreenEnterEvent;
import com.bitmovin.player.api.event.data.FullscreenExitEvent;
import com.bitmovin.player.api.event.data.PictureInPictureAvailabilityChangedEvent;
import com.bitmovin.player.api.event.data.PictureInPictureEnterEvent;
import com.bitmovin.player.api.event.data.PictureInPictureExitEvent;
import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.data.VideoSizeChangedEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.api.event.listener.OnAdStartedListener;
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.api.event.listener.OnVideoSizeChangedListener;
import com.bitmovin.player.config.Configuration;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.StyleConfiguration;
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.bitmovin.player.internal.event.EventDispatcher;
import com.bitmovin.player.internal.event.HandlerEventDispatcher;
import com.bitmovin.player.ui.CustomMessageHandler;
import com.bitmovin.player.ui.FullscreenHandler;
import com.bitmovin.player.ui.PictureInPictureHandler;
import com.bitmovin.player.ui.PlayerUi;
import com.bitmovin.player.ui.ShutterViewController;
import com.bitmovin.player.ui.event.data.FullscreenDisabledEvent;
import com.bitmovin.player.ui.event.data.FullscreenEnabledEvent;
import com.bitmovin.player.util.AttributeUtils;
import com.bitmovin.player.util.threading.HandlerUtil;
import com.bitmovin.player.vr.VrSurfaceListener;
import com.bitmovin.player.vr.VrView;
import com.bitmovin.player.vr.orientation.OrientationProvider2;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.lang.ref.WeakReference;

/**
 * A video player that can play videos from various sources by using the {@link BitmovinPlayer}.
 */
public class BitmovinPlayerView extends FrameLayout implements UserInterfaceAPI<BitmovinPlayer>, EventHandler {
    private FullscreenHandler fullscreenHandler;
    private PictureInPictureHandler pictureInPictureHandler;

    private EventDispatcher eventDispatcher;

    private PlayerUi playerUi;
    private AsyncTask posterTask;
    private ImageView posterImage;
    private boolean posterPersistent;
    private AspectRatioFrameLayout aspectRatioLayout;
    private VrView vrView;
    private ShutterViewController shutterController;
    private BitmovinPlayer player;

    private ViewGroup adContainer;

    private OrientationProvider2 orientationProvider;

    /**
     * Wired into the VR view by setupVrView and updateVrSurface only while a player is set. When
     * the VR view's surface is ready, that surface becomes the player's output and the VR view's
     * controller becomes the player's VR renderer.
     */
    private VrSurfaceListener vrSurfaceListener = new VrSurfaceListener() {
        @Override
        public void onSurfaceAvailable(Surface surface) {
            player.setSurface(surface);
            player.getVr().setVrRenderer(vrView.getVrController());
            // The orientation provider exists only when the VR view supplies a controller. A null
            // provider turns off the touch-driven orientation in the touch handlers. An earlier
            // provider is disabled before it is replaced.
            if (orientationProvider != null) {
                orientationProvider.disable();
            }
            if (vrView.getVrController() != null) {
                orientationProvider = new OrientationProvider2();
                orientationProvider.enable();
            } else {
                orientationProvider = null;
            }
            player.setTouchOrientationProvider(orientationProvider);
        }
    };

    /**
     * Keeps the content frame's aspect ratio equal to the video's, so the FIT resize mode set in
     * initViews letterboxes the video rather than stretching it.
     */
    private OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(VideoSizeChangedEvent videoSizeChangedEvent) {
            if (aspectRatioLayout != null) {
                aspectRatioLayout.setAspectRatio(videoSizeChangedEvent.getAspectRatio());
            }
        }
    };

    /**
     * On each source load, shows the poster of the configured source item, or hides the poster
     * view when there is no item or the item has no poster source.
     */
    private OnSourceLoadListener sourceLoadListener = new OnSourceLoadListener() {
        @Override
        public void onSourceLoad(SourceLoadEvent sourceLoadEvent) {
            SourceItem sourceItem = player.getConfig().getSourceItem();
            if (sourceItem == null || sourceItem.getPosterSource() == null) {
                if (posterImage != null) {
                    posterImage.setVisibility(INVISIBLE);
                }
            } else {
                setPosterImage(sourceItem.getPosterSource().getUrl(), sourceItem.isPosterPersistent());
            }
        }
    };

    /**
     * The poster is hidden only once real content time has passed zero outside an ad and the
     * poster is not persistent; a time of 0 or an ad time update leaves it visible.
     */
    private OnTimeChangedListener timeChangedListener = new OnTimeChangedListener() {
        private void handleTimeChanged(TimeChangedEvent timeChangedEvent) {
            if (posterImage != null && !posterPersistent && player != null &&
                    !player.isAd() && timeChangedEvent.getTime() > 0) {
                hidePosterImage();
            }
        }

        @Override
        public void onTimeChanged(final TimeChangedEvent timeChangedEvent) {
            // The event may arrive off the UI thread, so the check runs through the view's
            // handler, where the poster view's visibility can be changed.
            HandlerUtil.runOnHandler(getHandler(), new Runnable() {
                @Override
                public void run() {
                    handleTimeChanged(timeChangedEvent);
                }
            });
        }
    };

    /**
     * An ad start hides a non-persistent poster at once, without the time check used for content.
     */
    private OnAdStartedListener adStartedListener = new OnAdStartedListener() {
        @Override
        public void onAdStarted(AdStartedEvent adStartedEvent) {
            if (posterImage != null && !posterPersistent) {
                hidePosterImage();
            }
        }
    };

    /**
     * Sorts the updated configuration by type. A PlayerConfiguration yields both style and source
     * item, a StyleConfiguration only style, a SourceConfiguration its first source item, and a
     * VRConfiguration only VR settings. For example, a SourceConfiguration update skips applyStyle
     * and only refreshes the VR surface.
     */
    private OnConfigurationUpdatedListener configurationUpdatedListener = new OnConfigurationUpdatedListener() {
        @Override
        public void onConfigurationUpdated(ConfigurationUpdatedEvent configurationUpdatedEvent) {
            Configuration configuration = configurationUpdatedEvent.getConfiguration();
            VRConfiguration vrConfiguration = null;
            StyleConfiguration styleConfiguration = null;
            SourceItem sourceItem = null;

            if (configuration instanceof PlayerConfiguration) {
                styleConfiguration = ((PlayerConfiguration) configuration).getStyleConfiguration();
                sourceItem = ((PlayerConfiguration) configuration).getSourceItem();
            } else if (configuration instanceof StyleConfiguration) {
                styleConfiguration = (StyleConfiguration) configuration;
            } else if (configuration instanceof SourceConfiguration) {
                sourceItem = ((SourceConfiguration) configuration).getFirstSourceItem();
            } else if (configuration instanceof VRConfiguration) {
                vrConfiguration = (VRConfiguration) configuration;
            }

            // A source item's own VR settings replace the local value; the branches above never
            // set both a source item and a VRConfiguration.
            if (sourceItem != null) {
                vrConfiguration = sourceItem.getVrConfiguration();
            }

            if (styleConfiguration != null) {
                applyStyle(styleConfiguration);
            }

            // The VR surface is refreshed whenever a source item is present, even if that item has
            // no VR configuration.
            if (vrConfiguration != null || sourceItem != null) {
                updateVrSurface();
            }
        }
    };

    /**
     * Creates a new player with default settings without specifying an xml layout. This is also
     * possible with {@link #BitmovinPlayerView(Context, AttributeSet)} and
     * {@link #BitmovinPlayerView(Context, AttributeSet, int)}.
     *  @param context the context that is provided by the parent container
     *
     */
    public BitmovinPlayerView(Context context) {
        // Delegates to the PlayerConfiguration constructor, which builds a new player from a
        // default configuration.
        this(context, new PlayerConfiguration());
    }

    /**
     * Creates a new player with the provided settings without specifying an xml layout. This is also
     * possible with {@link #BitmovinPlayerView(Context, AttributeSet)} and
     * {@link #BitmovinPlayerView(Context, AttributeSet, int)}.
     *
     * @param context the context that is provided by the parent container
     * @param playerConfig the configuration for this player
     */
    public BitmovinPlayerView(Context context, PlayerConfiguration playerConfig) {
        this(context, new BitmovinPlayer(context, playerConfig));
    }

    /**
     * Creates a new player with the provided settings without specifying an xml layout. This is also
     * possible with {@link #BitmovinPlayerView(Context, AttributeSet)} and
     * {@link #BitmovinPlayerView(Context, AttributeSet, int)}.
     *
     * @param context the context that is provided by the parent container
     * @param player player instance that will be used for playback
     */
    public BitmovinPlayerView(Context context, BitmovinPlayer player) {
        super(context);
        // Layout-editor previews skip view inflation and player creation, so every field stays
        // null in that mode.
        if (isInEditMode()) {
            return;
        }
        // initViews must run first: setPlayer uses the shutter controller, ad container and event
        // dispatcher that it creates.
        initViews();
        setPlayer(player);
    }


    public BitmovinPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmovinPlayerView(Context context,
                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        initViews();

        // Without player attributes in the XML, no player is created and the view stays empty
        // until setPlayer is called.
        if (AttributeUtils.hasPlayerAttributes(getContext(), attrs, defStyleAttr)) {
            PlayerConfiguration playerConfig = new PlayerConfiguration();
            AttributeUtils.applyAttributes(getContext(), attrs, defStyleAttr, playerConfig);
            setPlayer(new BitmovinPlayer(context, playerConfig));
        }
    }

    /**
     * Hides the UI while in picture in picture mode and shows it again when leaving it.
     *
     * @param isInPictureInPictureMode the picture in picture mode
     * @param configuration of the activity
     */
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              android.content.res.Configuration configuration) {
        // Entering picture-in-picture hides the UI overlay and leaving it shows the overlay again;
        // without a player UI this does nothing.
        setUiVisible(!isInPictureInPictureMode);
    }

    @Override
    public void addEventListener(EventListener eventListener) {
        eventDispatcher.addListener(eventListener);
    }

    @Override
    public void enterFullscreen() {
        // With no fullscreen handler, the request is dropped and no FullscreenEnterEvent is sent.
        if (fullscreenHandler != null) {
            fullscreenHandler.onFullscreenRequested();
            eventDispatcher.dispatch(new FullscreenEnterEvent());
        }
    }

    @Override
    public void enterPictureInPicture() {
        // Enters only when a handler reports availability and the view is not already in
        // picture-in-picture. The enter event is dispatched before the handler is asked to switch.
        if (isPictureInPictureAvailable() && !isPictureInPicture()) {
            eventDispatcher.dispatch(new PictureInPictureEnterEvent());
            pictureInPictureHandler.enterPictureInPicture();
        }
    }

    @Override
    public void exitFullscreen() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onFullscreenExitRequested();
            eventDispatcher.dispatch(new FullscreenExitEvent());
        }
    }

    @Override
    public void exitPictureInPicture() {
        // In contrast to entering, the handler switches back first and the exit event is
        // dispatched afterwards.
        if (isPictureInPictureAvailable() && isPictureInPicture()) {
            pictureInPictureHandler.exitPictureInPicture();
            eventDispatcher.dispatch(new PictureInPictureExitEvent());
        }
    }

    @Override
    public BitmovinPlayer getPlayer() {
        return player;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreenHandler != null && fullscreenHandler.isFullScreen();
    }

    @Override
    public boolean isPictureInPicture() {
        return pictureInPictureHandler != null && pictureInPictureHandler.isPictureInPicture();
    }

    @Override
    public boolean isPictureInPictureAvailable() {
        return pictureInPictureHandler != null && pictureInPictureHandler.isPictureInPictureAvailable();
    }

    @Override
    public boolean isUiVisible() {
        // Reports false when no player UI exists, for example when the style configuration
        // disables it.
        return playerUi == null ? false : playerUi.isUiVisible();
    }

    /**
     * Releases everything this view owns, including the player it was given, and nulls each field.
     * Later lifecycle calls then find null fields and do nothing, so the view cannot be reused
     * after this.
     */
    public void onDestroy() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onDestroy();
            fullscreenHandler = null;
        }

        if (playerUi != null) {
            playerUi.destroy();
            playerUi = null;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (player != null) {
            player.destroy();
            player = null;
        }

        if (posterTask != null) {
            posterTask.cancel(true);
            posterTask = null;
        }

        if (vrView != null) {
            vrView.release();
            vrView = null;
        }

        if (orientationProvider != null) {
            orientationProvider.disable();
            orientationProvider = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touch interception is active only in VR mode with a UI overlay present; otherwise every
        // event goes to the children.
        if (playerUi != null && orientationProvider != null) {
            // UI should only receive touch events within the head and bottom regions
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    (event.getY() < playerUi.getUiHeadEndPosition() ||
                            event.getY() > playerUi.getUiBottomStartPosition())) {
                return false;
            }

            // Touches the orientation provider accepts are intercepted, so later events of the
            // gesture reach onTouchEvent and the provider. ACTION_UP is not intercepted, so the
            // child still receives the release.
            if (orientationProvider.handleTouchEvent(event)) {
                return event.getAction() != MotionEvent.ACTION_UP;
            }
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * Forwards the host's pause to the fullscreen handler, the player and the VR view, skipping
     * any that are absent.
     */
    public void onPause() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onPause();
        }

        if (player != null) {
            player.onPause();
        }

        if (vrView != null) {
            vrView.pause();
        }
    }

    /**
     * Mirrors onPause in the same order for resume.
     */
    public void onResume() {
        if (fullscreenHandler != null) {
            fullscreenHandler.onResume();
        }

        if (player != null) {
            player.onResume();
        }

        if (vrView != null) {
            vrView.resume();
        }
    }

    /**
     * Starts the player before the VR view; there is no fullscreen handler callback for start or
     * stop.
     */
    public void onStart() {
        if (player != null) {
            player.onStart();
        }

        if (vrView != null) {
            vrView.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In VR mode the orientation provider gets first claim on each touch; events it declines
        // fall through to the FrameLayout handling.
        if (orientationProvider != null && orientationProvider.handleTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void onStop() {
        if (player != null) {
            player.onStop();
        }

        if (vrView != null) {
            vrView.stop();
        }
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public void setCustomMessageHandler(CustomMessageHandler customMessageHandler) {
        // Ignored while no player UI exists, so a handler set before the UI is enabled is not kept
        // for later.
        if (playerUi == null) {
            return;
        }
        playerUi.setCustomMessageHandler(customMessageHandler);
    }

    /**
     * Events fire only on null transitions. Setting a handler where none was sends
     * FullscreenEnabledEvent, clearing one sends FullscreenDisabledEvent, and swapping one handler
     * for another sends nothing.
     */
    public void setFullscreenHandler(FullscreenHandler fullscreenHandler) {
        boolean wasHandlerNull = (this.fullscreenHandler == null);
        this.fullscreenHandler = fullscreenHandler;

        if (wasHandlerNull && fullscreenHandler != null) {
            eventDispatcher.dispatch(new FullscreenEnabledEvent());
        } else if (!wasHandlerNull && fullscreenHandler == null) {
            eventDispatcher.dispatch(new FullscreenDisabledEvent());
        }
    }

    /**
     * Compares availability before and after the swap rather than presence. Replacing an available
     * handler with another available one, or setting a handler that reports unavailable where none
     * was, dispatches no event.
     */
    public void setPictureInPictureHandler(PictureInPictureHandler pictureInPictureHandler) {
        boolean wasPiPAvailable = (this.pictureInPictureHandler != null &&
            this.pictureInPictureHandler.isPictureInPictureAvailable());
        this.pictureInPictureHandler = pictureInPictureHandler;

        boolean isPiPAvailable = (this.pictureInPictureHandler != null &&
                this.pictureInPictureHandler.isPictureInPictureAvailable());
        if (wasPiPAvailable != isPiPAvailable) {
            eventDispatcher.dispatch(new PictureInPictureAvailabilityChangedEvent(isPiPAvailable));
        }
    }

    @Override
    public void setPlayer(BitmovinPlayer player) {
        // Detaches the previous player completely (listeners, ad view group and output surface) so
        // it no longer reacts to or draws into this view.
        if (this.player != null) {
            removePlayerListeners();
            this.player.setAdViewGroup(null);
            this.player.setSurface((Surface) null);
        }

        // The shutter controller gets the new player, or null, before the field changes.
        shutterController.setPlayer(player);
        this.player = player;

        // With no player, the UI is torn down and the VR view, if it exists or is created now,
        // loses its surface listener.
        if (player == null) {
            setPlayerUiEnabled(false);
            updateVrSurface();
        } else {
            addPlayerListeners();
            this.player.setAdViewGroup(adContainer);
            // Must follow addPlayerListeners and the ad container hookup; it applies the player's
            // current style and VR setup, which listeners would otherwise only pick up on the next
            // configuration update.
            applyPlayerConfig();
        }
    }

    @Override
    public void setPosterImage(String fileName, boolean persistent) {
        // The persistence flag is stored even when no load starts, and it controls whether later
        // time or ad events hide the poster.
        posterPersistent = persistent;

        if (posterImage != null && fileName != null) {
            // Cancelling the running load keeps a slower, older poster from landing after the new
            // one; PosterLoader also checks isCancelled before touching the view.
            if (posterTask != null) {
                posterTask.cancel(true);
            }

            // The name is loaded through PosterLoader using the app's AssetManager; the returned
            // task is kept so it can be cancelled by a later call, hidePosterImage or onDestroy.
            posterTask = new PosterLoader(getResources().getAssets(), posterImage).execute(fileName);
        }
    }

    @Override
    public void setUiVisible(boolean isUiVisible) {
        if (playerUi == null) {
            return;
        }
        playerUi.setUiVisible(isUiVisible);
    }

    private void initViews() {
        // Inflates the player layout into this view, then finds its parts. The poster view and
        // content frame are optional in the layout, while the ad container is used without a null
        // check and must exist.
        setBackgroundColor(Color.BLACK);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_bitmovin_player, this);

        // At this point the player field is still null in every constructor path; setPlayer
        // supplies the real player later.
        shutterController = new ShutterViewController(player, view.findViewById(R.id.bmp_shutter));

        posterImage = findViewById(R.id.poster_image);
        if (posterImage != null) {
            posterImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            posterImage.setVisibility(VISIBLE);
        }

        aspectRatioLayout = findViewById(R.id.bmp_content_frame);
        if (aspectRatioLayout != null) {
            aspectRatioLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        adContainer = findViewById(R.id.ad_container);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        // Listener callbacks for view events are delivered through a handler on the main looper,
        // whatever thread dispatches them.
        eventDispatcher = new HandlerEventDispatcher(new Handler(Looper.getMainLooper()));
    }

    /**
     * The VR surface is prepared only when the configuration already has a source item. A null
     * style configuration leads applyStyle to disable the UI.
     */
    private void applyPlayerConfig() {
        PlayerConfiguration config = getPlayer().getConfig();
        if (config.getSourceItem() != null) {
            updateVrSurface();
        }

        applyStyle(config.getStyleConfiguration());
    }

    /**
     * Creates the VR view once, filling the content frame. Adding it at index 0 draws it beneath
     * the frame's other children.
     */
    private void setupVrView() {
        if (vrView == null) {
            ViewGroup.LayoutParams vrParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vrView = new VrView(getContext(), player);
            vrView.setLayoutParams(vrParams);
            aspectRatioLayout.addView(vrView, 0);
        }

        // The surface listener is attached only while a player exists, because the listener calls
        // straight into the player.
        if (player == null) {
           vrView.setBitmovinSurfaceListener(null);
        } else {
            vrView.setBitmovinSurfaceListener(vrSurfaceListener);
        }
    }

    /**
     * The first enable builds a PlayerUi from this view; later enables keep the existing UI and
     * rebind it to the current player.
     */
    private void setupPlayerUi() {
        if (playerUi == null) {
            playerUi = new PlayerUi(this);
        } else {
            playerUi.setPlayer(player);
        }
    }

    /**
     * Must stay in step with addPlayerListeners so that a replaced player keeps no reference to
     * this view's listeners.
     */
    private void removePlayerListeners() {
        player.removeEventListener(videoSizeListener);
        player.removeEventListener(sourceLoadListener);
        player.removeEventListener(timeChangedListener);
        player.removeEventListener(adStartedListener);
        player.removeEventListener(configurationUpdatedListener);
    }

    /**
     * Cancels any poster load still in flight so it cannot make the poster visible again after
     * hiding.
     */
    private void hidePosterImage() {
        if (posterTask != null) {
            posterTask.cancel(true);
            posterTask = null;
        }
        posterImage.setVisibility(INVISIBLE);
    }

    private void applyStyle(StyleConfiguration styleConfig) {
        // A null style, or one with the UI turned off, destroys the overlay; otherwise the overlay
        // is created or rebound.
        setPlayerUiEnabled(styleConfig != null && styleConfig.isUiEnabled());
    }

    private void setPlayerUiEnabled(final boolean enabled) {
        // Runs through the view's handler so the overlay is built or destroyed on the handler's
        // thread, even when called from a player event.
        HandlerUtil.runOnHandler(getHandler(), new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    setupPlayerUi();
                } else {
                    if (playerUi != null) {
                        playerUi.destroy();
                        playerUi = null;
                        return;
                    }
                    return;
                }
            }
        });

    }

    /**
     * The first call builds the VR view, and setupVrView also binds the listener. Later calls
     * rebind the surface listener and hand the current player, possibly null, to the existing
     * view.
     */
    private void updateVrSurface() {
        if (vrView == null) {
            setupVrView();
        }
        else {
            if (player == null) {
                vrView.setBitmovinSurfaceListener(null);
            } else {
                vrView.setBitmovinSurfaceListener(vrSurfaceListener);
            }
            vrView.setPlayerApi(player);
        }
    }

    private void addPlayerListeners() {
        player.addEventListener(videoSizeListener);
        player.addEventListener(sourceLoadListener);
        player.addEventListener(timeChangedListener);
        player.addEventListener(adStartedListener);
        player.addEventListener(configurationUpdatedListener);
    }

    /**
     * Holds the ImageView only weakly, so a pending load does not keep the view alive after it is
     * gone.
     */
    private static class PosterLoader extends AssetBitmapTask {
        WeakReference<ImageView> imageViewReference;

        public PosterLoader(AssetManager assets, ImageView imageView) {
            super(assets);
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            // A cancelled task or a collected view drops the result. A null bitmap, meaning the
            // load produced no image, hides the poster instead of showing an empty view.
            if (!isCancelled() && imageView != null) {
                if (bitmap == null) {
                    imageView.setVisibility(View.INVISIBLE);
                    return;
                }

                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
