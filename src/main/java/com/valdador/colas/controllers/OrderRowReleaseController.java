/*
 * Web endpoint that releases one order row through ChangeReservationData.releaseRowZb. It answers
 * with a map holding a single "result" entry: "ok" when the call returns normally, or "blad" when
 * it throws.
 */
package com.valdador.colas.controllers;

import com.valdador.colas.utils.ChangeReservationData;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/colas/po")
public class OrderRowReleaseController {

	public static Logger log = Logger.getLogger(OrderRowReleaseController.class);
	
	@RequestMapping("/releaseOrderRow")
	public @ResponseBody Map<String, Object> releaseOrderRow(
			@RequestParam String rowId) {

		Map<String, Object> response = new HashMap<String, Object>();
		String result = "ok";
		// The catch covers any Exception and logs it with its stack trace. The client therefore
		// gets the result map instead of an error status, and must check the "result" value to
		// detect failure.
		try {
			ChangeReservationData.releaseRowZb(rowId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result = "blad";
		}
		
		response.put("result", result);
		
		return response;
	}
}
