package com.ibm.zapm.ctg.exit;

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
import com.ibm.zapm.utility.logging.LogUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * This is the AGM Server Exit to intercept CICS Transaction Gateway inbound/outbound requests for collecting performance metrics.
 * </p>
 * 
 * <p>
 * In order for this exit to properly work the parameter "AGM.CONF.LOCATION" must be specified as a Java System Property when starting the server. This
 * contains the directory containing the configuration file agmconfig.properties.
 * </p>
 */
public class AGMServerExit implements RequestExit, TrackingTokenInterface {

	/**
	 * The directory named by this system property is read once per construction. It is kept in a
	 * static field, so every instance shares the last value read.
	 */
	private static final String AGM_SYS_PROP = "AGM.CONF.LOCATION";
	private static final String AGM_CONFIG_FILE = "agmconfig.properties";
	private static String confLocation;

	// For UOW's
	private static final String UOW_PROGRAM_NAME_KEY = "uowProgramNames";
	private static final String UOW_ELAPSED_TIME_KEY = "uowElapsedTimes";
	private static final String UOW_CTG_RETURN_KEY = "uowCtgReturns";
	private static final String UOW_CICS_RETURN_KEY = "uowCicsReturns";

	// For Standard Calls
	private static final String CTG_RC_KEY = "CTGReturnCode";
	private static final String CICS_RC_KEY = "CICSReturnCode";

	private static final String ORIGIN_ID_KEY = "originID";
	/**
	 * Written after every element of a UOW list, including the last one. Two subcalls A and B give
	 * "A?B?", and a UOW with no subcalls gives "".
	 */
	private static final String VLINK_SEPARATOR = "?";
	private static final String CTG_COMPONENT_NAME = "CTG";

	private static final String TRACKING_TOKEN_PRODUCT_IDENTIFIER = "CTG";

	/**
	 * This value is used both to filter incoming tracking tokens and as the identifier returned to
	 * the gateway, so the two always agree.
	 */
	private static final Character AGM_STAKEHOLDER_TOKEN = 'Z';

	/**
	 * Only the outbound horizontal link uses this charset. Every other link is encoded with the
	 * platform default charset.
	 */
	private static final Charset OUTBOUND_LINK_ENCODING = Charset.forName("IBM1047");

	// SendProcessor sends the events, running on its own thread
	private SendProcessor sp;
	private Thread spThread;

	// Configuration File Dynamism
	private ConfigWorker cw;
	private Thread configWorkerThread = null;

	// If the constructor completed successfully
	private boolean constructionSuccess = false;

	/**
	 * Keyed by the non-zero LUW token. An entry is removed only when a commit or rollback arrives
	 * for that token. A UOW that never commits or rolls back stays in the map. The gateway fires
	 * events from several threads, so the map is synchronized.
	 */
	private Map<Integer, UnitOfWork> unitsOfWork = Collections.synchronizedMap(new HashMap<Integer, UnitOfWork>());

	private static final Logger logger = LogManager.getLogger(AGMServerExit.class);

	private static final String SERVER_LOG_PROPERTY = "agm.ctg.server.logging.level";

