package com.peldavan.web.login.bean;

/**
 * A bean to hold users login info
 *
 *
 */
public class LoginBean {

	private User user;
	private String action;
	private String message;
	private String page;
	private String oblixGoto;
	private boolean isOblix = true;
	private boolean passwordExpired = false;
	private String loginTypeMessage;
	private String formPostURL;
	private String formOblixRedirectURL;
	private String formPasswordChange;
	private String formPasswordForgot;

	/**
	 * @return Returns the action.
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            The action to set.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return Returns the formPostURL.
	 */
	public String getFormPostURL() {
		return formPostURL;
	}

	/**
	 * @param formPostURL
	 *            The formPostURL to set.
	 */
	public void setFormPostURL(String formPostURL) {
		this.formPostURL = formPostURL;
	}

	/**
	 * @return Returns the formOblixRedirectURL.
	 */
	public String getFormOblixRedirectURL() {
		return formOblixRedirectURL;
	}

	/**
	 * @param formOblixRedirectURL
	 *            The formOblixRedirectURL to set.
	 */
	public void setFormOblixRedirectURL(String formOblixRedirectURL) {
		this.formOblixRedirectURL = formOblixRedirectURL;
	}

	/**
	 * @return Returns the formPasswordChange.
	 */
	public String getFormPasswordChange() {
		return formPasswordChange;
	}

	/**
	 * @param formPasswordChange
	 *            The formPasswordChange to set.
	 */
	public void setFormPasswordChange(String formPasswordChange) {
		this.formPasswordChange = formPasswordChange;
	}

	/**
	 * @return Returns the formPasswordForgot.
	 */
	public String getFormPasswordForgot() {
		return formPasswordForgot;
	}

	/**
	 * @param formPasswordForgot
	 *            The formPasswordForgot to set.
	 */
	public void setFormPasswordForgot(String formPasswordForgot) {
		this.formPasswordForgot = formPasswordForgot;
	}

	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            The message to set.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return Returns the passwordExpired.
	 */
	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	/**
	 * @param passwordExpired
	 *            The passwordExpired to set.
	 */
	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	/**
	 * @return Returns the isOblix.
	 */
	public boolean isOblix() {
		return isOblix;
	}

	/**
	 * @param isOblix
	 *            The isOblix to set.
	 */
	public void setOblix(boolean isOblix) {
		this.isOblix = isOblix;
	}

	public String getLoginTypeMessage() {
		return loginTypeMessage;
	}

	public void setLoginTypeMessage(String loginTypeMessage) {
		this.loginTypeMessage = loginTypeMessage;
	}

	/**
	 * @return Returns the page.
	 */
	public String getPage() {
		return page;
	}

	/**
	 * @param page
	 *            The page to set.
	 */
	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * @return Returns the oblixGoto.
	 */
	public String getOblixGoto() {
		return oblixGoto;
	}

	/**
	 * @param oblixGoto
	 *            The oblixGoto to set.
	 */
	public void setOblixGoto(String oblixGoto) {
		this.oblixGoto = oblixGoto;
	}

	/**
	 * @return Returns the user.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user
	 *            The user to set.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("LoginBean: ");

		if (user != null) {
			sb.append("user=[" + user.getEmpId() + "], ");
		} else {
			sb.append("user=[NOT SET], ");
		}

		sb.append("action=[" + action + "], ");
		sb.append("message=[" + message + "], ");
		sb.append("page=[" + page + "], ");
		sb.append("oblixGoto=[" + oblixGoto + "], ");
		sb.append("isOblix=[" + isOblix + "], ");
		sb.append("loginTypeMessage=[" + loginTypeMessage + "], ");
		sb.append("formPostURL=[" + formPostURL + "], ");
		sb.append("formOblixRedirectURL=[" + formOblixRedirectURL + "], ");
		sb.append("formPasswordChange=[" + formPasswordChange + "], ");
		sb.append("formPasswordForgot=[" + formPasswordForgot + "], ");

		return sb.toString();
	}

}
