/*
 * Holds the constants the command line client shares: product identifiers and the release string,
 * names of configuration and logging settings, SSH compression names, metadata keys of the form
 * name@domain, numeric exit codes, and keys into a localized resource bundle. Since these are
 * interface fields, any class that implements the interface can use them without qualification.
 * The bundle keys hold no text; CommonUtils.displayHelp passes HELP_CE_* keys to
 * CesshsftpMain.getBundleMessage and prints what comes back. Changing a key string here means the
 * matching bundle or configuration entry must change with it.
 */
package com.obbenor.sshclc;

/**
 * This class was designed to define the common variables which be used in
 * the ssh CLC.
 **/

public interface CommonAttributes
{
    //Product ID, Product version
    public static final String SSH_PRODUCT_ID  = "productid@stercomm.com";
    /**
     * SSH_PRODUCT_ID and SSH_PRODUCT_VER are the two key names that appear inside INIT_MESSAGE.
     */
    public static final String SSH_PRODUCT_VER = "productversion@stercomm.com";
    public static final String PROD_REL = "1.3.00";
    /**
     * A String, not an int, so it can be joined into text without conversion; it equals the value
     * written after the product id key in INIT_MESSAGE.
     */
    public static final String CLIENT_PROD_ID = "9";

    /**
     * A literal, not built from the constants above, so changing SSH_PRODUCT_ID, CLIENT_PROD_ID or
     * PROD_REL leaves this text as it is.
     */
    public static final String INIT_MESSAGE = "<<<productid@stercomm.com=9,productversion@stercomm.com=2.2.00>>>";
    public static final String cesftpname = "IBM(R) Sterling Connect:Enterprise(R) Command Line Client";
    public static final String ceprompt = "cesshsftp>";

    /**
     * Used as a StringTokenizer delimiter set, it splits on space, '=', CR, LF and tab, so "a=b c"
     * gives the three tokens a, b and c.
     */
    public static final String delimiters = " =\n\r\t";
    public static final int defaultTimeout = 300;

    public static final String INST_DIRECTORY = "CEFTPINSTALL_DIR";

    public static final String KNOWN_HOST_FILE = "KNOWN_HOST_FILE";

    /**
     * This is the system property key that Apache Commons Logging reads to pick its Log
     * implementation; SFTP_LOGGER_NAME is the fully qualified name of the SftpLogger class that
     * CommonUtils logs through.
     */
    public static final String LOG_PROPERTY = "org.apache.commons.logging.Log";
    public static final String SFTP_LOGGER_NAME = "com.obbenor.sshclc.SftpLogger";
    public static final String DEFAULT_LOGFILE_NAME = "clcsshlog.trc";

    /**
     * LOGFILE_NAME and LOG_LEVEL are setting names, not values; DEFAULT_LOGFILE_NAME above is an
     * actual file name.
     */
    public static final String LOGFILE_NAME = "logfile_name";
    public static final String LOG_LEVEL = "log_level";
    
    public static final String SSHENVCFG = "SSHENVCFG";
    /**
     * A bare file name with no directory, so where it is looked for depends on the code that opens
     * it.
     */
    public static final String CFGFILENAME = "sshclc.properties";
    public static final String FAILEXIT = "FAILEXIT";
    
    public static final String CONF_CIPHER 				= "cipher";
    public static final String CONF_CIPHERLIST 			= "cipherlist";
    public static final String CONF_SOCKETTIMEOUT 		= "sockettimeout";
    public static final String CONF_MAC 				= "mac";
    public static final String CONF_MACLIST 			= "maclist";
    /**
     * CONF_* strings are lower-case setting names; COMPRESSION_NONE, COMPRESSION_ZLIB and
     * COMPRESSION_ZLIB_OPENSSH are the standard SSH compression names, the last being OpenSSH's
     * delayed zlib that starts only after authentication.
     */
    public static final String CONF_COMPRESSION 		= "compression";
    public static final String CONF_USERAUTH 			= "userauth";
    public static final String CONF_PASSWORDAUTH 		= "passwordauth";
    public static final String CONF_PUBLICKEYAUTH 		= "publickeyauth";
    public static final String CONF_KNOWNHOSTKEYFILE 	= "knownhostkeyfile";
    public static final String CONF_KEYFILE 			= "keyfile";
    public static final String CONF_PASSPHRASE 			= "passphrase";
    public static final String COMPRESSION_NONE 		= "none";
    public static final String COMPRESSION_ZLIB 		= "zlib";
    public static final String COMPRESSION_ZLIB_OPENSSH = "zlib@openssh.com";
    public static final String CONF_CESERVER 			= "ceserver";
    