	/**
	 * Constructor for AGM
	 */
	public AGMServerExit() {
		// Setup logging first so other things can be logged
		try {

			// Default New Logging calls to Debug
			LogUtil.updateLogLevelAndAppenders(Level.DEBUG);

			// Getting The Configuration File Location
			confLocation = System.getProperty(AGM_SYS_PROP);

			// Each early return leaves constructionSuccess false. After that, eventFired ignores
			// every event, including ShutDown, so no threads are started or joined. The codes "00"
			// to "03" tell the log reader which setup step failed.
			if (confLocation == null) {
				logger.error(String.format(MessageReader.getMessage("AGMG0003E"), "03"));
				return;
			}

			// Making sure the string ends with a File Separator
			if (!confLocation.endsWith(File.separator))
				confLocation = confLocation.concat(File.separator);

			// The file name is appended by plain concatenation, which is why the separator was
			// added above. With "/" as the separator, "conf" becomes "conf/agmconfig.properties".
			if (!ConfigWorker.setupConfig(confLocation + AGM_CONFIG_FILE, SERVER_LOG_PROPERTY, AGMServerExit.class)) {
				logger.error(String.format(MessageReader.getMessage("AGMG0003E"), "00"));
				return;
			}

			logger.info(MessageReader.getMessage("AGMG0001I"));

			// The version message is only logged when it is available
			if (MessageReader.getMessage("AGMG0046I") != null)
				logger.info(MessageReader.getMessage("AGMG0046I"));

			logger.info(String.format(MessageReader.getMessage("AGMG0005I"), confLocation));

			// The Kafka connection settings come from the same configuration file as the logging
			// level.
			Properties kafkaProperties = ExitHelper.setKafkaConnectionProperties(confLocation + AGM_CONFIG_FILE);

			if (kafkaProperties == null) {
				logger.error(String.format(MessageReader.getMessage("AGMG0003E"), "01"));
				return;
			}

			sp = new SendProcessor();

			if (!sp.setSerializer(kafkaProperties)) {
				logger.error(String.format(MessageReader.getMessage("AGMG0003E"), "02"));
				return;
			}

			cw = new ConfigWorker(SERVER_LOG_PROPERTY, AGMServerExit.class);
			// Both worker threads are started only after every check above has passed, so a failed
			// setup never leaves threads running.
			configWorkerThread = new Thread(cw);
			configWorkerThread.start();

			spThread = new Thread(sp);
			spThread.start();

			// This is set only after both threads have started. eventFired relies on it to know
			// that sp and cw are usable.
			constructionSuccess = true;

			logger.info(MessageReader.getMessage("AGMG0035I"));

		} catch (Exception e) {
			// An exception at any step also leaves constructionSuccess false, so the exit stays
			// inert from then on.
			logger.error(MessageReader.getMessage("AGMG0044E"), e);
		}
	}

	/**
	 * This is the only interface method of com.ibm.ctg.monitoring.RequestExit which will be driven.
	 *
	 * @param event: com.ibm.ctg.monitoring.RequestEvent object identifying the CICS TG request event that has occurred.
	 * @param data: Map<RequestData, Object> RequestData object identifying the metrics that can be referenced.
	 */
	@Override
	public void eventFired(RequestEvent event, Map<RequestData, Object> data) {

		// Events are processed only after a fully successful construction.
		if (constructionSuccess) {

			if (event == RequestEvent.ShutDown && cw != null) {
				shutDown();
				return;
			}

			// Only ResponseExit events that carry data produce metrics. Other flow types are
			// ignored.
			if (data != null && event == RequestEvent.ResponseExit) {

				FlowType flowType = (FlowType) data.get(RequestData.FlowType);

				if (flowType == FlowType.EciSynconreturn) {
					// Handle All Standard Calls that occur in a Sync-On-Return mode
					handleEciSyncOnReturn(event, data);
				} else if (flowType == FlowType.ExtendedModeEci) {
					// Handle all UOW ECI Calls
					handleExtendedModeEci(event, data);
				} else if (flowType == FlowType.ExtendedModeCommit || flowType == FlowType.ExtendedModeRollback) {
					// Handle all Commits or Rollbacks for UOW's
					Integer luwToken = (Integer) data.get(RequestData.LuwToken);

					// A token of 0 means no extended-mode UOW. An unknown token means no UOW was
					// recorded for it, for example because its first call carried no AGM
					// stakeholder token. In both cases nothing is sent.
					if (luwToken == 0 || !unitsOfWork.containsKey(luwToken)) {
						logger.debug(String.format(MessageReader.getMessage("AGMG0042D"), luwToken));
					} else {
						// The commit or rollback must be handled before the entry is removed,
						// because handleCommitOrRollback looks the UOW up in the map. The entry is
						// removed even if sending fails, since that method catches its own
						// exceptions.
						handleCommitOrRollback(event, data);
						unitsOfWork.remove(luwToken);
					}
				}
			}
		}
	}

