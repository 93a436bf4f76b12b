/*
 * Returns the name of the first account of type com.google on the device, or null when there is
 * none or the lookup throws.
 */
package com.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {
	//구글 계정 얻기
	public static String getGoogleAccount(Context context){
		String email=null;
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			
			if(accounts != null && accounts.length > 0){
				email = accounts[0].name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return email;
	}
}
