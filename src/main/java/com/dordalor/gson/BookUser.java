package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the login and profile answers, with the request bodies of login, profile and
 * password change; a missing data object reads as null.
 */
public class BookUser {
	/**
	 * Callers must check getData() for null before reading the user or the token.
	 */
	@Expose
	@SerializedName("data")
	private clsData data;

	public clsData getData()
	{
		return data;
	}

	/**
	 * The user and the token; a missing token reads as empty.
	 */
	public static class clsData
	{
		/**
		 * A key that is absent keeps this empty default. A key sent as JSON null overwrites it
		 * with null.
		 */
		@Expose
		@SerializedName("api_token")
		private String api_token							= "";

		@Expose
		@SerializedName("account_id")
		private String account_id							= "";

		@Expose
		@SerializedName("user_name")
		private String user_name							= "";

		@Expose
		@SerializedName("email")
		private String email								= "";

		@Expose
		@SerializedName("english_name")
		private String english_name							= "";

		@Expose
		@SerializedName("employee_department")
		private String employee_department					= "";

		@Expose
		@SerializedName("updated_at")
		private String updated_at							= "";

		public String getToken()
		{
			return api_token;
		}

		public String getAccountID()
		{
			return account_id;
		}

		public String getUserName()
		{
			return user_name;
		}

		public String getEmail()
		{
			return email;
		}

		public String getEnglishName()
		{
			return english_name;
		}

		public String getEmployeeDepartment()
		{
			return employee_department;
		}

		public String getUpdated_at()
		{
			return updated_at;
		}
	}

	/**
	 * Request body of a login.
	 */
	public static class clsLogin
	{
		/**
		 * Unlike clsData, these fields have no defaults. With Gson's default settings, a null
		 * field is left out of the request body.
		 */
		@Expose
		@SerializedName("email")
		private String email;

		@Expose
		@SerializedName("password")
		private String password;

		public void setEmail(String mail)
		{
			email = mail;
		}

		public String getEmail()
		{
			return email;
		}

		public void setPassword(String pwd)
		{
			password = pwd;
		}
	}

	/**
	 * Request body of a password change; the new password is read back to log in again.
	 */
	public static class clsChangePwd
	{
		/**
		 * The token, the email, the old password and the new password all travel in one body.
		 */
		@Expose
		@SerializedName("api_token")
		private String api_token;

		@Expose
		@SerializedName("email")
		private String email;

		@Expose
		@SerializedName("old_password")
		private String old_password;

		@Expose
		@SerializedName("password")
		private String password;

		public void setToken(String token)
		{
			api_token = token;
		}

		public void setEmail(String mail)
		{
			email = mail;
		}

		public String getEmail()
		{
			return email;
		}

		public void setOldPassword(String oldPwd)
		{
			old_password = oldPwd;
		}

		public void setPassword(String pwd)
		{
			password = pwd;
		}

		public String getPassword()
		{
			return password;
		}
	}

	/**
	 * Answer of a password change: result is "true" when the password was changed.
	 */
	public static class clsRevChangePwd
	{
		/**
		 * The result is text, not a boolean, so compare it with the string "true". It stays null
		 * when the key is missing.
		 */
		@Expose
		@SerializedName("result")
		private String result;

		public String getResult()
		{
			return result;
		}
	}

	/**
	 * Request body of a profile query, carrying only the token.
	 */
	public static class clsProfile
	{
		/**
		 * Only the token is sent; it must already be stored from the login answer.
		 */
		@Expose
		@SerializedName("api_token")
		private String api_token;

		public void setToken(String token)
		{
			api_token = token;
		}
	}
}
