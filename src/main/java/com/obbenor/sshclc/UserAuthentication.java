/*
 * Supplies JSch with the user's credentials: the key file, passphrase and password come from
 * command-line arguments, the loaded config, script lines or console prompts, and are stored here
 * for JSch to read through the getters and prompt callbacks. Whether prompts may ask the user is
 * fixed at construction from the script flag. In script mode no prompt asks anything; each only
 * reports whether the value was already set. Interactive prompts read from System.console()
 * without echo and overwrite the stored value.
 */
package com.obbenor.sshclc;

import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;

public class UserAuthentication implements UserInfo {
	/**
	 * Static but reassigned by every constructor call, so all instances share the most recently
	 * created logger.
	 */
	protected static SftpLogger log;
	protected ParseArgs cmdArgs;
	protected LoadConfig cfg;
	protected String userId;
	protected boolean isScript = false;
	protected String passwd;
	protected String keyfile;
	protected String passphrase;
	
	public UserAuthentication( ParseArgs cmdArgs, LoadConfig cfg ) {
		log = new SftpLogger("UserAuthentication");
		this.cmdArgs = cmdArgs;
		this.cfg = cfg;
		isScript = cmdArgs.isScript();
	}
	
	/**
	 * Does nothing when no key file is given on the command line; a named file that does not exist
	 * ends the process with status -1, and the IOException only routes control to that exit.
	 */
	public void setKeyfileFromCmd() {
		String cmdKeyfile = null;
		log.debug( " in setKeyfileFromCmd" );
		try {
			if ( cmdArgs.getKeyFile() != null )
				cmdKeyfile = cmdArgs.getKeyFile();
			if ( cmdKeyfile == null )
				return;
			if ( CommonUtils.isFileExists( cmdKeyfile ) ) {
				setKeyFile( cmdKeyfile );
				log.info( "Privare key file is " + cmdKeyfile);
			} else {
				log.error("Private key file is not set from command line arg, exist");
				throw new IOException( "Private key fileis not exist, exit..." );				
			}				
		}  catch ( IOException e ) {
			System.exit( -1 );
		}
	}
	
	/**
	 * Consumes exactly one script line. At end of stream or when the trimmed name is not an
	 * existing file, it logs an error and leaves the previous key file in place.
	 */
	public void setKeyfileFromScript( BufferedReader r) {
		log.debug( " in setKeyfileFromScript" );		
		String k = null;
		try {
			String line = r.readLine();
			k = line == null ? null : line.trim();
			if ( k == null || ( ! CommonUtils.isFileExists( k ) ) )
				throw new IOException( "Private key fileis not exist, open file failed" );
			setKeyFile( k );
		} catch (IOException e) {
			log.error( "Private key file " + k + " is not exist, open file failed" );
		}		
	}
	
	/**
	 * At end of stream the passphrase becomes null, clearing any earlier value, so a later
	 * promptPassphrase in script mode fails.
	 */
	public void setPassphraseFromScript( BufferedReader r) {
		log.debug( " in setPassphraseFromScript" );				
		String p = null;
		try {
			String line = r.readLine();
			p = line == null ? null : line.trim();
			setPassphrase( p );
		} catch (IOException e) {
			log.error( "read passphrase from script failed." );			
		}		
	}
	
	/**
	 * Keeps any passphrase already stored when the command line has none; only warns when a key
	 * file was given without one.
	 */
	public void setPassphraseFromCmd() {	
		String p = null;
		log.debug( " in setPassphraseFromCmd" );
		if ( cmdArgs.getPassphrase() != null ) {
			p = cmdArgs.getPassphrase() ;
		} else 	{
			if ( cmdArgs.getKeyFile() != null && cmdArgs.getPassphrase() == null )
				log.warn("passphrase is not set " + cmdArgs.getKeyFile());		
		}			
		if (p != null)
			setPassphrase( p );		
	}
	
