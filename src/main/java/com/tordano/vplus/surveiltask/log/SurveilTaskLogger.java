/*
 * Holds the one log4j logger taken from the service registry entry for the analyzer service.
 */
package com.tordano.vplus.surveiltask.log;

import com.suntek.gwf.service.ServiceRepository;

import org.apache.log4j.Logger;

public class SurveilTaskLogger {
	
	public static Logger log = ServiceRepository.getInstance().get("surveiltask/analyzer").getLog();
	
}
