/*
 * Declares one callback contract with eighteen overloads of OnCallback, each taking a different
 * mix of int, boolean, String or String array arguments, so one object can receive a message of
 * any of these shapes. A class that implements it must supply every overload. LLActivity passes
 * implementations of it to BeldaVelCallbackProxy, for popup button clicks and for visibility
 * changes.
 */
package com.beldavel.LLActivity;

@SuppressWarnings("unused")
public interface ILLLibSetCallback {
	void OnCallback();
	void OnCallback(boolean messageBool);
	void OnCallback(int messageInt);
	void OnCallback(String message);
	void OnCallback(String messageString, boolean messageBool);
	void OnCallback(String messageString, int messageInt);
	void OnCallback(String messageString1, String messageString2);
	void OnCallback(int messageInt, boolean messageBool);
	void OnCallback(int messageInt, String messageString);
	void OnCallback(String messageString1, String messageString2, boolean messageBool1, boolean messageBool2);
	void OnCallback(int messageInt, String messageString1, String messageString2);
	void OnCallback(String messageString1, String messageString2, int messageInt);
	void OnCallback(int messageInt1, int messageInt2, String messageString);
	void OnCallback(int messageInt1, int messageInt2, int messageInt3, String messageString);
	void OnCallback(int messageInt1, int messageInt2, String messageString1, String messageString2);
	void OnCallback(String messageString1, String messageString2, int messageInt1, int messageInt2);
	/**
	 * This is the only overload that takes an array, so a variable number of strings can arrive in
	 * one call.
	 */
	void OnCallback(String[] messageStringArray);
	void OnCallback(int messageInt1, int messageInt2, int messageInt3, String messageString1, String messageString2);
}
