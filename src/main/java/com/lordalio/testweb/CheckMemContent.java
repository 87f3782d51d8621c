/*
 * Serves the in-memory data of a loaded customer as text, mostly JSON, to a logged-in session
 * user. doPost, also reached from doGet, reads the session's "appuser", checks the optional
 * customerId parameter against the memory manager's loaded state and the user's visibility, then
 * switches on the path info after "/cmc/" to one private getter. Each getter looks the customer up
 * again through LaunchProcess.getMemoryMgr() and turns one collection of that customer's data
 * manager into a string, either already serialized or via toJSONString or toString. Any exception
 * thrown in the switch becomes the text "Request failed", and the result is written once to the
 * response writer.
 */
package com.lordalio.testweb;

import com.lordalio.sys.auth.AppUser;
import com.lordalio.sys.run.LaunchProcess;
import com.lordalio.sys.utils.StackTraceUtil;
import com.lordalio.sysitems.customer.Customer;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@WebServlet(name = "CheckMemContent", urlPatterns = { "/CheckMemContent", "/cmc/*" })
public class CheckMemContent extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	// Shared by all requests; receives the stack trace of any exception caught while dispatching.
	private static Logger logger = Logger.getLogger(CheckMemContent.class);
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST are handled the same way, so query-string and form parameters both work.
		this.doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    
		// First of all, check if the user is logged in
		AppUser appUser = (AppUser)request.getSession().getAttribute("appuser");
		// Without a session user the servlet returns at once with an empty body; no status code is
		// set here.
		if (appUser == null) {
			return;
		}
		response.setHeader("Content-Type","text/xml; charset=UTF-8");
	    response.setContentType("application/json");
		
		// Get the requested URL
		String pathInfo = request.getPathInfo();
		// Stays empty when the path matches no case, so an unknown path produces an empty body.
		String resp = "";

		// Get input parameters
        PrintWriter pw = response.getWriter();
        
        // Optional at this point: when it is absent the checks below are skipped, and only
        // "/getCustomers" can succeed, because every other case parses customerId and
        // Integer.valueOf(null) throws NumberFormatException, ending in "Request failed".
        String customerId = request.getParameter("customerId");
        
        if (customerId != null) {
        	// Check that customer is loaded
        	Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(Integer.valueOf(customerId));
        	// A customer the memory manager does not hold, or one not yet loaded, gets this
        	// plain-text message instead of JSON, and no getter runs. Example: customerId=12 with
        	// customer 12 present but isLoaded() false writes "Customer is not loaded yet".
        	if (customer == null || !customer.isLoaded()) {
        		pw.write("Customer is not loaded yet");
        		pw.flush();
        		return;
        	}
        	// A loaded customer the user may not see ends the request with an empty body, the same
        	// reply as a missing session user.
        	if (!appUser.canSeeCustomer(customer.getId())) {
        		return;
        	}
        }

        // Read for every request but parsed only by "/getReadableAssetTreeByCustomerAndAssetId".
        String assetId = request.getParameter("assetId");
		
		// Exceptions thrown inside the switch, including parsing of customerId and assetId, a null
		// path info and failures in the data manager, are caught below, so they reach the client
		// as a text body rather than an error page.
		try {
			// Get the appropriate memory data
			switch (pathInfo) {
				// Not tied to one customer: lists every customer the session user may see, and
				// needs no customerId.
				case "/getCustomers":
					resp = getCustomers(appUser);
					break;
				case "/getUsersByCustomerId":
					// Example: "/cmc/getUsersByCustomerId?customerId=3" parses 3, and the loaded
					// and visibility checks above have already passed for customer 3 before the
					// getter runs.
					resp = getUsersByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getPlantsByCustomerId":
					resp = getPlantsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getCountriesByCustomerId":
					resp = getCountriesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getCurrenciesByCustomerId":
					resp = getCurrenciesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getLanguagesByCustomerId":
					resp = getLanguagesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getTimeZonesByCustomerId":
					resp = getTimeZonesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getPeriodicityTypesByCustomerId":
					resp = getPeriodicityTypesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getTechniquesByCustomerId":
					resp = getTechniquesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getTypeAssetStatesByCustomerId":
					resp = getTypeAssetStatesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getTypeFrequenciesByCustomerId":
					resp = getTypeFrequenciesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getTypeDetectionsByCustomerId":
					resp = getTypeDetectionsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getTypeWindowFreqsByCustomerId":
					resp = getTypeWindowFreqsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getUnitsByCustomerId":
					resp = getUnitsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getMagnitudesByCustomerId":
					resp = getMagnitudesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getSystemUnitByCustomerId":
					resp = getSystemUnitByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getFullLocationTreeByCustomerId":
					resp = getFullLocationTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getLocationTreeByCustomerId":
					resp = getLocationTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getLocationsByCustomerId":
					resp = getLocationsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetGroupsByCustomerId":
					resp = getAssetGroupsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetGroupsTreeByCustomerId":
					resp = getAssetGroupsTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetClassesByCustomerId":
					resp = getAssetClassesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetClassesTreeByCustomerId":
					resp = getAssetClassesTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetCategoriesByCustomerId":
					resp = getAssetCategoriesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetTypesByCustomerId":
					resp = getAssetTypesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetManufacturersByCustomerId":
					resp = getAssetManufacturersByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetManufacturersTreeByCustomerId":
					resp = getAssetManufacturersTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetModelsByCustomerId":
					resp = getAssetModelsByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetReadablesByCustomerId":
					resp = getAssetReadablesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetReadablesOrdByNameByCustomerId":
					resp = getAssetReadablesOrdByNameByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetReadablesTreeByCustomerId":
					resp = getAssetReadablesTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetDataReadersByCustomerId":
					resp = getAssetDataReadersByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetDataReadersOrdByNameByCustomerId":
					resp = getAssetDataReadersOrdByNameByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetDataReadersTreeByCustomerId":
					resp = getAssetDataReadersTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getBearingRefByCustomerId":
					resp = getBearingRefByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getBearingRefTreeByCustomerId":
					resp = getBearingRefTreeByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getReadableAssetTreeByCustomerAndAssetId":
					// The only case needing two parameters; a missing or non-numeric assetId
					// throws NumberFormatException here and the reply becomes "Request failed".
					resp = getReadableAssetTreeByCustomerAndAssetId(Integer.valueOf(customerId), Integer.valueOf(assetId));
					break;
				case "/getAssetDataReaderTypesByCustomerId":
					resp = getAssetDataReaderTypesByCustomerId(Integer.valueOf(customerId));
					break;
				case "/getAssetSensorModelTreeByCustomerId":
					resp = getAssetSensorModelTreeByCustomerId(Integer.valueOf(customerId));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// The full stack trace goes only to the log; the client sees the fixed text below.
			logger.error(StackTraceUtil.getStackTrace(e));
			resp = "Request failed";
		}
		
		// Write back the response
		pw.write(resp);
		pw.flush();
	}
	
	// Every getter from here on repeats the lookup by id instead of receiving the Customer from
	// doPost, so it relies on that earlier check; a customer missing at this point would make
	// getCustomerDataManager() throw NullPointerException, which doPost reports as "Request
	// failed".
	private String getAssetSensorModelTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// Tree-shaped results are serialized with toJSONString; getters whose data manager call
		// already returns a String, such as the next one, pass it through unchanged.
		String list = customer.getCustomerDataManager().getAssetSensorModelTree().toJSONString();
		return list;
	}

	private String getAssetDataReaderTypesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetDataReaderTypes();
		return list;
	}

	private String getReadableAssetTreeByCustomerAndAssetId(Integer customerId, Integer readableAssetId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// The asset id chooses which readable asset's tree is built; customerId only picks the
		// data manager.
		String list = customer.getCustomerDataManager().getReadableAssetTreeByAssetId(readableAssetId).toJSONString();
		return list;
	}

	private String getBearingRefTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getBearingRefTree().toJSONString();
		return list;
	}

	private String getBearingRefByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getBearingListJson().toJSONString();
		return list;
	}

	private String getAssetDataReadersTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetDataReadersTree().toJSONString();
		return list;
	}

	private String getAssetDataReadersOrdByNameByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// List results here are turned into text with toString, as are users, plants, asset
		// categories and readables, so the body is whatever those objects print.
		String list = customer.getCustomerDataManager().getAssetDataReaderListOrdByName().toString();
		return list;
	}

	private String getAssetDataReadersByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetDataReaderList().toString();
		return list;
	}

	private String getAssetReadablesTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetReadablesTree().toJSONString();
		return list;
	}

	private String getAssetReadablesOrdByNameByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetReadableListOrdByName().toString();
		return list;
	}

	private String getAssetReadablesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetReadableList().toString();
		return list;
	}

	private String getAssetManufacturersTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetManufacturersTree().toJSONString();
		return list;
	}

	private String getAssetModelsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetModels();
		return list;
	}

	private String getAssetManufacturersByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetManufacturers();
		return list;
	}

	private String getAssetTypesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetTypes();
		return list;
	}

	private String getAssetCategoriesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetCategoriesJson().toString();
		return list;
	}

	private String getAssetClassesTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetClassTree().toJSONString();
		return list;
	}

	private String getAssetClassesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetClasses();
		return list;
	}

	private String getAssetGroupsTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// Unlike the other trees, the asset group tree already arrives as a String from the data
		// manager.
		String list = customer.getCustomerDataManager().getAssetGroupTree();
		return list;
	}

	private String getAssetGroupsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getAssetGroups();
		return list;
	}

	private String getLocationsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getLocations();
		return list;
	}

	private String getLocationTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// The "/getLocationTreeByCustomerId" response is built from getLocationListJson, while
		// "/getFullLocationTreeByCustomerId" below uses the separate getFullLocationTree string.
		String list = customer.getCustomerDataManager().getLocationListJson().toJSONString();
		return list;
	}

	private String getFullLocationTreeByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getFullLocationTree();
		return list;
	}

	private String getSystemUnitByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getSystemUnit();
		return list;
	}

	private String getMagnitudesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getMagnitudesJson().toJSONString();
		return list;
	}

	private String getUnitsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getUnits();
		return list;
	}

	private String getTypeWindowFreqsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getTypeWindowFreqs();
		return list;
	}

	private String getTypeDetectionsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getTypeDetections();
		return list;
	}

	private String getTypeFrequenciesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getTypeFrequencies();
		return list;
	}

	private String getTypeAssetStatesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getTypeAssetStates();
		return list;
	}

	private String getTechniquesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getTechniques();
		return list;
	}

	private String getPeriodicityTypesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getPeriodicityTypes();
		return list;
	}

	private String getTimeZonesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getTimeZones();
		return list;
	}

	private String getLanguagesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getLanguages();
		return list;
	}

	private String getCurrenciesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String list = customer.getCustomerDataManager().getCurrencies();
		return list;
	}

	private String getCountriesByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String countries = customer.getCustomerDataManager().getCountriesJson().toJSONString();
		return countries;
	}

	private String getPlantsByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		// Plants come from the customer's plant manager rather than straight from the data
		// manager.
		String plants = customer.getCustomerDataManager().getPlantManager().listAllJson().toString();
		return plants;
	}

	private String getCustomers(AppUser appUser) {
		try {
			JSONArray customers = LaunchProcess.getMemoryMgr().getCustomersList();
			// Removes each entry whose "id" the user may not see, treating entries as JSONObject
			// with an Integer id. Example: with ids 1, 2 and 5 and a user allowed 1 and 5, the
			// reply holds only the entries for 1 and 5.
			customers.removeIf(customer -> !appUser.canSeeCustomer((Integer) ((JSONObject) customer).get("id")));
			return customers.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return StackTraceUtil.getStackTrace(e);
		}
	}

	private String getUsersByCustomerId(Integer customerId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String users = customer.getCustomerDataManager().getUsersJSon().toString();
		return users;
	}

}