	/*
	 * Helper method to handle all Synchronous Core calls
	 * 
	 * @param event: com.ibm.ctg.monitoring.RequestEvent object identifying the CICS TG request event that has occurred.
	 * 
	 * @param data: Map<RequestData, Object> RequestData object identifying the metrics that can be referenced.
	 */
	private void handleEciSyncOnReturn(RequestEvent event, Map<RequestData, Object> data) {
		// The main TRY for this method to catch any exceptions encountered while submitting data to a TTAPI target
		try {

			// Using the passed in map to grab the pertinent pieces of data
			Long startedTime = (Long) data.get(RequestData.RequestReceived);

			// Times are in milliseconds. setTimestamp receives whole seconds plus the remaining
			// microseconds: 5123 ms gives 5 s and 123000 µs. The microsecond part is below
			// 1000000, so it fits in an int.
			Long finishedTime;

			// ResponseSent may be absent; fall back to RequestSent
			if (data.containsKey(RequestData.ResponseSent)) {
				finishedTime = (Long) data.get(RequestData.ResponseSent);
			} else {
				finishedTime = (Long) data.get(RequestData.RequestSent);
			}

			String programName = data.get(RequestData.Program).toString();

			// The CTG Applid is optional
			String applid = "";
			if (data.containsKey(RequestData.CtgApplid))
				applid = data.get(RequestData.CtgApplid).toString();

			// We will assume the Location is the IPAddress
			String ipAddress = data.get(RequestData.Location).toString();

			// First check if the Tracking Token is present, and if so, determine if it matches our expectations
			Object fullTrackingToken = data.get(RequestData.TrackingToken);

			// Without a tracking token no events are sent for this request. This path logs at
			// debug level, while the extended-mode paths log an error.
			if (fullTrackingToken == null) {
				logger.debug(MessageReader.getMessage("AGMG0040D"));
				return;
			}

			ExitHelper.TrackingToken tokenObject = ExitHelper.checkTrackingToken(fullTrackingToken.toString());

			// Requests whose token does not include the 'Z' stakeholder are skipped without
			// sending anything.
			if (!tokenObject.stakeHolders.contains(AGM_STAKEHOLDER_TOKEN.toString())) {
				logger.debug("AGMG0039D");
				return;
			}

			// Grabbing the stakeholder token specific to AGM from the incoming token to be used as our TBLink
			String trackingToken = tokenObject.token;

			// Before building the AGMEvent we must determine what TTAPI_EVENT_TYPE and AGM_CALLER_TYPE it pertains to,
			// and then set our Horizontal Link value to the Tracking Token passed in

			TtapiEvent inboundEvent = new TtapiEvent(EventType.STARTED_INBOUND);

			// Setting Event Specific Data (Saving Cycles of Converting to Strings)
			inboundEvent.setTimestamp(startedTime / 1000, Math.toIntExact(1000 * (startedTime % 1000)));
			inboundEvent.setHorizontalCallerType(CallerType.CTG);
			inboundEvent.setVerticalCallerType(CallerType.CTG);
			// The inbound event uses the same token bytes, in the default charset, for both its
			// vertical and horizontal links.
			inboundEvent.setVerticalLink(trackingToken.getBytes());
			inboundEvent.setHorizontalLink(trackingToken.getBytes());

			// Adding context specific values
			inboundEvent.addToVerticalContext("ApplicationName", applid);
			inboundEvent.addToVerticalContext("ComponentName", CTG_COMPONENT_NAME);
			inboundEvent.addToVerticalContext("TransactionName", programName);
			inboundEvent.addToVerticalContext("ServerName", ipAddress);

			// Again, determine again what TTAPI_EVENT_TYPE and AGM_CALLER_TYPE the Outbound portion of this request pertains to
			TtapiEvent outboundEvent = new TtapiEvent(EventType.OUTBOUND_FINISHED);

			// Setting Event Specific Data (Saving Cycles of Converting to Strings)
			outboundEvent.setTimestamp(finishedTime / 1000, Math.toIntExact(1000 * (finishedTime % 1000)));
			outboundEvent.setHorizontalCallerType(CallerType.CICS);
			outboundEvent.setVerticalCallerType(CallerType.CTG);
			outboundEvent.setVerticalLink(trackingToken.getBytes());
			// The outbound horizontal link is encoded in IBM1047. That encoding is recorded on the
			// event so the bytes can be decoded on the other side.
			outboundEvent.setHorizontalLink(trackingToken.getBytes(OUTBOUND_LINK_ENCODING));
			outboundEvent.setHorizontalLinkEncoding(OUTBOUND_LINK_ENCODING);

			// Adding context specific values
			outboundEvent.addToVerticalContext("ApplicationName", applid);
			outboundEvent.addToVerticalContext("ComponentName", CTG_COMPONENT_NAME);
			outboundEvent.addToVerticalContext("TransactionName", programName);
			outboundEvent.addToVerticalContext("ServerName", ipAddress);

			Integer ctgReturn = (Integer) data.get(RequestData.CtgReturnCode);
			Integer cicsReturn = (Integer) data.get(RequestData.CicsReturnCode);

			// The CICS Return Code may be absent
			if (cicsReturn != null) {
				outboundEvent.addToVerticalContext(CICS_RC_KEY, cicsReturn.toString());
			}

			outboundEvent.addToVerticalContext(CTG_RC_KEY, ctgReturn.toString());

			// The inbound event is queued before the outbound one for each request.
			sp.send(inboundEvent);
			sp.send(outboundEvent);

			logger.debug(ExitHelper.getEventDebug(inboundEvent, MessageReader.getMessage("AGMG0013D")));
			logger.debug(ExitHelper.getEventDebug(outboundEvent, MessageReader.getMessage("AGMG0014D")));

		} catch (Exception e) {
			logger.error(MessageReader.getMessage("AGMG0033E"), e);
		}
	} // end of handleEciSyncOnReturn

