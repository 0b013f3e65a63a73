/*
 * Holds one replaceable instance of each pluggable service, including the locator, channel,
 * checksum, crypto, encoding, signing, JSON conversion, login, monitoring, statistics, crash
 * reporting, zip, DNS and logger, behind plain getters and setters, plus a debug switch. The
 * fields start null and nothing here fills them, so every getter can return null until its setter
 * runs. Each log overload follows the same path: it returns at once unless isDebug() is true, then
 * forwards to the logger if one is set and drops the message otherwise. Overloads without a tag
 * use the fixed tag "thor".
 */
package com.jalnelix.android.lib.adaptee;

public class AdapteeManager {
    /**
     * The fields are protected, so subclasses can read or replace services directly without the
     * setters.
     */
    protected Locator locate;
    protected Channel channel;
    protected Checksum checksum;
    protected Encryptor encryptor;
    protected Decryptor decryptor;
    protected Encoder encoder;
    protected Decoder decoder;
    protected Signer signer;
    protected JSONConverter jsonConverter;
    protected Login login;
    protected Monitor monitor;
    protected StatisticsProvider statisticsProvider;
    protected CrashReporter crashReporter;
    protected Zipper zip;
    protected Unzipper unzip;
    protected Dns dns;
    protected Logger logger;
    /**
     * A boxed Boolean so that "never set" (null) stays distinct from an explicit false.
     */
    protected Boolean isDebug = null;

    public Locator getLocate() {
        return locate;
    }

    public void setLocate(Locator locate) {
        this.locate = locate;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Checksum getChecksum() {
        return checksum;
    }

    public void setChecksum(Checksum checksum) {
        this.checksum = checksum;
    }

    public Encryptor getEncryptor() {
        return encryptor;
    }

    public void setEncryptor(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    public Decryptor getDecryptor() {
        return decryptor;
    }

    public void setDecryptor(Decryptor decryptor) {
        this.decryptor = decryptor;
    }

    public Encoder getEncoder() {
        return encoder;
    }

    public void setEncoder(Encoder encoder) {
        this.encoder = encoder;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    public Signer getSigner() {
        return signer;
    }

    public void setSigner(Signer signer) {
        this.signer = signer;
    }

    public JSONConverter getJsonConverter() {
        return jsonConverter;
    }

    public void setJsonConverter(JSONConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    public void setMonitor(Monitor monitor) {
        this.monitor = monitor;
    }

    public StatisticsProvider getStatisticsProvider() {
        return statisticsProvider;
    }

    public void setStatisticsProvider(StatisticsProvider statisticsProvider) {
        this.statisticsProvider = statisticsProvider;
    }

    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    public void setCrashReporter(CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }

    public Zipper getZip() {
        return zip;
    }

    public void setZip(Zipper zip) {
        this.zip = zip;
    }

    public Unzipper getUnzip() {
        return unzip;
    }

    public void setUnzip(Unzipper unzip) {
        this.unzip = unzip;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Passing null returns the switch to its unset state, which isDebug() treats as off.
     */
    public void setDebug(Boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * Returns the raw value, including null, so callers can tell an unset switch from false.
     */
    public Boolean getDebug() {
        return this.isDebug;
    }

    /**
     * An unset switch counts as off, so logging stays silent until setDebug(true) is called.
     */
    public boolean isDebug() {
        return this.isDebug == null ? false : this.isDebug.booleanValue();
    }

    public void log(String msg) {
        // The message goes through log(String, String), so the debug and null-logger checks still
        // apply.
        log("thor", msg);
    }

    public void log(Throwable throwable) {
        log("thor", throwable);
    }

    public void log(String tag, String msg) {
        // The debug check comes first, so a configured logger receives nothing while debug is off.
        if (!isDebug()) {
            return;
        }
        // Without a logger, messages are dropped silently rather than failing.
        if (logger != null) {
            logger.log(tag, msg);
        }
    }

    public void log(String tag, Throwable throwable) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, throwable);
        }
    }

    /**
     * Fixed-arity overloads for one to three arguments let Java pick them over the varargs form,
     * which avoids building an array for common calls.
     */
    public void log(String tag, String msg, Object object) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, object);
        }
    }

    public void log(String tag, String msg, Object o1, Object o2) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, o1, o2);
        }
    }

    public void log(String tag, String msg, Object o1, Object o2, Object o3) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, o1, o2, o3);
        }
    }

    /**
     * Reached only with four or more extra arguments or an explicit array, since Java prefers the
     * fixed-arity overloads above.
     */
    public void log(String tag, String msg, Object... objects) {
        if (!isDebug()) {
            return;
        }
        if (logger != null) {
            logger.log(tag, msg, objects);
        }
    }
}
