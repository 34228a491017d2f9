package com.renvanix.sunnycomb.common;

public class CheckSchemeAndExtension {
	private String target = null;
	
	public CheckSchemeAndExtension(String target){
		this.target = target;
	}
	
	public void setTarget(String target){
		this.target = target;
	}
	
	public boolean isHttpScheme(){
		return isEmpty() ? false : target.startsWith("http://");
	}
	
	public boolean isHttpsScheme(){
		return isEmpty() ? false : target.startsWith("https://");
	}
	
	public boolean isOpensafariScheme(){
		return isEmpty() ? false : target.startsWith("opensafari");
	}
	

	public boolean isMailtoScheme(){
		return isEmpty() ? false : target.startsWith("mailto:");
	}

	/**
	 * Ignores the stored target and tests the given url against any prefix instead.
	 */
	public boolean checkScheme(String url, String scheme){
		return (url == null || url.length() == 0 ) ? false : url.startsWith(scheme);
	}

	public boolean isAudioFile(){
		return isEmpty() ? false : target.endsWith(".mp3");
	}

	public boolean isMovieFile(){
		return isEmpty() ? false : target.endsWith(".mp4") || target.endsWith(".m4v") || target.endsWith(".3gp");
	}
		
	private boolean isEmpty(){
		return target == null || target.length() == 0;
	}
	
}
