/*
 * Drives DataManagerMaster.createCustomer inside a running WildFly. The test writes a one-servlet
 * WAR into the deployment directory, waits for the server's .deployed marker and calls the servlet
 * over HTTP. It then logs in as the administrator named in the reply and checks the new customer
 * through SystemCore's endpoints. The HttpClient keeps cookies, so the login's session carries
 * into every later request, and that is why those requests see only the new customer.
 */
package com.lordalio.sys.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordalio.sys.run.LaunchProcess;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * DataManagerMaster.createCustomer in the started WildFly (bin/start.sh). The front end that
 * calls it is not in this repo: a small WAR that shares the deployment's classes stands in for it.
 */
@Tag("server")
class CreateCustomerServerTest {

	/** The front end's call, in a WAR deployed beside SystemCore.war. */
	@WebServlet("/createCustomer")
	public static class FrontEnd extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Address, country, currency, server and the enabled flag are fixed, and the trailing
			// numbers are zero. Only name, dbUrl and dirPath come from the query string.
			response.getWriter().write(LaunchProcess.getDataManagerMaster().createCustomer(request.getParameter("name"),
					"Road 2", "ES", "EUR", "127.0.0.1", request.getParameter("dbUrl"), true, request.getParameter("dirPath"),
					0, 0, 0, 0, 0).toJSONString());
		}
	}

	private static final String BASE = "http://127.0.0.1:8080/";
	/**
	 * The CookieManager stores the session cookie set by the login and sends it on every later
	 * call.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@Test
	void createCustomerMakesDatabaseDataSourceAndLoadsIt() throws Exception {
		// This path assumes a WildFly unpacked under target/wildfly and started before the test
		// runs.
		Path deployments = Paths.get("target/wildfly/standalone/deployments");
		Path war = deployments.resolve("frontend-test.war");
		writeWar(war);
		try {
			waitFor(deployments.resolve("frontend-test.war.deployed"));
			// The millisecond suffix gives each run its own company name and database name, so
			// repeated runs against the same server do not collide.
			String company = "Company " + System.currentTimeMillis();
			// substring(8) drops "Company " and keeps only the digits; for example, Company 42
			// gives created42.
			String dbUrl = "created" + company.substring(8);
			String result = get("frontend-test/createCustomer?name=" + company.replace(" ", "%20") + "&dbUrl=" + dbUrl + "&dirPath="
					+ Paths.get("src/main/resources/sql").toAbsolutePath());
			assertTrue(result.contains("\"result\":\"Ok\""), result);
			String message = (String) ((JSONObject) new JSONParser().parse(result)).get("message4User");
			// Each regex keeps the token after its label up to the newline, with (?s) letting .*
			// cross lines. If the label is missing, the whole message comes back unchanged and the
			// assertEquals below fails.
			String userName = message.replaceAll("(?s).*userName: (\\S+)\n.*", "$1");
			String password = message.replaceAll("(?s).*password: (\\S+)\n.*", "$1");
			// For example, Company 42 gives admincompany42.
			assertEquals("admin" + company.replace(" ", "").toLowerCase(), userName);

			// the administrator of the reply logs in, and the new customer answers at once
			assertEquals("{\"result\":\"Ok\",\"userName\":\"" + userName + "\"}",
					get("SystemCore/login/login?username=" + userName + "&password=" + password));
			JSONObject created = customer(company);
			assertEquals(dbUrl, created.get("dbUrl"));
			assertEquals(true, created.get("loaded"));
			// loader must equal this machine's host name, so the test has to run on the host that
			// runs WildFly.
			assertEquals(InetAddress.getLocalHost().getHostName(), created.get("loader"));
			String id = "?customerId=" + created.get("id");
			assertTrue(get("SystemCore/cmc/getPlantsByCustomerId" + id).contains(company + " plant"));
			JSONArray users = (JSONArray) new JSONParser().parse(get("SystemCore/cmc/getUsersByCustomerId" + id));
			assertEquals(1, users.size(), users.toJSONString());
			assertEquals(userName, ((JSONObject) users.get(0)).get("userName"));

			// customer 1 stays hidden from this customer's administrator
			assertEquals("", get("SystemCore/cmc/getPlantsByCustomerId?customerId=1"));
			// Reading data of customer 1 is refused with an empty body, just like its plants.
			assertEquals("", get("SystemCore/cmcr/getReadingsByCustomerAndAsset?customerId=1&assetId=1"));
			// Only the new customer is listed to its administrator.
			assertEquals(1, ((JSONArray) new JSONParser().parse(get("SystemCore/cmc/getCustomers"))).size());
			String ping = get("SystemCore/Ping?id=1");
			// The Ping text names the session's customer as " customer: <id>-", and must not name
			// customer 1.
			assertTrue(ping.contains(" customer: " + created.get("id") + "-") && !ping.contains(" customer: 1-"), ping);
		} finally {
			// The WAR is deleted even when an assertion fails.
			Files.deleteIfExists(war);
		}
	}

	private String get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private JSONObject customer(String companyName) throws Exception {
		for (Object c : (JSONArray) new JSONParser().parse(get("SystemCore/cmc/getCustomers")))
			if (companyName.equals(((JSONObject) c).get("companyName")))
				return (JSONObject) c;
		return null;
	}

	private static void waitFor(Path marker) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// Polls every 500 ms for up to 60 s; the assertion after the loop fails the test if the
		// marker never appears.
		while (!Files.exists(marker) && System.currentTimeMillis() < end)
			Thread.sleep(500);
		assertTrue(Files.exists(marker), "not deployed: " + marker);
	}

	/** The servlet class and a dependency on the SystemCore.war deployment's module. */
	private static void writeWar(Path war) throws IOException {
		// The servlet's compiled class is copied from the test classpath into WEB-INF/classes
		// under the same path.
		String cls = FrontEnd.class.getName().replace('.', '/') + ".class";
		// The archive is written under a .tmp name and only moved into place once complete, so the
		// deployment scanner never sees a half-written WAR.
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(Paths.get(war + ".tmp")));
				InputStream in = FrontEnd.class.getClassLoader().getResourceAsStream(cls)) {
			out.putNextEntry(new JarEntry("WEB-INF/classes/" + cls));
			in.transferTo(out);
			// The dependency on the SystemCore.war deployment module lets the servlet reach
			// LaunchProcess and the other application classes at run time.
			out.putNextEntry(new JarEntry("WEB-INF/jboss-deployment-structure.xml"));
			out.write(("<jboss-deployment-structure><deployment><dependencies>"
					+ "<module name=\"deployment.SystemCore.war\"/></dependencies></deployment></jboss-deployment-structure>").getBytes());
		}
		Files.move(Paths.get(war + ".tmp"), war);
	}
}
