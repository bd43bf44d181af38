/*
 * Stand-in for the CICS Transaction Gateway's part in running a request exit, which can't be had
 * here: it creates the named exit by its no-argument constructor, fires one event per request line
 * of a file, then fires ShutDown with an empty data map.
 */
package gateway;

import com.ibm.ctg.monitoring.FlowTopology;
import com.ibm.ctg.monitoring.FlowType;
import com.ibm.ctg.monitoring.RequestData;
import com.ibm.ctg.monitoring.RequestEvent;
import com.ibm.ctg.monitoring.RequestExit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A request line reads {@code EVENT Key=Value ...}: EVENT names a RequestEvent and each Key a
 * RequestData. Blank lines and lines starting with # are skipped. {@code SingularityHeader=V} is not
 * gateway data: V is handed to the exit's setSingularityHeader(String) before the line's event
 * fires, as the AppDynamics agent does.
 */
public final class Gateway {

	private static final String SINGULARITY_HEADER = "SingularityHeader";
	private static final EnumSet<RequestData> LONGS =
			EnumSet.of(RequestData.RequestReceived, RequestData.ResponseSent, RequestData.RequestSent);
	private static final EnumSet<RequestData> INTS = EnumSet.of(RequestData.LuwToken,
			RequestData.CtgCorrelator, RequestData.CtgReturnCode, RequestData.CicsReturnCode);

	private Gateway() {
	}

	/** args: the exit's class name and the request file. */
	public static void main(String[] args) throws Exception {
		run(args[0], Paths.get(args[1]));
	}

	public static RequestExit run(String exitClassName, Path requestFile) throws Exception {
		RequestExit exit = create(exitClassName);
		for (String line : Files.readAllLines(requestFile)) {
			fire(exit, line);
		}
		exit.eventFired(RequestEvent.ShutDown, new HashMap<>());
		return exit;
	}

	public static RequestExit create(String exitClassName) throws ReflectiveOperationException {
		return (RequestExit) Class.forName(exitClassName).getConstructor().newInstance();
	}

	/** Fires the event of one request line; a blank or comment line fires nothing. */
	public static void fire(RequestExit exit, String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#")) {
			return;
		}
		Map<RequestData, Object> data = new HashMap<>();
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			if (pair[0].equals(SINGULARITY_HEADER)) {
				exit.getClass().getMethod("setSingularityHeader", String.class).invoke(exit, pair[1]);
				continue;
			}
			RequestData key = RequestData.valueOf(pair[0]);
			data.put(key, value(key, pair[1]));
		}
		exit.eventFired(RequestEvent.valueOf(words[0]), data);
	}

	private static Object value(RequestData key, String text) {
		if (key == RequestData.FlowType) {
			return FlowType.valueOf(text);
		} else if (key == RequestData.FlowTopology) {
			return FlowTopology.valueOf(text);
		} else if (LONGS.contains(key)) {
			return Long.valueOf(text);
		} else if (INTS.contains(key)) {
			return Integer.valueOf(text);
		}
		return text;
	}
}
