/*
 * Exercises the running web application over HTTP, checking each servlet's reply by status and
 * body text. One shared client with its own cookie store logs in once before all tests, and every
 * request goes through get, which requires status 200 and returns the body for string or JSON
 * checks. Fresh clients from client() start with no session cookie, so they show what an anonymous
 * or separately logged-in caller sees, while admin carries the session set up in logIn. The
 * expected values rely on the server's seeded data for customer 1.
 */
package com.lordalio.testweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.sys.auth.UserManager;

import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Jobs 2-6: the servlets of the WAR started by bin/start.sh, on the seeded customer 1. */
@Tag("server")
class ServletsTest {

	/**
	 * Every request path is appended to this, so the server must already be listening on the
	 * loopback address at port 8080 or every test fails on the connection.
	 */
	private static final String BASE = "http://127.0.0.1:8080/SystemCore";
	/**
	 * Shared by all tests after logIn; its CookieManager keeps the session cookie, so requests
	 * made through it act as the logged-in customer-1 admin.
	 */
	private static HttpClient admin;

	@BeforeAll
	static void logIn() throws Exception {
		admin = client();
		// The login reply is only searched for an Ok result rather than compared whole, since it
		// also carries user details.
		assertTrue(login(admin, "admincustomer1", "admin1234").contains("\"result\":\"Ok\""));
	}

