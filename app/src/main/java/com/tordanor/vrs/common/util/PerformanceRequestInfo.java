package com.tordanor.vrs.common.util;

import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PerformanceRequestInfo {
	int requestId;
	float totalTime = 0f;
	float vrsTime = 0f;
	float rgTime = 0f;
	float wrsTime = 0f;
	HashMap<String,Date> logMap;  				// map of message keys and start times
    LinkedHashMap<String,Long> millisecsMap;	// map of message keys and elapsed times
	FileWriter logWriter;
	String fileName;
}
