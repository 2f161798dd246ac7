package com.bitmovin.player.cast;

import android.content.Context;

import com.bitmovin.player.cast.data.MetadataMessage;
import com.bitmovin.player.cast.listener.SessionStartListener;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.util.cast.CastSessionChecks;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton. The first initialize call fixes the application id, namespace, receiver
 * version and controller activity. Later initialize calls return without changing them.
 */
public class BitmovinCastManager {
    private static BitmovinCastManager instance = null;

    private GoogleCastReceiverVersion googleCastReceiverVersion;
    private CastDialogHelper dialogHelper;
    private SessionStartListener sessionListener;
    private CastContext castContext;

    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private String applicationId;
    private String messageNamespace;
    private List<Cast.MessageReceivedCallback> messageCallbacks;

    private Class castControllerActivityClass;

    /**
     * Only the initialize overloads construct this, so one instance holds one receiver
     * configuration. The session listener re-registers the message callback on every newly started
     * session, because a new session keeps no callbacks from the previous one.
     */
    private BitmovinCastManager(String applicationId, String messageNamespace, GoogleCastReceiverVersion googleCastReceiverVersion, Class castControllerActivityClass) {
        this.sessionListener = new SessionStartListener() {
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                setMessageCallbacks(session);
            }
        };

        this.applicationId = applicationId;
        this.messageNamespace = messageNamespace;
        this.castControllerActivityClass = castControllerActivityClass;
        this.googleCastReceiverVersion = googleCastReceiverVersion;
        // Copy-on-write, so callbacks can be added or removed from another thread while
        // dispatchMessage iterates, without ConcurrentModificationException.
        this.messageCallbacks = new CopyOnWriteArrayList<>();
    }

    public static BitmovinCastManager getInstance() {
        // A lazy first call initializes with the V2 default receiver and the default controller
        // activity. An explicit initialize made before this call wins.
        if (instance == null) {
            BitmovinCastManager.initialize();
        }

        return instance;
    }

    /**
     * Initializes the Bitmovin Cast Manager, this needs to happen before
     * {@link #updateContext(Context)} can be called.
     */
    public static void initialize() {
        BitmovinCastManager.initialize(ExpandedControllerActivity.class);
    }

    /**
     * Initializes the Bitmovin Cast Manager instance. This instance needs to be initialized before
     * {@link #updateContext(Context)} can be called.
     *
     * Use this method when you want to specify a custom cast controller activity.
     *
     * @param castControllerActivityClass the activity class which will be launched when a cast item
     *                                    is selected.
     */
    public static void initialize(Class castControllerActivityClass) {
        // A null application id makes the full overload pick the default V2 receiver and its
        // namespace.
        BitmovinCastManager.initialize(null, GoogleCastReceiverVersion.V2, null, castControllerActivityClass);
    }

    /**
     * Initializes the Bitmovin Cast Manager instance. This instance needs to be initialized before
     * {@link #updateContext(Context)} can be called.
     *
     * @param googleCastReceiverVersion the version of the google cast receiver being used
     */
    public static void initialize(GoogleCastReceiverVersion googleCastReceiverVersion) {
        // A null application id selects the default receiver of the given version. The namespace
        // argument is then replaced as well.
        BitmovinCastManager.initialize(null, googleCastReceiverVersion, null);
    }

    /**
     * Initializes the Bitmovin Cast Manager, this needs to happen before
     * {@link #updateContext(Context)} can be called.
     *
     * @deprecated This will use google cast receiver version v2.
     * Use #{@link #initialize(String, GoogleCastReceiverVersion, String)} instead.
     *
     * @param applicationId the google cast application id
     * @param messageNamespace the cast namespace
     */
    @Deprecated
    public static void initialize(String applicationId, String messageNamespace) {
        BitmovinCastManager.initialize(applicationId, GoogleCastReceiverVersion.V2, messageNamespace);
    }

    /**
     * Initializes the Bitmovin Cast Manager, this needs to happen before
     * {@link #updateContext(Context)} can be called.
     *
     * @param applicationId the google cast application id
     * @param messageNamespace the cast namespace
     */
    public static void initialize(String applicationId, GoogleCastReceiverVersion googleCastReceiverVersion, String messageNamespace) {
        BitmovinCastManager.initialize(applicationId, googleCastReceiverVersion, messageNamespace, ExpandedControllerActivity.class);
    }

    /**
     * Initializes the Bitmovin Cast Manager instance. This instance needs to be initialized before
     * {@link #updateContext(Context)} can be called.
     *
     * Use this method when you want to specify a custom application id, message namespace or
     * cast controller activity.
     *
     * @deprecated This will use google cast receiver version v2.
     * Use #{@link #initialize(String, GoogleCastReceiverVersion, String, Class)} instead.
     *
     * @param applicationId the google cast application id
     * @param messageNamespace the cast namespace
     * @param castControllerActivityClass the activity class which will be launched when a cast item
     *                                    is selected.
     */
    @Deprecated
    public static synchronized void initialize(String applicationId, String messageNamespace,
                                               Class castControllerActivityClass) {
        BitmovinCastManager.initialize(applicationId, GoogleCastReceiverVersion.V2, messageNamespace, castControllerActivityClass);
    }

    /**
     * Initializes the Bitmovin Cast Manager instance. This instance needs to be initialized before
     * {@link #updateContext(Context)} can be called.
     *
     * Use this method when you want to specify a custom application id, message namespace or
     * cast controller activity. Without an application id the default receiver of the given
     * version and its namespace are used.
     *
     * @param applicationId the google cast application id
     * @param messageNamespace the cast namespace
     * @param castControllerActivityClass the activity class which will be launched when a cast item
     *                                    is selected.
     */
    public static synchronized void initialize(String applicationId, GoogleCastReceiverVersion googleCastReceiverVersion, String messageNamespace,
                                               Class castControllerActivityClass) {
        // The first initialization wins. Repeated calls are ignored even if they pass different
        // arguments.
        if (BitmovinCastManager.isInitialized()) {
            return;
        }

        // The defaults apply only when no application id is given. With a custom id, the namespace
        // is kept as passed, even if it is null. sendMessage then returns false for every message
        // without an explicit namespace.
        if (applicationId == null) {
            switch (googleCastReceiverVersion) {
                case V3:
                    applicationId = "FFE417E5";
                    messageNamespace = "urn:x-cast:com.bitmovin.player.caf";
                    break;
                case V2:
                // Any version other than V3 falls back to V2, and the stored version is normalized
                // to match the chosen receiver.
                default:
                    applicationId = "3BD10BE7";
                    googleCastReceiverVersion = GoogleCastReceiverVersion.V2;
                    messageNamespace = "urn:x-cast:com.bitmovin.player.cast2";
                    break;
            }
        }

        BitmovinCastManager.instance = new BitmovinCastManager(applicationId, messageNamespace, googleCastReceiverVersion, castControllerActivityClass);
    }

    /**
     * Checks if the Bitmovin Cast Manager instance is initialized and ready for use.
     *
     * @return {@code true} when cast is initialized, {@code false} otherwise.
     */
    public static boolean isInitialized() {
        return BitmovinCastManager.instance != null;
    }

    /**
     * Adds a message received event listener.
     *
     * @param listener the event listener to add.
     */
    public void addMessageReceivedCallback(Cast.MessageReceivedCallback listener) {
        this.messageCallbacks.add(listener);
    }

    /**
     * Disconnects from the remote cast session.
     */
    public void disconnect() {
        // Requires updateContext to have run first, otherwise castContext is still null.
        this.castContext.getSessionManager().endCurrentSession(true);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    /**
     * @return the activity class that is launched as cast controller
     */
    public Class getCastControllerActivityClass() {
        return this.castControllerActivityClass;
    }

    /**
     * @return the google cast receiver version
     */
    public GoogleCastReceiverVersion getGoogleCastReceiverVersion() {
        return this.googleCastReceiverVersion;
    }

    public String getMessageNamespace() {
        return this.messageNamespace;
    }

    /**
     * Checks if cast is available.
     *
     * @return {@code true} when cast is available, {@code false} otherwise.
     */
    public boolean isCastAvailable() {
        // Derived from the last state reported by the cast framework. Before updateContext it
        // stays at NO_DEVICES_AVAILABLE, so this returns false.
        return this.castState != CastState.NO_DEVICES_AVAILABLE;
    }

    /**
     * Checks if a remote cast session is connected.
     *
     * @return {@code true} if a remote cast session is connected with a google chrome cast device,
     *          {@code false} otherwise.
     */
    public boolean isConnected() {
        return this.castState == CastState.CONNECTED;
    }

    /**
     * Checks if a remote cast session is connecting.
     *
     * @return {@code true} if a remote cast session is connecting with a google cast device,
     *          {@code false} otherwise.
     */
    public boolean isConnecting() {
        return this.castState == CastState.CONNECTING;
    }

    /**
     * Removes the specified message received event listener.
     *
     * @param listener the event listener to remove.
     */
    public void removeMessageReceivedCallback(Cast.MessageReceivedCallback listener) {
        this.messageCallbacks.remove(listener);
    }

    /**
     * Sends cast message if cast is available. This method uses the default message namespace. If
     * you want to specify a custom namespace use {@link #sendMessage(String, String)}.
     *
     * @param message the message to send.
     * @return {@code true} if the message is successfully send, {@code false} otherwise.
     */
    public boolean sendMessage(String message) {
        return sendMessage(message, this.getMessageNamespace());
    }

    /**
     *
     * Sends metadata to the receiving app.
     *
     * @param data The metadata to send.
     * @return {@code true} if the metadata are successfully send, {@code false} otherwise.
     */
    public boolean sendMetadata(Map<String, ?> data) {
        Object metadataMessageType;
        // The receiver versions expect different message type encodings: V3 uses the string
        // "METADATA", V2 uses the number 2.
        switch (googleCastReceiverVersion) {
            case V3:
                metadataMessageType = "METADATA";
                break;
            case V2:
            default:
                metadataMessageType = 2;
                break;
        }

        MetadataMessage metadataMessage = new MetadataMessage(metadataMessageType, data);
        // Goes through the default namespace, so it returns false when no session is valid or no
        // namespace is configured.
        return this.sendMessage(JsonConverter.getInstance().toJson(metadataMessage));
    }

    /**
     * Shows the cast dialog.
     *
     * {@link #updateContext(Context)} must have been called before.
     *
     * @return {@code true} when the cast dialog is successfully shown, {@code false} otherwise.
     */
    public boolean showDialog() {
        // Throws NullPointerException if updateContext has not been called, because dialogHelper
        // is created there.
        return this.dialogHelper.show();
    }

    /**
     * Updates the current context which is used for cast.
     *
     * @param context the context to set.
     */
    public void updateContext(Context context) {
        // The cast context must be set up first, since the dialog selector and the current session
        // are both read from it.
        this.setupCastContext(context);
        this.dialogHelper = new CastDialogHelper(context);
        this.dialogHelper.setSelector(this.castContext.getMergedSelector());

        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        // Picks up a session that was already running before this call. Such a session would
        // otherwise never get the message callback, because onSessionStarted already fired for it.
        if (CastSessionChecks.isSessionValid(session)) {
            this.setMessageCallbacks(session);
        }
    }

    private void setupCastContext(Context context) {
        this.castContext = CastContext.getSharedInstance(context);

        SessionManager sessionManager = castContext.getSessionManager();

        // Removing before adding keeps repeated updateContext calls from registering the same
        // listener twice.
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);

        castContext.removeCastStateListener(castStateListener);
        castContext.addCastStateListener(castStateListener);

        // Seeds the state immediately, because the listener reports only later changes.
        this.castState = castContext.getCastState();
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * setupCastContext can use it.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            BitmovinCastManager.this.setCastState(newState);
        }
    };

    /**
     * Sends cast messages if cast is available.
     *
     * @param message the message to send.
     * @param namespace the namespace to use for the message.
     * @return {@code true} if the message is successfully send, {@code false} otherwise.
     */
    public boolean sendMessage(String message, String namespace) {
        // The order of checks matters: a missing context or null message throws, while a missing
        // namespace or session only returns false.
        if (this.castContext == null) {
            throw new IllegalStateException("updateContext must be called before messages can be send");
        }

        if (message == null) {
            throw new IllegalArgumentException("message might not be null");
        }

        // A null namespace falls back to the configured default, which can itself be null with a
        // custom application id.
        if (namespace == null) {
            namespace = this.getMessageNamespace();
        }

        if (namespace == null) {
            return false;
        }

        SessionManager sessionManager = this.castContext.getSessionManager();
        CastSession session = sessionManager.getCurrentCastSession();

        if (!CastSessionChecks.isSessionValid(session)) {
            return false;
        }

        session.sendMessage(namespace, message);
        return true;
    }

    /**
     * Registers only on the configured namespace. Failures are printed and swallowed, so session
     * startup is never aborted by this.
     */
    private void setMessageCallbacks(CastSession session) {
        try {
            session.setMessageReceivedCallbacks(this.messageNamespace, this.messageCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Cast.MessageReceivedCallback messageCallback = (castDevice, namespace, message) ->
            BitmovinCastManager.this.dispatchMessage(castDevice, namespace, message);

    /**
     * Every registered callback sees every message on the namespace, in registration order.
     */
    private void dispatchMessage(CastDevice castDevice, String namespace, String message) {
        for (Cast.MessageReceivedCallback callback : this.messageCallbacks) {
            callback.onMessageReceived(castDevice, namespace, message);
        }
    }

    private void setCastState(int castState) {
        this.castState = castState;
    }
}
