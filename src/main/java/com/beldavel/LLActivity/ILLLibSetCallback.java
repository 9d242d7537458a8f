package com.beldavel.LLActivity;

@SuppressWarnings("unused")
public interface ILLLibSetCallback {
	void OnCallback();
	void OnCallback(boolean par_1);
	void OnCallback(int par_1);
	void OnCallback(String par_1);
	void OnCallback(String par_1, boolean par_2);
	void OnCallback(String par_1, int par_2);
	void OnCallback(String par_1, String par_2);
	void OnCallback(int par_1, boolean par_2);
	void OnCallback(int par_1, String par_2);
	void OnCallback(String par_1, String par_2, boolean par_3, boolean par_4);
	void OnCallback(int par_1, String par_2, String par_3);
	void OnCallback(String par_1, String par_2, int par_3);
	void OnCallback(int par_1, int par_2, String par_3);
	void OnCallback(int par_1, int par_2, int par_3, String par_4);
	void OnCallback(int par_1, int par_2, String par_3, String par_4);
	void OnCallback(String par_1, String par_2, int par_3, int par_4);
	void OnCallback(String[] par_1);
	void OnCallback(int par_1, int par_2, int par_3, String par_4, String par_5);
}
