// Stand-in host: the endpoints under /host that list and run the plug-in's components and serve
// the form page's data and accept.
package com.valdador.pwfl.host;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/host")
public class HostController {

	@Autowired
	private ComponentRunner runner;

	@GetMapping("/components")
	public List<Map<String, Object>> components() {
		return runner.describe();
	}

	@SuppressWarnings("unchecked")
	@PostMapping("/{kind:applications|validators|setters|tasks}/{id}")
	public Map<String, Object> run(@PathVariable String kind, @PathVariable String id, @RequestBody Map<String, Object> body) throws Exception {
		return runner.run(kind, id, (String) body.get("processId"), (String) body.get("activityId"), (String) body.getOrDefault("user", "admin"),
				(Map<String, Object>) body.get("params"));
	}

	@GetMapping("/form")
	public Map<String, Object> form(@RequestParam String processId, @RequestParam String activityId) {
		return runner.form(processId, activityId);
	}

	@SuppressWarnings("unchecked")
	@PostMapping("/form/accept")
	public Map<String, Object> accept(@RequestBody Map<String, Object> body) throws Exception {
		return runner.accept((String) body.get("processId"), (String) body.get("activityId"), (String) body.getOrDefault("user", "admin"),
				(Map<String, String>) body.get("values"), Boolean.TRUE.equals(body.get("skipCallbacks")));
	}

	@ExceptionHandler(Exception.class)
	public ResponseEntity<Map<String, Object>> error(Exception e) {
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(Map.of("error", String.valueOf(e.getMessage())));
	}
}
