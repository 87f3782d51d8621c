/*
 * Builds per-sample weighting windows for a waveform and the matching CPG and ENBW correction pair
 * for the same window family. Both methods choose the window through a local string fixed to
 * "RECTANGLE". As the code stands, make_Window_Wave returns all ones and make_CPG_and_ENBW_Coef
 * returns {1.0, 1.0}. The other cases run only if that selector changes, and changing it in one
 * method alone leaves the coefficients out of step with the window.
 */
package com.lordalio.readings.utils;

public class WindowingUtils {

	/**
	 * <p>Factory para las ventanas.</p>
	 * @param n_points_wave
	 * @return
	 */
	public static double[] make_Window_Wave(int n_points_wave){
		
		// A n_points_wave of 0 gives an empty array; a negative value throws
		// NegativeArraySizeException here.
		double[] fWindow = new double[n_points_wave];
		
		String sWindowType = "RECTANGLE";
		switch (sWindowType) {
		
			case "FLAT_TOP":
					
				for (int i = 0; i < n_points_wave; i++) {
					// The cosine formulas divide by n_points_wave - 1 in double arithmetic, so a
					// n_points_wave of 1 yields NaN rather than an exception.
					fWindow[i] = 1 - 1.93 * Math.cos(2 * Math.PI *  i / (n_points_wave - 1))
									  + 1.29 * Math.cos(2 * 2 * Math.PI * i / (n_points_wave - 1)) - 0.388
									  * Math.cos(2 * 3 * Math.PI *  i / (n_points_wave - 1)) + 0.028
									  * Math.cos(2 * 4 * Math.PI * i / (n_points_wave - 1));									  
								}
			
				break;
				
			case "RECTANGLE":
					
				for (int i = 0; i < n_points_wave; i++) {
					fWindow[i] = 1;
				}
			
				break;
				
			case "HANNING":
						
				for (int i = 0; i < n_points_wave; i++) {
					// With 3 points this gives 0.0, 1.0, 0.0.
					fWindow[i] = 0.50-0.50 * Math.cos(2 * Math.PI * i / (n_points_wave - 1));
				}
				
				break;
				
			case "HAMMING":
				
				for (int i = 0; i < n_points_wave; i++) {
					fWindow[i] = 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (n_points_wave - 1));
				}			
				
				break;
	
			case "TRIANGLE": {
										
				int i = 0;
		        // The first half rises and the second half falls; with 5 points the values are 0,
		        // 0.5, 1, 0.5, 0.
		        for (;i < n_points_wave / 2; i++) 
		            fWindow[i] = 2.0 * i / (n_points_wave - 1);
		
		        for (; i < n_points_wave; i++) 
		            fWindow[i] = 2.0 - 2.0 * i / (n_points_wave - 1);
		            
				
				break;
			}
				
			case "RAISED_SIN":

				for (int i = 0; i < n_points_wave; i++) {
					fWindow[i] = 1 - 1.93 * Math.cos(2 * Math.PI * i / (n_points_wave - 1))
									  + 1.29 * Math.cos(2 * 2 * Math.PI * i / (n_points_wave - 1)) - 0.388
									  * Math.cos(2 * 3 * Math.PI * i / (n_points_wave - 1)) + 0.028
									  * Math.cos(2 * 4 * Math.PI * i / (n_points_wave - 1));
				}
				
				break;
		            
			// Has no formula of its own and shares the Blackman terms below.
			case "BLACKMAN-HARRIS":
	
			case "BLACKMAN":
				
				for (int i = 0; i < n_points_wave; i++) {
					fWindow[i] = 0.35875 - 0.48829 * Math.cos(2 * Math.PI
							* i / (n_points_wave - 1))
							+ 0.14128 * Math.cos(2 * 2 * Math.PI * i
									/ (n_points_wave - 1)) - 0.01168 * Math.cos(3
											* 2 * Math.PI * i / (n_points_wave - 1));
				}			
				
				break;

			default:

				// unknown window types fall back to HANNING
				for (int i = 0; i < n_points_wave; i++) {
					fWindow[i] = 0.50-0.50 * Math.cos(2 * Math.PI * i / (n_points_wave - 1));
				}

				break;
			}
		
		return fWindow;
	}

	
	/**
	 * <p>Making CPG and/or ENBW correction coeficientes for IFFT in dependence of window type</p>
	 * @return
	 */
	public static double[] make_CPG_and_ENBW_Coef(){
		
		double[] fCPG_ENBW_coef = new double[2];
		
		double m_cpgCoef;
		double m_enbwCoef;
		
		String sWindowType = "RECTANGLE";
		switch (sWindowType) {
			case "FLAT_TOP":
				m_cpgCoef = 1.0;
				m_enbwCoef = 3.7706;
				break;
			case "RECTANGLE":
				m_cpgCoef = 1.0;
				m_enbwCoef = 1.0;
				break;
			case "HANNING":
				m_cpgCoef = 2.0;
				m_enbwCoef = 1.5;
				break;
			case "HAMMING":
				m_cpgCoef = 1.852;
				m_enbwCoef = 1.363;
				break;
			case "TRIANGLE":
				m_cpgCoef = 2.0;
				m_enbwCoef = 1.33;
				break;
			case "RAISED_SIN":
				m_cpgCoef = 1.0;
				m_enbwCoef = 3.7706;
				break;
			case "BLACKMAN-HARRIS":
			//Not available, falls through to BLACKMAN
			case "BLACKMAN":
				m_cpgCoef = 2.7874564;
				m_enbwCoef = 2.0;
				break;
			default:
				m_cpgCoef = 1.0;
				m_enbwCoef = 1.0;
		}
						
		// Index 0 holds the CPG factor and index 1 the ENBW factor; callers read them by position.
		fCPG_ENBW_coef[0] = m_cpgCoef;
		fCPG_ENBW_coef[1] = m_enbwCoef;
		
		return fCPG_ENBW_coef;
	}


}
