// Stand-in for the workflow platform: a user, mapped on table users.
package com.valdador.pwfl.administration.user;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "users")
@Getter
public class User {

	@Id
	private Long id;

	@Column(name = "user_name")
	private String userName;

	@Column(name = "full_name")
	private String fullName;
}
