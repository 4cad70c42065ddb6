// Stand-in for the workflow platform: a group of users, mapped on tables user_groups and
// user_group_members.
package com.valdador.pwfl.administration.user;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import java.util.Set;

import lombok.Getter;

@Entity
@Table(name = "user_groups")
@Getter
public class UserGroup {

	@Id
	private Long id;

	private String name;

	@ManyToMany
	@JoinTable(name = "user_group_members", joinColumns = @JoinColumn(name = "group_id"), inverseJoinColumns = @JoinColumn(name = "user_id"))
	private Set<User> users;
}
