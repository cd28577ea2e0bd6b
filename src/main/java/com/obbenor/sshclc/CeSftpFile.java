package com.obbenor.sshclc;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.util.HashMap;

/**
 * Wraps one entry of an ls listing and turns its extended attributes into one-letter display
 * flags. Flag fields start as empty strings and keep that value when their attribute is absent.
 */
public class CeSftpFile implements CommonAttributes {
    protected ChannelSftp.LsEntry   sftpfile;
    protected SftpATTRS fileAttr; 
    protected String    attributes;
    protected static SftpLogger     log;
    private String filename;
    private String batch_number;
    private String originator_id;
    private String mailbox;
    
    /*  flags  */
    private String  flag_source = ""; //$NON-NLS-1$
    private String  flag_protocol = "";//$NON-NLS-1$
    private String  flag_multitransmit = "";//$NON-NLS-1$
    private String  flag_requestable = "";//$NON-NLS-1$
    private String  flag_format = "";//$NON-NLS-1$
    private String  flag_transmitted = "";//$NON-NLS-1$
    private String  flag_inprogress = "";//$NON-NLS-1$
    private String flag_extracted = "";//$NON-NLS-1$
    private String  flag_deleted = "";//$NON-NLS-1$
    private String  flag_encrypted = "";//$NON-NLS-1$
    private String  flag_trans_bisync = "";//$NON-NLS-1$
    private String  flag_bp_ack = "";//$NON-NLS-1$
    private String  flag_incomplete = "";//$NON-NLS-1$
    private String longname;
    private String displaydata;
    private String  flag_transmittable = ""; //$NON-NLS-1$
    private String  flag_complete = ""; //$NON-NLS-1$
    private String  flag_extractable = ""; //$NON-NLS-1$
    private String flag_log_batch = ""; //$NON-NLS-1$

    
    public CeSftpFile(ChannelSftp.LsEntry lsitem ) {
        // log is static, so each new instance replaces the logger shared by all instances.
        log = new SftpLogger("CeSftpFile");
        /*  Keep the entry received from running the "ls" command and read
         *  the C:E extended attributes from it.
         */
        sftpfile = lsitem;
        // The attributes must be stored before setAttributes runs, because it reads fileAttr.
        fileAttr = sftpfile.getAttrs();
        
        longname = sftpfile.getLongname();
        filename = sftpfile.getFilename();
        setAttributes();
    }
    
