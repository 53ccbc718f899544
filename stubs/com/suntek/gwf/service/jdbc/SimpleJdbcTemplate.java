/* Stand-in for the host framework: its JDBC template, which is Spring's. */
package com.suntek.gwf.service.jdbc;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class SimpleJdbcTemplate extends JdbcTemplate {
	public SimpleJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}
}
