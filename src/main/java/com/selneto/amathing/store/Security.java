/*
 * Derives the key for stored purchases by interleaving the first account's name plus a fixed
 * suffix with the SKU, then taking an MD5 hex digest of the result.
 */
package com.selneto.amathing.store;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    public static String encryptedProductId( String clearProductId, Context context ) {
    	Account[] accounts = AccountManager.get( context ).getAccountsByType( "com.google" );
    	
    	// Accounts of type com.google are preferred, then any account; with none, an empty string
    	// is returned unhashed.
    	if( accounts.length == 0 ) {
    		accounts = AccountManager.get( context ).getAccounts();

    		if( accounts.length == 0 ) {
    			return "";
    		}
    	}
    	
    	String accountName = accounts[0].name;
    	String accountName2 = "c" + "as" + "ca" + "de";
    	
    	return MD5_Hash( combine( accountName + accountName2, clearProductId ) );
    }
    
    // Interleaves the byte values (plus 2) of both strings, cycling the shorter one
    private static String combine( String s, String s2 ) {
    	String res = "";
    	int max = 0;
    	
    	if( s.length() > s2.length() )
    		max = s.length();
    	else
    		max = s2.length();

    	// Loops to the longer length, wrapping the shorter string: s "ab" and s2 "x" give 99, 122,
    	// 100, 122, joined as "99122100122".
    	for( int i = 0; i < max; ++i ) {
    		res = res + (s.substring( i % s.length(), i % s.length() + 1 ).getBytes()[0] + 2 );
    		res = res + (s2.substring( i % s2.length(), i % s2.length() + 1 ).getBytes()[0] + 2 );
    	}
    	
    	return res;
    }
    
    private static String MD5_Hash(String s) {
        MessageDigest m = null;

        try {
                m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }

        m.update(s.getBytes(),0,s.length());

        // toString(16) drops leading zeros, so the hash may be shorter than 32 characters.
        String hash = new BigInteger(1, m.digest()).toString(16);

        return hash;
    }
    
}