    public String getLongname() {
        return this.longname;
    }
    public String getAttributes() {
        return this.attributes;
    }
    public String getFilename( ) {
        return this.filename;
    }
    public void setAttributes( ) {
        log.debug("enter setAttrbutes");
        // Names and values arrive in one flat array: each even index holds a name and the next
        // index its value. Example: {a, 1, b, 2} maps a to 1 and b to 2.
        String[] extlist = fileAttr.getExtended();
        log.debug("extlist ="+(extlist == null ? 0 : extlist.length));  //$NON-NLS-1$
        
        if ( extlist != null && extlist.length > 0) {
            // The initial capacity is the number of pairs, so a listing with 6 entries starts with
            // room for 3.
            int mapSize = extlist.length / 2 ;
            HashMap<String, String> extmap = new HashMap<String, String>( mapSize );
            for( int i = 0; i < extlist.length; i += 2 ) {
                // If a name repeats, the later value replaces the earlier one.
                extmap.put(extlist[i], extlist[i+1]);
            }
            if ( extmap.isEmpty()) {
                log.info("FileAttributes extension Map is empty"); //$NON-NLS-1$
                return;
            }
            /*  check if each of these keys are defined in the map and
             *  if so then we need to set the associated value.
             */
            if ( extmap.containsKey("batch_number@stercomm.com")) {
                // Each setter runs only when its key is present. Absent keys leave the batch
                // number, mailbox and originator null and the flags at their defaults.
                this.setBatch_number(extmap.get("batch_number@stercomm.com")); 
            }
            if ( extmap.containsKey("mailbox@stercomm.com")) {
               this.setMailbox(extmap.get("mailbox@stercomm.com"));
            }
            if ( extmap.containsKey("originator_id@stercomm.com")) {
                this.setOriginator_id(extmap.get("originator_id@stercomm.com"));
            }
            if ( extmap.containsKey("flag_source@stercomm.com")) {
                this.setFlag_source(extmap.get("flag_source@stercomm.com"));
            }
            if ( extmap.containsKey("flag_protocol@stercomm.com")) {
                this.setFlag_protocol(extmap.get("flag_protocol@stercomm.com"));
            }
            if ( extmap.containsKey("flag_incomplete@stercomm.com")) {
                this.setFlag_incomplete(extmap.get("flag_incomplete@stercomm.com"));
            }
            if ( extmap.containsKey("flag_requestable@stercomm.com")) {
                this.setFlag_requestable(extmap.get("flag_requestable@stercomm.com"));
            }
            if ( extmap.containsKey("flag_multitransmit@stercomm.com")) {
                this.setFlag_multitransmit(extmap.get("flag_multitransmit@stercomm.com"));
            }
            if ( extmap.containsKey("flag_transmittable@stercomm.com")) {
                this.setFlag_transmittable(extmap.get("flag_transmittable@stercomm.com"));
            }
            if ( extmap.containsKey("flag_extractable@stercomm.com" )) {
                this.setFlag_extractable(extmap.get("flag_extractable@stercomm.com"));
            }
            if ( extmap.containsKey("flag_format@stercomm.com")) {
                this.setFlag_format(extmap.get("flag_format@stercomm.com"));
            }
            if ( extmap.containsKey("flag_transmitted@stercomm.com")) {
                this.setFlag_transmitted(extmap.get("flag_transmitted@stercomm.com"));
            }
            if ( extmap.containsKey("flag_inprogress@stercomm.com")) {
                this.setFlag_inprogress(extmap.get("flag_inprogress@stercomm.com"));
            }
            if ( extmap.containsKey("flag_extracted@stercomm.com")) {
                this.setFlag_extracted(extmap.get("flag_extracted@stercomm.com"));
            }
            if ( extmap.containsKey("flag_deleted@stercomm.com")) {
                this.setFlag_deleted(extmap.get("flag_deleted@stercomm.com"));
            }
            if ( extmap.containsKey("flag_log_batch@stercomm.com")) {
                this.setFlag_log_batch(extmap.get("flag_log_batch@stercomm.com"));
            }
            if ( extmap.containsKey("flag_encrypted@stercomm.com")) {
                this.setFlag_encrypted(extmap.get("flag_encrypted@stercomm.com"));
            }
            if ( extmap.containsKey("flag_trans_bisync@stercomm.com")) {
                this.setFlag_trans_bisync(extmap.get("flag_trans_bisync@stercomm.com"));
            }
            if ( extmap.containsKey("flag_bp_ack@stercomm.com")) {
                this.setFlag_bp_ack(extmap.get("flag_bp_ack@stercomm.com"));
            }
        }
    }

    protected void setBatch_number(String batch_number) {
        this.batch_number = batch_number;
    }

    public String getBatch_number() {
        return batch_number;
    }

    protected void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getMailbox() {
        return mailbox;
    }

    protected void setOriginator_id(String originator_id) {
        this.originator_id = originator_id;
    }

    public String getOriginator_id() {
        return originator_id;
    }
    
    protected void setFlag_source(String flag_source) {
        this.flag_source = flag_source;
    }

    /** 
     *  This flag identifies the type of Mailbox that SFTP users will have access to. 
     */
    public String getFlag_source() {
        return flag_source;
    }

