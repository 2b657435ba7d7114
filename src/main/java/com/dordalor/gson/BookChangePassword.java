package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The old and the new password of a password change.
 */
public class BookChangePassword {
	/**
	 * Both fields start empty rather than null, so Gson writes an unset one as an empty string
	 * instead of leaving it out.
	 */
	@Expose
	@SerializedName("old_password")
	private String old_password							= "";

	@Expose
	@SerializedName("password")
	private String password								= "";

	public void setOldPassword(String oldPassword)
	{
		old_password = oldPassword;
	}

	public void setPassword(String newPassword)
	{
		password = newPassword;
	}
}
