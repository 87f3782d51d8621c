/*
 * Serves stored readings of one asset of a loaded customer to a logged-in session user, with the
 * same request flow as CheckMemContent. doPost, also reached from doGet, checks the session
 * "appuser", verifies that an optional customerId is loaded and visible to the user, then
 * dispatches on the path info after "/cmcr/" to one of two getters that pass asset and reading ids
 * to the customer's data manager. Exceptions inside the dispatch become "Request failed", and the
 * result is written once.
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

@WebServlet({ "/CheckMemReadingsContent", "/cmcr/*" })
public class CheckMemReadingsContent extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(CheckMemReadingsContent.class);
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    
		// First of all, check if the user is logged in
		AppUser appUser = (AppUser)request.getSession().getAttribute("appuser");
		// No session user means an empty body and no further work.
		if (appUser == null) {
			return;
		}
		response.setHeader("Content-Type","text/xml; charset=UTF-8");
	    response.setContentType("application/json");
		
		// Get the requested URL
		String pathInfo = request.getPathInfo();
		String resp = "";

		// Get input parameters
        PrintWriter pw = response.getWriter();
        
        String customerId = request.getParameter("customerId");
        
        if (customerId != null) {
        	// Check that customer is loaded
        	Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(Integer.valueOf(customerId));
        	// An unknown or not yet loaded customer gets this plain-text message, and the request
        	// stops before any reading lookup.
        	if (customer == null || !customer.isLoaded()) {
        		pw.write("Customer is not loaded yet");
        		pw.flush();
        		return;
        	}
        	if (!appUser.canSeeCustomer(customer.getId())) {
        		return;
        	}
        }
        
        String assetId = request.getParameter("assetId");
        // Only the single-reading case parses readingId; a missing value there throws
        // NumberFormatException, caught below as "Request failed".
        String readingId = request.getParameter("readingId");
		
		try {
			// Get the appropriate memory data
			switch (pathInfo) {
				case "/getReadingByCustomerAndReadingId":
					// Example:
					// "/cmcr/getReadingByCustomerAndReadingId?customerId=4&assetId=10&readingId=99"
					// passes 10 and 99 to customer 4's data manager.
					resp = getReadingByCustomerAndReadingId(Integer.valueOf(customerId), Integer.valueOf(assetId), Integer.valueOf(readingId));
					break;
				case "/getReadingsByCustomerAndAsset":
					resp = getReadingsByCustomerAndAsset(Integer.valueOf(customerId), Integer.valueOf(assetId));
					break;
				// Any other path leaves resp empty, so the body is empty.
				default:
					break;
			}
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			resp = "Request failed";
		}
		
		// Write back the response
		pw.write(resp);
		pw.flush();
	}
	
	// Returns the data manager's string unchanged; the customer is looked up again and assumed
	// present after doPost's loaded check.
	private String getReadingByCustomerAndReadingId(Integer customerId, Integer assetId, Integer readingId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String html = customer.getCustomerDataManager().getReadingByCustomerAndReadingId(assetId, readingId);
		return html;
	}

	private String getReadingsByCustomerAndAsset(Integer customerId, Integer assetId) {
		Customer customer = LaunchProcess.getMemoryMgr().getCustomerById(customerId);
		String html = customer.getCustomerDataManager().getReadingsByCustomerAndAsset(assetId);
		return html;
	}

}
