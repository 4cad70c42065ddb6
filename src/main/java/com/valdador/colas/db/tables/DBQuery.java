/*
 * Maps one row of pm_dbqueries to a JPA entity that holds a database-generated id, a name marked
 * as the Hibernate natural id, and the SQL text; toString prints all three.
 */
package com.valdador.colas.db.tables;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import org.hibernate.annotations.NaturalId;

import lombok.Getter;
import lombok.Setter;

/**
 * A named SQL statement of table pm_dbqueries, looked up by its natural id "name".
 */
@Entity
@Table(name = "pm_dbqueries")
public class DBQuery implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY the database assigns the key on insert, so id stays null on a new instance
	 * until it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	@Getter
	@Setter
	private Long id;

	@NaturalId
	@Column(name = "name")
	@Getter
	@Setter
	private String name;

	@Column(name = "query")
	@Getter
	@Setter
	private String query;

	@Override
	public String toString() {
		return "DBQuery [id=" + id + ", name=" + name + ", query=" + query + "]";
	}
}
