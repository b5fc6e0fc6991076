package com.solmeria.plugin;

// Shared with the input method that binds the dictionary plug-in.
interface IDctService {
	List<String> CandidateList(String preedit, String postedit, String cmd, int lim, boolean nonulls);
	int delUsDb(String preedit, String postedit);
	void addUsDb(String postedit, String preedit, int fr, int n1);
	List<String> GetData();
	void sendKeys(String surround);
}
