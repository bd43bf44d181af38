/*
 * Builds small TtapiTransaction trees by hand and checks what linking a child under a parent
 * changes in both: the tree shape, the async, DTP and MQ flags, backend consolidation,
 * completeness and JSON round trips. Each node starts with child link keys whose first letter
 * names their key type. The link helper follows the same two steps the production stitcher uses:
 * it removes the key from the parent, then hands it to linkChildTransaction. Most tests link nodes
 * and then assert on the parent, the child or the root.
 */
package com.ibm.zapm.utility.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TtapiTransactionTest {

	/**
	 * Every node gets start time 100 and finish time 200 and one MissingKey per child key. The key
	 * type comes from the key's first letter through KeyType.valueOf, so each key string must
	 * begin with a KeyType constant name (L, A, D or M here), or valueOf throws.
	 */
	private static TtapiTransaction node(String component, String... childKeys) {
		TtapiTransaction txn = new TtapiTransaction();
		txn.applicationName = component + "-APP";
		txn.componentName = component;
		txn.startTime = 100;
		txn.finishTime = 200;
		for (String key : childKeys) {
			txn.childLinkKeys.add(new MissingKey(key.getBytes(), MissingKey.KeyType.valueOf(key.substring(0, 1)), 100, 200));
		}
		return txn;
	}

	/**
	 * Map.of is immutable, so it is copied into a HashMap before the info pairs are put over the
	 * defaults. Info must hold name/value pairs of even length, since info[i + 1] is read for
	 * every even i.
	 */
	private static Backend backend(String name, String... info) {
		Map<String, String> map = new HashMap<>(Map.of("ApplicationName", name, "ComponentName", "WMQ",
				"ServerName", "SYS1", "TransactionName", "TRN1", "ElapsedTime", "00000000000050"));
		for (int i = 0; i < info.length; i += 2) {
			map.put(info[i], info[i + 1]);
		}
		return Backend.tryCreateBackend(map, 100);
	}

	/** Links the child under the parent by the parent's child key, as the stitcher does. */
	private static void link(TtapiTransaction parent, TtapiTransaction child, String key) {
		// The key is removed first, so it leaves the parent's pending child keys, and the removed
		// MissingKey is then given to linkChildTransaction, which receives null if the parent
		// never held the key.
		parent.linkChildTransaction(child, parent.removeChildLink(key.getBytes()));
	}

	@Test
	void linkingByLAndAKeysBuildsTheTreeAndMarksAsyncStitches() {
		// The root waits on one L key and one A key; only byLink has a parent link key, which
		// linking is expected to clear.
		TtapiTransaction root = node("CTG", "L1", "A2");
		TtapiTransaction byLink = node("CICS");
		byLink.parentLinkKey = new MissingKey("L1".getBytes(), MissingKey.KeyType.L, 100, 200);
		TtapiTransaction byAsync = node("CICS");

		link(root, byLink, "L1");
		link(root, byAsync, "A2");

		assertEquals(List.of(byLink, byAsync), root.getChildTransactions());
		assertSame(root, byLink.getParentTransaction());
		assertNull(byLink.getParentLinkKey());
		assertFalse(byLink.getHasAsyncStitch());
		// Only the A-key child is marked async, and the mark also reaches the root, while the
		// L-key child stays unmarked.
		assertTrue(byAsync.getHasAsyncStitch());
		assertTrue(root.getHasAsyncStitch());
		assertSame(root, byAsync.findOriginalRoot());
	}

	@Test
	void dtpLinkFlagsTheChildTheStitchedNodeAndTheRoot() {
		// The D-key link is one level down, so the test can tell the root's flag apart from the
		// flag of the node the DTP child was stitched under.
		TtapiTransaction root = node("CTG", "L1");
		TtapiTransaction middle = node("CICS", "D2");
		TtapiTransaction dtpChild = node("CICS");
		link(root, middle, "L1");
		link(middle, dtpChild, "D2");

		assertTrue(dtpChild.getIsDtpChild());
		assertTrue(root.getHasDtpStitch());
		assertFalse(middle.getHasDtpStitch());
		assertTrue(root.isDtpPresent());
	}

	@Test
	void mqLinkedChildrenGoUnderOneMqNodeMadeFromTheFirstTerminatingBackend() {
		// Each child's "Inbound Caller" is the queue manager and queue joined by a colon, matching
		// one of the parent's WMQ backends.
		TtapiTransaction parent = node("CICS", "M1", "M2");
		parent.backends.add(backend("QM1", "QueueName", "Q1", "PutCount", "1"));
		parent.backends.add(backend("QM1", "QueueName", "Q2", "PutCount", "2"));
		TtapiTransaction first = node("CICS");
		first.dataCollectorInfo.put("Inbound Caller", "QM1:Q1");
		TtapiTransaction second = node("CICS");
		second.dataCollectorInfo.put("Inbound Caller", "QM1:Q2");

		link(parent, first, "M1");
		link(parent, second, "M2");

		// Both M-key children end up under one WMQ node named after queue manager QM1, and the
		// parent's backends list is expected to be emptied.
		assertEquals(1, parent.getChildTransactions().size());
		TtapiTransaction mqNode = parent.getChildTransactions().get(0);
		assertTrue(mqNode.getIsMq());
		assertEquals("WMQ", mqNode.getComponentName());
		assertEquals("QM1", mqNode.getApplicationName());
		assertEquals(101, mqNode.getStartTime());
		assertEquals(List.of(first, second), mqNode.getChildTransactions());
		assertTrue(parent.getBackends().isEmpty());
	}

	@Test
	void appDynamicsTreesConsolidateTerminatingMqPutCounts() {
		TtapiTransaction root = node("CTG", "L1");
		// Setting the vendor header on the root makes this an AppDynamics tree, which is what
		// turns on consolidation of the child's terminating MQ backends.
		root.setAppDynamHdr("appId=7");
		TtapiTransaction child = node("CICS");
		Backend db2 = backend("DB2A");
		child.backends.addAll(List.of(backend("QM1", "QueueName", "Q1", "PutCount", "3"), db2,
				backend("QM1", "QueueName", "Q2", "PutCount", "5")));

		link(root, child, "L1");

		// The two QM1 puts of 3 and 5 merge into one backend whose "Put Count" is "8", after the
		// DB2 backend, which keeps first place.
		assertEquals(2, child.getBackends().size());
		assertSame(db2, child.getBackends().get(0));
		assertEquals("8", child.getBackends().get(1).getDataCollectorInfo().get("Put Count"));
	}

	@Test
	void childKeysAreFoundRemovedAndCountedForCompleteness() {
		// Lookups and removals of a key the node never held return null, and the root stays
		// incomplete while any key is pending.
		TtapiTransaction root = node("CTG", "L1", "L2");
		assertEquals("L2", new String(root.getChildLink("L2".getBytes()).getKey()));
		assertNull(root.getChildLink("L9".getBytes()));
		assertNull(root.removeChildLink("L9".getBytes()));
		assertFalse(root.isComplete());

		assertEquals("L2", new String(root.removeChildLink("L2".getBytes()).getKey()));
		assertNull(root.removeChildLink("L9".getBytes()));
		TtapiTransaction child = node("CICS", "L3");
		link(root, child, "L1");
		// With L2 removed and L1 used by the link, the root's key list is reported as null rather
		// than empty. The root is still incomplete because its child holds L3, so completeness
		// covers the whole subtree.
		assertNull(root.getChildLinkKeys());
		assertFalse(root.isComplete());
		child.removeChildLink("L3".getBytes());
		assertTrue(root.isComplete());
	}

	@Test
	void uiIgnoredParentIsReplacedByTheGrandparentWithItsVendorHeaders() {
		// The middle node carries the vendor header, so replacing it as the child's parent is
		// expected to copy vendor type A and the header down to the child.
		TtapiTransaction root = node("CTG", "L1");
		TtapiTransaction ignored = node("CICS", "L2");
		ignored.setAppDynamHdr("appId=7");
		TtapiTransaction child = node("CICS");
		link(root, ignored, "L1");
		link(ignored, child, "L2");

		child.replaceUiIgnoredParent(ignored);
		assertSame(root, child.getParentTransaction());
		assertEquals(TtapiSpan.VendorType.A, child.getVendorType());
		assertEquals("appId=7", child.getAppDynHdr());
	}

	@Test
	void jsonFromAnyNodeWritesTheWholeTreeAndReadsBack() {
		TtapiTransaction root = node("CTG", "L1");
		TtapiTransaction child = node("CICS");
		link(root, child, "L1");

		// Serializing from the child gives the same JSON as from the root, so toJson writes the
		// whole tree from its top. Reading back gives an empty child list for a leaf, and
		// malformed text yields null instead of an exception.
		assertEquals(root.toJson(), child.toJson());
		TtapiTransaction read = TtapiTransaction.tryConvertFromString(child.toJson());
		assertEquals("CTG", read.getComponentName());
		assertEquals("CICS", read.getChildTransactions().get(0).getComponentName());
		assertEquals(new ArrayList<>(), read.getChildTransactions().get(0).getChildTransactions());
		assertNull(TtapiTransaction.tryConvertFromString("[1,"));
	}
}
