// Stand-in for the workflow platform: reads activities of a process, newest first.
package com.valdador.pwfl.workflow.activity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class ActivityFinder {

	private static final RowMapper<Activity> ACTIVITY = (rs, row) -> new Activity(rs.getString("id"), rs.getString("processid"),
			rs.getString("activitydefinitionid"), ActivityState.of(rs.getInt("state")));

	@Autowired
	private JdbcTemplate jdbc;

	public Activity findLastActivity(String processId) {
		return jdbc.query("select * from activities where processid = ? order by no desc", ACTIVITY, processId).stream().findFirst().orElse(null);
	}

	public List<Activity> findOpenedActivities(String processId) {
		return jdbc.query("select * from activities where processid = ? and state in (?, ?) order by no desc", ACTIVITY, processId,
				ActivityState.OPEN_NOT_STARTED.getCode(), ActivityState.OPEN_RUNNING.getCode());
	}
}
