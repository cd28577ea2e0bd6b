/*
 * Builds the client's connection settings from a properties file and exposes them through getters.
 * The constructor reads the install directory from the CEFTPINSTALL_DIR system property and loads
 * the file. It applies the recognised keys to fields and to the props table through the setters,
 * then rereads the same file line by line for the key and known_hosts paths. Last, it publishes
 * the known_hosts location as the KNOWN_HOST_FILE system property. readPropertyFile and loadFile
 * leave the opened file in cfgFile, which setPathValue later consumes, while
 * initInternationalization separately fills the static locale and msgBundle.
 */
package com.obbenor.sshclc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class LoadConfig {
    protected String installDir = null;
    protected String usercfgfile = null;
    protected String timeout = null;
    protected String compression = null;
    protected String cipher = null;
    protected String userAuth = null;
    protected String mac = null;
    protected String knownhost = null;
    protected String keyfile = null;
    protected String passphrase = null;
    protected BufferedReader cfgfile = null;
    boolean keyAuth = false;
    boolean passAuth = false;
    /**
     * Holds per-direction (s2c and c2s) entries plus CheckCiphers, and is filled only by
     * setCompression, setCipher and setMac. getProperty returns this same table.
     */
    protected Hashtable props = new Hashtable();
    /**
     * Raw key/value pairs from the configuration file; it stays empty when no file could be
     * opened.
     */
    protected  Properties userProp = new  java.util.Properties();
    protected String language = "en";
    protected String country = "US";
    /**
     * Static, so every instance sees the values from the latest initInternationalization call.
     */
    public static Locale locale = null;
    public static ResourceBundle msgBundle = null;

    protected  static SftpLogger log;
    protected List cipherList;
    protected List macList;
    /**
     * Second handle on the configuration file, opened by readPropertyFile or loadFile and read
     * once by setPathValue, which closes it.
     */
    protected RandomAccessFile cfgFile;

    /**
     * installDir must be set before loadPropertyFile, since file lookup starts there.
     * setSystemKnownhost must run last because it reads the knownhost value that setPathValue may
     * have set.
     */
    public LoadConfig(String file) {
        log = new SftpLogger("LoadConfig");
        usercfgfile = file;
        installDir = System.getProperty("CEFTPINSTALL_DIR");
        log.info("Install directory: " + installDir);
        loadPropertyFile();
        setSystemKnownhost();
    }

    public Properties getuserProp() {
        return userProp ;
    }

    public Hashtable getProperty() {
        return props;
    }

    /**
     * With a null installDir, File treats the child alone as the path, so the default resolves
     * .ssh/known_hosts against the working directory.
     */
    protected void setSystemKnownhost() {
        if(getKnownhost() != null) {
            System.setProperty("KNOWN_HOST_FILE" ,getKnownhost());
        }
        else {
            System.setProperty("KNOWN_HOST_FILE" , (new File(installDir, ".ssh" + File.separator +
                            "known_hosts")).getAbsolutePath());
        }
        log.info("known_hosts file for this client: " + System.getProperty("KNOWN_HOST_FILE"));
    }

    /**
     * Returns 0 when unset or when the text is not a plain integer: "30" gives 30, "30s" gives 0.
     */
    public int getTimeout() {
        int time = 0;
        try {
            if (timeout == null)
                return time;
            else
                return Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public void setTimeout(String value) {
        this.timeout = value;
    }

    public String getUserAuth() {
        return this.userAuth;
    }

    public String getKnownhost() {
        return this.knownhost;
    }

    /**
     * A value containing a separator is kept only if it is absolute and exists. Otherwise
     * knownhost is cleared so setSystemKnownhost falls back to the default. value must not be
     * null.
     */
    public void setKnownhost(String value) {
        this.knownhost = value;
        String ssh = File.separator + ".ssh" + File.separator;
        File file = null;
        String sub = null;
        // Accepts "/" on every platform as well as File.separator, so on Windows both "C:/x" and
        // "C:\x" count as paths.
        if(knownhost.indexOf("/") >= 0)
            sub = "/";
        else
            sub = File.separator;
        if(knownhost.indexOf(sub) >= 0) {
            file = new File(knownhost);
            if(!file.isAbsolute()) {
                log.info(knownhost + " the path is not absolute path, use default known_hosts file in install dir");
                knownhost = null;
            }
            else {
                if(!file.exists()) {
                    log.info(knownhost + " is not exist, using default known_hosts file in install dir");
                    knownhost = null;
                }
            }
       }
       else {
          // a bare file name is looked up in the install dir's .ssh folder
          knownhost = installDir + ssh + knownhost;
          log.info("using install dir for the user's known_hosts file: "+ knownhost);
       }
       // For a bare name "hosts" with installDir "/opt/c" this yields "/opt/c/.ssh/hosts"; a
       // relative installDir is resolved against the working directory.
       if(knownhost != null)
            knownhost = ( (new java.io.File(knownhost)).getAbsolutePath());
    }

    public boolean isPublicKeyAuth() {
        if (keyAuth)
            return true;
        return false;
    }

    public boolean isBothAuth() {
        if (keyAuth && passAuth) {
            log.debug("Both key and password authentication are set");
            return true;
        }
        return false;
    }

    public String  getCompression() {
        return compression;
    }

    /**
     * Tests for n before y, so "any" selects none and "yes" selects zlib,none. A flag with neither
     * letter changes nothing, and compression then mirrors whatever compression.s2c already holds,
     * possibly null.
     */
    public void setCompression(String flag) {
        if (flag.indexOf("n") >= 0 || flag.indexOf("N") >= 0) {
            props.put("compression.s2c", "none");
            props.put("compression.c2s", "none");
            log.debug("compression = none");
        } else if (flag.indexOf("y") >= 0 || flag.indexOf("Y") >= 0) {
            props.put("compression.s2c", "zlib,none");
            props.put("compression.c2s", "zlib,none");
            log.debug("compression = " + props.get("compression.s2c"));
        }
        this.compression = (String)props.get("compression.s2c");
    }

    public String getCipher() {
        return this.cipher;
    }

    public void setCipher(String cipher) {
        props.put("cipher.s2c", cipher);
        props.put("cipher.c2s", cipher);
        props.put("CheckCiphers", cipher);
        this.cipher = cipher;
        log.debug("user defined preferred cipher="+ cipher);
    }

    public String getMac() {
        return  this.mac;
    }

    public void setMac(String mac) {
        props.put("mac.s2c", mac);
        props.put("mac.c2s", mac);
        this.mac = mac;
        log.debug("user defined preferred mac="+ mac);
    }

    public String getKeyfile() {
        return  this.keyfile;
    }

    public void setKeyfile(String keyfile) {
        this.keyfile = keyfile;
    }

    public String getPassphrase() {
        return  this.passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public boolean getPassAuth() {
        return passAuth;
    }

    /**
     * Any y or Y anywhere enables password auth: "yes" gives true, "no" gives false.
     * setKeyAuth(String) uses the same rule.
     */
    public void setPassAuth(String value) {
        if(value.indexOf("y") >= 0 || value.indexOf("Y") >= 0) {
            passAuth = true;
            log.debug("password authentication set");
        }
        else
            passAuth = false;
    }

    public void setPassAuth(boolean value) {
        passAuth = value;
    }

    public boolean getKeyAuth() {
        return keyAuth;
    }

    public void setKeyAuth(String value) {
        if(value.indexOf("y") >= 0 || value.indexOf("Y") >= 0) {
            keyAuth = true;
            log.debug("private key authentication set");
        }
        else
            keyAuth = false;
    }

    public void setKeyAuth(boolean value) {
        keyAuth = value;
    }

    /**
     * Any IOException, including a missing file, is logged at info level and not rethrown. Both
     * setConnProperty and setPathValue still run afterwards, so the defaults stay in place.
     */
    public void loadPropertyFile() {
        InputStream cp = null;
        String cfgfile = null;
        if(this.usercfgfile != null)
            cfgfile = usercfgfile;
        else
            cfgfile = "sshclc.properties";
        try {
            cp = readPropertyFile(cfgfile);
            userProp.load(cp);
            log.info("configuration file is: " + cfgfile);
        } catch (IOException e) {
            log.info("No configuration property file loaded, using default");
        } finally {
            try {
                if (cp != null)
                    cp.close();
            } catch (IOException e) {
            }
        }
        setConnProperty();
        setPathValue();
    }

    /**
     * Rereads raw lines so path values keep backslashes, which Properties.load treats as escapes.
     * The value is everything after the first "=", untrimmed: "keyfile=/home/u/id_rsa" gives
     * "/home/u/id_rsa". A later matching line overrides an earlier one.
     */
    public void setPathValue() {
        log.debug("in setPathValue");
        if (cfgFile == null)
            return;
        String line = null;
        while (true) {
            try {
                while ((line = cfgFile.readLine()) != null) {
                    if (line.startsWith("knownhostkeyfile"))
                        setKnownhost(line.substring(line.indexOf("=") + 1));

                    if (line.startsWith("keyfile"))
                        setKeyfile(line.substring(line.indexOf("=") + 1));
                }
                cfgFile.close();
                return;
            }
            catch (IOException e) {
                // keep reading after a failed read
            }
        }
    }

    /**
     * Tries installDir plus separator plus file first, which becomes "null/..." when installDir is
     * null, then the name as given. Both a stream and cfgFile are opened on the path that
     * succeeds. A second failure reaches the caller as FileNotFoundException.
     */
    public InputStream readPropertyFile(String file) throws FileNotFoundException {
        FileInputStream cp = null;
        try {
            cp = new FileInputStream(installDir + File.separator + file);
            cfgFile = new RandomAccessFile(installDir + File.separator + file, "r");
            return cp;
        } catch (FileNotFoundException fnf) {
            cp = new FileInputStream(file);
            cfgFile = new RandomAccessFile(file, "r");
            return cp;
        }
    }

    /**
     * A key missing from the file leaves the field's current value.
     */
    public void setConnProperty() {
        log.debug("enter setConnProperty");
        if(userProp.getProperty("language") != null)
            setLanguage(userProp.getProperty("language"));
        if(userProp.getProperty("country") != null)
            setCountry(userProp.getProperty("country"));

        if(userProp.getProperty("compression") != null)
            setCompression(userProp.getProperty("compression"));

        if(userProp.getProperty("sockettimeout") != null)
            setTimeout(userProp.getProperty("sockettimeout"));

        if(userProp.getProperty("sockettimeout") != null)
            setTimeout(userProp.getProperty("sockettimeout"));

        if(userProp.getProperty("passphrase") != null)
            setPassphrase(userProp.getProperty("passphrase"));

        if(userProp.getProperty("passwordauth") != null)
            setPassAuth(userProp.getProperty("passwordauth"));

        if(userProp.getProperty("publickeyauth") != null)
            setKeyAuth(userProp.getProperty("publickeyauth"));

        if(userProp.getProperty("cipherlist") != null)
            setCipher(userProp.getProperty("cipherlist"));

        if(userProp.getProperty("maclist") != null)
            setMac(userProp.getProperty("maclist"));
    }

    /**
     * Searches installDir, then user.dir, then fileName as given, and only the last failure
     * propagates. Like readPropertyFile, it replaces cfgFile with a handle on the file it found.
     */
    public InputStream loadFile(String fileName) throws java.io.FileNotFoundException {
        log.debug("enter loadFile, filename:" + fileName);
        FileInputStream cp = null;

        try {
            cp = new FileInputStream(installDir + "/" + fileName);
            cfgFile = new RandomAccessFile(installDir + "/" +fileName, "r");
            log.debug("the properties file read: " + installDir + "/" + fileName);
            return cp;
        } catch (FileNotFoundException fnf) {
            try {
                String currentdir = System.getProperty("user.dir");
                cp = new FileInputStream(currentdir + "/" + fileName);
                cfgFile = new RandomAccessFile(currentdir + "/" + fileName, "r");
                return cp;
            } catch (FileNotFoundException fnfe) {
                cp = new FileInputStream(fileName);
                cfgFile = new RandomAccessFile(fileName, "r");
                return cp;
            }
        }
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setLanguage(String lang) {
        this.language = lang;
    }

    public String getLanguage() {
        return language;
    }

    public void setCountry(String coun) {
        this.country = coun;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The language is lower-cased and the country upper-cased, so "EN" and "gb" give en_GB, with
     * en_US used if the Locale constructor throws. A bundle lookup failure is logged and rethrown,
     * leaving msgBundle unchanged.
     */
    public void initInternationalization() throws Exception {
        String lang = getLanguage();
        String country = getCountry();
        String msgBundleName = null;
        log.info(" in initInternationalization");
        try {
            locale = new Locale(lang.toLowerCase(), country.toUpperCase());
        } catch (Exception e) {
            locale = new Locale("en", "US");
            log.error(" using default local en US");
        }
        msgBundleName = "messages";
        log.debug("Loading internationalized message bundle from " + msgBundleName + "_"
                + locale.toString());
        try {
            msgBundle = ResourceBundle.getBundle(msgBundleName, locale);
            log.info("Loaded internationalized message bundle from " + msgBundleName + "_"
                    + locale.toString());
        } catch (Exception e) {
            log.error("Loading resource bundle failed: country="
                    + locale.getCountry() + " language="
                    + locale.getLanguage());
            log.error("error load bundle =" + e.getLocalizedMessage());
            throw e;
        }
    }
}
