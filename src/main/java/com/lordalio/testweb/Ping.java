/*
 * Writes a plain-text status report for a logged-in session user: the responding host name,
 * session id, current time, a per-session timestamp, the customers the user may see from the
 * shared "id2Customer" map, and heap figures. When "id" names a visible customer, that customer's
 * float array for position "pos" is appended at the end. Requests whose session has no "appuser"
 * attribute get an empty response.
 */
package com.lordalio.testweb;

import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sysitems.customer.Customer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class Ping
 */
@WebServlet(asyncSupported = true, urlPatterns = { "/Ping" })
public class Ping extends HttpServlet {
	private static final long serialVersionUID = 1L;

    public Ping() {
        super();
    }

	// GET and POST produce the same report.
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AppUser appUser = (AppUser) request.getSession().getAttribute("appuser");
		if (appUser == null) {
			// Nothing is written, so the response body is empty.
			return;
		}
		String id = request.getParameter("id");
		String pos = request.getParameter("pos");
		List<Float> array = null;
		if (id != null) {
			Map<Integer, Customer> map = LaunchProcess.getMemoryMgr().getInstance().getMap("id2Customer");
			// A non-numeric id makes Integer.valueOf throw NumberFormatException.
			Customer cl = map.get(Integer.valueOf(id));
			if (cl != null && appUser.canSeeCustomer(cl.getId())) {
				// pos defaults to 1000 when absent; a non-numeric value also throws
				// NumberFormatException.
				int p = (pos != null) ? Integer.valueOf(pos) : 1000;
				array = cl.getCustomerDataManager().getFloatArray(p);
			}
		}
		String ip = "";
		try {
			// If the lookup fails, ip stays empty and the report still goes out.
			InetAddress thisIp = InetAddress.getLocalHost();
			ip = thisIp.getHostName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String cosa = (String) request.getSession().getAttribute("cosa");
		// Set only on the first request of a session, so repeated pings in one session show the
		// same value.
		if (cosa == null) {
			cosa = System.currentTimeMillis() + "\n";
			request.getSession().setAttribute("cosa", cosa);
		}
		PrintWriter pw = response.getWriter();
		pw.write("Responding from : " + ip + "\n");
		String sesId = request.getSession().getId();
		pw.write("Session: " + sesId + "\n");
		pw.write("\n" + System.currentTimeMillis());
		pw.write("\ncosa: " + cosa);
		Map<Integer, Customer> id2Customer = LaunchProcess.getMemoryMgr().getInstance().getMap("id2Customer");
		for (Customer cl : id2Customer.values()) {
			if (appUser.canSeeCustomer(cl.getId())) {
				pw.write("\n customer: " + cl.getId() + "-" + cl.getCompanyName() + ": " + cl.getSizeFloatArrays() + ". Loaded by " + cl.getLoader() + "  " + cl.isLoaded() + "\n");
			}
		}
		// Integer division truncates, so 1,572,864 bytes prints as 1.
		int mb = 1024*1024;
		Runtime runtime = Runtime.getRuntime();
		pw.write("\n ##### Heap utilization statistics [MB] #####");
		pw.write("\n Used Memory  : " + (runtime.totalMemory() - runtime.freeMemory()) / mb);
		pw.write("\n Free Memory  : " + runtime.freeMemory() / mb);
		pw.write("\n Total Memory : " + runtime.totalMemory() / mb);
		pw.write("\n Max Memory   : " + runtime.maxMemory() / mb);
		// array stays null unless id matched a customer the user can see.
		if (array != null) {
			pw.write("\n\n\n");
			for (int i = 0; i < array.size(); i++) {
				pw.write(array.get(i) + " ");
			}
		}
		pw.flush();
	}

}
