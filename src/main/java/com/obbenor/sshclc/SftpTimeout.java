/*
 * Background watchdog, started by its own constructor, that wakes every 100 seconds and sets
 * CesshsftpMain.sshTimeout once time since CesshsftpMain.startTime passes the limit with no
 * operation in progress. So a timeout can be flagged up to 100 seconds late.
 */
package com.obbenor.sshclc;

public class SftpTimeout extends Thread implements CommonAttributes {
	
	long defaultTimeout = 180000;
	long timeout;
	
	public SftpTimeout( int seconds) {
		if ( seconds == 0)
			timeout = defaultTimeout;
		else		
			timeout = seconds * 1000;		
		start();
	}
	
	private boolean stop = false;
    

	
    public void run() {
        long now = 0;
        try {
            while (!stop) {
            	now = System.currentTimeMillis() - CesshsftpMain.startTime;
            	if ( now > timeout ) {
            		if ( !CesshsftpMain.inprogress ) {
            			CesshsftpMain.sshTimeout = true;
            			stopIt();
            		}
            	}
	            Thread.sleep( 100000 );
            }
        }  catch (Exception e) {
            // do nothing
        }
    }
    
    public void stopIt() { stop = true; }

}
