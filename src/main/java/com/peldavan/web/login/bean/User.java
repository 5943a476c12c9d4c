package com.peldavan.web.login.bean;

/**
 * The logged in user.  An application's user bean extends this class.
 */
public abstract class User {

	private String empId;
	private String token;
	private String authenticationSource;
	private String station;
	private String department;

	public User() {
	}

	public User(String empId) {
		this.empId = empId;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	/**
	 * @return the security token of the login (RACF or Oblix)
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return AuthenticationMethodRACF or AuthenticationMethodLDAP
	 */
	public String getAuthenticationSource() {
		return authenticationSource;
	}

	public void setAuthenticationSource(String authenticationSource) {
		this.authenticationSource = authenticationSource;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

}