    //Special metadata keys, they may be sent from the ceserver.
    public static final String BATCH_NUMBER           = "batch_number@stercomm.com";
    /**
     * These keys use the name@domain form that SSH uses for extension names, like SSH_PRODUCT_ID,
     * so each must be matched as the whole string, suffix included.
     */
    public static final String MAILBOX                = "mailbox@stercomm.com";
    public static final String ORIGINATOR_ID          = "originator_id@stercomm.com";
    public static final String FLAG_SOURCE            = "flag_source@stercomm.com";
    public static final String FLAG_PROTOCOL          = "flag_protocol@stercomm.com";
    /**
     * FLAG_COMPLETE and FLAG_INCOMPLETE are two separate keys, not two values of one key.
     */
    public static final String FLAG_COMPLETE          = "flag_complete@stercomm.com";
    public static final String FLAG_INCOMPLETE        = "flag_incomplete@stercomm.com";
    public static final String FLAG_REQUESTABLE       = "flag_requestable@stercomm.com";
    public static final String FLAG_MULTITRANSMIT     = "flag_multitransmit@stercomm.com";
    public static final String FLAG_TRANSMITTABLE     = "flag_transmittable@stercomm.com";
    public static final String FLAG_EXTRACTABLE       = "flag_extractable@stercomm.com";
    public static final String FLAG_FORMAT            = "flag_format@stercomm.com";
    public static final String FLAG_TRANSMITTED       = "flag_transmitted@stercomm.com";
    public static final String FLAG_INPROGRESS        = "flag_inprogress@stercomm.com";
    public static final String FLAG_EXTRACTED         = "flag_extracted@stercomm.com";
    public static final String FLAG_DELETED           = "flag_deleted@stercomm.com";
    public static final String FLAG_LOG_BATCH         = "flag_log_batch@stercomm.com";
    public static final String FLAG_ENCRYPTED         = "flag_encrypted@stercomm.com";
    public static final String FLAG_TRANS_BISYNC      = "flag_trans_bisync@stercomm.com";
    public static final String FLAG_BP_ACK            = "flag_bp_ack@stercomm.com";
    
    //Exit Values
    public static final int GOOD_FTPC        = 0;
    /**
     * EXIT_FTPC and GOOD_FTPC are both 0, so a caller reading the exit status cannot tell them
     * apart.
     */
    public static final int EXIT_FTPC        = 0;
    public static final int EXIT_CONN        = 1;
    public static final int EXIT_AUTH        = 2;
    public static final int EXIT_NCMD        = 3;
    public static final int EXIT_PCMD        = 4;
    public static final int EXIT_GCMD        = 5;
    public static final int EXIT_SSLF        = 6;
    public static final int EXIT_CMDL        = 7;
    public static final int EXIT_LOCS        = 8;
    /**
     * No constant here takes the value 9; codes jump from EXIT_LOCS at 8 to EXIT_CATA at 10.
     */
    public static final int EXIT_CATA        = 10;
    public static final int EXIT_TIMEOUT     = 11;
    public static final int EXIT_DISCONNECT  = 12;
    public static final int EXIT_CMDFAILED   = 13;
    public static final int EXIT_SCRIPTINVALID   = 14;
    /**
     * At 15 this is the highest code, well inside the 0 to 255 range of a process exit status.
     */
    public static final int EXIT_SSHKEYFAILED   = 15;

    //message in the resource bundle:
    public static final String DEFAULT_BUNDLE_MSG = "Localized Message is not defined";

    /**
     * Keys from here on name entries in the resource bundle; their prefixes (input., err., warn.,
     * info., help.) group prompts, errors, warnings, notices and help text.
     */
    public static final String MSG_PASSWORD_PROMT	  	  	= "input.password";
    public static final String MSG_PASSPHRASE_PROMT	  	  	= "input.passphrase";
    /**
     * A separate key from MSG_PASSPHRASE_PROMT, so each of the two prompts can have its own bundle
     * text.
     */
    public static final String MSG_PASSPHRASE_PROMT2  	  	= "input.passphrase_for_key";
    public static final String MSG_PASSPHRASE_NEW	  	  	= "input.new_passphrase";
    public static final String MSG_KEYFILE_PROMT	 	    = "input.keyfile";
    public static final String MSG_YES_NO		  	  	  	= "input.yes_no";
    public static final String MSG_RMT_DIR		  	  		= "input.remote_dir";
    public static final String MSG_LOC_DIR		  	  		= "input.local_dir";
    public static final String MSG_FILENAME		  	  		= "input.filename";
    public static final String MSG_LOC_FILE		  	  		= "input.local_file";
    public static final String MSG_RMT_FILE		  	  		= "input.rmt_file";
    public static final String MSG_OLD_PASSPHRASE	  	  	= "input.old_passphrase";
    public static final String MSG_NEW_KEYFILE		  	  	= "input.newkeyfile";
    public static final String MSG_CONFIRM_PASSPHRASE	  	= "input.confirmPassphrase";
    
