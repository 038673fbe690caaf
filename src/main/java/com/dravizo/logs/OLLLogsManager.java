package com.dravizo.logs;

/**
 * Application logs manager (hold methods for logging important events,
 * objects creation tracking...)
 */
public final class OLLLogsManager {

	/**
	 * The levels are ordered. A category prints when its importanceLevel is <= LOGS_VERBOSE_LEVEL.
	 */
	private static final int VERBOSE_LEVEL_NONE = 0;
	private static final int VERBOSE_LEVEL_BASIC = 1;
	private static final int VERBOSE_LEVEL_ADVANCED = 2;
	
	/**
	 * Variable indicating the current verbose level of the app
	 */
	public static int LOGS_VERBOSE_LEVEL = VERBOSE_LEVEL_NONE;


	/*
	 * ---------------------------------------- Objects Counter ----------------------------------------
	 */

	/**
	 * Method that must be called every time constructor is called for a certain class.
	 * This will have to be called manually by all the class constructor desired for logs.
	 *
	 * @param calledBy		the class of object calling this method
	 */
	public static void constructorCalled(Class<?> calledBy){
		// Object counting only runs when verbose logging is on; at NONE these calls do nothing.
		if(LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE) OLLLogsObjectsCounter.constructorCalled(calledBy);
	}

	/**
	 * Method that must be called in every finalize method for a certain class of object.
	 * This will have to be called manually by all the class with finalize methods desired for logs.
	 * 
	 * @param calledBy		the class of object calling this method
	 */
	public static void finalizeCalled(Class<?> calledBy){
		if(LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE) OLLLogsObjectsCounter.finalizeCalled(calledBy);
	}



	/*
	 * ---------------------------------------- Receiver and printer ---------------------------------------- 
	 */

	/**
	 * Listener for logging
	 */
	public static OLLLogsReceiver LOGS_RECEIVER = null;
	
	/**
	 * default implementation of the logs printer. just
	 * uses {@link System#out} and {@link System#err}.
	 */
	public static OLLLogsPrinter LOGS_PRINTER = new OLLLogsPrinter() {
		@Override
		public void printLog(LogEntry logEntry) {
			// Warnings go to stderr, everything else to stdout.
			if(logEntry.isWarning) System.err.println(logEntry.logStr);
			else System.out.println(logEntry.logStr);
		}
	};

	/**
	 * Enumeration holding the different log categories and their importance level
	 * if set to visible or not.
	 */
	public enum LogCategory{

		/**
		 * importanceLevel is the lowest verbose level at which the category prints. For example,
		 * at BASIC (1) SCHEDULE_DB prints, but WS_API_CALLS (2) prints only when it is a warning.
		 */
		SCHEDULE_SYNC(VERBOSE_LEVEL_BASIC),
		WS_API_SESSION_CALLS(VERBOSE_LEVEL_BASIC),
		ANALYTICS_AMP(VERBOSE_LEVEL_BASIC),
		ANALYTICS_OLL(VERBOSE_LEVEL_BASIC),
		ANALYTICS_OLL_ADVANCED(VERBOSE_LEVEL_ADVANCED),
		WS_API_CALLS(VERBOSE_LEVEL_ADVANCED),
		SCHEDULE_DB(VERBOSE_LEVEL_BASIC),
		MISC(VERBOSE_LEVEL_BASIC);
		
		public final int importanceLevel;
		
		LogCategory(int newImportanceLevel){
			this.importanceLevel = newImportanceLevel;
		}
	}
	
	/**
	 * Interface for implementing application's logs listener/receiver.
	 * Not needed by default
	 */
	public static interface OLLLogsReceiver{
		/**
		 * called when a log is triggered in the application
		 * @param logEntry the log entry
		 */
		public void logReceived(LogEntry logEntry);
		
	}
	
	/**
	 * interface for printing the generate log records
	 */
	public static interface OLLLogsPrinter{
		/**
		 * called when a log is triggered in the application
		 * @param logEntry the log entry
		 */
		public void printLog(LogEntry logEntry);
		
	}
	
	/**
	 * A log entry
	 */
	public static final class LogEntry{
		public final LogCategory logCategory;
		public final long logTime;
		public final String logStr;
		public final boolean isWarning;
		
		public LogEntry(LogCategory newLogCategory, long newLogTime, String newLogStr, boolean newIsWarning) {
			super();
			this.logCategory = newLogCategory;
			this.logTime = newLogTime;
			this.logStr = newLogStr;
			this.isWarning = newIsWarning;
		}
		
		
	}
	
	/*
	 * ---------------------------------------- Methods for Logging ----------------------------------------
	 */	

	/**
	 * Method for logging a message
	 * by default will print this message
	 * 
	 * @param category		the category of the log
	 * @param toLog			the message to log
	 */
	public static void logPrintln(LogCategory category, String toLog) {
		logPrintln(category, toLog, false);
	}
	
	/**
	 * Method for logging a message
	 * by default will print this message
	 * 
	 * @param category		the category of the log
	 * @param toLog			the message to log
	 * @param isWarning		true if the message is a warning, false otherwise
	 */
	public static void logPrintln(LogCategory category, String toLog, boolean isWarning) {
		LogEntry logEntry = new LogEntry(category, System.currentTimeMillis(), toLog, isWarning);
		// The static field is read once into a local, so a concurrent reset to null between the
		// check and the call cannot cause a NullPointerException.
		OLLLogsReceiver receiver = LOGS_RECEIVER;
		// The receiver gets every entry, whatever the verbose level.
		if(receiver != null){
			receiver.logReceived(logEntry);
		}
		
		// At NONE (0) nothing prints, because every category has a level of at least 1 and the
		// warning clause is also off.
		if(category.importanceLevel <= LOGS_VERBOSE_LEVEL
			|| (isWarning && LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE) // always print warnings unless LOGS_VERBOSE_LEVEL is set to VERBOSE_LEVEL_NONE
		){
			LOGS_PRINTER.printLog(logEntry);
		}
	}

}