    protected void setFlag_protocol(String flag_protocol) {
        // Codes are matched case-insensitively, so "l" becomes SSH. An unrecognised code leaves
        // the previous value, which is empty unless set before.
        if ( flag_protocol.toUpperCase().equals("W")  ) { //$NON-NLS-1$
            this.flag_protocol = "AS2"; //$NON-NLS-1$
        } else if ( flag_protocol.toUpperCase().equals("L") ) {  //$NON-NLS-1$
            this.flag_protocol = "SSH"; //$NON-NLS-1$
        } else if ( flag_protocol.toUpperCase().equals("H") ) { //$NON-NLS-1$
            this.flag_protocol = "HTTP"; //$NON-NLS-1$
        } else if ( flag_protocol.toUpperCase().equals("F") ) { //$NON-NLS-1$
            this.flag_protocol = "FTP"; //$NON-NLS-1$
        } else if ( flag_protocol.toUpperCase().equals("B")  ) { //$NON-NLS-1$
            this.flag_protocol = "BSC"; //$NON-NLS-1$
        } else if ( flag_protocol.toUpperCase().equals("Q") ) { //$NON-NLS-1$
            this.flag_protocol = "ASY"; //$NON-NLS-1$
        } else if ( flag_protocol.toUpperCase().equals("A") ) { //$NON-NLS-1$
            this.flag_protocol = "TCP"; //$NON-NLS-1$
        }
    }
    /*  This flag identifies the protocol used to send or receive data (that is,
     *  HTTP, AS2, SSH). 
     */
    public String getFlag_protocol() {
        return flag_protocol;
    }

    protected void setFlag_requestable(String flag_requestable) {
        // Only Y or y gives R. Any other value, including an empty string, gives "-". The other
        // yes/no flags below follow the same pattern with their own letter.
        if ( flag_requestable.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_requestable = "R"; //$NON-NLS-1$
        } else {
            this.flag_requestable = "-"; //$NON-NLS-1$
        }
    }
    /*  This flag identifies if the document is Requestable for transfer.
        Value    Description
        R        Requestable
        -        Not Requestable
        */
    public String getFlag_requestable() { 
        return flag_requestable;
    }

    protected void setFlag_multitransmit(String flag_multitransmit) {
        if ( flag_multitransmit.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_multitransmit = "M"; //$NON-NLS-1$
        } else {
            this.flag_multitransmit = "-"; //$NON-NLS-1$
        }
        
    }
    /*Value    Description
        M        Multitransmit
        -        Not Multitransmit*/
    public String getFlag_multitransmit() {
        return flag_multitransmit;
    }

    protected void setFlag_format(String flag_format) {
        // Unlike the yes/no flags, a value other than Z or Y leaves the field unchanged rather
        // than setting "-".
        if ( flag_format.toUpperCase().equals("Z")  ) { //$NON-NLS-1$
            this.flag_format = "A"; //$NON-NLS-1$
        } else if ( flag_format.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_format = "B"; //$NON-NLS-1$
        }
        
    }
    /*  This flag identifies if the document is flagged as Non-Binary or Binary. 
        Value    Description
        ---------------------
        A        Non-Binary
        B        Binary
        */
    public String getFlag_format() {
        return flag_format;
    }

    protected void setFlag_transmitted(String flag_transmitted) {
        if ( flag_transmitted.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_transmitted = "T"; //$NON-NLS-1$
        } else {
            this.flag_transmitted = "-"; //$NON-NLS-1$
        }
        
    }
    /*  This flag identifies if the document was Transmitted to you by at least one Trading Partner.
        Value    Description
        T        Trading Partner
        -        No Trading Partner
        */
    public String getFlag_transmitted() {
        return flag_transmitted;
    }

    protected void setFlag_inprogress(String flag_inprogress) {
        if ( flag_inprogress.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_inprogress = "P"; //$NON-NLS-1$
        } else {
            this.flag_inprogress = "-"; //$NON-NLS-1$
        }
    }
    /*  This flag identifies if the document Project Code is currently being used.
        Value    Description
        P        In progress
        -        Not in progress
        */
    public String getFlag_inprogress() {
        return flag_inprogress;
    }

