/*
 * Sends a user's queued events to the configured tracker URL as one form-encoded HTTP POST. commit
 * asks the events for their post data, sends it and clears the queue only when the server's reply
 * contains "ok"; network failures are retried and, after the last attempt, written to a backup
 * file when a backup path is set.
 */
package com.ZenvaNia.api;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TrackingTransport {
	
    private final static double VERSION = 1.1;
	
	private final TrackingConfig config;
	
	private TrackingTransport(TrackingConfig config){
		this.config = config;
	}
	
	public static TrackingTransport of(TrackingConfig config){
		return new TrackingTransport(config);
	}
	
	public boolean commit(TrackingEvents events) throws TrackingException{
		
		boolean ret = false;
		String postData = events.getEventQueuePostData(config);
		
		// Nothing to send returns false without contacting the server or clearing the events.
		if (Strings.isNullOrEmpty(postData))
			ret = false;
		else if (send(postData)) {
			// Cleanup runs only after a successful send, so a failed commit leaves the events
			// queued for another try.
			events.cleanup();
			ret = true;
		} else {
			throw new TrackingException("tracking data transport failed.");
		}
		
		return ret;
	}
	
	private boolean send(String str) throws TrackingException {
		return send(0, str);
	}
	

	// retries up to three times, then writes the data to the backup path if one is configured
	private boolean send(final int retry, String str) throws TrackingException { 
		try	{
			// Read on every attempt, so the URL carries the config's apiKey as it is at send time.
			URL url = new URL(config.getTrackerUrl().getUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "HoneyTracks Tracker Library for Java  v" + Double.toString(VERSION));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", ""+str.length());
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			
			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
			
			osw.write(str);
			osw.flush();

			osw.close();
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(
			                        new InputStreamReader(is));
			
			String inputLine;
			StringBuilder sb = new StringBuilder();
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
				sb.append('\r');
			}
		 
			in.close();
			conn.disconnect();

			// Any reply containing "ok" anywhere counts as success; a reply without it returns
			// false, which commit turns into an exception without retrying.
			return (sb.toString().indexOf("ok") >= 0);
		} catch (IOException e) {
			if(retry >= 3) {				
				if(config.getEventBackupPath() != null) {
					try {
						long TimeInMillis = System.currentTimeMillis();
						long Time = System.currentTimeMillis() / 1000L;
						// The name is the backup path joined directly to the current time in
						// milliseconds plus ".data"; no separator is inserted between them.
						String filename = config.getEventBackupPath() + TimeInMillis + ".data";
						FileOutputStream fos = new FileOutputStream(filename);
						PrintStream ps = new PrintStream(fos);
						ps.println( Time + ": " +str );
						ps.flush();
						ps.close();
						// PrintStream keeps write errors to itself; checkError() reports them.
						if (ps.checkError())
							throw new IOException("backup file could not be written: " + filename);
						return true;
					} catch (IOException inner) {
						throw new TrackingException("tracking data transport failed and backing up failed (Network IOException: " +  e.getMessage() + ", Backup File IOException: " + inner.getMessage() + ")");
					}
				} else {
				    throw new TrackingException( "tracking data transport failed for " + str, e);
				}
			} else {
				// The counter starts at 0 and each IOException adds one, so attempts run with
				// retry 0, 1, 2 and 3, four in total, before the backup branch.
				return send(retry + 1, str);
			}		
		} catch (ConfigException e) {
			throw new TrackingException("config exception caught, ", e);
		}
	}
}
