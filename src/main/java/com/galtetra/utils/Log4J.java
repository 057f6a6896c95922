/*
 * Sends Log4j output to a log file in a folder on external storage, at DEBUG for all loggers
 * except org.apache ones, which log only errors.
 */
package com.galtetra.utils;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class Log4J {
	private static final String DIRECTORY_NAME = "pelvelix";
	private static final String FILE_NAME = "pelvelix.log";
	/**
	 * Resolved once, when the class loads.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DIRECTORY_NAME + File.separator + FILE_NAME;
	
	public static void configure(){
		final LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(PATH);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();
	}
}
