/*
 * Serves a small JSON login API: path info after the servlet mapping picks either a credential
 * login or a listing of the logged user's workspaces. A successful login stores the user in the
 * HTTP session under "appuser", and the workspace route reads it back from there, so login must
 * come first in the same session. The workspace route merges workspace ids from several per-item
 * maps, resolves each through the user's customer data manager, and serializes them with the
 * shared widget map. POST is handled exactly like GET.
 */
package com.lordalio.testweb;

import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.auth.AuthenticationException;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.data.CustomerDataManager;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@WebServlet(name = "Login", urlPatterns = { "/Login", "/login/*" })
public class Login extends HttpServlet {
	private static final long serialVersionUID = -581319831062379308L;
	private static Logger logger = Logger.getLogger(Login.class);

    public Login() {
        super();
    }

	// Both routes write into one shared writer after the switch. A request to plain "/Login" has
	// null path info, so the switch throws a NullPointerException that is caught and answered with
	// "Request failed". A path matching neither case leaves the body empty.
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setHeader("Content-Type", "text/xml; charset=UTF-8");
		response.setContentType("application/json");
		String pathInfo = request.getPathInfo();
		String resp = "";
		PrintWriter pw = response.getWriter();
		// Credentials are read on every route, though only "/login" uses them.
		String userName = request.getParameter("username");
    	String password = request.getParameter("password");
    	try {
    		switch (pathInfo) {
    		case "/login":
    			resp = login(userName, password, request);
    			break;
    		case "/getUserWs":
    			resp = getUserWs(request);
    			break;
    		}
    	} catch (Exception e) {
    		logger.error(StackTraceUtil.getStackTrace(e));
    		resp = "Request failed";
    	}
    	pw.write(resp);
    	pw.flush();
	}
	
	// Needs an "appuser" session attribute set by a prior successful login. Ids are gathered in a
	// fixed order across seven maps, then each is looked up and converted to JSON.
	private String getUserWs(HttpServletRequest request) {
		AppUser appUser = (AppUser) request.getSession().getAttribute("appuser");
		if (appUser == null) {
			return "No logged user";
		}
		CustomerDataManager dm = LaunchProcess.getCustomerDataManagerBySysItem(appUser);
		// Ids are not deduplicated: workspace 5 listed under both plant and location yields two
		// identical entries in the array.
		List<Integer> wsIdList = new ArrayList<>();
		
		appendWsId(appUser.getPlant2Workspace(), wsIdList);
		appendWsId(appUser.getLocation2Workspace(), wsIdList);
		appendWsId(appUser.getAssetReadable2Workspace(), wsIdList);
		appendWsId(appUser.getPointOfMeasure2Workspace(), wsIdList);
		appendWsId(appUser.getDynamicPointOfMeasure2Workspace(), wsIdList);
		appendWsId(appUser.getDynamicPointOfMeasureParameter2Workspace(), wsIdList);
		appendWsId(appUser.getStaticPointOfMeasure2Workspace(), wsIdList);
		ArrayList<UserWorkspace> wss = new ArrayList<>();
		for (Integer wsId : wsIdList) {
			wss.add(dm.getUserWorkspaceById(wsId));
		}
		Map<Integer, UserWorkspaceWidget> id2userWorkspaceWidgetMap = dm.getCustomerDataContainer().getUserWorkspaceWidgetMap();
		JSONArray array = new JSONArray();
		for (UserWorkspace uws : wss) {
			array.add(uws.toJson(id2userWorkspaceWidgetMap));
		}
		return array.toJSONString();
	}
	
	// Keys are ignored; every list value is appended whole, in the map's iteration order.
	private void appendWsId(ConcurrentMap<Integer, List<Integer>> item2Workspace, List<Integer> wsIdList) {
		for (Integer i : item2Workspace.keySet()) {
			List<Integer> itemList = item2Workspace.get(i);
			wsIdList.addAll(itemList);
		}
	}

	// Passes null for two of the login arguments. A failed login either throws, which doGet turns
	// into "Request failed", or returns null, which yields "Ko".
	private String login(String userName, String password, HttpServletRequest request) throws AuthenticationException {
		AppUser appUser = LaunchProcess.getUserManager().doLogin(userName, password, null, null, request.getSession(), request.getRemoteAddr());
		return getLoginResponse(appUser, request);
	}
	
	private String getLoginResponse(AppUser appUser, HttpServletRequest request) {
		JSONObject userData = new JSONObject();
		if (appUser != null) {
			// This session attribute is what getUserWs and the Ping servlet check to recognise a
			// logged user.
			request.getSession().setAttribute("appuser", appUser);
			userData.put("result", "Ok");
			userData.put("userName", appUser.getUserName());
		}  else {
			userData.put("result", "Ko");
		}
		return userData.toString();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
