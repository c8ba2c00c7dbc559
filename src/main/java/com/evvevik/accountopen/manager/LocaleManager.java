/*
 * Singleton that records a language id and applies it as the app locale: setLanguage stores the
 * context and id, then applyLocale sets both the JVM default locale and the context's resource
 * configuration. applyLocale needs setLanguage to have run first, since the context starts null.
 */
package com.evvevik.accountopen.manager;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager {
	
	private static LocaleManager instance = new LocaleManager();
	private int language = 2;
	private Configuration configuration = new Configuration();
	private Context context = null;
	
	private LocaleManager() {}
	
	public static LocaleManager getInstance() {
		
		return instance;
	}
	
	public void setLanguage(Context context, int language) {
		
		this.context = context;
		this.language = language;
		
		applyLocale();
	}
	
	public int getLanguage() {
		
		return language;
	}
	
	public void applyLocale() {
		
		Locale locale;
		
		// 1: Traditional Chinese, otherwise Simplified Chinese
		if(this.language == 1) {
			
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			locale = Locale.TRADITIONAL_CHINESE;
			
		} else {
			
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		
		configuration.locale = locale;
		// Font scale is reset to 1.0 on every apply.
		configuration.fontScale = 1.0f;
		context.getResources().updateConfiguration(configuration, null);	
	}
}
