/*
 * POST endpoint that reads a QueryDefinition from the request body. It passes the definition's
 * database name, query id and parameter array to DBSynchronizingService.executeQuery, then replies
 * with the plain string "OK".
 */
package com.valdador.colas.db;

import com.valdador.colas.db.schemas.QueryDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="dbcontroller")
public class DBController {

	@Autowired
	DBSynchronizingService dbeService;

	//====================== Metody wystawiające serwisy REST =====================================	
	
	// Wykonywanie zapytania z bazy PW
	@RequestMapping(value="/execute", method=RequestMethod.POST)
	public @ResponseBody String executeQuery(@RequestBody QueryDefinition cqd) {
		dbeService.executeQuery(cqd.getDbName(), cqd.getQueryId(), cqd.getQueryParams());
		// Reached only when executeQuery returns without throwing. An exception from the service
		// leaves the handler before this line, so "OK" is not sent.
		return "OK";
	}
	
	
}
