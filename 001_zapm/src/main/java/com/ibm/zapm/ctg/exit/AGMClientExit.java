/*
 * Turns remote-client gateway request events into pairs of tracking events, one started-inbound
 * and one outbound-finished, and queues them on a SendProcessor that runs on its own thread. The
 * constructor reads a config directory named by a system property, builds the send properties,
 * optionally adds keystore and truststore settings, and starts the sender thread and, when
 * enabled, a ConfigWorker thread. eventFired ignores everything unless construction finished. It
 * sends sync-on-return responses at once and caches extended-mode units of work by LUW token in
 * unitsOfWork. On commit or rollback it finds that token through ctgCorrelators, which
 * RequestEntry events fill. Trace context comes from Instana headers captured per request into
 * instanaTraceData, or from appdToken set through setSingularityHeader.
 */
package com.ibm.zapm.ctg.exit;

import com.ibm.ctg.monitoring.FlowTopology;
import com.ibm.ctg.monitoring.FlowType;
import com.ibm.ctg.monitoring.RequestData;
import com.ibm.ctg.monitoring.RequestEvent;
import com.ibm.ctg.monitoring.RequestExit;
import com.ibm.ctg.monitoring.TrackingTokenInterface;
import com.ibm.zapm.ctg.util.ConfigWorker;
import com.ibm.zapm.ctg.util.ExitHelper;
import com.ibm.zapm.ctg.util.MessageReader;
import com.ibm.zapm.ctg.util.UnitOfWork;
import com.ibm.zapm.utility.data.CallerType;
import com.ibm.zapm.utility.data.EventType;
import com.ibm.zapm.utility.data.TtapiEvent;
import com.ibm.zapm.utility.kafka.SendProcessor;
import com.instana.sdk.annotation.Span;
import com.instana.sdk.support.SpanSupport;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AGMClientExit implements RequestExit, TrackingTokenInterface {
  /**
   * System property holding the config directory; the constructor appends a separator if missing
   * and resolves the config file and key stores inside it.
   */
  private static final String AGM_CONF_LOCATION_PROP = "AGM.CONF.LOCATION";

  private static final String AGM_CONFIG_FILE = "agmconfig.properties";

  private String confLocation;

  /**
   * Both store names are resolved inside confLocation, and each store must be an existing regular
   * file there.
   */
  private static final String SSL_TRUSTSTORE_NAME = "zos.truststore.jks";

  private static final String SSL_KEYSTORE_NAME = "zos.keystore.jks";

  private static final String AGM_SSL_KEYSTORE_PASSWORD_SYS_PROP = "agm.ssl.keystore.password";

  private static final String AGM_SSL_TRUSTSTORE_PASSWORD_SYS_PROP = "agm.ssl.truststore.password";

  private static final String AGM_SSL_KEY_PASSWORD_SYS_PROP = "agm.ssl.key.password";

  private static final String AGM_SSL_CLIENT_AUTH = "agm.ssl.client.auth";

  private static final String AGM_SSL_SERVER_AUTH = "agm.ssl.server.auth";

  /**
   * Compared with equalsIgnoreCase, so "ON" or "On" also enables the SSL branch; absence or any
   * other value leaves it off.
   */
  private static final String AGM_SSL_CLIENT_AUTH_ON = "on";

  private static final String AGM_SSL_SERVER_AUTH_ON = "on";

  /**
   * Kafka client property keys written into the connection properties before they reach
   * SendProcessor.setSerializer.
   */
  private static final String SSL_CLIENT_AUTH_KAFKA_KEY = "ssl.client.auth";

  private static final String SSL_KEY_PASSWORD_KAFKA_KEY = "ssl.key.password";

  private static final String SSL_SECURITY_PROTOCOL_KAFKA_KEY = "security.protocol";

  private static final String SSL_KEYSTORE_LOCATION_KAFKA_KEY = "ssl.keystore.location";

  private static final String SSL_KEYSTORE_PASSWORD_KAFKA_KEY = "ssl.keystore.password";

  private static final String SSL_TRUSTSTORE_LOCATION_KAFKA_KEY = "ssl.truststore.location";

  private static final String SSL_TRUSTSTORE_PASSWORD_KAFKA_KEY = "ssl.truststore.password";

  private static final String SSL_CLIENT_AUTH_REQUIRED = "required";

  private static final String SSL_SECURITY_PROTOCOL_SSL = "SSL";

  /**
   * Fixed names placed in the vertical context of every event this class sends, whatever the
   * request.
   */
  private static final String CLIENT_EXIT_APPLICATION_NAME = "AGMClientExitApplication";

  private static final String CLIENT_EXIT_COMPONENT_NAME = "AGMClientExitComponent";

  private static final String CLIENT_EXIT_TRANSACTION_NAME = "AGMClientExitTransaction";

  private static final String CLIENT_EXIT_SYSTEM_NAME = "AGMClientExitSystem";

  private static final Character AGM_STAKEHOLDER_TOKEN = 'Z';

  private static final String APPD_HEADER_KEY = "Appdynamhdr";

  /**
   * An appdToken containing this marker is treated as if no token were present when deciding
   * whether to send or cache.
   */
  private static final String APPD_NO_DETECT_VALUE = "notxdetect=true";

  /**
   * Set only by setSingularityHeader and never cleared here, so a value stays in use for later
   * requests until the next call replaces it.
   */
  private String appdToken;

  /**
   * The trace headers of the request being handled. saveTraceHeaders starts a new map for each
   * request, so a unit of work keeps the map it was given.
   */
  Map<String, String> instanaTraceData = new HashMap<String, String>();

  /**
   * True only when the ConfigWorker thread was started; shutDown checks it before touching cw,
   * which is null otherwise.
   */
  private boolean dynamicLogging = false;

  /**
   * Set only as the constructor's last step, so any early return or caught exception leaves it
   * false and eventFired then ignores every event, ShutDown included.
   */
  private boolean constructionSuccess = false;

  private SendProcessor sp;

  private ConfigWorker cw;

  private Thread spThread;

  private Thread configWorkerThread = null;

  /**
   * LUW token to cached UnitOfWork, added in handleExtendedModeEci and removed after commit or
   * rollback. The synchronized wrapper makes each call atomic, but not a get followed by a put.
   */
  private Map<Integer, UnitOfWork> unitsOfWork =
      Collections.synchronizedMap(new HashMap<Integer, UnitOfWork>());

  /**
   * Gateway correlator to LUW token, filled on commit or rollback RequestEntry and read and
   * removed on the matching ResponseExit.
   */
  private Map<Integer, Integer> ctgCorrelators =
      Collections.synchronizedMap(new HashMap<Integer, Integer>());

  private static final Logger logger = LogManager.getLogger(AGMClientExit.class);

  /**
   * Property name for the logging level, passed both to setupConfig and to the dynamic
   * ConfigWorker.
   */
  private static final String CLIENT_LOG_PROPERTY = "agm.ctg.client.logging.level";

  /**
   * Each failed step logs AGMG0004E with its own code and returns: 04 no directory, 00 config
   * setup, 01 send properties, 09 or 05 keystore file or password, 10 key password, 08 or 06
   * truststore file or password, 02 serializer.
   */
  public AGMClientExit() {
    try {

      confLocation = System.getProperty(AGM_CONF_LOCATION_PROP);

      if (confLocation == null) {
        logger.error(
            String.format(MessageReader.getMessage("AGMG0004E"), "04"));
        return;
      } else {
        // Example: a value of "conf" becomes "conf/" on a slash-separator system, so the config
        // file resolves to "conf/agmconfig.properties".
        if (!confLocation.endsWith(File.separator)) {
          confLocation = confLocation.concat(File.separator);
        }
      }

      if (!ConfigWorker.setupConfig(confLocation + AGM_CONFIG_FILE, CLIENT_LOG_PROPERTY,
          AGMClientExit.class)) {
        // ConfigWorker failed to initialise - log initialisation error message.
        logger.error(
            String.format(MessageReader.getMessage("AGMG0004E"), "00"));
        return;
      } else {
        logger.debug(MessageReader.getMessage("AGMG0002D"));
      }
      // The info message is logged only when its key resolves to a message.
      if (MessageReader.getMessage("AGMG0045I") != null) {
        logger.info(MessageReader.getMessage("AGMG0045I"));
      }
      logger.debug(String.format(MessageReader.getMessage("AGMG0006D"), confLocation));

      Properties kafkaConnectionProperties =
          ExitHelper.setKafkaConnectionProperties(confLocation + AGM_CONFIG_FILE);
      if (kafkaConnectionProperties == null) {
        logger.error(
            String.format(MessageReader.getMessage("AGMG0004E"), "01"));
        return;
      }

      // Client authentication needs the keystore file, its password and the key password. Only
      // this branch sets security.protocol to SSL; the truststore branch below adds location and
      // password alone.
      String clientAuth = System.getProperty(AGM_SSL_CLIENT_AUTH);
      if (clientAuth != null && clientAuth.equalsIgnoreCase(AGM_SSL_CLIENT_AUTH_ON)) {
        String keystorePath = confLocation.concat(SSL_KEYSTORE_NAME);
        File keystoreFile = new File(keystorePath);
        if (keystoreFile.exists() && !keystoreFile.isDirectory()) {
          kafkaConnectionProperties.put(SSL_KEYSTORE_LOCATION_KAFKA_KEY, keystorePath);
        } else {
          logger.error(
              String.format(MessageReader.getMessage("AGMG0004E"), "09"));
          return;
        }

        String keystorePassword = System.getProperty(AGM_SSL_KEYSTORE_PASSWORD_SYS_PROP);
        if (keystorePassword == null) {
          logger.error(
              String.format(MessageReader.getMessage("AGMG0004E"), "05"));
          return;
        } else {
          kafkaConnectionProperties.put(SSL_KEYSTORE_PASSWORD_KAFKA_KEY, keystorePassword);
        }

        kafkaConnectionProperties.put(SSL_CLIENT_AUTH_KAFKA_KEY, SSL_CLIENT_AUTH_REQUIRED);

        String sslPassword = System.getProperty(AGM_SSL_KEY_PASSWORD_SYS_PROP);
        if (sslPassword == null) {
          logger.error(
              String.format(MessageReader.getMessage("AGMG0004E"), "10"));
          return;
        } else {
          kafkaConnectionProperties.put(SSL_KEY_PASSWORD_KAFKA_KEY, sslPassword);
        }

        kafkaConnectionProperties.put(SSL_SECURITY_PROTOCOL_KAFKA_KEY, SSL_SECURITY_PROTOCOL_SSL);
      }

      String serverAuth = System.getProperty(AGM_SSL_SERVER_AUTH);
      if (serverAuth != null && serverAuth.equalsIgnoreCase(AGM_SSL_SERVER_AUTH_ON)) {
        String truststorePath = confLocation.concat(SSL_TRUSTSTORE_NAME);
        File truststoreFile = new File(truststorePath);
        if (truststoreFile.exists() && !truststoreFile.isDirectory()) {
          kafkaConnectionProperties.put(SSL_TRUSTSTORE_LOCATION_KAFKA_KEY, truststorePath);
        } else {
          logger.error(
              String.format(MessageReader.getMessage("AGMG0004E"), "08"));
          return;
        }

        String truststorePassword = System.getProperty(AGM_SSL_TRUSTSTORE_PASSWORD_SYS_PROP);
        if (truststorePassword == null) {
          logger.error(
              String.format(MessageReader.getMessage("AGMG0004E"), "06"));
          return;
        } else {
          kafkaConnectionProperties.put(SSL_TRUSTSTORE_PASSWORD_KAFKA_KEY, truststorePassword);
        }

      }

      // The sender thread starts only after setSerializer accepts the properties, so an early
      // return before this point leaves no thread running.
      sp = new SendProcessor();

      if (!sp.setSerializer(kafkaConnectionProperties)) {
        logger.error(
            String.format(MessageReader.getMessage("AGMG0004E"), "02"));
        return;
      }

      spThread = new Thread(sp);
      spThread.start();

      // Read from the properties loaded from the config file; parseBoolean treats a missing key or
      // any value other than "true", ignoring case, as false.
      if (Boolean
          .parseBoolean(kafkaConnectionProperties.getProperty("agm.ctg.client.logging.dynamic"))) {
        cw = new ConfigWorker(CLIENT_LOG_PROPERTY, AGMClientExit.class);
        configWorkerThread = new Thread(cw);
        configWorkerThread.start();
        dynamicLogging = true;
      }

      constructionSuccess = true;

      logger.debug(MessageReader.getMessage("AGMG0034D"));

    } catch (Exception e) {
      // Any unexpected exception lands here and leaves constructionSuccess false.
      logger.error(MessageReader.getMessage("AGMG0043E"), e);
    }
  }

  @Override
  public void eventFired(final RequestEvent event, final Map<RequestData, Object> data) {
    if (constructionSuccess) {

      if (data == null) {
        return;
      }

      // ShutDown is handled before the topology check, so it stops the threads whatever flow data
      // accompanies it.
      if (event == RequestEvent.ShutDown) {
        shutDown();
        return;
      }

      FlowTopology flowTopology = (FlowTopology) data.get(RequestData.FlowTopology);
      // Only RemoteClient topology is traced; every other topology returns here after a debug
      // message.
      if (flowTopology != FlowTopology.RemoteClient) {
        logger.debug(MessageReader.getMessage("AGMG0022D"));
        return;
      }
      FlowType flowType = (FlowType) data.get(RequestData.FlowType);

      switch (event) {
        case ResponseExit:
          // Sync-on-return has no unit of work, so headers for this request are captured and both
          // events are sent at once.
          if (flowType == FlowType.EciSynconreturn) {
            allowHeaderImplementation();
            saveTraceHeaders();
            handleEciSyncOnReturn(event, data);
          } else if (flowType == FlowType.ExtendedModeEci) {
            handleExtendedModeEci(event, data);
          } else if (flowType == FlowType.ExtendedModeRollback
              || flowType == FlowType.ExtendedModeCommit) {
            // A missing correlator entry means no matching RequestEntry was recorded, and the
            // response is ignored. Both maps are cleared only after the events have been handled;
            // the correlator of a unit of work that was never cached is dropped as well.
            Integer ctgCorrelator = (Integer) data.get(RequestData.CtgCorrelator);
            Integer luwToken = ctgCorrelators.get(ctgCorrelator);

            if (luwToken != null) {
              if (unitsOfWork.containsKey(luwToken)) {
                handleCommitOrRollback(event, data, luwToken);
                unitsOfWork.remove(luwToken);
              } else {
                logger.debug(
                    String.format(MessageReader.getMessage("AGMG0041D"), luwToken));
              }
              ctgCorrelators.remove(ctgCorrelator);
            }
          }
          break;

        case RequestEntry:
          if (flowType == FlowType.ExtendedModeCommit || flowType == FlowType.ExtendedModeRollback)
            {
            // The correlator mapping is recorded at request entry because the commit or rollback
            // ResponseExit is looked up by correlator; a zero LUW token records nothing.
            Integer luwToken = (Integer) data.get(RequestData.LuwToken);
            if (luwToken.intValue() != 0) {
              setGatewayCorrelator(event, data);
            } else {
              logger.debug(String
                  .format(MessageReader.getMessage("AGMG0041D"), luwToken));
            }
          }
          break;

        default:
          break;
      }

    }
  }

  /**
   * Any exception while formatting or sending is logged and kept from reaching the caller of
   * eventFired.
   */
  @Span("AGMClientExit.handleEciSyncOnReturn()")
  private void handleEciSyncOnReturn(final RequestEvent event,
      final Map<RequestData, Object> data) {
    try {
      formatAndSendEvents(data);
    } catch (Exception e) {
      logger.error(MessageReader.getMessage("AGMG0032E"), e);
    }
  }

  /**
   * A nonzero LUW token caches a unit of work on first sight with that response's received time
   * and tracking token, and sends nothing until commit or rollback. A zero token sends at once.
   */
  private void handleExtendedModeEci(final RequestEvent event,
      final Map<RequestData, Object> data) {
    try {
      Integer luwToken = (Integer) data.get(RequestData.LuwToken);
      if (luwToken.intValue() != 0) {
        UnitOfWork currentUnitOfWork = unitsOfWork.get(luwToken);
        if (currentUnitOfWork == null) {
          Long startedTime = (Long) data.get(RequestData.RequestReceived);

          Object fullTrackingToken = data.get(RequestData.TrackingToken);

          // With no tracking token the unit of work is not cached, so a later commit or rollback
          // for this token finds nothing and is ignored.
          if (fullTrackingToken == null) {
            logger.debug(MessageReader.getMessage("AGMG0021D"));
            return;
          }

          ExitHelper.TrackingToken trackingTokenObject =
              ExitHelper.checkTrackingToken(fullTrackingToken.toString());
          String trackingToken = trackingTokenObject.token;

          UnitOfWork newUnitOfWork = new UnitOfWork(startedTime, trackingToken);

          allowHeaderImplementation();
          saveTraceHeaders();

          // Instana headers win over appdToken when both exist. With neither, the unit is cached
          // with no vendor so a later response can still fill it in.
          if (instanaTraceData.size() > 0) {
            // Instana data was found
            newUnitOfWork.setInstanaTraceHeaders(instanaTraceData);
          } else if (appdToken == null || appdToken.contains(APPD_NO_DETECT_VALUE)) {
            // No appD or instana data was found
            logger.trace(MessageReader.getMessage("AGMG0047T"));
          } else {
            // appD data was found
            newUnitOfWork.setAppdToken(appdToken);
          }

          unitsOfWork.put(luwToken, newUnitOfWork);
        } else if (currentUnitOfWork.getVendor() == null) {
          // headers may not have been collected when the unit of work was first seen
          allowHeaderImplementation();
          saveTraceHeaders();

          if (instanaTraceData.size() > 0) {
            // Instana data was found
            currentUnitOfWork.setInstanaTraceHeaders(instanaTraceData);
            unitsOfWork.put(luwToken, currentUnitOfWork);
          } else if (appdToken == null || appdToken.contains(APPD_NO_DETECT_VALUE)) {
            // No appD or instana data was found
            logger.trace(MessageReader.getMessage("AGMG0047T"));
          } else {
            // appD data was found
            currentUnitOfWork.setAppdToken(appdToken);
            unitsOfWork.put(luwToken, currentUnitOfWork);
          }
        }

      } else {
        // No unit of work - send the events straight away
        allowHeaderImplementation();
        saveTraceHeaders();
        formatAndSendEvents(data);
      }
    } catch (Exception e) {
      logger.error(MessageReader.getMessage("AGMG0032E"), e);
    }
  }

  /**
   * Builds the same event pair as formatAndSendEvents, but the start time comes from the cached
   * unit and only the stitch headers of the recorded vendor are attached.
   */
  @Span("AGMClientExit.handleCommitOrRollback")
  private void handleCommitOrRollback(final RequestEvent event, final Map<RequestData, Object> data,
      Integer luwToken) {
    try {
      // fetch cached info for the given luwtoken
      UnitOfWork currentUnitOfWork = unitsOfWork.get(luwToken);

      // may be null or have no vendor if no headers were found
      if (currentUnitOfWork != null && currentUnitOfWork.getVendor() != null) {

        String trackingToken = currentUnitOfWork.getTrackingToken();

        Long startedTime = currentUnitOfWork.getStartedTimestamp();
        Long finishedTime = null;

        // The finish time prefers ResponseSent and falls back to RequestSent.
        if (data.containsKey(RequestData.ResponseSent)) {
          finishedTime = (Long) data.get(RequestData.ResponseSent);
        } else {
          finishedTime = (Long) data.get(RequestData.RequestSent);
        }

        TtapiEvent inboundEvent = new TtapiEvent(EventType.STARTED_INBOUND);
        // Splits the value into whole thousands and the remainder times 1000: 1234567 gives 1234
        // and 567000. The second part stays under 1000000 in magnitude, so toIntExact never throws
        // here.
        inboundEvent.setTimestamp(startedTime / 1000,
            Math.toIntExact(1000 * (startedTime % 1000)));
        inboundEvent.setVerticalCallerType(CallerType.UIIGNORE);
        inboundEvent.setVerticalLink(trackingToken.getBytes());
        inboundEvent.addToVerticalContext("ApplicationName",
            CLIENT_EXIT_APPLICATION_NAME);
        inboundEvent.addToVerticalContext("ComponentName",
            CLIENT_EXIT_COMPONENT_NAME);
        inboundEvent.addToVerticalContext("TransactionName",
            CLIENT_EXIT_TRANSACTION_NAME);
        inboundEvent.addToVerticalContext("ServerName",
            CLIENT_EXIT_SYSTEM_NAME);

        // switch on vendor to determine how to stitch
        switch (currentUnitOfWork.getVendor()) {
          case INSTANA:
            for (String key : currentUnitOfWork.getInstanaTraceHeaders().keySet()) {
              inboundEvent.addToHorizontalStitch(key,
                  currentUnitOfWork.getInstanaTraceHeaders().get(key));
            }
            break;
          case APPD:
            inboundEvent.addToHorizontalStitch(APPD_HEADER_KEY, currentUnitOfWork.getAppdToken());
            break;
          default:
            break;

        }

        // Unlike the inbound event, the outbound one carries a CTG horizontal caller type and the
        // tracking token as its horizontal link.
        TtapiEvent outboundEvent = new TtapiEvent(EventType.OUTBOUND_FINISHED);
        outboundEvent.setTimestamp(finishedTime / 1000,
            Math.toIntExact(1000 * (finishedTime % 1000)));
        outboundEvent.setHorizontalCallerType(CallerType.CTG);
        outboundEvent.setVerticalCallerType(CallerType.UIIGNORE);
        outboundEvent.setVerticalLink(trackingToken.getBytes());
        outboundEvent.setHorizontalLink(trackingToken.getBytes());
        outboundEvent.addToVerticalContext("ApplicationName",
            CLIENT_EXIT_APPLICATION_NAME);
        outboundEvent.addToVerticalContext("ComponentName",
            CLIENT_EXIT_COMPONENT_NAME);
        outboundEvent.addToVerticalContext("TransactionName",
            CLIENT_EXIT_TRANSACTION_NAME);
        outboundEvent.addToVerticalContext("ServerName",
            CLIENT_EXIT_SYSTEM_NAME);

        // Inbound is queued before outbound; the actual sending happens on the SendProcessor
        // thread.
        sp.send(inboundEvent);
        sp.send(outboundEvent);

        logger.debug(
            ExitHelper.getEventDebug(inboundEvent, MessageReader.getMessage("AGMG0011D")));
        logger.debug(
            ExitHelper.getEventDebug(outboundEvent, MessageReader.getMessage("AGMG0012D")));
      } else {
        // Reached when the unit was never cached or no headers were ever found for it, so nothing
        // is sent.
        logger.trace(MessageReader.getMessage("AGMG0049T"),
            luwToken.toString());
      }
    } catch (Exception e) {
      logger.error(MessageReader.getMessage("AGMG0032E"), e);
    }
  }

  @Override
  public Character getStakeholderIdentifier() {
    // Returns the fixed stakeholder character 'Z' for every call.
    return AGM_STAKEHOLDER_TOKEN;
  }

  public void setSingularityHeader(String header) {
    // Stored verbatim and used by the next requests handled; passing null makes later requests
    // rely on Instana headers alone.
    appdToken = header;
  }

  public void allowHeaderImplementation() {
    // Returns at once and changes no state; every caller invokes it just before saveTraceHeaders.
    return;
  }

  /**
   * Replaces the headers of the previous request with those of the active trace, if any.
   */
  private void saveTraceHeaders() {
    instanaTraceData = new HashMap<String, String>();
    // Headers are added only while a trace is active, so the map stays empty otherwise, and
    // callers test that with size().
    SpanSupport.addTraceHeadersIfTracing(instanaTraceData);
  }

  private void formatAndSendEvents(final Map<RequestData, Object> data) {

    // Sends nothing unless an appdToken without the no-detect marker, or at least one Instana
    // header, is present.
    if ((appdToken == null || appdToken.contains(APPD_NO_DETECT_VALUE))
        && instanaTraceData.size() < 1) {
      // No modules were found for detecting transactions
      logger.trace(MessageReader.getMessage("AGMG0048T"));
      return;
    }

    // Without a tracking token neither event can be linked, so the method returns before building
    // anything.
    Object fullTrackingToken = data.get(RequestData.TrackingToken);

    if (fullTrackingToken == null) {
      logger.debug(MessageReader.getMessage("AGMG0021D"));
      return;
    }

    ExitHelper.TrackingToken trackingTokenObject =
        ExitHelper.checkTrackingToken(fullTrackingToken.toString());

    String trackingToken = trackingTokenObject.token;

    Long startedTime = (Long) data.get(RequestData.RequestReceived);
    Long finishedTime = null;

    if (data.containsKey(RequestData.ResponseSent)) {
      finishedTime = (Long) data.get(RequestData.ResponseSent);
    } else {
      finishedTime = (Long) data.get(RequestData.RequestSent);
    }

    TtapiEvent inboundEvent = new TtapiEvent(EventType.STARTED_INBOUND);
    inboundEvent.setTimestamp(startedTime / 1000,
        Math.toIntExact(1000 * (startedTime % 1000)));
    inboundEvent.setVerticalCallerType(CallerType.UIIGNORE);
    inboundEvent.setVerticalLink(trackingToken.getBytes());
    inboundEvent.addToVerticalContext("ApplicationName",
        CLIENT_EXIT_APPLICATION_NAME);
    inboundEvent.addToVerticalContext("ComponentName",
        CLIENT_EXIT_COMPONENT_NAME);
    inboundEvent.addToVerticalContext("TransactionName",
        CLIENT_EXIT_TRANSACTION_NAME);
    inboundEvent.addToVerticalContext("ServerName", CLIENT_EXIT_SYSTEM_NAME);


    // Only null is checked here, so when Instana headers let the method get this far, any
    // appdToken is attached as well, both sources appearing on the inbound event.
    if (appdToken != null) {
      inboundEvent.addToHorizontalStitch(APPD_HEADER_KEY, appdToken);
    }
    for (String key : instanaTraceData.keySet()) {
      inboundEvent.addToHorizontalStitch(key, instanaTraceData.get(key));
    }

    TtapiEvent outboundEvent = new TtapiEvent(EventType.OUTBOUND_FINISHED);
    outboundEvent.setTimestamp(finishedTime / 1000,
        Math.toIntExact(1000 * (finishedTime % 1000)));
    // The outbound event is linked to the inbound one by the same tracking token bytes in its
    // vertical link.
    outboundEvent.setVerticalCallerType(CallerType.UIIGNORE);
    outboundEvent.setVerticalLink(trackingToken.getBytes());
    outboundEvent.setHorizontalCallerType(CallerType.CTG);
    outboundEvent.setHorizontalLink(trackingToken.getBytes());
    outboundEvent.addToVerticalContext("ApplicationName",
        CLIENT_EXIT_APPLICATION_NAME);
    outboundEvent.addToVerticalContext("ComponentName",
        CLIENT_EXIT_COMPONENT_NAME);
    outboundEvent.addToVerticalContext("TransactionName",
        CLIENT_EXIT_TRANSACTION_NAME);
    outboundEvent.addToVerticalContext("ServerName",
        CLIENT_EXIT_SYSTEM_NAME);

    sp.send(inboundEvent);
    sp.send(outboundEvent);

    logger.debug(
        ExitHelper.getEventDebug(inboundEvent, MessageReader.getMessage("AGMG0011D")));
    logger.debug(
        ExitHelper.getEventDebug(outboundEvent, MessageReader.getMessage("AGMG0012D")));

  }

  private void shutDown() {
    try {
      logger.debug(MessageReader.getMessage("AGMG0008D"));

      // The sender is told to stop and then joined, so it finishes before the config worker is
      // stopped. An exception in any step skips the steps after it and is logged as a warning.
      sp.shutdown();

      spThread.join();

      if (dynamicLogging) {
        cw.shutdown();
        configWorkerThread.join();
      }

      logger.debug(MessageReader.getMessage("AGMG0010D"));
    } catch (Exception e) {
      logger.warn(MessageReader.getMessage("AGMG0016W"), e);
    }
  }

  private void setGatewayCorrelator(final RequestEvent event, final Map<RequestData, Object> data) {
    try {
      Integer luwToken = (Integer) data.get(RequestData.LuwToken);
      Integer ctgCorrelator = (Integer) data.get(RequestData.CtgCorrelator);
      // A repeated correlator replaces the earlier LUW token; a null correlator or token is stored
      // as is.
      ctgCorrelators.put(ctgCorrelator, luwToken);
    } catch (Exception e) {
      logger.error(MessageReader.getMessage("AGMG0032E"), e);
    }
  }
}
