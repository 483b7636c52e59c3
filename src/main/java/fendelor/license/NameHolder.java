package fendelor.license;

/**
 * Receives from LicenseManager.installLicense the text naming what the new license unlocked.
 */
public class NameHolder {
    public String name;
}