	private static HttpClient client() {
		// Each call creates its own cookie store and therefore its own server session; a shared
		// CookieManager would leak the admin session into tests that expect none.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	private static String get(HttpClient client, String path) throws Exception {
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(),
				HttpResponse.BodyHandlers.ofString());
		// Any status other than 200 fails the test at once, with the path as the message, so the
		// error cases of these servlets can only be recognised by their body text.
		assertEquals(200, response.statusCode(), path);
		return response.body();
	}

	private static String login(HttpClient client, String user, String password) throws Exception {
		// Only the password is URL-encoded; the user name goes in raw, so it must not contain
		// characters such as & or spaces.
		return get(client, "/login/login?username=" + user + "&password="
				+ URLEncoder.encode(password, StandardCharsets.UTF_8));
	}

	/** The status page needs a session user, keeps the session's first "cosa" and lists the loaded customer. */
	@Test
	void pingShowsSessionCustomersAndHeap() throws Exception {
		// A client without a session gets an empty body, still with status 200.
		assertEquals("", get(client(), "/Ping"));
		String first = get(admin, "/Ping");
		assertTrue(first.startsWith("Responding from : "), first);
		// The (?s) flag lets .* cross newlines, so the customer line may appear anywhere in the
		// body; the host name is quoted so that any dots in it match literally.
		assertTrue(first.matches("(?s).*\n customer: 1-Customer 1: \\d+\\. Loaded by " + Pattern.quote(InetAddress.getLocalHost().getHostName()) + "  true\n.*"), first);
		assertTrue(first.contains("Heap utilization statistics [MB]"), first);
		// Cuts from "cosa: " to the end of that line, so the value the session held on the first
		// call can be searched for in the second reply.
		String cosa = first.substring(first.indexOf("cosa: "), first.indexOf('\n', first.indexOf("cosa: ")));
		String second = get(admin, "/Ping?id=1");
		assertTrue(second.contains(cosa), second);
		// The text up to the end of the "Session: " line must recur, which shows that the second
		// request ran in the same session.
		assertTrue(second.contains(first.substring(0, first.indexOf('\n', first.indexOf("Session: ")))), second);
	}

	/** A wrong password gives Ko and no session user; the right one logs the customer user in. */
	@Test
	void loginChecksPasswordAndSetsSessionUser() throws Exception {
		HttpClient client = client();
		// A wrong password here and an unknown user below both produce the same Ko body.
		assertEquals("{\"result\":\"Ko\"}", login(client, "admincustomer1", "wrong"));
		assertEquals("No logged user", get(client, "/login/getUserWs"));
		// The plant list stays empty for a client whose login failed, so the /cmc servlets answer
		// only when a session user is present.
		assertEquals("", get(client, "/cmc/getPlantsByCustomerId?customerId=1"));
		assertEquals("{\"result\":\"Ko\"}", login(client, "nobody", "admin1234"));

		String ok = login(client, "admincustomer1", "admin1234");
		assertTrue(ok.contains("\"result\":\"Ok\"") && ok.contains("\"userName\":\"admincustomer1\""), ok);
		assertTrue(get(client, "/cmc/getPlantsByCustomerId?customerId=1").contains("North Plant"));
	}

	/** The built-in administrator logs in as the customer-1 admin with that user's workspaces. */
	@Test
	void builtInAdminLogsIn() throws Exception {
		// The built-in administrator's password sits in a private field of UserManager; reflection
		// reads it from a fresh instance, so the test holds no copy of it.
		Field pwd = UserManager.class.getDeclaredField("adminPwd");
		pwd.setAccessible(true);
		HttpClient client = client();
		String ok = login(client, "svcadmin", (String) pwd.get(new UserManager()));
		// Logging in under the built-in name reports the user name Admin, not the name that was
		// typed.
		assertTrue(ok.contains("\"result\":\"Ok\"") && ok.contains("\"userName\":\"Admin\""), ok);
		assertTrue(get(client, "/login/getUserWs").contains("\"name\":\"Plant view\""));
	}

	/** The seeded workspace linked to the plant, with its layout and its widget. */
	@Test
	void userWorkspacesWithWidgets() throws Exception {
		// The reply must be a JSON array; the cast fails if the servlet returns an object or plain
		// text.
		JSONArray workspaces = (JSONArray) new JSONParser().parse(get(admin, "/login/getUserWs"));
		assertEquals(1, workspaces.size());
		JSONObject ws = (JSONObject) workspaces.get(0);
		assertEquals("Plant view", ws.get("name"));
		// json-simple parses integer numbers as Long, which is why the expected value is 2L.
		assertEquals(2L, ((JSONObject) ws.get("layoutJson")).get("cols"));
		// The widget id list is kept as a dash-delimited string, so a single widget with id 1
		// reads as -1-.
		assertEquals("-1-", ws.get("userWorkspaceWidgetIdList"));
		JSONArray widgets = (JSONArray) ws.get("userWorkspaceWidget");
		assertEquals(1, widgets.size());
		JSONObject widget = (JSONObject) widgets.get(0);
		assertEquals("TREND", widget.get("type"));
		assertEquals("Pump trend", ((JSONObject) widget.get("config")).get("title"));
	}

	/** Every /cmc path answers from the loaded customer's memory. */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"getCustomers                            | \"companyName\":\"Customer 1\"",
			"getUsersByCustomerId                    | \"userName\":\"admincustomer1\"",
			"getPlantsByCustomerId                   | \"name\":\"North Plant\"",
			"getCountriesByCustomerId                | \"countryCode\":\"ES\"",
			"getCurrenciesByCustomerId               | \"iso\":\"EUR\"",
			"getLanguagesByCustomerId                | \"language\":\"en_US\"",
			"getTimeZonesByCustomerId                | Brussels",
			"getPeriodicityTypesByCustomerId         | \"techniqueName\":\"Vibration\"",
			"getTechniquesByCustomerId               | \"name\":\"Ultrasound\"",
			"getTypeAssetStatesByCustomerId          | \"name\":\"Running\"",
			"getTypeFrequenciesByCustomerId          | \"name\":\"Bearing\"",
			"getTypeDetectionsByCustomerId           | \"symbol\":\"RMS\"",
			"getTypeWindowFreqsByCustomerId          | \"name\":\"Hanning\"",
			"getUnitsByCustomerId                    | \"name\":\"Unknown\"",
			"getMagnitudesByCustomerId               | \"name\":\"Acceleration\"",
			"getSystemUnitByCustomerId               | \"unitObj\":{",
			"getFullLocationTreeByCustomerId         | \"name\":\"Pump House\"",
			"getLocationTreeByCustomerId             | \"plantName\":\"North Plant\"",
			"getLocationsByCustomerId                | \"name\":\"Pump House\"",
			"getAssetGroupsByCustomerId              | []",
			"getAssetGroupsTreeByCustomerId          | []",
			"getAssetClassesByCustomerId             | []",
			"getAssetClassesTreeByCustomerId         | []",
			"getAssetCategoriesByCustomerId          | \"name\":\"Rotating equipment\"",
			"getAssetTypesByCustomerId               | []",
			"getAssetManufacturersByCustomerId       | []",
			"getAssetManufacturersTreeByCustomerId   | []",
			"getAssetModelsByCustomerId              | []",
			"getAssetReadablesByCustomerId           | name: Pump 1",
			"getAssetReadablesOrdByNameByCustomerId  | name: Pump 1",
			"getAssetReadablesTreeByCustomerId       | \"name\":\"Bearing DE\"",
			"getAssetDataReadersByCustomerId         | []",
			"getAssetDataReadersOrdByNameByCustomerId | []",
			"getAssetDataReadersTreeByCustomerId     | []",
			"getBearingRefByCustomerId               | []",
			"getBearingRefTreeByCustomerId           | []",
			"getReadableAssetTreeByCustomerAndAssetId | \"lastValue\":\"4.50\"",
			"getAssetDataReaderTypesByCustomerId     | []",
			"getAssetSensorModelTreeByCustomerId     | []" })
	void memoryViews(String path, String expected) throws Exception {
		// Every path receives both customerId and assetId; servlets that ignore assetId still have
		// to answer.
		String body = get(admin, "/cmc/" + path + "?customerId=1&assetId=1");
		assertTrue(body.contains(expected), body);
		// A body that mentions Exception counts as a failure even though the status was 200.
		assertFalse(body.contains("Exception"), body);
		// Only bodies that start like a JSON object or an array of objects are parsed, so
		// malformed JSON fails with a ParseException; plain text and an empty [] are not parsed.
		if (body.startsWith("[{") || body.startsWith("{"))
			new JSONParser().parse(body);
	}

	/** Jobs 5-6: an unknown customer is refused. */
	@Test
	void unknownCustomerIsNotLoaded() throws Exception {
		// Customer 99 is not loaded, and both servlet families reply with the same plain text at
		// status 200.
		assertEquals("Customer is not loaded yet", get(admin, "/cmc/getPlantsByCustomerId?customerId=99"));
		assertEquals("Customer is not loaded yet",
				get(admin, "/cmcr/getReadingsByCustomerAndAsset?customerId=99&assetId=1"));
	}

	/** The asset's reading list links the seeded reading, which shows as a table. */
	@Test
	void readingsOfAsset() throws Exception {
		// The reading list is one HTML table with one button per reading, and each button calls
		// getReadingByCustomerAndReadingId with that reading's id.
		assertEquals("<table><tr><td><input type=\"button\" value=\"2024-05-01 10:00:00\""
				+ " onClick=\"getReadingByCustomerAndReadingId(1);\"></td></tr></table>",
				get(admin, "/cmcr/getReadingsByCustomerAndAsset?customerId=1&assetId=1"));
		String reading = get(admin, "/cmcr/getReadingByCustomerAndReadingId?customerId=1&assetId=1&readingId=1");
		assertTrue(reading.startsWith("<table border=\"1\"><tr><td>2024-05-01 10:00:00</td>"), reading);
		// Each cell is matched together with its surrounding > and <, so a name that appears only
		// inside a longer cell text does not pass.
		for (String cell : new String[] { "Pump 1:1", "Bearing DE:1", "Ultrasound:1", "RMS:1", "WaveForm" })
			assertTrue(reading.contains(">" + cell + "<"), cell);
	}
}