    /**
     * ERR_ keys name error texts and WARN_ keys below name warning texts, each with its own prefix
     * in the bundle.
     */
    public static final String ERR_FILE_NOT_EXIST		  	= "err.file_not_exist";
    public static final String ERR_EXCEED_LIMIT		  		= "err.exceed_limit";
    public static final String ERR_PRIVATE_KEY_FILE_NOT_SET	= "err.key_not_set";
    public static final String ERR_INVALID_CMD		  		= "err.invalid_cmd";
    public static final String ERR_PASS_NOT_MATCH	  		= "err.passphrase_not_match";
    public static final String ERR_UNKNOWN_HOST	  			= "err.unKnownHost";
   
    public static final String WARN_NOT_REQUESTABLE			= "warn.not_requestable";
    public static final String WARN_NO_FILES_FOUND	  	  	= "warn.no_files_found";
    public static final String WARN_MGET_SYNTEX	  	  		= "warn.mget_syntex";
    public static final String WARN_PUT_NO_SRC		  	  	= "warn.put_no_srcfile";
    public static final String WARN_INVALID_CMD		  	  	= "warn.invalid_cmd";
    public static final String WARN_VALID_CMD		  	  	= "warn.valid_cmd";
    
    /**
     * INFO_ keys name the bundle texts for notices, such as script, host and transfer details.
     */
    public static final String INFO_SCRIPT_NAME			  	= "info.script_name";
    public static final String INFO_SCRIPT_CMD			  	= "info.script_cmd";
    public static final String INFO_HOST_NAME			  	= "info.host_name";
    public static final String INFO_USER_NAME			  	= "info.user_name";
    public static final String INFO_SAVE_ID				  	= "info.save_keyid";
    public static final String INFO_SAVE_PUB			  	= "info.save_keypub";
    public static final String INFO_KEY_FINGER			  	= "info.key_finger";
    public static final String INFO_UPLOAD				  	= "info.upload";
    public static final String INFO_DOWNLOAD            	= "info.download";
    public static final String INFO_TO					  	= "info.to";
    public static final String INFO_SAVE_NEW_PASS			= "info.save_new_passphrase";
    public static final String INFO_SRC_FILENAME			= "info.src_file";


    /**
     * HELP_* and HELP_CE_* are separate key sets with different strings, so each needs its own
     * bundle entry.
     */
    public static final String HELP_CD             = "help.cd";
    public static final String HELP_LCD            = "help.lcd";
    public static final String HELP_HELP           = "help.help";
    public static final String HELP_GET            = "help.get";
    public static final String HELP_LS             = "help.ls";
    public static final String HELP_PWD            = "help.pwd";
    public static final String HELP_LPWD           = "help.lpwd";
    public static final String HELP_PUT            = "help.put";
    public static final String HELP_RENAME         = "help.rename";
    public static final String HELP_RM             = "help.rm";
    public static final String HELP_QUIT           = "help.quit";
    public static final String HELP_MPUT           = "help.mput";
    /**
     * displayHelp sends both "get" and "recv" here and prints the typed command, " - ", then the
     * bundle text, e.g. "recv - " followed by that text.
     */
    public static final String HELP_CE_GET         = "help.ce_get";
    /**
     * Unlike the other help keys, displayHelp prints this text alone, with no command name in
     * front.
     */
    public static final String HELP_CE_RENAME      = "help.ce_rename";
    public static final String HELP_CE_PUT         = "help.ce_put";
    /**
     * displayHelp lowercases its argument before matching, so "CD" also reaches this key.
     */
    public static final String HELP_CE_CD          = "help.ce_cd";
    public static final String HELP_CE_DEL         = "help.ce_del";
    public static final String HELP_CE_LS          = "help.ce_ls";
    public static final String HELP_CE_PWD         = "help.ce_pwd";
    public static final String HELP_CE_BYE         = "help.ce_bye";
    public static final String HELP_CE_OPEN        = "help.ce_open";
    public static final String HELP_CE_CLOSE       = "help.ce_close";
    public static final String HELP_CE_LCD         = "help.ce_lcd";
    public static final String HELP_CE_HELP        = "help.ce_help";
    public static final String HELP_CE_MPUT        = "help.ce_mput";
    public static final String HELP_CE_MGET        = "help.ce_mget";
    /**
     * isCommand also compares in lower case, so "LPWD x" counts as a known command because only
     * the text before the first space is checked.
     */
    public static final String HELP_CE_LPWD        = "help.ce_lpwd";
}