	/*
	 * Helper method to handle all UOW ECI calls
	 * 
	 * @param event: com.ibm.ctg.monitoring.RequestEvent object identifying the CICS TG request event that has occurred.
	 * 
	 * @param data: Map<RequestData, Object> RequestData object identifying the metrics that can be referenced.
	 */
	private void handleExtendedModeEci(RequestEvent event, Map<RequestData, Object> data) {
		// This try is to catch any exceptions encountered while trying to verify context and add inner-tokens
		try {
			// Check to see if this is an initial UOW ECI call, or if the map for this UOW needs to be updated with data
			Integer luwToken = (Integer) data.get(RequestData.LuwToken);

			// A non-zero LUW token marks a call inside an extended-mode UOW. Zero marks a
			// single-call UOW, which is reported immediately like a sync-on-return call.
			if (luwToken != 0) {
				// If Extended Mode ECI, and the Unit Of Work has not been added to the map yet -> add it
				if (!unitsOfWork.containsKey(luwToken)) {

					// We now need to retrieve the first inner-token, and determine if it stems from us (AGM)
					Object fullTrackingToken = data.get(RequestData.TrackingToken);

					// This token check runs only for the first call of a UOW. Later calls with the
					// same LUW token are recorded without being checked again.
					if (fullTrackingToken == null) {
						logger.error(MessageReader.getMessage("AGMG0040E"));
						return;
					}

					ExitHelper.TrackingToken tokenObject = ExitHelper.checkTrackingToken(fullTrackingToken.toString());

					if (!tokenObject.stakeHolders.contains(AGM_STAKEHOLDER_TOKEN.toString())) {
						logger.debug("AGMG0039D");
						return;
					}

					// Build Unit Of Work object -> Start Timestamp and Tracking Token get set here
					Long startedTime = (Long) data.get(RequestData.RequestReceived);

					// Grabbing the stakeholder token specific to AGM from the incoming token to be used in our UOW
					String trackingToken = tokenObject.token;

					// The UOW's start time and token come from its first call. The commit or
					// rollback events use them later.
					UnitOfWork newUnitOfWork = new UnitOfWork(startedTime, trackingToken);

					unitsOfWork.put(luwToken, newUnitOfWork);

				}

				// If this subcall was an UOW ECI Call -> Grab all necessary UOW data and add it to the UOW Object

				// Grabbing the Data User Data
				String programName = data.get(RequestData.Program).toString();
				// Every call in the UOW, including the first, is recorded as a subcall with its
				// own elapsed time.
				Long startedTime = (Long) data.get(RequestData.RequestReceived);
				Long finishedTime;

				if (data.containsKey(RequestData.ResponseSent)) {
					finishedTime = (Long) data.get(RequestData.ResponseSent);
				} else {
					finishedTime = (Long) data.get(RequestData.RequestSent);
				}

				// Grabbing the current UOW
				UnitOfWork currentUnitOfWork = unitsOfWork.get(luwToken);

				// Creating a Subcall Object
				if (currentUnitOfWork != null) {
					Integer ctgReturn = (Integer) data.get(RequestData.CtgReturnCode);
					Integer cicsReturn = (Integer) data.get(RequestData.CicsReturnCode);

					// Elapsed time is finished minus started, in milliseconds: a call received at
					// 1200 and answered at 1500 records 300.
					currentUnitOfWork.addSubcall(programName, finishedTime - startedTime, ctgReturn, cicsReturn);
				}

			} // end of Unit of Work Subcall processing
			else {
				// The ECI call is an Atomic-UOW -> Set up both an inbound and outbound context, and send to TTAPI

				Long startedTime = (Long) data.get(RequestData.RequestReceived);

				// Same handling as handleEciSyncOnReturn, but a missing tracking token is logged
				// as an error here.
				Long finishedTime;

				// ResponseSent may be absent; fall back to RequestSent
				if (data.containsKey(RequestData.ResponseSent)) {
					finishedTime = (Long) data.get(RequestData.ResponseSent);
				} else {
					finishedTime = (Long) data.get(RequestData.RequestSent);
				}

				String programName = data.get(RequestData.Program).toString();

				// The CTG Applid is optional
				String applid = "";
				if (data.containsKey(RequestData.CtgApplid))
					applid = data.get(RequestData.CtgApplid).toString();

				// We will assume the Location is the IPAddress
				String ipAddress = data.get(RequestData.Location).toString();

				// First check if the Tracking Token is present, and if so, determine if it matches our expectations
				Object fullTrackingToken = data.get(RequestData.TrackingToken);

				if (fullTrackingToken == null) {
					logger.error(MessageReader.getMessage("AGMG0040E"));
					return;
				}

				ExitHelper.TrackingToken tokenObject = ExitHelper.checkTrackingToken(fullTrackingToken.toString());

				if (!tokenObject.stakeHolders.contains(AGM_STAKEHOLDER_TOKEN.toString())) {
					logger.debug("AGMG0039D");
					return;
				}

				// Grabbing the stakeholder token specific to AGM from the incoming token to be used as our TBLink
				String trackingToken = tokenObject.token;

				// Before building the AGMEvent we must determine what TTAPI_EVENT_TYPE and AGM_CALLER_TYPE it pertains to,
				// and then set our Horizontal Link value to the TRACKING_TOKEN passed in

				TtapiEvent inboundEvent = new TtapiEvent(EventType.STARTED_INBOUND);

				// Setting Event Specific Data (Saving Cycles of Converting to Strings)
				inboundEvent.setTimestamp(startedTime / 1000, Math.toIntExact(1000 * (startedTime % 1000)));
				inboundEvent.setHorizontalCallerType(CallerType.CTG);
				inboundEvent.setVerticalCallerType(CallerType.CTG);
				inboundEvent.setVerticalLink(trackingToken.getBytes());
				inboundEvent.setHorizontalLink(trackingToken.getBytes());

				// Adding context specific values
				inboundEvent.addToVerticalContext("ApplicationName", applid);
				inboundEvent.addToVerticalContext("ComponentName", CTG_COMPONENT_NAME);
				inboundEvent.addToVerticalContext("TransactionName", programName);
				inboundEvent.addToVerticalContext("ServerName", ipAddress);

				// Again, determine again what TTAPI_EVENT_TYPE and AGM_CALLER_TYPE the Outbound portion of this request pertains to
				TtapiEvent outboundEvent = new TtapiEvent(EventType.OUTBOUND_FINISHED);

				// Setting Event Specific Data (Saving Cycles of Converting to Strings)
				outboundEvent.setTimestamp(finishedTime / 1000, Math.toIntExact(1000 * (finishedTime % 1000)));
				outboundEvent.setHorizontalCallerType(CallerType.CICS);
				outboundEvent.setVerticalCallerType(CallerType.CTG);
				outboundEvent.setVerticalLink(trackingToken.getBytes());
				outboundEvent.setHorizontalLink(trackingToken.getBytes(OUTBOUND_LINK_ENCODING));
				outboundEvent.setHorizontalLinkEncoding(OUTBOUND_LINK_ENCODING);

				// Adding context specific values
				outboundEvent.addToVerticalContext("ApplicationName", applid);
				outboundEvent.addToVerticalContext("ComponentName", CTG_COMPONENT_NAME);
				outboundEvent.addToVerticalContext("TransactionName", programName);
				outboundEvent.addToVerticalContext("ServerName", ipAddress);

				Integer ctgReturn = (Integer) data.get(RequestData.CtgReturnCode);
				Integer cicsReturn = (Integer) data.get(RequestData.CicsReturnCode);

				// The CICS Return Code may be absent
				if (cicsReturn != null) {
					outboundEvent.addToVerticalContext(CICS_RC_KEY, cicsReturn.toString());
				}

				outboundEvent.addToVerticalContext(CTG_RC_KEY, ctgReturn.toString());

				sp.send(inboundEvent);
				sp.send(outboundEvent);

				logger.debug(ExitHelper.getEventDebug(inboundEvent, MessageReader.getMessage("AGMG0013D")));
				logger.debug(ExitHelper.getEventDebug(outboundEvent, MessageReader.getMessage("AGMG0014D")));

			} // end of Atomic UOW processing

		} // end of first TRY
		catch (Exception e) {
			logger.error(MessageReader.getMessage("AGMG0033E"), e);
		} // catch of first TRY

	} // end of handleExtendedModeEci

