/*
 * Handles each message on the Looper of the thread that created it. It logs the call, then reads
 * the "ioexeption" and "error" flags from the message Bundle; getBoolean returns false for an
 * absent key.
 */
package br.com.welrenix.better.ultrafarma.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.log4j.Logger;

public class OfertaHandler extends Handler {

	public static final String LOG = "SCHEDULEHANDLER";
	private final Logger logger = Logger.getLogger(LOG);

	
	@Override
	public void handleMessage(Message msg) {

		logger.debug("handleMessage");
		
		Bundle bundle = msg.getData();
		boolean ioexception = bundle.getBoolean("ioexeption");
		boolean error = bundle.getBoolean("error");
	}

}