    protected void setFlag_extracted(String flag_extracted) {
        if ( flag_extracted.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_extracted = "E"; //$NON-NLS-1$
        } else {
            this.flag_extracted = "-"; //$NON-NLS-1$
        }
        
    }
    /*  This flag identifies if the document has been retrieved by at least one trading partner.
        Value    Description
        E        Extracted 
        -        Not extracted*/
    public String getFlag_extracted() {
        return flag_extracted;
    }

    protected void setFlag_deleted(String flag_deleted) {
        if ( flag_deleted.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_deleted = "D"; //$NON-NLS-1$
        } else {
            this.flag_deleted = "-"; //$NON-NLS-1$
        }
    } 
    /*  This flag identifies if the document was physically deleted by at least one 
        Trading Partner or the mailbox owner.
        Value    Description
        D        Deleted
        -        Not deleted*/
    public String getFlag_deleted() {
        return flag_deleted;
    }

    protected void setFlag_encrypted(String flag_encrypted) {
        if ( flag_encrypted.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_encrypted = "O"; //$NON-NLS-1$
        } else {
            this.flag_encrypted = "-"; //$NON-NLS-1$
        }
    }
    /*  This flag indicates that the document is encrypted.
        Value    Description
        O        Object Encrypted
        -        Not Encrypted
        */
    public String setFlag_encrypted() {
        // This no-argument overload reads the encrypted flag; the one-argument form stores it.
        return flag_encrypted;
    }

    protected void setFlag_trans_bisync(String flag_trans_bisync) {
        
    }

    protected void setFlag_bp_ack(String flag_bp_ack) {
        if ( flag_bp_ack.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_bp_ack = "V"; //$NON-NLS-1$
        } else {
            this.flag_bp_ack = "-"; //$NON-NLS-1$
        }
    }
    /*  This flag identifies if the document is a Verify Acknowledgment document.
        Value Description
        V        Verify acknowledgment
        -        Not a Verify acknowledgment 
        */
    public String getFlag_bp_ack() {
        return flag_bp_ack;
    }

    protected void setFlag_transmittable(String flag_transmittable) {
        
    }

    protected void setFlag_incomplete(String flag_incomplete) {
        if ( flag_incomplete.toUpperCase().equals("Y")  ) { //$NON-NLS-1$
            this.flag_incomplete = "I"; //$NON-NLS-1$
        } else {
            this.flag_incomplete = "-"; //$NON-NLS-1$
        }
    }
    /*  This flag identifies if the document is located on a mailbox but is not 
        yet complete for visibility.
        Value    Description
        I        In-Complete 
        -        Complete
     */
    public String getFlag_incomplete() {
        return flag_incomplete;
    }

    protected void setFlag_extractable(String flag_extractable) {
    }

    protected void setFlag_log_batch(String flag_log_batch) {
    }

    /**
     * Returns false when the file can be requested. That holds if it is requestable and not
     * transmitted, incomplete or in progress, or if it is multitransmit and complete. Example:
     * requestable R, transmitted T, multitransmit M, incomplete "-" fails the first test, passes
     * the second, and returns false.
     */
    protected boolean   isUnrequestable() {
        // These tests compare the converted letters, not the raw Y values. A flag whose attribute
        // was absent is empty and matches none of them.
        if ( getFlag_requestable().equals("R") && 
                    !getFlag_transmitted().equals("T") &&
                    !getFlag_incomplete().equals("I") &&
                    !getFlag_inprogress().equals("P")) {
            return false;
        }
        // A multitransmit file ignores the transmitted and in-progress flags; only being
        // incomplete blocks it.
        if ( getFlag_multitransmit().equals("M") && 
                     !getFlag_incomplete().equals("I")) {
            return false;
        }
        return true;
    }    
}
