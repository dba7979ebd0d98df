/*
 * Collects words into a single item and renders them as a bar-separated pattern. addWord and
 * getPattern only touch the first item of the list, even when Gson fills in more.
 */
package com.belnetia.teamin.json;

import android.text.TextUtils;

import java.util.ArrayList;

public class UserWords {

	private ArrayList<UserWordItem> userword;
	
	public ArrayList<UserWordItem> getUserword() {
		return userword;
	}

	public void setUserword(ArrayList<UserWordItem> userword) {
		this.userword = userword;
	}
	
	public String getPattern(){
		// Returns null for a missing or empty list, otherwise item 0's pattern, which is itself
		// null when that item has no words.
		if(userword == null || userword.size() == 0) return null;
		return userword.get(0).getPattern();
	}
	
	/**
	 * Null or empty words are ignored. The first call adds a single item (creating the list if needed), and
	 * later calls append to item 0.
	 */
	public void addWord(String word){
		if(TextUtils.isEmpty(word)) return;
		UserWordItem item;
		if(userword == null || userword.isEmpty()){
			if(userword == null) userword = new ArrayList<UserWords.UserWordItem>();
			item = new UserWordItem();
			userword.add(item);
		}else{
			item = userword.get(0);
		}
		item.addWord(word);
	}

	private class UserWordItem{
		/**
		 * Defaults to "my_words" and is written out with the words unless set otherwise.
		 */
		private String name = "my_words";
		private ArrayList<String> words;
		
		public String getPattern(){
			if(words == null || words.size() == 0) return null;
			StringBuffer sb = new StringBuffer();
			for(String word : words){
				sb.append(word + "|");
			}
			// Each word was followed by a bar, so dropping the last character removes the trailing
			// one; words ["cat","dog"] build "cat|dog|", trimmed to "cat|dog".
			String re = sb.substring(0, sb.length() -1);
			return re;
		}
		
		public void addWord(String word){
			if(words == null) words = new ArrayList<String>();
			words.add(word);
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public ArrayList<String> getWords() {
			return words;
		}
		public void setWords(ArrayList<String> words) {
			this.words = words;
		}
		
	}
}
