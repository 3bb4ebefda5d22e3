/*
 * Lets a client drive a remote MSP server. Each manager module turns its API method into a named
 * request, and every request goes through call, call_internal and simpleCall. Those run the
 * implicit version check or user registration first, hold the msp_connection monitor for the
 * exchange and turn RPC failures into MSP exceptions. Server-side happenings come back by polling:
 * a daemon thread started in the constructor calls get_events, and notifyEvent turns each named
 * entry into a typed event fired on the matching module. The registration outcome arrives the same
 * way, so a caller that needs a registered user blocks in waitRegistrationResult until the poll
 * thread reaches setRegistrationResult. Registration state, parameters and reason are guarded by
 * the msp_connection monitor, which doubles as the registration lock, while the polling switch and
 * period sit under the separate lock object.
 */
package com.galtenex.msp.rpc;

import com.galtenex.msp.ECacheControlDirective;
import com.galtenex.msp.EServiceType;
import com.galtenex.msp.IContentFile;
import com.galtenex.msp.IMsp3gppStreamingManager;
import com.galtenex.msp.IMspAcquisition;
import com.galtenex.msp.IMspEngine;
import com.galtenex.msp.IMspEsgManager;
import com.galtenex.msp.IMspFileCastingManager;
import com.galtenex.msp.IMspLiveManager;
import com.galtenex.msp.IMspStreamingManager;
import com.galtenex.msp.MspConnectionException;
import com.galtenex.msp.MspControl;
import com.galtenex.msp.MspException;
import com.galtenex.msp.MspInvalidConfigurationException;
import com.galtenex.msp.MspRegistrationParameters;
import com.galtenex.msp.MspServerErrorException;
import com.galtenex.msp.MspServiceErrorException;
import com.galtenex.msp.MspServiceWarningException;
import com.galtenex.msp.MspUserRegistrationMissingException;
import com.galtenex.msp.Schedule;
import com.galtenex.msp.ScheduleFile;
import com.galtenex.msp.ScheduleSession;
import com.galtenex.msp.Service;
import com.galtenex.msp.TimeRange;
import com.galtenex.msp.event.acquisition.AcquisitionErrorEvent;
import com.galtenex.msp.event.acquisition.AcquisitionEvent;
import com.galtenex.msp.event.acquisition.AcquisitionProgressEvent;
import com.galtenex.msp.event.acquisition.EAcquisitionErrorCause;
import com.galtenex.msp.event.acquisition.EAcquisitionEventType;
import com.galtenex.msp.event.acquisition.EMetadataEventType;
import com.galtenex.msp.event.acquisition.MetadataEvent;
import com.galtenex.msp.event.bootstrap.BootstrapEvent;
import com.galtenex.msp.event.bootstrap.BootstrapFailureEvent;
import com.galtenex.msp.event.bootstrap.EBootstrapEventType;
import com.galtenex.msp.event.bootstrap.EBootstrapFailureCause;
import com.galtenex.msp.event.connection.ConnectionEvent;
import com.galtenex.msp.event.connection.DisconnectionEvent;
import com.galtenex.msp.event.connection.EDisconnectionCause;
import com.galtenex.msp.event.connection.ProtocolErrorEvent;
import com.galtenex.msp.event.engine.EngineSoftwareUpdateEvent;
import com.galtenex.msp.event.modem.EModemEventType;
import com.galtenex.msp.event.modem.ModemEvent;
import com.galtenex.msp.event.modem.ModemTypeEvent;
import com.galtenex.msp.event.registration.ERegistrationEventType;
import com.galtenex.msp.event.registration.RegistrationErrorEvent;
import com.galtenex.msp.event.registration.RegistrationEvent;
import com.galtenex.msp.event.service.AppServiceDescription;
import com.galtenex.msp.event.service.EFileCastingFailCause;
import com.galtenex.msp.event.service.EServiceFileCastEventType;
import com.galtenex.msp.event.service.EServiceLiveEventType;
import com.galtenex.msp.event.service.EServiceStreamingEventType;
import com.galtenex.msp.event.service.EServiceTransmissionMode;
import com.galtenex.msp.event.service.ESessionStopCause;
import com.galtenex.msp.event.service.Service3gppStreamingEvent;
import com.galtenex.msp.event.service.Service3gppStreamingOpenedEvent;
import com.galtenex.msp.event.service.ServiceAvailabilityChangeEvent;
import com.galtenex.msp.event.service.ServiceFileCastEvent;
import com.galtenex.msp.event.service.ServiceFileDownloadFailEvent;
import com.galtenex.msp.event.service.ServiceFileDownloadProgressEvent;
import com.galtenex.msp.event.service.ServiceFileDownloadStopEvent;
import com.galtenex.msp.event.service.ServiceLiveBadPresentationEvent;
import com.galtenex.msp.event.service.ServiceLiveCloseEvent;
import com.galtenex.msp.event.service.ServiceLiveEvent;
import com.galtenex.msp.event.service.ServiceLiveMpdReadyEvent;
import com.galtenex.msp.event.service.ServiceLiveReadyEvent;
import com.galtenex.msp.event.service.ServiceLiveServiceQualityIndicationEvent;
import com.galtenex.msp.event.service.ServiceLiveTransmissionModeEvent;
import com.galtenex.msp.event.service.ServiceStreamingEvent;
import com.galtenex.msp.event.service.ServiceStreamingOpenedEvent;
import com.galtenex.msp.event.signal.BLERInformation;
import com.galtenex.msp.event.signal.BSSIInformation;
import com.galtenex.msp.event.signal.CellInfoEvent;
import com.galtenex.msp.event.signal.ESignalCoverageState;
import com.galtenex.msp.event.signal.ESignalInformationType;
import com.galtenex.msp.event.signal.RSRPInformation;
import com.galtenex.msp.event.signal.RSRQInformation;
import com.galtenex.msp.event.signal.RSSIInformation;
import com.galtenex.msp.event.signal.SAIListEvent;
import com.galtenex.msp.event.signal.SNRInformation;
import com.galtenex.msp.event.signal.SignalCoverageEvent;
import com.galtenex.msp.event.signal.SignalInformation;
import com.galtenex.msp.event.signal.SignalInformationEvent;
import com.galtenex.msp.event.signal.SignalStrengthEvent;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Inet4Address;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The inner module classes, created as fields, reach the shared connection and registration state
 * of this outer object. The instance passes itself to msp_connection as the
 * IConnectionStatusNotify target in the constructor.
 */
