/*
 * Login provider base: a type tag and a login request are required, and logout defaults to a
 * no-op.
 */
package com.pridarel.login;

public abstract class ILoginInterface {
	public abstract String getType();
	public abstract void doLoginReq(String jsonArgs);
	
	public void doLogoutReq(String jsonArgs) {
		
	};
}
