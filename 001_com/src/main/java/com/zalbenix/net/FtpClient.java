/*
 * FtpSession subclass whose constructors pass straight through; the four-argument form fixes
 * transfer type "I", binary image mode.
 */
package com.zalbenix.net;

public class FtpClient extends FtpSession
{
	public FtpClient()
	{
		super();
	}


	public FtpClient(String host, String user, String password, boolean passive) {
		super(host, user, password, passive, "I");    	
	}
	
    	
	public FtpClient(String host, String user, String password, boolean passive, String transferType) {		
		super(host, user, password, passive, transferType);
	}

}