	/**
	 * Key file order: command line, then config, then up to three console prompts. Names from the
	 * command line or config are not checked for existence; only typed names are. Returns false
	 * only when all three typed names fail or a read throws. The passphrase from the command line
	 * is used if present, otherwise read from the console.
	 */
	public boolean setKeyfileFromUser( BufferedReader r) {
		String keyFile = null;
		int try_times = 0;
		String passPhrase = null;
		boolean userinput = true;
		
		log.debug( "enter setKeyfileFromUser" );
		try {
			if ( cmdArgs.getKeyFile() != null ) {
				keyFile = cmdArgs.getKeyFile();
				userinput = false;
				log.debug( "private key file name=" + keyFile );
			} else if ( cfg.getKeyfile() != null ) {
				keyFile = cfg.getKeyfile() ;				
				userinput = false;
				log.debug( "private key file name=" + keyFile );
			} else {
				do {
					System.out.print( "cesshsftp> " + CesshsftpMain.getBundleMessage("input.keyfile") + ": " );
					keyFile = r.readLine();
					if ( CommonUtils.isFileExists( keyFile ) ) {
						break;
					}
					System.out.print( "cesshsftp>" + CesshsftpMain.getBundleMessage("err.file_not_exist") );
				} while ( ++try_times != 3 ); 
				if ( try_times == 3 ) {
					System.out.print( "cesshsftp>" + CesshsftpMain.getBundleMessage("err.exceed_limit") );
					throw new IOException( CesshsftpMain.getBundleMessage("err.file_not_exist") );		
				}
			}			
			if ( cmdArgs.getPassphrase() != null )
				passPhrase = cmdArgs.getPassphrase() ;			
			if ( passPhrase == null ) {
				if ( userinput )
					System.out.print( "cesshsftp> " + CesshsftpMain.getBundleMessage("input.passphrase") + ": " );
				else
					System.out.print( "cesshsftp> " + CesshsftpMain.getBundleMessage("input.passphrase_for_key") + " " + keyFile + ": " );
				passPhrase = new String( System.console().readPassword() );
			}
		} catch (IOException e) {
			log.error( e.getLocalizedMessage() );
			return false;
		}
		if ( keyFile != null )
			setKeyFile (keyFile );
		if ( passPhrase != null )
			setPassphrase( passPhrase );
		
		log.debug( "leaving setKeyfileFromUser" );
		return true;	
	}
	
	public String getUserId() { return userId; }
	
	public void setUserId( String userId ) { this.userId = userId; }
	
	public void setKeyFile( String keyfile) { this.keyfile = keyfile; }
	
	public String getKeyFile() { return this.keyfile; } 
	
	public void setPassword( String password) { this.passwd = password; }
	
	public void setPassphrase( String passphrase ) { this.passphrase = passphrase; }
	
	@Override
	public String getPassword() { return passwd; }

	@Override
	public String getPassphrase() { return passphrase; }

	/**
	 * Reads one line from the shared CesshsftpMain.stdIn. Any reply starting with Y or y, such as
	 * "yes", accepts; "no", end of stream or a read failure returns false.
	 */
	@Override
	public boolean promptYesNo(String msg) {
		log.debug( "enter promptYesNo" );	
		BufferedReader   r = CesshsftpMain.stdIn;
		String reply = null;
		
		System.out.println( msg );	
		System.out.print( "cesshsftp> " + CesshsftpMain.getBundleMessage("input.yes_no") + " " );	
		try {
			reply = r.readLine();
		} catch (IOException e) {
			log.error( "Read system in failed. IOEXceptopn caught");
			return false;
		}
		if ( reply != null && reply.toUpperCase().startsWith("Y"))
			return true;
		else
			return false;
	}

	/**
	 * In script mode this never prompts and succeeds only if a passphrase was already stored.
	 */
	@Override
	public boolean promptPassphrase(String message) {
		log.debug( "enter promptPassphrase");
		if ( isScript ) {
			if ( passphrase == null ) {
				log.debug("In script mode, passphrase is not set correctly, review your script! authentication is failed automatically" );	
				return false;							
			} else {
				return true;
			}
		} else {
			// Only a passphrase given with -P is reused; otherwise always ask again
			if ( passphrase != null && !cmdArgs.getPassFromParm() )
				passphrase = null;
			else
				log.debug("User has set passphrase on command line parm using -P, no prompt for passphrase");

			if ( passphrase == null ) {
				System.out.print( "cesshsftp> " + CesshsftpMain.getBundleMessage("input.passphrase") + ": " );
				passphrase = new String( System.console().readPassword() );
	        }
			if( passphrase != null )
				return true;
			else
				return false;
		}
	}

	/**
	 * Interactive mode always prompts again, overwriting any password stored earlier through
	 * setPassword.
	 */
	@Override
	public boolean promptPassword(String message) {
		log.debug( "in promptPassword");
		if ( isScript ) {
			if ( passwd == null ) {
				log.debug(	"In script mode, password is not set correctly, review your script! authentication is failed automatically" );
				return false;							
			} else {
				return true;
			}
		} else {
			System.out.print( "cesshsftp> " + CesshsftpMain.getBundleMessage("input.password")+ ": " );			
			passwd = new String( System.console().readPassword() );
			if( passwd != null )
				return true;
			else
				return false;
		}

	}

	@Override
	public void showMessage(String message) {
		System.out.println( message );	
		
	}

}