public class MspControlRpc extends MspControl
    implements IConnectionStatusNotify
{

    /**
     * The one connection every request uses. Synchronizing on it serializes requests and
     * registration, and it is also lock_registration, so a wait on the registration lock releases
     * the request lock too.
     */
    private final RpcHttpJson msp_connection = new RpcHttpJson();
    
    /**
     * Set connection url.
     */
    protected boolean setServer (URL url) {
        // Changing the URL under the connection monitor keeps it from switching between
        // getServerUrl and the request inside simpleCall. The result is whatever
        // msp_connection.setServer reports.
        synchronized (msp_connection) {
            return msp_connection.setServer(url);
        }
    }

    /**
     * Numeric JSON values may arrive as Integer, Long or Double, so any Number is widened through
     * longValue: an Integer 1500 gives 1500 and a Double 2.9 gives 2. Anything else goes through
     * the Long cast, which throws ClassCastException for other types and NullPointerException when
     * null is unboxed.
     */
    private static long getLong (Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        return (Long) o;
    }

    /**
     * Lock and various states for the eMBMS Service registration.
     */
    private final Object lock_registration = msp_connection;
    /**
     * registration_state moves from NONE to IN_PROGRESS in registerCall, then to SUCCESS or back
     * to NONE in setRegistrationResult. close and a missing-registration reply in call_internal
     * also reset it to NONE, which makes the next request register again.
     */
    private static final int REGISTRATION_NONE = 0;
    private static final int REGISTRATION_IN_PROGRESS = 1;
    private static final int REGISTRATION_SUCCESS = 2;
    /**
     * These two values travel as the streaming-type argument of streaming_open and
     * streaming_close. They come back in the streaming events, where notifyEvent uses them to pick
     * the 3gpp module (0) or the streaming module (1).
     */
    private static final int RTP_STREAMING_FLAG = 0;
    private static final int MISSION_CRITICAL_FLAG = 1;
    /**
     * Decides in call_internal whether a request must first check the version or register, and in
     * unregisterServiceClassesInternal whether the server has to be told.
     */
    private int registration_state = REGISTRATION_NONE;
    /**
     * Outcome of the last registration as stored by setRegistrationResult: null for success,
     * otherwise the exception that waitRegistrationResult rethrows to every waiting caller.
     */
    private Exception reg_ex;
    /**
     * Cleared by registerCall when a registration request goes out and set by
     * setRegistrationResult. While it is true, waitRegistrationResult returns the stored outcome
     * at once instead of waiting.
     */
    private boolean reg_done;

    /**
     * Blocks the calling request until the registration outcome is known, then rethrows it in RPC
     * terms so simpleCall can map it like any other request failure. An IOException becomes a
     * CONNECTION_ERROR call exception, RPC exceptions pass unchanged, and a null outcome lets the
     * request proceed.
     */
    private void waitRegistrationResult()
        throws RpcCallException,
               RpcRemoteException
    {
        Exception ex;
        try {
            RpcHttpJson.internalMessage("LOCKREG [Registration wait...]");
            synchronized (lock_registration) {
                RpcHttpJson.internalMessage("REG-done = " + reg_done);
                // lock_registration is the connection monitor itself, so this wait also releases
                // the msp_connection lock that call_internal holds around simpleCall, even when it
                // is held more than once. The poll thread can then take that lock, fetch the
                // registration outcome event and call setRegistrationResult, which wakes this
                // thread. Once reg_done is true, a later caller takes the stored result without
                // waiting, until registerCall starts a new registration and clears it.
                if (!reg_done)
                    lock_registration.wait();
                // Read under the monitor so the value matches the reg_done state that ended the
                // wait.
                ex = reg_ex;
                RpcHttpJson.internalMessage("REG-ex = " + reg_ex);
            }
            RpcHttpJson.internalMessage("UNLOCKREG [Registration wait...]");
        } catch (InterruptedException e) {
            // An interrupt during the wait becomes an InterruptedIOException, so it takes the
            // IOException path below and surfaces as a connection error, which closes the
            // connection in simpleCall.
            ex = new InterruptedIOException(e.getMessage());
        }
        // Exceptions of any other type fall through, like a null outcome, and the caller goes on
        // with its request.
        if (ex instanceof IOException)
            throw new RpcCallException(ERpcCallErrorType.CONNECTION_ERROR,
                "Server connection error", ex);
        else if (ex instanceof RpcCallException)
            throw (RpcCallException) ex;
        else if (ex instanceof RpcRemoteException)
            throw (RpcRemoteException) ex;
    }

    /**
     * Called by notifyEvent on the poll thread when the server reports registration success,
     * refusal or error. It records the outcome and releases every thread blocked in
     * waitRegistrationResult.
     */
    private void setRegistrationResult (Exception ex) {
        RpcHttpJson.internalMessage("LOCKREG [Registration result = " + ex + "]");
        synchronized (lock_registration) {
            reg_ex = ex;
            reg_done = true;
            // Success marks the user registered, so call_internal stops registering. A failure
            // drops back to NONE, so the next request starts a fresh registration.
            registration_state = (ex == null) ? REGISTRATION_SUCCESS : REGISTRATION_NONE;
            // notifyAll rather than notify because several requests may be waiting at once, and
            // each must read the same stored outcome.
            lock_registration.notifyAll();
         }
        RpcHttpJson.internalMessage("UNLOCKREG [Registration result = " + ex + "]");
    }

    /**
     * This function returns the current connection information (address or name).
     */
    @Override
    public String toString () {
        // Read without the connection monitor. A null URL gives the fixed placeholder text.
        URL url = msp_connection.getServerUrl();
        return (url == null) ? "non-connected-client" : url.toString();
    }

    /**
     * Send a connection event if the current connection state changes.
     */
    private boolean connected = false;

    /**
     * A null cause means the last exchange succeeded. Events fire only when the state changes: two
     * failed requests in a row give one DisconnectionEvent, and the first success after them gives
     * one ConnectionEvent.
     */
    private void setDisconnected (URL server_url, EDisconnectionCause cause) {
        boolean now_connected = (cause == null);
        if (now_connected != connected) {
            // Because connected starts false, the first successful request fires a
            // ConnectionEvent. A failure before any success fires nothing, since the state does
            // not change.
            connected = now_connected;
            if (cause == null)
                msp_module_engine.fireMspConnectedEvent(new ConnectionEvent(this, server_url));
            else
                msp_module_engine.fireMspDisconnectedEvent(new DisconnectionEvent(this, server_url, cause));
        }
    }

    @Override
    public void connectionError (URL server_url) {
    }

    /**
     * Close the connection.
     */
    public void close () {
        // Uses request_url, the URL of the most recent request, as the origin reported in the
        // disconnection event. Before any request it is null.
        synchronized (msp_connection) {
            close(request_url, EDisconnectionCause.CONNECTION_CLOSED_BY_APPLICATION);
        }
    }

    private void close (URL origin_url, EDisconnectionCause cause) {
        // Resetting the state means the next request after a close runs the version check or
        // registration again, as on a first connection.
        registration_state = REGISTRATION_NONE;
        // The connection is closed before the event is fired, so listeners already see a closed
        // link.
        msp_connection.closeConnection();
        setDisconnected(origin_url, cause);
    }

    /****************************************************************
     *                          Implicit Registration
     ***************************************************************
     * The implicit registration is launched just before a call to the
     * MSP server if we detect the following conditions:
     *  - A first connection to the server is performed,
     *  - The registration of the user disappeared (e.g. server restart)
     *  - Call to the IMspEngine.setRegistrationInformation() method with new values.
     */

    public enum ERegistrationReason
    {
        /**
         * FIRST_CONNECTION lasts until the first registration request is made. CONNECTION_LOST
         * covers a registration dropped by the server or a re-registration after a close.
         * PARAMETER_CHANGE follows new registration parameters.
         */
        FIRST_CONNECTION,
        CONNECTION_LOST,
        PARAMETER_CHANGE
    }
    
    /**
     * Cleared to null by registrationCall once reported. It is set again by call_internal on a
     * missing-registration reply and by setRegistrationInformation, so each registration request
     * reports the reason that triggered it.
     */
    private ERegistrationReason registration_reason = ERegistrationReason.FIRST_CONNECTION;
    /**
     * Public and read without synchronization. When it is null, no notice is given before a
     * registration request.
     */
    public IImplicitRegistrationListener implicit_registration_listener;

    /**
     * The callback runs on the thread making the request, inside registerCall, while that thread
     * holds the msp_connection monitor.
     */
    public interface IImplicitRegistrationListener
    {
        /**
         * Called from the internal RPC implementation just before the implicit registration.
         * This method will not be called if the user registration has already been done.
         */
        public void registrationCallStarting (ERegistrationReason reason);
    }

    /**
     * Tells the listener why a registration request is about to go out. A null reason is reported
     * as CONNECTION_LOST; it occurs when the state was reset by a close rather than by a server
     * reply or a parameter change.
     */
    private void registrationCall () {
        // The listener is optional; without one the registration proceeds with no notice.
        if (implicit_registration_listener != null)
            implicit_registration_listener.registrationCallStarting((registration_reason != null) ?
                registration_reason : ERegistrationReason.CONNECTION_LOST);
        // Clearing after each notice lets call_internal tell a fresh loss (null) from a pending
        // parameter change when the server next reports a missing registration.
        registration_reason = null;
    }

    /****************************************************************
     *                          MSP RPC Call Services API
     ***************************************************************
     * These functions are used by the implementation of the MSP Core methods.
     * RPC call to the MSP server.
     */

    /**
     * A generic simple RPC call to the MSP server.
     * The implicit registration is performed first if needed.
     * @return Server call result.
     */
    private Object call (String op_name,
                         String name, final Object... arguments)
        throws MspException
    {
        // Default need ACCEPTED and no translator, the shape used by the plain module requests
        // such as start, live_open and download_start.
        return call_internal(ERegistrationNeed.ACCEPTED, null, op_name, name, arguments);
    }

    /**
     * A generic simple RPC call to the MSP server.
     * The implicit registration is performed first if needed.
     * The translation is performed immediately after the RPC call while no other call to the server
     * can be done.
     * @return Server call result.
     */
    private Object call (IRpcDataTranslator response_translator,
                         String op_name,
                         String name, final Object... arguments)
        throws MspException
    {
        // Used by the ESG and file-casting modules, which pass themselves as the translator. The
        // raw reply becomes Service objects while the connection monitor is still held.
        return call_internal(ERegistrationNeed.ACCEPTED, response_translator, op_name, name, arguments);
    }

    /**
     * A generic simple RPC call to the MSP server with an explicit registration need.
     * No response translator is used.
     * @return Method call result.
     */
    private Object call (ERegistrationNeed registration_need, String op_name,
                         String name, final Object... arguments)
        throws MspException
    {
        // Used where the registration behaviour differs: connect uses NO_REGISTRATION,
        // unregistering service classes uses OPTIONNAL and event polling uses PROGRESSING.
        return call_internal(registration_need, null, op_name, name, arguments);
    }

    /* The helper 'call_internal' avoids data conflict or overlapping:
     *  - Any call to the RPC-Server may need a registration before.
     *  - The connection lock prevents concurrent registration and concurrent calls
     *    to the RPC-Server object.
     * The parameter 'registration_need' defines the registration cases of each RPC call.
     */

    /* Number of attempts when the server reports a missing user registration.
     */
    private int call_loop_count = 3;
    /**
     * URL of the most recent request, set in simpleCall. It is reported in exceptions raised
     * outside a request and by the public close.
     */
    private URL request_url;
    /**
     * Control Center Protocol API Version Number
     */
    private static final int MSP_RPC_PROTOCOL_VERSION_NUMBER = 18;

    /**
     * Control Center Protocol API Version Type
     */
    private static final String MSP_RPC_PROTOCOL_VERSION_TYPE = "";

    /**
     * EWMSP-EM Major Version (hence Engine version)
     */
    private static final int EWMSP_EM_VERSION_MAJOR = 1;
   
     /**
     * EWMSP-EM Minor Version
     */
    private static final int EWMSP_EM_VERSION_MINOR = 13;

    /**
     * EWMSP-EM Minor Revision number
     */
    private static final int EWMSP_EM_VERSION_REVISION = 0;

    /**
     * EWMSP-EM unique letter denomination regarding the development and integration state
     */
    private static final String EWMSP_EM_VERSION_LETTER = "c-NORTHWIND-FR2";

    /**
     * Expected EWMSP-EM protocol string version
     */
    private static final String MSP_RPC_PROTOCOL_VERSION_STRING =
        "Galtenex:MSP:" +
        MSP_RPC_PROTOCOL_VERSION_NUMBER +
        MSP_RPC_PROTOCOL_VERSION_TYPE + ":";
    
    /**
     * EWMSP-EM current software version
     */
    private static final String EWMSP_EM_SOFTWARE_VERSION_STRING =
        EWMSP_EM_VERSION_MAJOR + "." +
        EWMSP_EM_VERSION_MINOR + "." +
        EWMSP_EM_VERSION_REVISION +
        EWMSP_EM_VERSION_LETTER;
    
    /**
     * Runs one request under the msp_connection monitor with up to call_loop_count attempts. Each
     * pass turns polling on, runs the version check or registration when the state is NONE, then
     * sends the request. Only a missing-registration reply causes another pass; any other
     * MspException leaves at once. A null op_name or name stops after the setup step and returns
     * null.
     */
    private Object call_internal (ERegistrationNeed registration_need,
                                  IRpcDataTranslator response_translator,
                                  String op_name, String name, final Object... arguments)
        throws MspException
    {
        // With call_loop_count 3, the test sees 3, 2 and 1, so the passes log loop 1/3, 2/3 and
        // 3/3. The fourth test sees 0 and the loop ends with the connection exception below.
        int loop_count = call_loop_count;
        // If a missing registration error is received the call is repeated
        // (limited by loop-count).
        String error_message = "Connection error";

        // Holding the monitor across registration and request keeps another thread from sending in
        // between. waitRegistrationResult releases it only while it waits.
        synchronized (msp_connection) {
            // The counter is decremented in the test itself, so the log's pass number is
            // call_loop_count minus the remaining count.
            for (; loop_count-- > 0; ) {
                RpcHttpJson.internalMessage("Call " + name + ", loop " + (call_loop_count - loop_count) +
                                "/" + call_loop_count + "...");
                // The registration call is done only if a previous user registration has been
                // lost or removed from RPC-server. This causes an MspUserRegistrationMissing
                // error raised by the MSP-Server when it receives a method call.
                // The registration call is put into the loop to detect possible new troubles.

                setPollEventEnabled(true);
                
                /* Check that the current connection has already been done.
                 * Registration is needed if the server responds to the last
                 * call by UR-Missing error.
                 */

                if (registration_state == REGISTRATION_NONE) {
                    // A connect-style request only checks the version; every other need sends a
                    // registration. registerCall sets IN_PROGRESS, so later requests do not
                    // register again until a result or a close resets the state. It sits outside
                    // the try below, so its own missing-registration error, raised when no
                    // parameters are stored, leaves at once without a retry.
                    if (registration_need == ERegistrationNeed.NO_REGISTRATION)
                        checkVersion();
                    else
                        registerCall();
                }

                // op_name or name is null means that the call is only the registration.

                if (op_name == null || name == null)
                    return null;

                // Perform the simple RPC call when the user is registered.

                try {
                    // The boolean from the need's waitRegistrationEnd decides whether this request
                    // blocks for the registration outcome before it is sent.
                    return simpleCall(registration_need.waitRegistrationEnd(),
                        response_translator, op_name, name, arguments);
                }
                catch (MspUserRegistrationMissingException ex) {
                    // Only an unexplained loss sets CONNECTION_LOST. A pending PARAMETER_CHANGE or
                    // FIRST_CONNECTION is kept, so the listener hears the real reason on the next
                    // pass.
                    if (registration_reason == null) {
                        // Registration lost, not from a package parameter change.
                        registration_reason = ERegistrationReason.CONNECTION_LOST;
                    }
                    // Kept so that, if every attempt ends this way, the final connection exception
                    // carries the server's message instead of the default text.
                    error_message = ex.getMessage();

                    // Optional registration means that the user information is not known
                    // if the user registration has not been done. In this case, the RPC call
                    // is aborted and no exception is returned.

                    if (registration_need == ERegistrationNeed.OPTIONNAL)
                        return null;

                    // Stop the current registration call.
                    // A new registration call will be done at the next loop.

                    registration_state = REGISTRATION_NONE;
                }
            }
        }
        // Reached only after every attempt drew a missing-registration reply. The exception is
        // reported against the last request URL.
        throw new MspConnectionException(error_message, request_url);
    }

    /**
     * Sends register_user with the stored parameters and marks the registration as in progress.
     * The server's verdict arrives later as an event, which is why waiting requests block in
     * waitRegistrationResult. On any MSP failure the state goes back to NONE before the exception
     * propagates.
     */
    private void registerCall ()
        throws MspException
    {
        // With no parameters, polling is switched off before failing; call_internal had just
        // turned it on, and the poll thread would otherwise hit the same failure on every poll.
        if (reg_parameters == null) {
            setPollEventEnabled(false);
            throw new MspUserRegistrationMissingException("User registration needed but no registration information provided",
                request_url);
        }
        // reg_done is cleared together with the state, so requests that wait now block for this
        // registration's outcome instead of reading the previous one.
        registration_state = REGISTRATION_IN_PROGRESS;
        reg_done = false;
        // Optional; it is sent as its string form, or as null.
        URL asp_url = reg_parameters.getAspServerUrl();
        try {
            // The listener hears about the registration before the request is sent.
            registrationCall();
            // This request never waits for a registration itself, since it would then block on the
            // outcome it is about to trigger. The arguments in order are user identifier, package
            // name, signature hash, ASP server URL and service class types.
            simpleCall(false, null, "User registration",
                "register_user",
                reg_parameters.getUserIdentifier(),
                reg_parameters.getPackageName(),
                reg_parameters.getSignatureHash(),
                (asp_url == null) ? null : asp_url.toString(),
                reg_parameters.getServiceClassTypes());
            // The state can be NONE here only if simpleCall closed the connection because the
            // server closed it, because setRegistrationResult needs the monitor this thread holds.
            if (registration_state == REGISTRATION_NONE) {
                setPollEventEnabled(false);
                throw new MspConnectionException("Server connection problem",
                    request_url);
            }
        } catch (MspException ex) {
            // Any failure, including the one thrown just above, leaves the state NONE so the next
            // request registers afresh.
            registration_state = REGISTRATION_NONE;
            throw ex;
        }
    }

    /**
     * Static, so it affects every instance, and once set by useCompatibleMode it is never cleared.
     * It relaxes the version checks and silences reports of unknown events and unreadable poll
     * replies.
     */
    private static boolean compatible_mode = false;

    public static void useCompatibleMode () { compatible_mode = true; }

    /**
     * A server whose version text lacks the expected prefix is rejected in every mode. A different
     * version after the prefix is fatal outside compatible mode and only printed as a warning
     * inside it.
     */
    private void checkProtocolVersion (String version)
        throws MspException
    {
        System.out.println("Protocol version (client " + MSP_RPC_PROTOCOL_VERSION_STRING +
                           " / server " + version + ")");
        // Polling is turned off before each rejection, so the poll thread goes back to waiting
        // instead of calling this server.
        if (!version.startsWith("Galtenex:MSP:")) {
            setPollEventEnabled(false);
            throw new MspServerErrorException("Invalid protocol: not an Galtenex eMBMS server",
                request_url);
        }
        else if (!MSP_RPC_PROTOCOL_VERSION_STRING.equals(version)) {
            // The expected text is the fixed prefix, the protocol number, the version type and a
            // colon. Any other text after the prefix counts as a mismatch.
            if (!compatible_mode) {
                setPollEventEnabled(false);
                System.err.println("ERROR: Invalid protocol version (client " +
                    MSP_RPC_PROTOCOL_VERSION_STRING + " / server " + version + ")");
                throw new MspServerErrorException("Invalid protocol version (client " +
                    MSP_RPC_PROTOCOL_VERSION_STRING + " / server " + version + ")",
                    request_url);
            }
            else {
                System.out.println("WARNING: Invalid protocol version");
            }
        }
    }

    /**
     * Only logs: a different software version never stops the connection, in any mode.
     */
    private void checkSoftwareVersion (String version) throws MspException {
        System.out.println("Software version (client " + EWMSP_EM_SOFTWARE_VERSION_STRING +
                           " / server " + version + ")");
        if (!EWMSP_EM_SOFTWARE_VERSION_STRING.equals(version)) {
            System.err.println("WARNING: Software version is not the same (client " +
                EWMSP_EM_SOFTWARE_VERSION_STRING + " / server " + version + ")");
        }
    }

    /**
     * Sends get_version without waiting for a registration. The reply is normally an array of maps
     * holding name and params; in compatible mode a bare string is also taken as the protocol
     * version. Each known field is checked by its first parameter, and an empty array passes with
     * no check at all.
     */
    private void checkVersion ()
        throws MspException
    {
        Object res = simpleCall(false, null, "Get version", "get_version");
        // Outside compatible mode a bare string fails the array test below and is rejected.
        if (compatible_mode && res instanceof String) {
            checkProtocolVersion((String) res);
        }
        else if (!(res instanceof Object[])) {
            // Any other reply shape, including null, is rejected with polling turned off.
            setPollEventEnabled(false);
            System.err.println("ERROR: Invalid protocol: unrecognized version type");
            throw new MspServerErrorException("Invalid protocol: unrecognized version type",
                request_url);
        }
        else {
            Object fields[] = (Object[]) res;
            for (Object field : fields) {
                // Each entry names one version field and carries its value as the first element of
                // params.
                Map<?,?> m_field = (Map<?,?>) field;
                String name = (String) m_field.get("name");
                Object parameters[] = (Object[]) m_field.get("params");
                // protocol_version can reject the server; software_version only logs.
                if (name.equals("protocol_version"))
                    checkProtocolVersion((String) parameters[0]);
                else if (name.equals("software_version"))
                    checkSoftwareVersion((String) parameters[0]);
                else if (!compatible_mode) {
                    // An unknown field name rejects the server unless compatible mode is on, in
                    // which case it is logged and skipped.
                    setPollEventEnabled(false);
                    throw new MspServerErrorException("Invalid protocol: not an Galtenex eMBMS server",
                        request_url);
                }
                else {
                    System.out.println("WARNING: unknown version field name: " + name);
                }
            }
        }
    }

    /**
     * If a call error is a missing user-registration error.
     */
    private static boolean isUserNeeded (int rpc_error_code) {
        // The server reports a missing user registration with either of these two error codes.
        // simpleCall turns both into MspUserRegistrationMissingException, which call_internal
        // answers by registering again.
        return rpc_error_code == -20002 ||
               rpc_error_code == -20003;
    }

    /**
     * Performs an elementary RPC call to the server and maps the RPC errors
     * to MSP exceptions.
     *
     * @return result of the RPC call.
     * @param wait_registered_user if TRUE the RPC call waits for the end of
     * the user registration.
     */
    private Object simpleCall (boolean wait_registered_user,
                               IRpcDataTranslator response_translator,
                               String op_name,
                               String name, final Object... arguments)
        throws MspException
    {
            // Stays null until the URL is read, so a failure inside the registration wait reports
            // a null origin.
            URL origin_url = null;
            // The try spans both the registration wait and the request, so an outcome rethrown by
            // waitRegistrationResult is mapped exactly like a failure of the request itself.
            try {
                RpcHttpJson.internalMessage("Method " + name + ", wait_reg = " + wait_registered_user + "...");
                
                // Wait for the result of a registration in progress.

                if (wait_registered_user)
                    waitRegistrationResult();

                // Perform the call to the server.

                synchronized (msp_connection) {
                    // The URL is read inside the same monitor as the request, so the origin
                    // reported in events and exceptions is the server that was actually called.
                    origin_url = msp_connection.getServerUrl();
                    request_url = origin_url;
                    RpcHttpJson.internalMessage("Method-Call-Now " + name + "...");
                    // Elementary RPC request.
                    Object response = msp_connection.call(name, arguments);
                    // A successful exchange marks the link as up, which fires a ConnectionEvent if
                    // it was down.
                    setDisconnected(origin_url, null);
                    // The translator runs before the monitor is released, so its parsing cannot
                    // interleave with another request. An RpcCallException or IOException it
                    // throws goes through the handlers below like any bad reply.
                    if (response_translator != null)
                        response = response_translator.translate(response);
                    // A response is still returned when the server closed the link after
                    // answering. The close resets registration and fires a disconnection event
                    // with CONNECTION_CLOSED_BY_SERVER.
                    if (msp_connection.isClosed())
                        close(origin_url, EDisconnectionCause.CONNECTION_CLOSED_BY_SERVER);
                    return response;
                }
            }
            catch (RpcCallException e) {
                // Local call failures are mapped by type. Connection and protocol errors close the
                // connection first, so the next request starts over with the version check or
                // registration.
                switch (e.getErrorType()) {
                    case CONFIGURATION_ERROR:
                        // A configuration error leaves the connection and the registration state
                        // untouched.
                        throw new MspInvalidConfigurationException(e.getMessage());
                    case CONNECTION_ERROR:
                        // A connection error is reported as closed by the server, and the origin
                        // URL goes with the exception.
                        close(origin_url, EDisconnectionCause.CONNECTION_CLOSED_BY_SERVER);
                        throw new MspConnectionException(e.getMessage(), origin_url);
                    case PROTOCOL_ERROR:
                        // A protocol error closes with the PROTOCOL_ERROR cause and raises a
                        // server error.
                        close(origin_url, EDisconnectionCause.PROTOCOL_ERROR);
                        throw new MspServerErrorException(e.getMessage(), origin_url);
                    default:
                        // Error types not listed above end in an unchecked exception.
                        throw new RuntimeException("RPC error");
                }
            }
            catch (RpcRemoteException e) {
                // Errors reported by the server are mapped by code, and the connection stays open
                // in every case. For example, the two missing-registration codes give
                // MspUserRegistrationMissingException, 3 gives a service warning and -1 a service
                // error.
                int code = e.getErrorCode();
                if (isUserNeeded(code))
                    throw new MspUserRegistrationMissingException(e.getMessage(), origin_url);
                // Zero counts as a warning, since the test is code >= 0.
                if (code >= 0)
                    throw new MspServiceWarningException(code, e.getMessage(), origin_url);
                else throw new MspServiceErrorException(code, e.getMessage(), origin_url);
            }
            catch (IOException e) {
                // An IOException, and below it a ClassCastException, for example from a translator
                // reading a malformed reply, counts as an unreadable response. The connection is
                // closed with the PROTOCOL_ERROR cause.
                close(origin_url, EDisconnectionCause.PROTOCOL_ERROR);
                throw new MspServerErrorException("Invalid response", origin_url);
            }
            catch (ClassCastException e) {
                close(origin_url, EDisconnectionCause.PROTOCOL_ERROR);
                throw new MspServerErrorException("Invalid response", origin_url);
            }
    }

    /**
     * Unregister service classes
     * @param service_classes array containing service-class names
     * @return registration parameters
     * @throws com.galtenex.msp.MspException
     */
    private MspRegistrationParameters unregisterServiceClassesInternal (String... service_classes) throws MspException {
        // Removes service classes from the stored registration parameters, under the connection
        // monitor. When a registration is active or under way it also tells the server, and if
        // that request fails the previous parameters are put back before the exception propagates.
        RpcHttpJson.internalMessage("LOCK [unregister]");
        // The monitor keeps the state test and the parameter change together, so no request can
        // register with half-changed parameters.
        synchronized (msp_connection) {

            // If registration process is not done and reg_parameter exists,
            // reg_parameters data is changed only.

            if (registration_state == REGISTRATION_NONE) {
                // With no registration and no stored parameters there is nothing to change, so the
                // caller gets a missing-registration error.
                if (reg_parameters == null) {
                    reg_parameters = null;
                    throw new MspUserRegistrationMissingException("Registration has not been achieved", request_url);
                }
                // Only the stored parameters change here; the next registration sends the reduced
                // set.
                reg_parameters = unregister(reg_parameters, service_classes);
            }

            // The unregistration is performed by an additionnal service call.

            else {
                // The previous parameters are kept so they can be restored if the server request
                // fails.
                MspRegistrationParameters reg_params = reg_parameters;
                // The local change is made before the request, so a registration triggered inside
                // it already uses the reduced set.
                reg_parameters = unregister(reg_parameters, service_classes);
                // The array is cast to Object so it travels as a single argument instead of being
                // spread over the varargs. With OPTIONNAL, a missing-registration reply returns
                // null without an error and the local change stays.
                try {
                    // The implicit server registration is disabled here.
                    call(ERegistrationNeed.OPTIONNAL, "Unregister service-class",
                         "unregister_service_classes", (Object) service_classes);
                }
                catch (MspException ex) {
                    // On failure the old parameters come back, so the stored set matches what the
                    // server was last told.
                    reg_parameters = reg_params;
                    throw ex;
                }
            }
        }
        RpcHttpJson.internalMessage("UNLOCK [unregister]");

        // The value returned is the set as updated inside the monitor.
        return reg_parameters;
    }

    /****************************************************************
     *                          MSP RPC Module Engine
     ***************************************************************
     * This class is used to implement the MSP Module Engine.
     * The registration method is used to save parameters used by the RPC
     * call method as they are documented and defined by the EWMSP API.
     */

    /**
     * User registration parameters.
     */
    private MspRegistrationParameters reg_parameters = null;

    /**
     * The engine module. Start, stop, connection setup, registration parameters and timeouts feed
     * the outer object's shared state, and the connection, registration, signal, cell and modem
     * events from notifyEvent are fired through it.
     */
    class MspModuleEngineRpc
        extends MspModuleEngine
        implements IMspEngine
    {

        @Override
        public void start ()
            throws MspException
        {
            // Sent with the ACCEPTED need, so a first request registers the user before start is
            // sent.
            call("Start eMBMS", "start");
        }

        @Override
        public void stop ()
            throws MspException
        {
            // Same path as start; the reply value is discarded.
            call("Stop eMBMS", "stop");
        }

        /* This method change the URL of the connection
         */
        @Override
        protected boolean setServer (URL server) {
            // Delegates to the outer method, which changes the URL under the connection monitor.
            return MspControlRpc.this.setServer(server);
        }

        /**
         * The method 'connect' must open the communication to the MSP server.
         * In this implementation, the TCP connection is done only when a RPC call occurs.
         */
        @Override
        public void connect (URL server, MspRegistrationParameters app_id)
            throws MspException
        {
            setConnectionInformation(server, app_id);
            // The version check call detects connection problems.
            try {
                // With null names, call_internal stops after its setup step. When the state is
                // NONE it runs only the version check; when a registration is already active or
                // pending, nothing is sent at all.
                call(ERegistrationNeed.NO_REGISTRATION, null, null);
            } catch (MspConnectionException ex) {
                // A connection failure is rethrown only if polling is off, which happens only when
                // an earlier step turned it off, as checkVersion and registerCall do on some
                // failures. Otherwise connect returns, the poll thread keeps retrying, and the
                // connection event fires on its first success.
                synchronized (lock) {
                    if (!poll_event_enabled)
                        throw ex;
                }
            }
        }

        /**
         * Unlike the public close, this reports CONNECTION_CLOSED_BY_CLIENT and uses the current
         * server URL as the origin.
         */
        @Override
        public void disconnect () throws MspException {
            synchronized (msp_connection) {
                // Whatever the socket's state, polling is disabled before the close so that the
                // poll thread stops calling the server. Clearing reg_parameters makes a later call
                // that needs registration fail with a missing-registration error instead of
                // registering implicitly. A second close fires no second event.
                setPollEventEnabled(false);
                reg_parameters = null;
                close(msp_connection.getServerUrl(), EDisconnectionCause.CONNECTION_CLOSED_BY_CLIENT);
            }
        }

        @Override
        public MspRegistrationParameters unregisterServiceClasses (String[] service_classes)
            throws MspException
        {
            // Delegates to the outer helper, which does the locking and the server request.
            return unregisterServiceClassesInternal(service_classes);
        }

        /**
         * Set the user registration parameters that may use in the case of implicit registration.
         * If the user has already been registered then all further call will perform a new registration.
         */
        @Override
        protected boolean setRegistrationInformation (MspRegistrationParameters reg_parameters) {
            // Null is ignored and leaves the stored parameters in place. Equal parameters also
            // change nothing, so the same registration is not repeated.
            if (reg_parameters != null) {
                // No change for the same parameters.
                if (reg_parameters.equals(MspControlRpc.this.reg_parameters))
                    return false;
                // Stored on the outer object, so call_internal and registerCall pick them up on
                // the next request.
                MspControlRpc.this.reg_parameters = reg_parameters;
                // Resetting the state makes the next request register with the new parameters,
                // even if a registration already succeeded.
                registration_state = REGISTRATION_NONE;
                // FIRST_CONNECTION is kept while no registration request has been made yet, so the
                // first notice still says first connection.
                if (registration_reason != ERegistrationReason.FIRST_CONNECTION)
                    registration_reason = ERegistrationReason.PARAMETER_CHANGE;
                return true;
            }
            // false tells the caller that nothing was stored.
            return false;
        }

        @Override
        public void setEventPollingPeriod (int period_ms) {
            // Reaches the poll thread through setPollEventPeriod; a negative value pauses polling.
            setPollEventPeriod(period_ms);
        }

        @Override
        public void setConnectionTimeout (int timeout_ms) {
            // Applied to msp_connection directly, without taking the connection monitor.
            msp_connection.setConnectTimeout(timeout_ms);
        }

        @Override
        public void setResponseTimeout (int timeout_ms) {
            // The read timeout bounds each response wait; a timeout surfaces through
            // msp_connection's own error reporting.
            msp_connection.setReadTimeout(timeout_ms);
        }

        @Override
        public Date getTime () throws MspException {
            // Goes straight to simpleCall, with no version check, no registration and no waiting.
            // The numeric reply is passed to Date as milliseconds since the epoch.
            return new Date(((Number) simpleCall(false, null, "Get synchronized time", "get_time")).longValue());
        }

    }

    /****************************************************************
     *                          MSP RPC Module Live
     ***************************************************************
     * This class is used to implement the MSP Module LiveManager.
     * The real job is so simple that it just performs the RPC call.
     */

    class MspModuleLiveManagerRpc extends MspModuleLiveManager {

        @Override
        public void openLiveService (String service_id)
            throws MspException
        {
            // Only failures are reported to the caller; the reply value is discarded.
            call("Open live service", "live_open", service_id);
        }

        @Override
        public void closeLiveService (String service_id)
            throws MspException
        {
            // Same shape as the open request, with the service id as the only argument.
            call("Close live service", "live_close", service_id);
        }

        /**
         * Kept as a no-op: no request is sent and nothing can fail. The same holds for
         * stopBufferingLiveService below.
         */
        @Deprecated
        @Override
        public void startBufferingLiveService (String service_id)
            throws MspException
        {
        }

        @Deprecated
        @Override
        public void stopBufferingLiveService (String service_id)
            throws MspException
        {
        }

    }

    /***************************************************************************
     *  MSP RPC Module Streaming                                               *
     ***************************************************************************
     * This class is used to implement the MSP Module StreamingManager.
     * The job is so simple that it just performs the RPC call.
     */
    class MspModuleStreamingManagerRPC extends MspModuleStreamingManager {

        /**
         * Arguments of streaming_open in order: service id, streaming-type flag, SDP text or null,
         * and tmgi as decimal text or null. For example, tmgi 4660 is sent as "4660". This
         * overload leaves the SDP null.
         */
        @Override
        public void openStreamingService (String serviceID, long tmgi)
            throws MspException
        {
            // The flag marks the stream for the streaming module, so the opened and closed events
            // with flag 1 come back to it.
            call("Open streaming service",
                "streaming_open", serviceID, MISSION_CRITICAL_FLAG, null, Long.toString(tmgi));
        } 

        /**
         * The same request with the SDP and no tmgi.
         */
        @Override
        public void openStreamingService (String serviceID, String SDP)
            throws MspException
        {
            call("Open streaming service",
            "streaming_open", serviceID, MISSION_CRITICAL_FLAG, SDP, null);
        }

        /**
         * The same request with both the SDP and the tmgi.
         */
        @Override
        public void openStreamingService (String serviceID, String  SDP, long tmgi)
            throws MspException
        {
            call("Open streaming service",
            "streaming_open", serviceID, MISSION_CRITICAL_FLAG, SDP, Long.toString(tmgi));
        }
              
        @Override
        public void closeStreamingService (String serviceID)
            throws MspException
        {
            // The flag tells the server which kind of stream to close; the resulting
            // streaming_closed event carries the flag back, and notifyEvent uses it to pick the
            // module.
            call("Close streaming service",
                "streaming_close", serviceID, MISSION_CRITICAL_FLAG);
        }  
    }

    /****************************************************************
    *                          MSP RPC Module 3GPP Streaming
    ***************************************************************
    * This class is used to implement the MSP Module 3gppStreamingManager.
    * The job is so simple that it just performs the RPC call.
    */
    class MspModule3gppStreamingManagerRpc extends MspModule3gppStreamingManager {
        
        @Override
        public void open3gppStreamingService (String serviceID)
            throws MspException
        {
           // Uses the RTP flag with no SDP and no tmgi. Streaming events with this flag go to the
           // 3gpp module, and the opened event carries the SDP the server sends.
           call("Open 3gpp streaming service",
                "streaming_open", serviceID, RTP_STREAMING_FLAG, null, null);
        }

        @Override
        public void close3gppStreamingService (String serviceID)
            throws MspException
        {
            // The same close request as the streaming module uses, told apart only by the flag.
            call("Close 3gpp streaming service",
                 "streaming_close", serviceID, RTP_STREAMING_FLAG);
        }        
    }


    /**************************************************************************
     * MSP RPC Module File Casting                                            *
     **************************************************************************
     * This class is used to implement the MSP Module FileCastingManager.
     */
    class MspModuleFileCastingManagerRpc
        extends MspModuleFileCastingManager
        implements IRpcDataTranslator
    {
        /**
         * Turns the get_downloaded_files reply into Service objects of type FILE. The reply must
         * be an array of maps, each with an id, an optional class, a names map and a files array.
         * A missing required field, a bad number or a bad URI raises a PROTOCOL_ERROR, which
         * simpleCall turns into a closed connection and an MspServerErrorException.
         */
        @Override
        public Object translate (Object result)
            throws RpcCallException,
                   IOException
        {
            // A null or non-array reply is refused before any parsing.
            if (!(result instanceof Object[]))
                throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
            Object serviceitems [] = (Object[]) result;
            // The result keeps the reply's order, one service per entry.
            Service[] services = new Service[serviceitems.length];
            for (int i = 0; i < serviceitems.length; i++) {
                // A non-map entry raises ClassCastException, which simpleCall also treats as an
                // invalid response.
                Map<String,Object> map = (Map<String,Object>) serviceitems[i];
                // Extract the service identifier.

                String service_id = (String) map.get("id");
                // A service without an id is rejected; the class key is optional and may give
                // null.
                if (service_id == null)
                    throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                
                // Extract the service class.

                String service_class = (String) map.get("class");

                // Extract the service names.

                Map<String, String> map_names = new HashMap<String, String>();
                Map<String,Object> json_names = (Map<String,Object>) map.get("names");
                // Keys are lowercased, so "EN" and "en" both become "en"; if both occur, the one
                // iterated last wins.
                for (Map.Entry<String, Object> entry : json_names.entrySet()) {
                    map_names.put(entry.getKey().toLowerCase(),
                        (String) entry.getValue());
                }

                // Extract the committed file list.

                Object[] json_files = (Object[]) map.get("files");
                // One file object per entry; an empty files array gives a service with no files.
                IContentFile[] files = new IContentFile[json_files.length];

                // Extract all the committed files
                for (int j = 0; j < files.length; j++) {
                    Map<String,Object> fmap = (Map<String,Object>) json_files[j];
                    // The uri field is required; url and size are optional.
                    String sfile_uri = (String) fmap.get("uri");
                    // The file URI should be defined.
                    if (sfile_uri == null)
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                    String sfile_url = (String) fmap.get("url");
                    Object vsize = fmap.get("size");
                    // A missing size counts as 0 and a non-numeric one is an error. A Double size
                    // is truncated by longValue.
                    long file_size = 0;
                    if (vsize != null) {
                        if (!(vsize instanceof Number))
                            throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                        file_size = ((Number) vsize).longValue();
                    }

                    // Extract the file uri and convert it into an URI instance.

                    URI file_uri;
                    try {
                        // Surrounding whitespace is trimmed before parsing, so " a.txt " is parsed
                        // as "a.txt". A syntax error becomes a protocol error.
                        file_uri = new URI(sfile_uri.trim());
                    } catch (URISyntaxException e) {
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                    }

                    // Extract the file URL and convert it into an URL instance.

                    URL file_url;
                    try {
                        // A missing url gives a null URL, not an error.
                        file_url = (sfile_url == null) ? null : new URL(sfile_url.trim());
                    } catch (MalformedURLException e) {
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                    }

                    // Extract the cache-control directive of the file. This value
                    // instance of the enumeration type ECacheControlDirective.
                    // The value is always an integer index of this enumeration.

                    Object vccdirective = fmap.get("cache_control_directive");
                    // Unlike size and expiration, the directive must be present.
                    if (vccdirective == null)
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response: missing cache control directive");
                    if (!(vccdirective instanceof Number))
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                    ECacheControlDirective cache_control_directive;
                    try {
                        // The number is an index into the enum's declaration order and is
                        // truncated by intValue. A negative or too large index is caught and
                        // reported as a protocol error.
                        cache_control_directive = ECacheControlDirective.values()[((Number) vccdirective).intValue()];
                    } catch (ArrayIndexOutOfBoundsException aioobx) {
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                    }

                    // Optional cache-control expiration, given in seconds.

                    Object vccexpiration = fmap.get("cache_control_expiration");
                    // An absent expiration means 0.
                    long cache_control_expiration_ms = 0;
                    if (vccexpiration != null) {
                        if (!(vccexpiration instanceof Number))
                            throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                        // Seconds become milliseconds, so 30 becomes 30000; a non-number is an
                        // error.
                        cache_control_expiration_ms = ((Number) vccexpiration).longValue() * 1000;
                    }

                    // Create the file, independent from the service.

                    files[j] = new ContentFile(file_uri, file_url, file_size,
                                               cache_control_directive, 
                                               cache_control_expiration_ms);
                }

                // Create the service with the file content type.
                services[i] = new Service(service_id, 
                                          map_names, 
                                          service_class, 
                                          files,
                                          EServiceType.FILE);
            }
            // Returned as Object; getDownloadedFiles casts it back to Service[].
            return services;
        }

        @Override
        public Service[] getDownloadedFiles (String service_id, URI file_uri)
            throws MspException
        {
            // Passes this module as the translator, so parsing happens while the connection
            // monitor is held. A null file URI is sent as a null argument.
            return (Service[]) MspControlRpc.this.call(this, "Get downloaded files",
                "get_downloaded_files",
                service_id, (file_uri == null) ? null : file_uri.toString());
        }

        @Override
        public void startDownload (String service_id, URI file_uri)
            throws MspException
        {
            // Start, cancel and suspend share one argument pair: the service id, and the file URI
            // as text or null. The reply value is discarded.
            call("Start download", "download_start",
                service_id, (file_uri == null) ? null : file_uri.toString());
        }

        @Override
        public void cancelDownload (String service_id, URI file_uri)
            throws MspException
        {
            // Same argument pair as startDownload.
            call("Cancel download", "download_cancel",
                service_id, (file_uri == null) ? null : file_uri.toString());
        }

        @Override
        public void suspendDownload (String service_id, URI file_uri)
            throws MspException
        {
            // Same argument pair as startDownload.
            call("Suspend download", "download_suspend",
                service_id, (file_uri == null) ? null : file_uri.toString());
        }
    }

    /****************************************************************
     *                          MSP RPC Module Acquisition
     ***************************************************************
     * This class is used to implement the MSP Module Acquisition
     * The real job is so simple that it just performs the RPC call.
     */

    class MspModuleAcquisitionRpc extends MspModuleAcquisition {

        @Override
        public void acquisitionStart ()
            throws MspException
        {
            // Start and stop carry no arguments. The acquisition_started and acquisition_ended
            // events handled in notifyEvent are fired on this module.
            call("Start acquisition", "acquisition_start");
        }

        @Override
        public void acquisitionStop ()
            throws MspException
        {
            // Same path as acquisitionStart; only failures reach the caller.
            call("Stop acquisition", "acquisition_stop");
        }

        /**
         * Load the bootstrap.
         */

         @Override
        public void acquisitionLoadBootstrap ()
            throws MspException
        {
            // Sends acquisition_load; the bootstrap events from notifyEvent are fired on this
            // module.
            call("Acquisition load bootstrap", "acquisition_load");
        }
        
    }

    /***************************************************************************
     *                             MSP RPC Module ESG Manager
     **************************************************************************
     * This class is used to implement the MSP Module ESG Manager.
     * This module requires a more elaborated response decoding to retrieve
     * all the services created by the ESG subsystem. Thus the service item list
     * is decoded by the response translator.
     */

    class MspModuleEsgManagerRpc
        extends MspModuleEsgManager
        implements IRpcDataTranslator
    {
        /**
         * Turns the get_services reply into Service objects. Each array entry must be a map with
         * an id, names and schedules; service_class, service_type, mpd_uri and service_area are
         * optional. Parsing runs under the connection monitor inside simpleCall, so a refused
         * entry becomes a protocol error that closes the connection.
         */
        @Override
        public Object translate (Object result)
            throws RpcCallException,
                   IOException
        {
            // A non-array reply is refused before anything is parsed.
            if (!(result instanceof Object[]))
                throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
            Object serviceitems [] = (Object[]) result;
            Service[] services = new Service[serviceitems.length];
            for (int i = 0; i < serviceitems.length; i++) {
                // A non-map entry raises ClassCastException, handled by simpleCall as an invalid
                // response.
                Map<String,Object> map = (Map<String,Object>) serviceitems[i];

                // Extract the root attributes of the service.
                String identifier = (String) map.get("id");
                // The id is the only field checked for presence before use.
                if (identifier == null) {
                    throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                }
                // This reply uses the key service_class where the file-casting reply uses class.
                // When its key is present, service_type is an Integer index into the EServiceType
                // constants; an absent key gives NONE.
                String service_class = (String) map.get("service_class");
                // Extract the service type
                EServiceType service_type=(map.containsKey("service_type")) ? EServiceType.values()[(Integer)map.get("service_type")] : EServiceType.NONE;

                // Extract the MPD uri  and create if possible the URI instance.

                String s = (String) map.get("mpd_uri");
                URI mpd_uri;
                try {
                    // Optional; the text is trimmed before parsing, and a bad URI is a protocol
                    // error.
                    mpd_uri = (s == null) ? null : new URI(s.trim());
                } catch (URISyntaxException e) {
                    throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response");
                }

                // Extract the service names.

                Map<String, String> map_names = new HashMap<String, String>();
                Map<String,Object> json_names = (Map<String,Object>) map.get("names");
                for (Map.Entry<String, Object> entry : json_names.entrySet()) {
                    // Keys are lowercased, as in the file-casting parser.
                    map_names.put(entry.getKey().toLowerCase(),
                        (String) entry.getValue());
                }

                // Extract the service area list.
                int sai_list[] = null;
                // Optional. When it is absent, the service gets a null area array and the log line
                // shows an empty list.
                Object service_area_list[] = (Object[]) map.get("service_area");
                StringBuilder sai_info_str = new StringBuilder();
                if (service_area_list != null) {
                    int sai_index = 0;
                    // Sized to the reply's list, so values and positions match.
                    sai_list = new int[service_area_list.length];
                    for (Object sai : service_area_list) {
                        if (sai_index != 0) sai_info_str.append(", ");
                        // Each entry must be an Integer; the log text joins them, so 10 and 20
                        // give "10, 20".
                        sai_list[sai_index] = (Integer) sai;
                        sai_info_str.append(sai);
                        sai_index++;
                    }
                }
                // Logged for every service parsed.
                System.out.println("  SERVICE: [ID= " + identifier + "] [SAI:" + sai_info_str + "]");

                // First extract the schedule item list.
                Object[] json_schedules = (Object[]) map.get("schedules");
                // Required; an empty array gives a service with no schedules.
                Schedule[] schedules = new Schedule[json_schedules.length];
                for (int j = 0; j < schedules.length; j++) {
                    // Each schedule is a map with a type and a times array.
                    Map<String, Object> json_schedule = (Map<String, Object>) json_schedules[j];
                    // The type selects the schedule class and is compared without regard to case,
                    // so "File" and "SESSION" are accepted.
                    String type = (String) json_schedule.get("type");
                    
                    // Extract the time range list.
                    Object[] json_times = (Object[]) json_schedule.get("times");
                    // Each time entry is a two-element array of start and end. getLong accepts any
                    // Number, so small values sent as Integer work.
                    TimeRange[] trs = new TimeRange[json_times.length];
                    for (int k = 0; k < trs.length; k++) {
                        Object[] json_tr = (Object[]) json_times[k];
                        long time_start = getLong(json_tr[0]);
                        long time_end = getLong(json_tr[1]);
                        trs[k] = new TimeRange(time_start, time_end);
                    }

                    // File scheduled.
                    if (type.equalsIgnoreCase("file")){
                        // Try to create the new file schedule.
                        try {
                            // A file schedule also needs file_uri; unlike the other URIs here, it
                            // is not trimmed.
                            schedules[j] = new ScheduleFile(trs, new URI((String) json_schedule.get("file_uri")));
                        } catch (URISyntaxException ex) {
                            throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response: invalid file URI");
                        }
                    }
                    else if (type.equalsIgnoreCase("session")){
                        // Create only the time-range object that can included in the schedule object.
                        schedules[j] = new ScheduleSession(trs);
                    }
                    else {
                        // Any other type rejects the whole reply.
                        throw new RpcCallException(ERpcCallErrorType.PROTOCOL_ERROR, "Invalid response: invalid schedule type: " + type);
                    }
                }

                // The service type comes from the reply, unlike the file-casting parser, which
                // always uses FILE.
                services[i] = new Service(identifier, 
                                          map_names, 
                                          service_class, 
                                          mpd_uri, 
                                          schedules, 
                                          sai_list,
                                          service_type);
            }
            // Returned as Object; getServices casts it back to Service[].
            return services;
        }

        @Override
        public Service[] getServices ()
            throws MspException
        {
            // Parsing is done by this module's translate while the connection monitor is held.
            return (Service[]) MspControlRpc.this.call(this, "Get services", "get_services");
        }
        
        
        @Override
        public Service[] getServices (EServiceType serviceType)
        throws MspException
        {
            // The full list is fetched and filtered here on the client; the server is never told
            // the type.
            Service[] services=(Service[]) MspControlRpc.this.call(this, "Get services", "get_services");
            // Collects the matches in reply order.
            ArrayList<Service> list=new ArrayList<Service>();
            for(int i=0;i< services.length; i++){
                Service s=services[i];
                // Enum constants are compared by identity. A service whose type was absent in the
                // reply has NONE and matches only a request for NONE.
                if(s.getType() == serviceType){
                    list.add(s);
                }
            }
            // The list is copied element by element into an array of exactly its size.
            Service[] servicesOfType=new Service[list.size()];
            for(int i=0; i<list.size(); i++){
                servicesOfType[i]=list.get(i);
            }
            // When nothing matches, an empty array is returned, never null.
            return servicesOfType;     
        }

    }


    /****************************************************************
     *                          MSP NOTIFICATION API
     ***************************************************************/

    /**
     * Send a notification to display a protocol error.
     */
    protected void notifyError (URL server_url,
                                String type, String message)
    {
        // Used for problems found while reading the server's events or replies. The event goes to
        // the engine module after a log line.
        ProtocolErrorEvent event = new ProtocolErrorEvent(this,
            server_url,
            type, message);

        System.out.println("  NOTIFY ERROR type=" + type + " message=" + message);
        // Fired on the engine module, which also carries connection and disconnection events.
        msp_module_engine.fireMspProtocolErrorEvent(event);
    }

    /**
     * The argument array used by registration events starts with
     * the user identifier and the application package name.
     */
    protected static MspRegistrationParameters getApplicationIdentityForEvent (Object[] parameters) {
        // Position 0 is the user identifier and position 1 the package name; a shorter array
        // throws and pollEvents reports an argument-count error.
        String uid = (String) parameters[0];
        String app_package_name = (String) parameters[1];
        // The service classes are null, since registration events carry only the user identifier
        // and the package name.
        return new MspRegistrationParameters(uid, app_package_name, (String[]) null);

    }

    /**
     * Resolves the interface that the server names for a stream in three steps and returns the
     * first hit: by interface name, then by treating the name as an address or host and finding
     * the interface bound to it, then by index. Lookup failures are swallowed, so null means no
     * step matched.
     */
    protected static NetworkInterface getNetworkInterface (String interface_name,
                                                           int interface_index)
    {        
        NetworkInterface ni = null;
        // A name such as eth0 is found in this first step.
        try { ni = NetworkInterface.getByName(interface_name);
              if (ni != null)
                  return ni;
        } catch (Exception e) {}
        // Inet4Address.getByName is the inherited InetAddress lookup, so a host name is resolved
        // here too, not only an address literal.
        try { ni = NetworkInterface.getByInetAddress(Inet4Address.getByName(interface_name));
              if (ni != null)
                  return ni;
        } catch (Exception e) {}
        try { ni = NetworkInterface.getByIndex(interface_index);
        } catch (Exception e) {}
        // The result of the index lookup is returned as it is, null included.
        return ni;
    }

    /**
     * Create an event from the notification name and arguments.
     * This method will just call the associated Listener interface with
     * the name as follow:
     *  - live_opened --> fireLiveOpenedEvent
     * The event data will depend on the event itself.
     */
    protected void notifyEvent (URL server_url, String name, Object... parameters)
        throws MalformedURLException,
               SocketException
    {
        // Each event name selects a branch that reads its parameters by position and fires one
        // typed event. A cast or index error from a short or badly typed parameter list propagates
        // to pollEvents, which reports it as a protocol error.
        if (name.equals("registration_started")) {
            RegistrationEvent event = new RegistrationEvent(this,
                    server_url, ERegistrationEventType.START, getApplicationIdentityForEvent(parameters));
            System.out.println("  NOTIFY EVENT: " + name
                    + " [ user_id: "
                    + event.getApplicationIdentity().getUserIdentifier()
                    + ", app_package_name: "
                    + event.getApplicationIdentity().getPackageName()
                    + " ]");
            // Only informative: the start notice changes no registration state.
            msp_module_engine.fireRegistrationStartedEvent(event);
        }
        else if (name.equals("registration_success")) {
            // Success is recorded first, which wakes the requests waiting in
            // waitRegistrationResult; polling then stays on before the listeners hear about it.
            setRegistrationResult(null);
            // Polling is kept on, since later notices for this user come from the same poll.
            setPollEventEnabled(true);
            RegistrationEvent event = new RegistrationEvent(this,
                server_url, ERegistrationEventType.SUCCESS, getApplicationIdentityForEvent(parameters));
            System.out.println("  NOTIFY EVENT: " + name
                + " [ user_id: "
                + event.getApplicationIdentity().getUserIdentifier()
                + ", app_package_name: "
                + event.getApplicationIdentity().getPackageName()
                + " ]");
            msp_module_engine.fireRegistrationSucceedEvent(event);
            
        }
        else if (name.equals("registration_not_allowed")) {
            // Polling stops and the connection is closed before the refusal is stored, so the
            // woken requests fail with polling already off. The close bypasses the private close,
            // so no disconnection event is fired here.
            setPollEventEnabled(false);
            msp_connection.closeConnection();
            // The stored exception is rethrown by waitRegistrationResult in every waiting request,
            // and simpleCall maps it by its error code.
            setRegistrationResult(new RpcRemoteException("Registration not allowed"));
            RegistrationEvent event = new RegistrationEvent(this,
                server_url, ERegistrationEventType.NOT_ALLOWED, getApplicationIdentityForEvent(parameters));
            System.out.println("  NOTIFY EVENT: " + name
                + " [ user_id: "
                + event.getApplicationIdentity().getUserIdentifier()
                + ", app_package_name: "
                + event.getApplicationIdentity().getPackageName()
                + " ]");
            msp_module_engine.fireRegistrationNotAllowedEvent(event);
        }
        else if (name.equals("registration_error")) {
            // The cause is read first, so a malformed event aborts before any state changes. It is
            // an index into the ERegistrationEventType constants; for example, 2 selects the third
            // constant.
            int cause = (Integer) parameters[2];
            // The same shutdown as a refusal: polling off, connection closed, and waiters released
            // with a failure.
            setPollEventEnabled(false);
            msp_connection.closeConnection();
            setRegistrationResult(new RpcRemoteException("Registration error"));
            // The event carries the identity from the first two parameters and the cause from the
            // third.
            RegistrationErrorEvent event = new RegistrationErrorEvent(this,
                server_url, getApplicationIdentityForEvent(parameters),
                ERegistrationEventType.values()[cause]);
            System.out.println("  NOTIFY EVENT: " + name
                + "(cause: " + event.getCause().toString()
                + ", " + event.getCause().getMessage() + ")"
                + " [ user_id: "
                + event.getApplicationIdentity().getUserIdentifier()
                + ", app_package_name: "
                + event.getApplicationIdentity().getPackageName()
                + " ]");
            msp_module_engine.fireRegistrationErrorEvent(event);
        }
        else if (name.equals("software_update_available")) {
            // The parameters are the software package name and its version; only an event is
            // fired.
            String soft_package = (String) parameters[0];
            String soft_version = (String) parameters[1];
            EngineSoftwareUpdateEvent event = new EngineSoftwareUpdateEvent(this, server_url,
                soft_package, soft_version);
            System.out.println("  NOTIFY EVENT: " + name
                + " [ soft_package: " + event.getSoftwareName()
                + ", soft_version: " + event.getSoftwareVersion()
                + " ]");
            msp_module_engine.fireSoftwareUpdateEvent(event);
        }
        else if (name.equals("streaming_opened")) {
            // The parameters by position are service id, streaming-type flag, interface name,
            // interface index and SDP.
            String serviceid = (String) parameters[0];
            // The flag picks the target module: 1 for the streaming module, 0 for the 3gpp module;
            // any other value fires nothing.
            int flag = (Integer) parameters[1];
            String interface_name = (String) parameters[2];
            int interface_index = (Integer) parameters[3];
            String SDP=(String) parameters[4];
            // The interface is resolved before the flag is looked at. For an opened stream,
            // failure to resolve it means no event at all, only a log line.
            NetworkInterface net_interface = getNetworkInterface(interface_name, interface_index);

            if (null != net_interface) {
                // Create the streaming_opened event and notify the listener.
                if(flag==MISSION_CRITICAL_FLAG)
                {
                    ServiceStreamingOpenedEvent event = new ServiceStreamingOpenedEvent(this,
                    server_url, EServiceStreamingEventType.OPENED,serviceid, net_interface);
                    System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId()+ 
                    ", network_interface: " + event.getNetworkInterface().getName() + " ]");
                    msp_module_Streaming.fireStreamingOpenedEvent(event);
                }
                else if(flag==RTP_STREAMING_FLAG)
                {
                    // The 3gpp variant also carries the SDP received from the server.
                    Service3gppStreamingOpenedEvent event = new Service3gppStreamingOpenedEvent(this,
                    server_url, EServiceStreamingEventType.OPENED,serviceid, net_interface,SDP);
                    System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId() + " ]");
                    msp_module_3gppStreaming.fireStreaming3gppServiceOpened(event);
                }
            }
            else {
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + serviceid+ ", interface_name: " +  interface_name + ", interface_index: " + interface_index +" - Failed to resolve interface name and index");
            }
        }
        else if (name.equals("streaming_already_opened")) {
            String serviceid = (String) parameters[0];
            int flag = (Integer) parameters[1];
            String interface_name = (String) parameters[2];
            int interface_index = (Integer) parameters[3];
            String SDP=(String) parameters[4];
            // Unlike streaming_opened, an unresolved interface still fires the event, with a null
            // interface, and the log shows null.
            NetworkInterface net_interface =getNetworkInterface(interface_name, interface_index);

            // Same flag routing as streaming_opened.
            if(flag==MISSION_CRITICAL_FLAG)
            {
                ServiceStreamingOpenedEvent event = new ServiceStreamingOpenedEvent(this,
                server_url, EServiceStreamingEventType.ALREADY_OPENED,serviceid, net_interface);
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId()+ 
                ", network_interface: " + ((net_interface == null) ? null : net_interface.getName()) + " ]");
                msp_module_Streaming.fireStreamingAlreadyOpenedEvent(event);
            }
            else if(flag==RTP_STREAMING_FLAG)
            {
                Service3gppStreamingOpenedEvent event = new Service3gppStreamingOpenedEvent(this,
                server_url, EServiceStreamingEventType.ALREADY_OPENED,serviceid, net_interface,SDP);
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId() + " ]");
                msp_module_3gppStreaming.fireStreaming3gppServiceAlreadyOpened(event);
            }
        }
        else if (name.equals("streaming_closed")) {
            // Closed events carry only the service id and the flag, and the flag routes them as
            // for opened events.
            String serviceid = (String) parameters[0];
            int flag=(Integer) parameters[1];

            // Flag 1 goes to the streaming module and flag 0 to the 3gpp module; other values fire
            // nothing.
            if(flag==MISSION_CRITICAL_FLAG)
            {
                ServiceStreamingEvent event = new ServiceStreamingEvent(this,
                server_url, EServiceStreamingEventType.CLOSED,serviceid);
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId() + " ]");
                msp_module_Streaming.fireStreamingClosedEvent(event);
            }
            else if(flag==RTP_STREAMING_FLAG)
            {
                Service3gppStreamingEvent event = new Service3gppStreamingEvent(this,
                server_url, EServiceStreamingEventType.CLOSED,serviceid);
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId() + " ]");
                msp_module_3gppStreaming.fireStreaming3gppServiceClosed(event);
            }
        }
        else if (name.equals("streaming_already_closed")) {
            // Same layout and routing as streaming_closed.
            String serviceid = (String) parameters[0];
            int flag=(Integer) parameters[1];

            if(flag==MISSION_CRITICAL_FLAG)
            {
                ServiceStreamingEvent event = new ServiceStreamingEvent(this,
                server_url, EServiceStreamingEventType.ALREADY_CLOSED,serviceid);
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId() + " ]");
                msp_module_Streaming.fireStreamingAlreadyClosedEvent(event);
            }
            else if(flag==RTP_STREAMING_FLAG)
            {
                Service3gppStreamingEvent event = new Service3gppStreamingEvent(this,
                server_url, EServiceStreamingEventType.ALREADY_CLOSED,serviceid);
                System.out.println("  NOTIFY EVENT: " + name + "[ serviceID: " + event.getServiceId() + " ]");
                msp_module_3gppStreaming.fireStreaming3gppServiceAlreadyClosed(event);
            }
        }
        else if (name.equals("service_availability")) {
            String service_id = (String) parameters[0];
            // Any non-zero integer means available and 0 means unavailable.
            boolean b_available = ((Integer) parameters[1]) != 0;
            ServiceAvailabilityChangeEvent event = new ServiceAvailabilityChangeEvent(this,
                server_url, service_id, b_available);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", availability: " + (event.isAvailable() ? "available" : "unavailable") + " ]");
            // The live and the file-casting modules both get the same event object.
            msp_module_live.fireServiceAvailabilityChangeEvent(event);
            msp_module_file_cast.fireServiceAvailabilityChangeEvent(event);
        }
        else if (name.equals("live_opened")) {
            // The only parameter is the service id.
            String service_id = (String) parameters[0];
            ServiceLiveEvent event = new ServiceLiveEvent(this,
                server_url, EServiceLiveEventType.OPEN, service_id);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId() + " ]");
            msp_module_live.fireLiveOpenedEvent(event);
        }
        else if (name.equals("live_closed")) {
            String service_id = (String) parameters[0];
            // An index into ESessionStopCause; an index past the end throws, and pollEvents
            // reports it as an argument-count error.
            int cause = (Integer) parameters[1];
            // The cause constant is picked by position in the enum's declaration order.
            ServiceLiveCloseEvent event = new ServiceLiveCloseEvent(this,
                server_url, service_id, ESessionStopCause.values()[cause]);
            System.out.println("  NOTIFY EVENT: " + name
                + "(cause: " + event.getCause().toString()
                + ", " + event.getCause().getMessage() + ")"
                + "[ service_id: " + event.getServiceId() + " ]");
            msp_module_live.fireLiveClosedEvent(event);
        }
        else if (name.equals("live_quality_indication")) {
            String service_id = (String) parameters[0];
            // Non-zero means success.
            boolean b_success = ((Integer) parameters[1]) != 0;
            ServiceLiveServiceQualityIndicationEvent event = new ServiceLiveServiceQualityIndicationEvent(this,
                server_url, service_id, b_success);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                +",quality_indication : " + (event.isSuccess() ? "success" : "failure") + " ]");
            msp_module_live.fireLiveServiceQualityIndicationEvent(event);
        }
        else if (name.equals("live_bad_presentation")) {
            String service_id = (String)parameters[0];
            // Non-zero means bad presentation.
            boolean b_bad = ((Integer) parameters[1]) != 0;
            ServiceLiveBadPresentationEvent event = new ServiceLiveBadPresentationEvent(this,
                 server_url, service_id, b_bad);
             System.out.println("  NOTIFY EVENT: " + name
                 + "[ service_id: " + event.getServiceId()
                 + ", bad_presentation: " + (event.isBadPresentation() ? "true" : "false") + " ]");
             msp_module_live.fireLiveServiceBadPresentationEvent(event);
         }
        else if (name.equals("live_transmission_mode")) {
            String service_id = (String) parameters[0];
            // An index into EServiceTransmissionMode.
            int mode = (Integer) parameters[1];
            ServiceLiveTransmissionModeEvent event = new ServiceLiveTransmissionModeEvent(this,
                server_url, service_id, EServiceTransmissionMode.values()[mode]);
            System.out.println("  NOTIFY EVENT: " + name
                + "[ service_id: " + event.getServiceId() + ", mode: " + event.getMode().getMessage() + " ]");
            msp_module_live.fireLiveServiceTransmissionModeEvent(event);
        }
        else if (name.equals("live_mpd_ready")) {
            String service_id = (String) parameters[0];
            // An unparsable URL throws MalformedURLException, which pollEvents reports as a bad
            // URL, and no event is fired.
            URL url = new URL((String) parameters[1]);
            ServiceLiveMpdReadyEvent event = new ServiceLiveMpdReadyEvent(this,
                server_url, service_id, url);
            System.out.println("  NOTIFY EVENT: " + name
                + "[ service_id: " + event.getServiceId() + ", mpd_url: " + event.getMpdUrl() + " ]");
            msp_module_live.fireLiveMpdReadyEvent(event);
        }
        else if (name.equals("live_ready")) {
            // The parameters are the service id, then an array of url and mime type pairs, each
            // becoming one AppServiceDescription.
            String serviceId = (String) parameters[0];
            // Extract the URL - mime type array list.
            Object[] servicesObj = (Object[]) parameters[1];
            // Sized to the pair count, keeping the server's order.
            AppServiceDescription[] services = new AppServiceDescription[servicesObj.length];
            for (int i = 0; i < servicesObj.length; i++) {
                // Each pair is itself an array; position 0 is the URL text and position 1 the mime
                // type.
                Object[] obj = (Object[]) servicesObj[i];
                String url = (String) obj[0];
                String mimeType = (String) obj[1];
                // A single bad URL aborts the whole event.
                services[i] = new AppServiceDescription(new URL(url), mimeType);
            }
            ServiceLiveReadyEvent event = new ServiceLiveReadyEvent(this,
                server_url, serviceId, services);
            // The ready event has no log line of its own; only the MPD follow-up below is logged.
            msp_module_live.fireLiveReadyEvent(event);
            
            // If an MPD item is found, also notify an MPD-ready event.
            
            URL mpdUrl = event.getMPD();
            // When getMPD returns a URL, listeners also get the same MPD-ready event that a
            // live_mpd_ready notice would give.
            if (null != mpdUrl) {
                ServiceLiveMpdReadyEvent eventLiveReady = new ServiceLiveMpdReadyEvent(this, server_url, serviceId, mpdUrl);
                System.out.println("  NOTIFY EVENT: " + name
                    + "[ service_id: " + eventLiveReady.getServiceId()
                    + ", mpd_url: " + eventLiveReady.getMpdUrl() + " ]");
                msp_module_live.fireLiveMpdReadyEvent(eventLiveReady);
            }
        }
        else if (name.equals("file_download_started")) {
            // The file casting events share one layout, the service id then the file URI text; the
            // URI is passed on as text and not parsed.
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            ServiceFileCastEvent event = new ServiceFileCastEvent(this,
                server_url, EServiceFileCastEventType.DOWNLOAD_START, service_id, file_uri);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileDownloadStartedEvent(event);
        }
        else if (name.equals("file_download_cancelled")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            ServiceFileCastEvent event = new ServiceFileCastEvent(this,
                server_url, EServiceFileCastEventType.DOWNLOAD_CANCEL, service_id, file_uri);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileDownloadCancelledEvent(event);
        }
        else if (name.equals("file_download_failed")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            // An index into EFileCastingFailCause.
            int cause = (Integer) parameters[2];
            ServiceFileDownloadFailEvent event = new ServiceFileDownloadFailEvent(this,
                server_url, service_id, file_uri, EFileCastingFailCause.values()[cause]);
            System.out.println("  NOTIFY EVENT: " + name
                + "(cause: " + event.getCause().toString()
                + ", " + event.getCause().getMessage() + ")"
                + "[ service_id: " + event.getServiceId() + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileDownloadFailedEvent(event);
        }
        else if (name.equals("file_download_stopped")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            // An index into ESessionStopCause, the same table live_closed uses.
            int cause = (Integer) parameters[2];
            ServiceFileDownloadStopEvent event = new ServiceFileDownloadStopEvent(this,
                server_url, service_id, file_uri, ESessionStopCause.values()[cause]);
            System.out.println("  NOTIFY EVENT: " + name
                + "(cause: " + event.getCause().toString()
                + ", " + event.getCause().getMessage() + ")"
                + "[ service_id: " + event.getServiceId() + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileDownloadStoppedEvent(event);
        }
        else if (name.equals("file_download_progress")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            // The server sends the current size and then the total, the order the event takes.
            long current_size = getLong(parameters[2]);
            long total_size = getLong(parameters[3]);
            // Both sizes are read through getLong, so Integer or Long values are accepted; the
            // percentage in the log comes from the event.
            ServiceFileDownloadProgressEvent event = new ServiceFileDownloadProgressEvent(this,
                server_url, service_id, file_uri, current_size, total_size);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + ", progress: " + event.getProgress() + "% ]");
            msp_module_file_cast.fireFileDownloadProgressEvent(event);
        }
        else if (name.equals("file_download_completed")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            ServiceFileCastEvent event = new ServiceFileCastEvent(this,
                server_url, EServiceFileCastEventType.DOWNLOAD_COMPLETE, service_id, file_uri);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileDownloadCompletedEvent(event);
        }
        else if (name.equals("fec_decoding_started")) {
            // The FEC decoding and file repair notices below use the same two-parameter layout,
            // each with its own event type and fire method on the file-casting module.
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            ServiceFileCastEvent event = new ServiceFileCastEvent(this,
                server_url, EServiceFileCastEventType.FEC_DECODING_START, service_id, file_uri);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileFecDecodingStartedEvent(event);
        }
        else if (name.equals("fec_decoding_ended")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            ServiceFileCastEvent event = new ServiceFileCastEvent(this,
                server_url, EServiceFileCastEventType.FEC_DECODING_END, service_id, file_uri);
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
            msp_module_file_cast.fireFileFecDecodingEndedEvent(event);
        }
        else if (name.equals("file_repair_by_application")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            
            ServiceFileCastEvent event = new ServiceFileCastEvent (this,
                server_url, EServiceFileCastEventType.FILE_REPAIR_BY_APPLICATION, service_id, file_uri);
            
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
 
            msp_module_file_cast.fireFileRepairByApplicationEvent(event);
        }
        else if (name.equals("file_repair_expected")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            
            ServiceFileCastEvent event = new ServiceFileCastEvent (this,
                server_url, EServiceFileCastEventType.FILE_REPAIR_EXPECTED, service_id, file_uri);
            
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
 
            msp_module_file_cast.fireFileRepairExpectedEvent(event);
        }
        else if (name.equals("file_repair_started")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            
            ServiceFileCastEvent event = new ServiceFileCastEvent (this,
                server_url, EServiceFileCastEventType.FILE_REPAIR_START, service_id, file_uri);
            
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
 
            msp_module_file_cast.fireFileRepairStartedEvent(event);
        }
        else if (name.equals("file_repair_cancelled")) {
            String service_id = (String) parameters[0];
            String file_uri = (String) parameters[1];
            
            ServiceFileCastEvent event = new ServiceFileCastEvent (this,
                server_url, EServiceFileCastEventType.FILE_REPAIR_CANCELLED, service_id, file_uri);
            
            System.out.println("  NOTIFY EVENT: " + name + "[ service_id: " + event.getServiceId()
                + ", file_uri: " + event.getFileUri() + " ]");
 
            msp_module_file_cast.fireFileRepairCancelledEvent(event);
        }
        else if (name.equals("acquisition_started")) {
            // The acquisition, metadata and bootstrap notices carry no parameters, except the
            // progress value and the error causes.
            AcquisitionEvent event = new AcquisitionEvent(this,
                server_url, EAcquisitionEventType.STARTED);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_acquisition.fireAcquisitionStartedEvent(event);
        }
        else if (name.equals("acquisition_ended")) {
            AcquisitionEvent event = new AcquisitionEvent(this,
                server_url, EAcquisitionEventType.ENDED);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_acquisition.fireAcquisitionEndedEvent(event);
        }
        else if (name.equals("acquisition_progress")) {
            // The progress value is passed on as received, with no range check.
            int progress = (Integer) parameters[0];
            AcquisitionProgressEvent event = new AcquisitionProgressEvent(this,
                server_url, progress);
            
            System.out.println("  NOTIFY EVENT: " + name + "[ progress: " + event.getProgress() + " ]");
  
             msp_module_acquisition.fireAcquisitionProgressEvent(event);
        }
        else if (name.equals("acquisition_error")) {
            // An index into EAcquisitionErrorCause.
            int cause = (Integer) parameters[0];
            AcquisitionErrorEvent event = new AcquisitionErrorEvent(this,
                server_url, EAcquisitionErrorCause.values()[cause]);
            
            System.out.println("  NOTIFY EVENT: " + name + "(cause: " + event.getCause().toString() + ")");
            
            msp_module_acquisition.fireAcquisitionErrorEvent(event);
        }
        else if (name.equals("metadata_changed")) {
            MetadataEvent event = new MetadataEvent(this,
                server_url, EMetadataEventType.CHANGED);
            System.out.println("  NOTIFY EVENT: " + name);
            // Metadata changes go to the acquisition module, like the bootstrap notices below.
            msp_module_acquisition.fireMetadataChangedEvent(event);
        }
	    else if (name.equals("bootstrap_started")) {
            BootstrapEvent event = new BootstrapEvent(this,
                server_url, EBootstrapEventType.STARTED);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_acquisition.fireBootstrapLoadStartedEvent(event);
        }
        else if (name.equals("bootstrap_success")) {
            BootstrapEvent event = new BootstrapEvent(this,
                server_url, EBootstrapEventType.SUCCESS);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_acquisition.fireBootstrapLoadSuccessEvent(event);
        }
        else if (name.equals("bootstrap_failed")) {
            // An index into EBootstrapFailureCause.
            int cause = (Integer) parameters[0];
            BootstrapFailureEvent event = new BootstrapFailureEvent(this,
                server_url, EBootstrapFailureCause.values()[cause]);
            
            System.out.println("  NOTIFY EVENT: " + name + "(cause: " + event.getCause().toString()
                + ", " + event.getCause().getMessage() + ")");
            msp_module_acquisition.fireBootstrapLoadFailedEvent(event);
        }
        else if (name.equals("signal_coverage")) 
        {
            // An index into ESignalCoverageState; the signal events go to the engine module.
            int coverage = (Integer) parameters[0];
            SignalCoverageEvent event = new SignalCoverageEvent(this,
                server_url, ESignalCoverageState.values()[coverage]);
            System.out.println("  NOTIFY EVENT: " + name + "[ state: " + event.getState().toString() + " ]");
            msp_module_engine.fireSignalCoverageEvent(event);
        }
        else if (name.equals("signal_strength")) 
        {
            // The integer is passed on as it is; the log labels it dBm.
            int strength = (Integer)parameters[0];
            SignalStrengthEvent event = new SignalStrengthEvent(this,
                    server_url, strength);
            System.out.println("  NOTIFY EVENT: " + name + "[ power: " + event.getPower_dBm() + "dBm ]");
            msp_module_engine.fireSignalStrengthEvent(event);
        }
        else if (name.equals("signal_information"))
        {
            // Here the parameters themselves are the list: each one is a map with a type index and
            // a value.
            Object signals[] = parameters;
            // Sized to the parameter count, so entries and slots match by position.
            SignalInformation[] signal_info = new SignalInformation[signals.length];
            StringBuilder signal_info_str = new StringBuilder();
            int signal_info_index = 0;
            for (Object signal : signals) 
            {
                Map<?,?> m_signal = (Map<?,?>) signal;
                // type is an Integer index into ESignalInformationType; value is read as an
                // Integer for every type except BLER.
                ESignalInformationType type = ESignalInformationType.values()[(Integer) m_signal.get("type")];
                if (signal_info_index != 0) 
                    signal_info_str.append(", ");
                
                // Each case builds the matching information object and adds its unit to the log
                // text.
                switch (type)
                {
                    case BSSI:
                        int value_int = (Integer) m_signal.get("value");
                        signal_info[signal_info_index] = new BSSIInformation(value_int);
                        signal_info_str.append("BSSI =" + value_int + "dBm");
                        break;
                            
                    case RSSI:
                        int rssi_value_int = (Integer) m_signal.get("value");
                        signal_info[signal_info_index] = new RSSIInformation(rssi_value_int);
                        signal_info_str.append("RSSI =" + rssi_value_int + "dBm");
                        break;
                            
                    case SNR:
                        int snr_value_int = (Integer) m_signal.get("value");
                        signal_info[signal_info_index] = new SNRInformation(snr_value_int);
                        signal_info_str.append("SNR =" + snr_value_int + "dB");
                        break;
                            
                    case RSRP:
                        int rsrp_value_int = (Integer) m_signal.get("value");
                        signal_info[signal_info_index] = new RSRPInformation(rsrp_value_int);
                        signal_info_str.append("RSRP =" + rsrp_value_int + "dBm");
                        break;
                            
                    case RSRQ:
                        int rsrq_value_int = (Integer) m_signal.get("value");
                        signal_info[signal_info_index] = new RSRQInformation(rsrq_value_int);
                        signal_info_str.append("RSRQ =" + rsrq_value_int + "dB");
                        break;
                       
                    case BLER:
                        // BLER must arrive as a Double; an integer value fails the cast, and
                        // pollEvents reports a bad value type.
                        double bler_value_double = (Double) m_signal.get("value");
                        signal_info[signal_info_index] = new BLERInformation(bler_value_double);
                        signal_info_str.append("BLER =" + bler_value_double + "%");
                            break;

                    // A type without a case leaves its slot null while the index still advances,
                    // so later entries keep their positions.
                    default:
                        break;
                }
           signal_info_index++;
           }
           // The array may contain null slots left by the default case.
           SignalInformationEvent event = new SignalInformationEvent(this,
           server_url, signal_info);
            // An empty parameter list gives an event with an empty array and logs none.
            if (signal_info_str.length() > 0)
                System.out.println("  NOTIFY EVENT: " + name + "[ " + signal_info_str + " ]");
             else
                System.out.println("  NOTIFY EVENT: " + name + "[ none ]");
            msp_module_engine.fireSignalInformationEvent(event);
       }
       else if (name.equals("sai_update"))
       {
            // The parameters are the service area identifiers themselves, each an Integer.
            Object sai_list[] = parameters;
            int sai_info[] = new int[sai_list.length];
            StringBuilder sai_info_str = new StringBuilder();
            int sai_info_index = 0;
            for (Object sai : sai_list) 
            {
                if (sai_info_index != 0) 
                    sai_info_str.append(", ");
                // A non-Integer entry throws, and pollEvents reports a bad value type.
                sai_info[sai_info_index] = (Integer) sai;
                sai_info_str.append(sai);
                sai_info_index++;
            }
            SAIListEvent event = new SAIListEvent(this,
            server_url, sai_info);
            // With no parameters the event carries an empty array; the log shows null only as
            // text.
            if (sai_info_str.length() > 0)
                System.out.println("  NOTIFY EVENT: " + name + "[ sai_list: " + sai_info_str + " ]");
             else
                System.out.println("  NOTIFY EVENT: " + name + "[ sai_list: null ]");
            msp_module_engine.fireSAIListEvent(event);
       }
       
       else if (name.equals("cell_info")) 
       {
            // One map holding mcc, mnc and cellid, each an Integer; a missing key unboxes null and
            // is reported as a null argument.
            Map<?,?> m_cellInfo = (Map<?,?>) parameters[0];
            CellInfoEvent event = new CellInfoEvent(this,
            server_url, (Integer)m_cellInfo.get("mcc"), (Integer)m_cellInfo.get("mnc"), (Integer)m_cellInfo.get("cellid"));
            System.out.println("  NOTIFY EVENT: " + name + "[ mcc: " + event.getMcc() + ", mnc: "+event.getMnc() + ", cellid: " +event.getCellId() +" ]");
            msp_module_engine.fireCellInfoEvent(event);
       }
       
       else if (name.equals("modem_disabled"))
       {
            // The modem notices carry no parameters; each maps to its own event type and fire
            // method on the engine module.
            ModemEvent event = new ModemEvent(this,
            server_url,  EModemEventType.MODEM_DISABLED);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_engine.fireModemDisabledEvent(event);
        }
       else if (name.equals("modem_enabled")) 
       {
            ModemEvent event = new ModemEvent(this,
            server_url, EModemEventType.MODEM_ENABLED);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_engine.fireModemEnabledEvent(event);
        }
        else if (name.equals("modem_no_device")) 
        {
            ModemEvent event = new ModemEvent(this,
            server_url,  EModemEventType.MODEM_NO_DEVICE);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_engine.fireModemNoDeviceEvent(event);
        }
        else if (name.equals("modem_device_off")) 
        {
            ModemEvent event = new ModemEvent(this,
            server_url,  EModemEventType.MODEM_DEVICE_OFF);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_engine.fireModemDeviceOffEvent(event);
        }
        else if (name.equals("modem_max_ue_reached")) 
        {
            ModemEvent event = new ModemEvent(this,
            server_url,  EModemEventType.MODEM_MAX_UE_REACHED);
            System.out.println("  NOTIFY EVENT: " + name);
            msp_module_engine.fireModemMaxUEReachedEvent(event);
        }
        else if (name.equals("modem_type")) 
        {
            // The one modem notice with a parameter: the modem type text.
            String modem_type = (String) parameters[0];
            ModemTypeEvent event = new ModemTypeEvent(this,
            server_url, modem_type);
            System.out.println("  NOTIFY EVENT: " + name + "[ type: " + event.getType() + " ]");
            msp_module_engine.fireModemTypeEvent(event);
        }
        
        else if (!compatible_mode) 
        {
            // Unknown names become a protocol error event; in compatible mode they are ignored.
            notifyError(server_url, "server", "unknown event: " + name);
        }
    }


    /**************************************************************************
     *                  Event notification timer
     **************************************************************************
     * This service is used to poll all the event produces by the RPC-server.
     * This events are retrieved by a simple RPC call to the RPC-Server.
     * The polling runs in a daemon thread.
     */

    protected volatile int poll_event_period = 500;
    /**
     * Polling starts disabled and is turned on by call_internal with the first request. The
     * period, 500 ms by default, is the pause after each poll.
     */
    protected volatile boolean poll_event_enabled = false;
    /**
     * Separate from the connection monitor, so the poll thread can wait and be woken without
     * holding the request lock.
     */
    protected Object lock = new Object();
    /**
     * Started once in the constructor and never stopped by this class.
     */
    private Thread th_event_notifier;

    /**
     * The poll thread is woken only when polling is enabled with a period of 0 or more.
     */
    private void setPollEventEnabled (boolean enabled) {
        // Called with true at every pass of call_internal, and with false by disconnect and by the
        // paths that reject the server or the registration.
        synchronized (lock) {
            poll_event_enabled = enabled;
            if (poll_event_enabled && poll_event_period >= 0)
                lock.notifyAll();
        }
    }

    /**
     * Same wake rule as setPollEventEnabled: a waiting poll thread resumes only for a period
     * of 0 or more while polling is enabled.
     */
    public void setPollEventPeriod (int period_ms) {
        synchronized (lock) {
            // A new period takes effect only after the current sleep ends, because a sleeping poll
            // thread is not woken by notifyAll.
            poll_event_period = period_ms;
            if (poll_event_enabled && poll_event_period >= 0)
                lock.notifyAll();
        }
    }

    /**
     * One poll: fetches the pending events under the connection monitor, then dispatches them
     * without it, so other threads' requests can proceed while listeners run. A failure in one
     * entry drops the rest of that batch, because the handlers sit outside the loop.
     */
    protected void pollEvents () {
        URL server_url = null;
        try {
            RpcHttpJson.internalMessage("LOCK [pollevent call]");
            Object o;
            // Taking the monitor here keeps the URL read and the request together, so events are
            // tagged with the server that sent them.
            synchronized (msp_connection) {
                server_url = msp_connection.getServerUrl();
                // PROGRESSING is the need used for polling. Like the other non-connect needs, it
                // makes call_internal register when the state is NONE.
                o = call(ERegistrationNeed.PROGRESSING, "Get events", "get_events");
            }
            RpcHttpJson.internalMessage("UNLOCK [pollevent call]");
            try {
                // The reply must be an array of maps holding name and params; each entry goes to
                // notifyEvent with the URL read before the request.
                Object[] events = (Object[]) o;
                for (Object event : events) {
                    Map<?,?> m_event = (Map<?,?>) event;
                    String name = (String) m_event.get("name");
                    Object[] params = (Object[]) m_event.get("params");
                    // Listeners run on the poll thread, so a slow listener delays the next poll.
                    notifyEvent(server_url, name, params);
                }
            }
            catch (ClassCastException ex) { 
                 // Parameter errors from notifyEvent land here and in the handlers below; in
                 // compatible mode they are dropped silently.
                 if (!compatible_mode)
                    notifyError(server_url, "msp", "Invalid server response (bad value type)");
            }
            catch (MalformedURLException ex) {
                if (!compatible_mode)
                    notifyError(server_url, "msp", "Invalid server response (bad URL)");
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                if (!compatible_mode)
                    notifyError(server_url, "msp", "Invalid server response (argument count)");
            }
            catch (NullPointerException ex) {
                if (!compatible_mode)
                    notifyError(server_url, "msp", "Invalid server response (null argument)");
            }
            catch (SocketException e){
                if (!compatible_mode)
                    notifyError(server_url, "msp", "Socket exeption caught");
            }
        }
        catch (MspConnectionException ex) {
            // Server disconnection is usually the cause of error.
            setDisconnected(server_url, EDisconnectionCause.CONNECTION_CLOSED_BY_SERVER);
        }
        catch (MspException ex) {
            // Other request failures, such as a missing registration with no stored parameters,
            // become protocol error events.
            notifyError(server_url, "msp", ex.getMessage());
        }
    }

    /**
     * The Thread entry point for the EVENT POLL operation.
     */
    private void pollEventsPeriodically () {
        // Polls, then sleeps poll_event_period milliseconds, as read before the poll, and a
        // period of 0 polls without pause. When polling is disabled or the period is negative, the
        // thread waits on lock. The condition is checked again under the lock so that a notify
        // sent between the unlocked check and the wait is not lost. An interrupt ends the thread.
        try {
            for (; ;) {
                int period = poll_event_period;
                if (poll_event_enabled && period >= 0) {
                    pollEvents();
                    Thread.sleep(period);
                } else {
                    synchronized (lock) {
                        if (!poll_event_enabled || poll_event_period < 0) {
                            // Woken by notifyAll in setPollEventEnabled or setPollEventPeriod; the
                            // loop then rechecks both fields from the top.
                            lock.wait();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // Terminate the Thread.
        }
    }

    /**
     * The modules of the Control Center
     */
    private MspModuleEngine msp_module_engine = new MspModuleEngineRpc();
    /**
     * Each module is an inner-class instance created with the object, before the constructor body
     * starts the poll thread, so notifyEvent never meets a null module.
     */
    private MspModuleLiveManager msp_module_live = new MspModuleLiveManagerRpc();
    private MspModuleFileCastingManager msp_module_file_cast = new MspModuleFileCastingManagerRpc();
    private MspModuleAcquisition msp_module_acquisition = new MspModuleAcquisitionRpc();
    private MspModuleEsgManager msp_module_esg_manager = new MspModuleEsgManagerRpc();
    private MspModuleStreamingManager msp_module_Streaming= new MspModuleStreamingManagerRPC();
    private MspModule3gppStreamingManager msp_module_3gppStreaming= new MspModule3gppStreamingManagerRpc();
    /**
     * A system property read once by the constructor: a positive integer replaces the default poll
     * period, and zero, negative or unparsable values are ignored.
     */
    public static final String PROPERTY_EVENT_POLL_PERIOD = "com.galtenex.msp.rpc.event_poll_period";
    /**
     * A system property read once by the constructor: a valid URL becomes the initial server, and
     * an invalid one is ignored.
     */
    public static final String PROPERTY_SERVER_URL = "com.galtenex.msp.rpc.server_url";

    /**
     * The getters return the module instances created with this object, the same ones notifyEvent
     * fires events on.
     */
    @Override
    public IMspEngine getEngineInterface () {
        return msp_module_engine;
    }

    @Override
    public IMspLiveManager getLiveManagerInterface () {
        return msp_module_live;
    }

    @Override
    public IMspFileCastingManager getFileCastingManagerInterface () {
        return msp_module_file_cast;
    }

    @Override
    public IMspAcquisition getAcquisitionInterface () {
        return msp_module_acquisition;
    }

    @Override
    public IMspEsgManager getEsgManagerInterface () {
        return msp_module_esg_manager;
    }
    
    @Override
    public IMspStreamingManager getStreamingManagerInterface(){
        return msp_module_Streaming;
    }
    
    @Override
    public IMsp3gppStreamingManager get3gppStreamingManagerInterface(){
        return msp_module_3gppStreaming;
    }

    /**
     * Sets up the object in a fixed order: status callback, poll period, server URL, then the poll
     * thread. The thread starts idle, because polling stays disabled until the first request.
     */
    public MspControlRpc () {
        // Passes this object as the status target, so msp_connection can call connectionError.
        msp_connection.setConnectionStatusNotify(this);
        String s = System.getProperty(PROPERTY_EVENT_POLL_PERIOD);
        if (s != null) try {
            int period = Integer.parseInt(s);
            // A period of 0 from the property is ignored here, even though setPollEventPeriod
            // accepts 0 as polling without a pause.
            if (period > 0)
                setPollEventPeriod(period);
        } catch (Exception ex) {}
        // The server URL property is optional; without it, no server is set until connect or
        // setServer.
        s = System.getProperty(PROPERTY_SERVER_URL);
        if (s != null) try {
            URL url = new URL(s);
            // Set directly, without the monitor, before the poll thread is started.
            msp_connection.setServer(url);
        } catch (Exception ex) {}
        // The thread runs pollEventsPeriodically for the life of the object.
        th_event_notifier = new Thread("EwMspEventPoll") {
            @Override
            public void run () {
                pollEventsPeriodically();
            }
        };
        // A daemon thread does not keep the JVM alive after the application's own threads end.
        th_event_notifier.setDaemon(true);
        // Started last, once every field it reads has been set.
        th_event_notifier.start();
    }
}