	/*
	 * Helper method to handle the commit or rollback of Unit of Work Objects
	 * 
	 * @param event: com.ibm.ctg.monitoring.RequestEvent object identifying the CICS TG request event that has occurred.
	 * 
	 * @param data: Map<RequestData, Object> RequestData object identifying the metrics that can be referenced.
	 */
	private void handleCommitOrRollback(RequestEvent event, Map<RequestData, Object> data) {
		// Using a try to contain failures occurring after we are given the "All Clear" by this map check
		try {

			Integer luwToken = (Integer) data.get(RequestData.LuwToken);

			UnitOfWork currentUnitOfWork = unitsOfWork.get(luwToken);

			if (currentUnitOfWork != null) {

				// Setting timestamps and Tracking Token
				String trackingToken = currentUnitOfWork.getTrackingToken();

				Long finishedTime;

				// ResponseSent may be absent; fall back to RequestSent
				if (data.containsKey(RequestData.ResponseSent)) {
					finishedTime = (Long) data.get(RequestData.ResponseSent);
				} else {
					finishedTime = (Long) data.get(RequestData.RequestSent);
				}

				// The start time is that of the first subcall, so the inbound and outbound events
				// together span the whole UOW up to its commit or rollback.
				Long startedTime = currentUnitOfWork.getStartedTimestamp();

				// Grabbing additional event specific pieces
				String flowType = data.get(RequestData.FlowType).toString();

				String applid = data.containsKey(RequestData.CtgApplid) ? data.get(RequestData.CtgApplid).toString() : "";

				String ipAddress = data.get(RequestData.Location).toString();

				// Building the inbound portion of an UOW commit/rollback
				TtapiEvent inboundEvent = new TtapiEvent(EventType.STARTED_INBOUND);

				// Setting Event Specific Data (Saving Cycles of Converting to Strings)
				inboundEvent.setTimestamp(startedTime / 1000, Math.toIntExact(1000 * (startedTime % 1000)));
				inboundEvent.setHorizontalCallerType(CallerType.CTG);
				inboundEvent.setVerticalCallerType(CallerType.CTG);
				inboundEvent.setVerticalLink(trackingToken.getBytes());
				inboundEvent.setHorizontalLink(trackingToken.getBytes());

				inboundEvent.addToVerticalContext("ApplicationName", applid);
				inboundEvent.addToVerticalContext("ComponentName", CTG_COMPONENT_NAME);
				// For a commit or rollback the flow type stands in as the transaction name, since
				// there is no single program.
				inboundEvent.addToVerticalContext("TransactionName", flowType);
				inboundEvent.addToVerticalContext("ServerName", ipAddress);

				// Building the OUTBOUND Event
				TtapiEvent outboundEvent = new TtapiEvent(EventType.OUTBOUND_FINISHED);

				// Setting Event Specific Data (Saving Cycles of Converting to Strings)
				outboundEvent.setTimestamp(finishedTime / 1000, Math.toIntExact(1000 * (finishedTime % 1000)));
				outboundEvent.setHorizontalCallerType(CallerType.CICS);
				outboundEvent.setVerticalCallerType(CallerType.CTG);
				outboundEvent.setVerticalLink(trackingToken.getBytes());
				outboundEvent.setHorizontalLink(trackingToken.getBytes(OUTBOUND_LINK_ENCODING));
				outboundEvent.setHorizontalLinkEncoding(OUTBOUND_LINK_ENCODING);

				// Adding context specific values
				outboundEvent.addToVerticalContext("ApplicationName", applid);
				outboundEvent.addToVerticalContext("ComponentName", CTG_COMPONENT_NAME);
				outboundEvent.addToVerticalContext("TransactionName", flowType);
				outboundEvent.addToVerticalContext("ServerName", ipAddress);

				// Determining all UOW specific values

				List<UnitOfWork.Subcall> subcalls = currentUnitOfWork.getSubcalls();

				// The four lists are built in parallel, so position n in each refers to the same
				// subcall.
				String uowProgramNames = "";
				String uowElapsedTimes = "";
				String uowCtgReturns = "";
				String uowCicsReturns = "";

				for (UnitOfWork.Subcall subcall : subcalls) {
					uowProgramNames = uowProgramNames.concat(subcall.getProgramName() + VLINK_SEPARATOR);
					uowElapsedTimes = uowElapsedTimes.concat(subcall.getElapsedTime().toString() + VLINK_SEPARATOR);
					uowCtgReturns = uowCtgReturns.concat(subcall.getCtgReturn().toString() + VLINK_SEPARATOR);
					// A missing CICS return code leaves an empty slot rather than dropping it, so
					// the lists stay aligned. Return codes null and 0 give "?0?".
					String cicsReturn = subcall.getCicsReturn() != null ? subcall.getCicsReturn().toString() : "";
					uowCicsReturns = uowCicsReturns.concat(cicsReturn + VLINK_SEPARATOR);
				}

				// Adding all UOW specific values to Outbound Event
				outboundEvent.addToVerticalContext(UOW_PROGRAM_NAME_KEY, uowProgramNames);
				outboundEvent.addToVerticalContext(UOW_ELAPSED_TIME_KEY, uowElapsedTimes);
				outboundEvent.addToVerticalContext(UOW_CTG_RETURN_KEY, uowCtgReturns);
				outboundEvent.addToVerticalContext(UOW_CICS_RETURN_KEY, uowCicsReturns);

				// CTG & CICS Return Codes for the commit/rollback contained within the RequestEvent map
				Integer ctgReturn = (Integer) data.get(RequestData.CtgReturnCode);
				Integer cicsReturn = (Integer) data.get(RequestData.CicsReturnCode);

				// The CICS Return Code may be absent
				if (cicsReturn != null) {
					outboundEvent.addToVerticalContext(CICS_RC_KEY, cicsReturn.toString());
				}

				outboundEvent.addToVerticalContext(CTG_RC_KEY, ctgReturn.toString());

				// Attempting to add the Events to the TTAPI
				sp.send(inboundEvent);
				sp.send(outboundEvent);

				logger.debug(ExitHelper.getEventDebug(inboundEvent, MessageReader.getMessage("AGMG0013D")));
				logger.debug(ExitHelper.getEventDebug(outboundEvent, MessageReader.getMessage("AGMG0014D")));
			} // end of currentUnitOfWork != null

		} // end of Commit/Rollback TRY
		catch (Exception e) {
			logger.error(MessageReader.getMessage("AGMG0033E"), e);
		} // catch of Commit/Rollback TRY

	} // end of Commit or Rollback

	/*
	 * TrackingTokenInterface method for returning a stakeholder identifier to be used to determine if this token belongs to AGM
	 * 
	 * @return - 'Z'
	 */
	@Override
	public Character getStakeholderIdentifier() {
		return AGM_STAKEHOLDER_TOKEN;
	}

	/**
	 * This method simply shuts down the SendProcessor and ConfigWorker Objects. Waits on these threads.
	 */
	private void shutDown() {

		// This runs on the ShutDown event and blocks it until both worker threads have ended.
		logger.info(MessageReader.getMessage("AGMG0007I"));

		// The send processor is stopped and joined before the config worker is stopped. If the
		// join throws, the exception is logged as a warning and the config worker is never shut
		// down.
		try {
			// Telling the SendProcessor to shutdown
			sp.shutdown();

			// Waiting for the SendProcessor object to finish
			spThread.join();

			// Shutting down the ConfigWorker
			cw.shutdown();

			// Waiting on the config worker object to shutdown
			configWorkerThread.join();

			logger.info(MessageReader.getMessage("AGMG0009I"));

		} catch (Exception e) {
			logger.warn(MessageReader.getMessage("AGMG0015W"), e);
		}
	}

}
