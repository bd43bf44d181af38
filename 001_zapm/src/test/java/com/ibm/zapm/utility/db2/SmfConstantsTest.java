/*
 * Checks that the merged SMF 102 value tables in SmfConstants decode the fixture records to the
 * same text their fixture spans show. decode reads the record's "message" object and translates
 * each field whose raw text is a key in the table. shown reads the same fields from the span's
 * first backend info. The two maps are then compared for the 172 and 196 records.
 */
package com.ibm.zapm.utility.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SmfConstantsTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	/** The decoded text of each field of the record whose value the tables know. */
	private static Map<String, String> decode(String record, Map<String, HashMap<String, String>> tables)
			throws Exception {
		// Fields missing from the message, and values with no entry in the table, are skipped, so
		// the result holds only the fields the table could decode.
		JsonNode message = JSON.readTree(record).get("message");
		Map<String, String> decoded = new HashMap<>();
		tables.forEach((field, values) -> {
			if (message.has(field) && values.containsKey(message.get(field).asText())) {
				decoded.put(field, values.get(message.get(field).asText()));
			}
		});
		return decoded;
	}

	/** The values of the fixture span's backend data collector info for the given fields. */
	private static Map<String, String> shown(String txn, List<String> fields) throws Exception {
		// The fixture span stores backends under "b" and each backend's collector info under "d".
		// A listed field absent there makes info.get return null, and asText then throws.
		JsonNode info = JSON.readTree(txn).get("b").get(0).get("d");
		Map<String, String> shown = new HashMap<>();
		fields.forEach(f -> shown.put(f, info.get(f).asText()));
		return shown;
	}

	@Test
	void mergedValueTablesDecodeTheFixtureRecordsAsTheirSpansShow() throws Exception {
		Map<String, String> decoded172 = decode(Db2TestConfig.SMF_102_172_RECORD, SmfConstants.tagsMap172MergedValueMapping);
		List<String> fields172 = List.of("QW0172HS", "QW0172HD", "QW0172WS", "QW0172WD", "QW0172WF", "QW0172FR");
		assertEquals(shown(Db2TestConfig.SMF_102_172_TXN, fields172), decoded172);

		Map<String, String> decoded196 = decode(Db2TestConfig.SMF_102_196_RECORD, SmfConstants.tagsMap196MergeValueMapping);
		List<String> fields196 = List.of("QW0196HW", "QW0196WU", "QW0196WD", "QW0196HS", "QW0196HD");
		// The 196 table may decode more fields than the span shows, so only the compared five are
		// kept.
		decoded196.keySet().retainAll(fields196);
		assertEquals(shown(Db2TestConfig.SMF_102_196_TXN, fields196), decoded196);

		assertEquals(SmfConstants.SPECIAL_FORMAT_BINARY, SmfConstants.tagsSpecialFormat.get("QW0196WF"));
	}
}
