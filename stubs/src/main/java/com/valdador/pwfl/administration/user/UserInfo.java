// Stand-in for the workflow platform: the user a component runs for.
package com.valdador.pwfl.administration.user;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UserInfo {

	private final String userName;
}
