package com.ibm.zapm.utility.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ibm.zapm.utility.data.backends.mq.MQFactory;
import com.ibm.zapm.utility.logging.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A node of the stitched trace tree. It has one parent and an ordered list of child transactions,
 * plus flags recording how it was stitched. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TtapiTransaction extends TtapiSpan
{
    private static Logger log = LogManager.getLogger(TtapiSpan.class);
    private static final ObjectReader OBJECT_READER = new ObjectMapper().readerFor(TtapiTransaction.class);
    private static final ObjectWriter OBJECT_WRITER = new ObjectMapper().writer();

    /**
     * Ignored in JSON so that serialization follows only the child list and does not loop back
     * through the parent.
     */
    @JsonIgnore
    private TtapiTransaction parentTransaction = null;

    private ArrayList<TtapiTransaction> childTransactions = null;

    private boolean isDtpPresent = false;
    private boolean hasDtpStitch = false;
    private boolean isDtpChild = false;
    private boolean hasAsyncStitch = false;

    private boolean isMqTransaction = false;

    /**
     * Returns null instead of throwing on malformed JSON; the bad input is written to the error
     * log.
     */
    public static TtapiTransaction tryConvertFromString(String transaction)
    {
        try 
		{
			return OBJECT_READER.readValue(transaction);
		} 
		catch (JsonProcessingException e) 
		{
            log.error("String ({}) was invalid: ", transaction, e);
			return null;
		}
    }

    /**
     * Used by Jackson deserialization; the child list starts empty, never null.
     */
    public TtapiTransaction()
    {
        parentTransaction = null;
        childTransactions = new ArrayList<>();
    }

    public TtapiTransaction(Backend backend)
    {
        applicationName = backend.getApplicationName();
        componentName = backend.getComponentName();
        groupName = backend.getGroupName();
        systemName = backend.getSystemName();
        transactionName = backend.getTransactionName();
        startTime = backend.getStartTime();
        // Finish is derived from start plus elapsed; start 1000 and elapsed 50 give 1050.
        finishTime = backend.getStartTime() + backend.getElapsedTime();
        childTransactions = new ArrayList<>();
    }

    /**
     * References are shared, not copied: changing the backends or childLinkKeys of this
     * transaction also changes the span's.
     */
    public TtapiTransaction(TtapiSpan span)
    {
        this.appDynHdr = span.appDynHdr;
        this.instanaHeaders = span.instanaHeaders;
        this.vendorType = span.vendorType;
        this.applicationName = span.applicationName;
        this.componentName = span.componentName;
        this.groupName = span.groupName;
        this.systemName = span.systemName;
        this.transactionName = span.transactionName;
        this.startTime = span.startTime;
        this.finishTime = span.finishTime;
        this.backends = span.backends;
        this.dataCollectorInfo = span.dataCollectorInfo;
        this.uiIgnore = span.uiIgnore;
        this.parentLinkKey = span.parentLinkKey;
        this.childLinkKeys = span.childLinkKeys;
        this.intermediate = span.intermediate;
        this.treeRoot = span.treeRoot;
        childTransactions = new ArrayList<>();
    }

    //replaces a child of the ttapispan with a child of type ttapitransaction so it can be stitched, has it's own children, etc
    public void linkChildTransaction(TtapiTransaction child, MissingKey childLink)
    {
        TtapiTransaction mqNode = null;

		// M-type links put every MQ-linked child under a single child whose component is "WMQ",
		// creating that node on first use.
		if(childLink != null && childLink.getKeyType() == MissingKey.KeyType.M)
		{
			mqNode = findMQChild();
			if(mqNode == null)
			{
				log.debug("Inserting MQ node as child to parent, keytype: {}", childLink.getKeyType());
				mqNode = insertMQNodeAsChild(child, childLink);
			}
			log.debug("Inserting child to MQ node, keytype: {}", childLink.getKeyType());
			insertAsChildToMQNode(child, childLink, mqNode);
		}
		else
		{
			log.debug("No MQ transaction insertion required, adding child {}-{} to parent {}-{}", child.applicationName, child.startTime, this.applicationName, this.startTime);
			addChildTransaction(child, childLink);
			child.addParentTransaction(this);

			// Consolidate MQ backends for AppDynamics
			if(child.findOriginalRoot().getAppDynHdr() != null && child.backends.size() > 1)
			{
				consolidateMQBackendsAppD(child);
			}
		}
    }

	/**
	 * MQ backends are defined as each queue - which is appropriate for Instana. However, for AppDynamics,
	 * we need to consolidate the backends so they cumulative relative to the queue manager.
	 * By default, this should be called at every Tx level node, however, terminal backends (those that transition from MQ to MQ as individual spans),
	 * the MQSpanId would correlate to a linkId BEFORE the consolidation could occur. Therefore, this method should be called
	 * every time we are linking child to parent for both cross-process MQ and legacy MQ.
	 */
	private void consolidateMQBackendsAppD(TtapiTransaction child) 
	{
		if(child.backends.size() <= 1)
			return;
		
		log.trace("{}-{}: Consolidating many queues into the same QueueManager-oriented backend for AppDynamics", child.applicationName, child.startTime);
		List<Backend> mqs = child.backends.stream()
			.filter(MQFactory::isBackendTerminatingMq)
			.collect(Collectors.toList());
		
		if(mqs.isEmpty())
		{
			log.trace("{}-{}: No queues to consolidate in backends", child.applicationName, child.startTime);
			return;
		}

		// The first queue is reused as the consolidated backend. Its "Put Count" becomes the sum
		// over all the queues, and it is re-added at the end of the list. For example, counts "3",
		// "5" and a missing count give "8". A non-numeric count throws NumberFormatException.
		Backend consolidatedMQ = mqs.get(0);

		int totalPuts = 0;
		for(Backend mq : mqs)
		{
			if(MQFactory.isBackendOutboundMq(mq))
				log.error("MQSpanId must be null for MQ backends to be consolidated. Invalid backend: {}", mq.toJson());
			
			String mqPutCount = mq.getDataCollectorInfo().get("Put Count");
			totalPuts += mqPutCount == null ? 0 : Integer.parseInt(mqPutCount);
		}

		consolidatedMQ.getDataCollectorInfo().put("Put Count", String.valueOf(totalPuts));
		// Remove before adding, or the reused backend would be dropped together with the others.
		child.backends.removeAll(mqs);
		child.backends.add(consolidatedMQ);
	}

    /**
     * The ignored parent is skipped: this node points at the grandparent and takes over the vendor
     * type and headers, since those belonged to the removed parent.
     */
    public void replaceUiIgnoredParent(TtapiTransaction parent)
    {
        this.parentTransaction = parent.getParentTransaction();
        // override properties about the child since these properties came from the child and we changed the transaction
        this.vendorType = parent.getVendorType();
        this.appDynHdr = parent.getAppDynHdr();
        this.instanaHeaders = parent.getInstanaHdrs();
    }

    @JsonIgnore
    public TtapiTransaction findOriginalRoot()
    {
        // Recursion depth equals the node's depth in the tree.
        // this transaction is the original root, or was one side of a stitched transaction
        if (parentTransaction == null)
            return this;

        return parentTransaction.findOriginalRoot();
    }

    @JsonIgnore
    public boolean isComplete()
    {
        // A null key list counts as zero outstanding keys.
        int unsearchedKeys = childLinkKeys == null ? 0 : childLinkKeys.size();

        log.debug("{}-{}: {} remaining child keys to find", applicationName, startTime, unsearchedKeys);

        // Complete only when this node and every descendant have no outstanding child keys.
        if (unsearchedKeys != 0)
            return false;

        for (TtapiTransaction child : childTransactions)
        {
            if (!child.isComplete())
                return false;
        }

        return true;
    }

    public MissingKey getChildLink(byte[] childLink)
    {
        // Keys are matched by byte content, not by reference, and the first match is returned.
        if (childLink == null || childLinkKeys == null)
            return null;

        for (int i = 0; i < childLinkKeys.size(); i++)
        {
            if (Arrays.equals(childLink, childLinkKeys.get(i).getKey()))
                return childLinkKeys.get(i);
        }

        if (log.isDebugEnabled())
            log.debug("{}-{}: Key {} not found in list.", applicationName, startTime, LogUtil.byteArrayToHexString(childLink));
        
        return null;
    }

    public MissingKey removeChildLink(byte[] childLink)
    {
        if (childLink == null || childLinkKeys == null)
            return null;

        // When the last key is taken, the list becomes null; isComplete and getChildLink treat
        // null as having no keys.
        if (childLinkKeys.size() == 1 && Arrays.equals(childLink, childLinkKeys.get(0).getKey()))
        {
            MissingKey retKey = childLinkKeys.remove(0);
            childLinkKeys = null;
            return retKey;
        }

        for (int i = 0; i < childLinkKeys.size(); i++)
        {
            if (Arrays.equals(childLink, childLinkKeys.get(i).getKey()))
                return childLinkKeys.remove(i);
        }

        if (log.isDebugEnabled())
            log.debug("{}-{}: Key {} not found in list.", applicationName, startTime, LogUtil.byteArrayToHexString(childLink));

        return null;
    }

    public void removeAllChildTransactions()
    {
        childTransactions = new ArrayList<>();
    }

    @Override
    public String toJson()
    {
        String json = "";
        try 
		{
			// Serializes from the original root, so calling this on any node yields the whole
			// tree. Returns "" if writing fails.
			json = OBJECT_WRITER.writeValueAsString(findOriginalRoot());
		} 
		catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		}
        return json;
    }

    public void addParentTransaction(TtapiTransaction parent)
    {
        this.parentTransaction = parent;
        // Once linked, the node no longer waits for a parent key.
        this.parentLinkKey = null;
    }

    private void addChildTransaction(TtapiTransaction child, MissingKey removedLink)
    {
        childTransactions.add(child);

        // Async links mark both ends of the stitch.
        if (removedLink != null && removedLink.getKeyType() == MissingKey.KeyType.A)
        {
            child.setHasAsyncStitch(true);
            this.setHasAsyncStitch(true);
        }

        // DTP links mark the child, flag the DTP stitch through setDtpTree, and record on the
        // original root that DTP is present.
        if (removedLink != null && removedLink.getKeyType() == MissingKey.KeyType.D)
        {
            child.setIsDtpChild(true);
            this.setDtpTree(this);
            this.findOriginalRoot().setIsDtpPresent(true); // make sure we know cics is present
        }
    }

    // set the txn as having dtp, the txn whose parent connects (hidden) to cics, and its parent
    private void setDtpTree(TtapiTransaction txn)
    {
        // A tree root is flagged itself; otherwise the parent is flagged only when its component
        // is "ZCONN" or "CTG".
        if (txn.isTreeRoot())
            txn.setHasDtpStitch(true);
        else if (txn.getParentTransaction().getComponentName().equals("ZCONN") || txn.getParentTransaction().getComponentName().equals("CTG"))
        {
            txn.getParentTransaction().setHasDtpStitch(true);
        }
    }

    private TtapiTransaction findMQChild()
    {
        // Returns the first child whose component is "WMQ", or null.
        for(TtapiTransaction child : childTransactions)
        {
            if (child.componentName.equals("WMQ"))
            	return child;
        }
        return null;
    }

    /**
     * If we have been provided an MQ ID but no backend node holds an MQ entry for the ID, the first terminating MQ backend
     * of this transaction is turned into an intermediate MQ node inserted as a child of this transaction.
     */
    private TtapiTransaction insertMQNodeAsChild(TtapiTransaction child, MissingKey removedLink) 
	{
		if(child == null)
		{
			log.debug("Child is null - skipping");
			return null;
		}
		else if(removedLink == null)
		{
			log.debug("Removed child link is null - skipping");
			return null;
		}

		// Obtain inbound caller from the child
		String inboundTransaction = child.getDataCollectorInfo().get("Inbound Caller");
		// Without an inbound caller no MQ node is built; the child's collector info is dumped only
		// at debug level.
		if(inboundTransaction == null)
		{
			if(log.isDebugEnabled())
			{
				log.debug("InboundTransaction is null. Listing DataCollectorInfo:");
				for (Map.Entry<String, String> entry : child.getDataCollectorInfo().entrySet()) {
					log.debug("Key: {}, Value: {}", entry.getKey(), entry.getValue());
				}
			}

			return null;
		}
		
		// Extract queueManager name from the inbound transaction string
		String queueManagerName = inboundTransaction.split(":")[0]; // split on ":"
		
		if(log.isTraceEnabled())
		{
			log.trace("Number of backends: {}", backends.size());
		}
		
		// Remove all terminating MQ backends; the first one becomes the intermediate MQ node
		Backend intermediateMqBackend = removeTerminatingMqBackends(backends);
		// The first terminating MQ backend becomes the intermediate MQ node; when there is none,
		// no node is built and the caller's child is then left unlinked.
		if(intermediateMqBackend != null)
		{
			log.debug("{}-{}: Found MQ backend {} to match {}", getApplicationName(), getStartTime(), intermediateMqBackend.getApplicationName(), queueManagerName);
			/*
			Move the startTime forward so that we don't mistakenly graft a child to the intermediate MQ node since
			the ACTUAL trace has ~1 microsecond difference between queue transfer and txn start on receiver side.
			*/
			intermediateMqBackend.setStartTime(intermediateMqBackend.getStartTime() + 1);			

			TtapiTransaction intermediateMqTransaction = new TtapiTransaction(intermediateMqBackend);
			intermediateMqTransaction.setIsMq(true);
			if(log.isDebugEnabled())
			{
				log.debug("{}-{}: Inserting MQ node transaction for: {}-{} -> {}-{} -> {}-{}", 
					getApplicationName(), getStartTime(),
					getApplicationName(), getStartTime(), 
					intermediateMqTransaction.getApplicationName(), intermediateMqTransaction.getStartTime(), 
					child.getApplicationName(), child.getStartTime()
				);
			}

			// A null link is passed so that the new MQ node gets no async or DTP flags.
			addChildTransaction(intermediateMqTransaction, null);
			intermediateMqTransaction.addParentTransaction(this);

			return intermediateMqTransaction;
		}
		
		return null;
    }

    /**
     * When an MQ backend is removed from a list of backend, the transaction that thought the previous MQ backend was it's inbound
     * call is going to then be associated with this new MQ node inserted into the trace tree. Therefore, all terminating MQ backends
     * need to be removed from the currently processing transaction backend list so all downstream transactions see this txn as their parent.
     * This is also true for legacy MQ since it is a terminating MQ backend to the supplied receiver name in the linkID.
     */
    private Backend removeTerminatingMqBackends(List<Backend> backends)
    {
        // This mutates the list passed in (this transaction's own backends), dropping every
        // terminating and legacy MQ backend. It returns the first one, or null when there are
        // none.
        List<Backend> terminatingMqBackends = backends.stream()
			.filter(f -> MQFactory.isBackendTerminatingMq(f) || MQFactory.isBackendLegacyMq(f))
			.collect(Collectors.toList());

        Backend mqBackend = null;
        if(!terminatingMqBackends.isEmpty()){
            mqBackend = terminatingMqBackends.get(0);
        }
        terminatingMqBackends.forEach(n -> log.debug("Choosing to remove backend: {}", n.toJson()));
        backends.removeAll(terminatingMqBackends);

        return mqBackend;
    }

	private void insertAsChildToMQNode(TtapiTransaction child, MissingKey removedLink, TtapiTransaction parentMQTransaction) 
	{
		if(child == null)
		{
			log.debug("Child is null - skipping");
			return;
		}
		else if(removedLink == null)
		{
			log.debug("Removed child link is null - skipping");
			return;
		}
		else if(parentMQTransaction == null)
		{
			log.debug("Parent MQ is null - skipping");
			return;
		}

		// Obtain inbound caller from the child
		String inboundTransaction = child.getDataCollectorInfo().get("Inbound Caller");
		// Without an inbound caller the child is not linked anywhere.
		if(inboundTransaction == null)
		{
			if(log.isDebugEnabled())
			{
				log.debug("InboundTransaction is null. Listing DataCollectorInfo:");
				for (Map.Entry<String, String> entry : child.getDataCollectorInfo().entrySet()) {
					log.debug("Key: {}, Value: {}", entry.getKey(), entry.getValue());
				}
			}
			return;
		}

		if(log.isDebugEnabled())
		{
			log.debug("{}-{}: Inserting child to MQ node for: {}-{} -> {}-{} -> {}-{}", 
				getApplicationName(), getStartTime(),
				getApplicationName(), getStartTime(), 
				parentMQTransaction.getApplicationName(), parentMQTransaction.getStartTime(), 
				child.getApplicationName(), child.getStartTime()
			);
		}

		// The child's link, and any async or DTP flags it brings, apply to the MQ node rather than
		// to this transaction.
		parentMQTransaction.addChildTransaction(child, removedLink);
		child.addParentTransaction(parentMQTransaction);
	}

    @JsonIgnore
    public TtapiTransaction getParentTransaction()
    {
        return parentTransaction;
    }

    @JsonProperty("cn")
    public ArrayList<TtapiTransaction> getChildTransactions()
    {
        return childTransactions;
    }

    @JsonProperty("cn")
    public void setChildTransactions(ArrayList<TtapiTransaction> children)
    {
        childTransactions = children;
    }

    @JsonProperty("dtp")
    public boolean getHasDtpStitch()
    {
        return hasDtpStitch;
    }

    @JsonProperty("dtp")
    public void setHasDtpStitch(boolean isDtp)
    {
        hasDtpStitch = isDtp;
    }

    @JsonIgnore
    public boolean isDtpPresent()
    {
        return isDtpPresent;
    }

    @JsonIgnore
    public void setIsDtpPresent(boolean dtpPresent)
    {
        isDtpPresent = dtpPresent;
    }

    @JsonProperty("dtpchild")
    public boolean getIsDtpChild()
    {
        return isDtpChild;
    }

    @JsonIgnore
    public void setIsDtpChild(boolean dtpChild)
    {
        isDtpChild = dtpChild;
    }

    @JsonProperty("async")
    public boolean getHasAsyncStitch()
    {
        return hasAsyncStitch;
    }

    @JsonProperty("async")
    public void setHasAsyncStitch(boolean isAsync)
    {
        hasAsyncStitch = isAsync;
    }

    @JsonProperty("mq")
    public boolean getIsMq()
    {
        return isMqTransaction;
    }

    public void setIsMq(boolean isMq)
    {
        isMqTransaction = isMq;
    }
}
