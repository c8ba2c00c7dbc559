/*
 * Eagerly created singleton of mutable settings with built-in defaults, read through getters and
 * overwritten by unchecked setters; the paired setters change a width and height together.
 * Document categories only accumulate: addCategories appends and nothing here removes them.
 */
package com.evvevik.accountopen.manager;

import com.evvevik.accountopen.data.DocCategory;

import java.util.ArrayList;

/**
 * This class stores the configurations of the account opening operation,
 * e.g. the image sizes
 */
public class AppConfig {
	
	private static final AppConfig instance = new AppConfig();
	private int mode = 2;
	
	private int timeoutSeconds = 60;
	private int retrySeconds = 30;
	
	private int imageWidth = 480;
	private int imageHeight = 640;
	
	/**
	 * The preview default is landscape, 1280 by 840, while the output default below is the same
	 * dimensions turned portrait, 840 by 1280.
	 */
	private int previewWidth = 1280;
	private int previewHeight = 840;
	
	private int outputWidth = 840;
	private int outputHeight = 1280;
	
	private int quality = 1;
	
	private ArrayList<DocCategory> categories = new ArrayList<DocCategory>();
	
	public static AppConfig getInstance() {
		
		return instance;
	}
	
	public void setMode(int mode) {
		
		this.mode = mode;
	}
	
	public void setPreviewSize(int width, int height) {
		
		this.previewWidth = width;
		this.previewHeight = height;
	}
	
	public void setImageSize(int width, int height) {
		
		this.imageWidth = width;
		this.imageHeight = height;
	}
	
	public void setOutputSize(int width, int height) {
		
		this.outputWidth = width;
		this.outputHeight = height;
	}
	
	public void setQuality(int quality) {
		
		this.quality = quality;
	}

	public void setTimeoutSeconds(int seconds) {
		
		this.timeoutSeconds = seconds;
	}
	
	public void setRetrySeconds(int seconds) {
		
		this.retrySeconds = seconds;
	}
	
	public int getMode() {
		
		return mode;
	}
	
	public int getTimeoutSeconds() {
		
		return timeoutSeconds;
	}
	
	public int getRetrySeconds() {
		
		return retrySeconds;
	}
	
	public int getImageWidth() {
		
		return imageWidth;
	}
	
	public int getPreviewWidth() {
		
		return previewWidth;
	}
	
	public int getPreviewHeight() {
		
		return previewHeight;
	}
	
	public int getImageHeight() {
		
		return imageHeight;
	}
	
	public int getOutputWidth() {
		
		return outputWidth;
	}
	
	public int getOutputHeight() {
		
		return outputHeight;
	}
	
	public int getQuality() {
		
		return quality;
	}
	
	/**
	 * Unknown codes are skipped because fromCode returns null, so {0, 2, 7} appends ALL and
	 * ID_CARD; repeated codes are appended again, and a null array throws before the loop starts.
	 */
	public void addCategories(@SuppressWarnings("hiding") int[] categories) {
		
		for(int category: categories) {
			
			try {
				
				if(DocCategory.fromCode(category) != null) {
					
					this.categories.add(DocCategory.fromCode(category));
				}
				
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the live list, so changes made by callers alter the shared configuration.
	 */
	public ArrayList<DocCategory> getCategories() {
		
		return this.categories;
	}
}
